/*
 * Checks EncryptedPreferences against the raw SharedPreferences file it writes: values come back
 * through a fresh instance with the same secret, nothing is stored readably, and null removes an
 * entry.
 */
package com.ixvalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EncryptedPreferencesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void valueReadsBackEncryptedAndNullRemovesIt() {
        EncryptedPreferences prefs = new EncryptedPreferences(context, "preferences", "secret", true);
        prefs.putString("bkpad", "unit-id");

        // Read back by another instance with the same secret; neither key nor value is stored plain.
        assertEquals("unit-id", new EncryptedPreferences(context, "preferences", "secret", true).getString("bkpad"));
        String stored = context.getSharedPreferences("preferences", Context.MODE_PRIVATE).getAll().toString();
        // getAll().toString() shows every stored key and value, so neither the key name nor the
        // value may appear in it.
        assertFalse(stored.contains("bkpad") || stored.contains("unit-id"));

        // Putting null deletes the entry, so a later read gives null, the same as for a key that
        // was never put.
        prefs.putString("bkpad", null);
        assertNull(prefs.getString("bkpad"));
    }

    @Test
    public void keyNeverPutGivesNull() {
        assertNull(new EncryptedPreferences(context, "preferences", "secret", true).getString("data"));
    }
}

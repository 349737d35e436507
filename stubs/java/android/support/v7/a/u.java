package android.support.v7.a;

import android.app.Activity;

/**
 * Stand-in for the app-compat library's activity base class (obfuscated name): a plain Activity.
 */
public class u extends Activity {
}

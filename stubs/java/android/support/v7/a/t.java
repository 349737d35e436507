package android.support.v7.a;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * Stand-in for the app-compat library's alert-dialog builder (obfuscated name): hands each call
 * on to android.app.AlertDialog.Builder.
 */
public class t {

    private final AlertDialog.Builder builder;

    public t(Context context) {
        builder = new AlertDialog.Builder(context);
    }

    /** Title. */
    public t a(CharSequence title) {
        builder.setTitle(title);
        return this;
    }

    /** Message. */
    public t b(CharSequence message) {
        builder.setMessage(message);
        return this;
    }

    /** Content view. */
    public t b(View view) {
        builder.setView(view);
        return this;
    }

    /** Whether Back cancels the dialog. */
    public t a(boolean cancelable) {
        builder.setCancelable(cancelable);
        return this;
    }

    /** Positive button. */
    public t a(CharSequence text, DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(text, listener);
        return this;
    }

    /** Negative button. */
    public t b(CharSequence text, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(text, listener);
        return this;
    }

    /** Runs when the dialog is cancelled. */
    public t a(DialogInterface.OnCancelListener listener) {
        builder.setOnCancelListener(listener);
        return this;
    }

    /** Creates the dialog. */
    public AlertDialog b() {
        return builder.create();
    }
}

/*
 * Closes the jump-to-page dialog by cancelling it when its Cancel button is pressed, leaving the
 * current page unchanged.
 */
package com.ixvalio;

import android.content.DialogInterface;

class CancelDialogListener implements
        DialogInterface.OnClickListener {

    final MainActivity activity;

    CancelDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}

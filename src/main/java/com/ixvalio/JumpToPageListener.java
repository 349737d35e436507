/*
 * Handles Ok in the jump-to-page dialog: a picked page below the document's page count is passed
 * to the viewer, any other value only shows a toast, e.g. with ten pages 9 jumps and 10 does not.
 */
package com.ixvalio;

import android.content.DialogInterface;
import android.widget.NumberPicker;
import android.widget.Toast;

class JumpToPageListener implements
        DialogInterface.OnClickListener {

    final MainActivity activity;
    final NumberPicker picker;

    JumpToPageListener(MainActivity activity, NumberPicker picker) {
        this.activity = activity;
        this.picker = picker;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        if (picker.getValue() < activity.pdfView.getPageCount()) {
            activity.pdfView.jumpTo(picker.getValue());
        } else {
            Toast.makeText(activity, "This page does not exist.", Toast.LENGTH_LONG)
                    .show();
        }
    }
}

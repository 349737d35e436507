/*
 * Finishes the held splash activity when a dialog using this listener is cancelled.
 */
package com.ixvalio;

import android.content.DialogInterface;

class SplashCancelListener implements DialogInterface.OnCancelListener {
	final SplashActivity activity;

	SplashCancelListener(SplashActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Closes the whole activity, not just the dialog.
		activity.finish();
	}
}

/*
 * Runs one setup call chain on the application object when the process starts.
 */
package com.ixvalio;

import android.app.Application;

import com.onesignal.ar;

public class UILApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();

		ar.a(this).a();

	}

}

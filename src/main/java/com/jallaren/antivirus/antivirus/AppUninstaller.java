/*
 * Asks the system to uninstall an app by starting the delete action on a package: URI, so the user
 * confirms in the system's own dialog.
 */
package com.jallaren.antivirus.antivirus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Asks the system to uninstall an app.
 */
public class AppUninstaller {
	private Activity activity;

	public AppUninstaller(Activity activity) {
		this.activity = activity;
	}

	public void uninstall(String packageName) {
		activity.startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName)));
	}
}

/*
 * Turns the package added, replaced and removed broadcasts into PackageEventListener calls. The
 * name is the scheme-specific part of the package: URI.
 */
package com.jallaren.antivirus.antivirus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands package broadcasts to its listener with the package name from the intent's data.
 */
public class SWIReceiver extends BroadcastReceiver {
	private PackageEventListener listener;

	public SWIReceiver(PackageEventListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Package broadcasts carry the package as the data URI; without it there is no name to
		// pass on.
		if (intent.getData() == null) {
			return;
		}
		String packageName = intent.getData().getSchemeSpecificPart();
		String action = intent.getAction();
		// Any other action is ignored.
		if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
			listener.onPackageAdded(packageName);
		} else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
			listener.onPackageReplaced(packageName);
		} else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
			listener.onPackageRemoved(packageName);
		}
	}
}

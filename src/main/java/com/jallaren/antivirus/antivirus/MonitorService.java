/*
 * Keeps a PackageMonitor running while the protection switch is on; if the switch is off when the
 * service is created, the service stops itself at once. The monitor is stopped on destroy, and
 * binding returns null.
 */
package com.jallaren.antivirus.antivirus;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.jallaren.antivirus.ProtectionController;

/**
 * Runs the install monitor while protection is on.
 */
public class MonitorService extends Service {
	private PackageMonitor monitor;

	@Override
	public void onCreate() {
		super.onCreate();
		if (new ProtectionController(this).isEnabled()) {
			monitor = new PackageMonitor(this, this);
			monitor.start();
		} else {
			stopSelf();
		}
	}

	@Override
	public void onDestroy() {
		if (monitor != null) {
			monitor.stop();
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}

/*
 * Receives the package name of each app added, removed or replaced on the device.
 */
package com.jallaren.antivirus.antivirus;

public interface PackageEventListener {
	void onPackageAdded(String packageName);

	void onPackageRemoved(String packageName);

	void onPackageReplaced(String packageName);
}

/*
 * Watches package install, replace and removal broadcasts and scans each newly installed or
 * replaced app's apk for viruses, reporting progress through short-lived notifications. start
 * registers one receiver built around this listener for all three actions, and stop unregisters
 * it, so start must come first. onPackageAdded and onPackageReplaced run scanPackage on the
 * calling thread. scanPackage borrows the engine of the shared static
 * AntiVirusScanDoing.scanThread, or builds a temporary ScanThread when none exists. On a detection
 * it stores a VirusInfo in the virus field, and the caller passes that record's fields to
 * MonitorVirusTip.
 */
package com.jallaren.antivirus.antivirus;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.mymobileprotection20.R;
import com.jallaren.antivirus.AntiVirusMain;
import com.jallaren.antivirus.common.AppConfig;
import com.jallaren.antivirus.log.EventLogger;

public class PackageMonitor implements PackageEventListener {

    /**
     * Used both to register and to unregister the receiver, so start and stop must go through this
     * same wrapper.
     */
    private ContextWrapper wrapper;

    /**
     * Created in start and released in stop; stop relies on start having set it.
     */
    private SWIReceiver receiver;

    Context context;

    /**
     * Latest detection, written by scanPackage only on a path that returns 1 and read right after
     * that return, so it is never read while still null.
     */
    VirusInfo virus;

    public PackageMonitor(ContextWrapper wpr, Context ctx) {
        this.wrapper = wpr;
        this.context = ctx;
    }

    /**
     * Scans the package's apk; returns 1 if a virus was found, else 0.
     */
    private int scanPackage(String pkg) {
        PackageManager pkm = context.getPackageManager();
        int result = 0;
        PackageInfo pkInfo = null;

        try {
            pkInfo = pkm.getPackageInfo(pkg, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return result;
        }

        String filename = pkInfo.applicationInfo.publicSourceDir;
        EventLogger logger = new EventLogger();
        logger.open(context.getFilesDir().getPath());

        boolean needRelease = false;
        // With no shared scan thread, a temporary one is built only to reach its engine;
        // initEngine, scanFile and releaseEngine never touch the null callback.
        if (AntiVirusScanDoing.scanThread == null) {
            AntiVirusScanDoing.scanThread = new ScanThread(context, null, pkm);
            AntiVirusScanDoing.scanThread.engineHeld = true;

            result = AntiVirusScanDoing.scanThread.initEngine();

            if (result == 0) {
                String strVirName = AntiVirusScanDoing.scanThread.scanFile(filename, false, true);
                if (strVirName != null) {
                    this.virus = new VirusInfo();
                    this.virus.name = pkg;
                    this.virus.path = filename;
                    this.virus.type = 2;
                    this.virus.virusName = strVirName;
                    logger.write(4, strVirName);
                    result = 1;
                }
            } else {
                AntiVirusScanDoing.scanThread.releaseEngine();
                AntiVirusScanDoing.scanThread = null;
                logger.close();
                return 0;
            }
            // The temporary thread is dropped once the scan is done, so a later scan builds a new
            // one.
            AntiVirusScanDoing.scanThread.releaseEngine();
            AntiVirusScanDoing.scanThread = null;
        } else {
            int nRet;
            AntiVirusScanDoing.scanThread.engineHeld = true;
            // finished is true while the full scan's run is executing, so the engine is loaded
            // here only when no run is active and no engine is loaded; needRelease records that
            // this call owns it. During an active run its engine is used, and if that run has
            // already released it, scanFile returns null.
            if (!AntiVirusScanDoing.scanThread.finished
                    && !AntiVirusScanDoing.scanThread.isEngineLoaded()) {
                nRet = AntiVirusScanDoing.scanThread.initEngine();
                needRelease = true;
                if (nRet != 0) {
                    AntiVirusScanDoing.scanThread.releaseEngine();
                    AntiVirusScanDoing.scanThread.engineHeld = false;
                    logger.close();
                    return result;
                }
            }
            String strVirName = AntiVirusScanDoing.scanThread.scanFile(filename, false, true);
            if (strVirName != null) {
                this.virus = new VirusInfo();
                this.virus.name = pkg;
                this.virus.path = filename;
                this.virus.type = 2;
                this.virus.virusName = strVirName;
                logger.write(4, strVirName);
                result = 1;
            }
            // Only an engine loaded by this call is released, which leaves a full scan's engine in
            // place.
            AntiVirusScanDoing.scanThread.engineHeld = false;
            if (needRelease) {
                AntiVirusScanDoing.scanThread.releaseEngine();
            }
        }

        logger.close();

        return result;
    }

    public void start() {
        receiver = new SWIReceiver(this);

        // package installed
        IntentFilter filterPackageAdded = new IntentFilter(
                Intent.ACTION_PACKAGE_ADDED);
        // Package broadcasts carry a package: data URI, and without this scheme the filter would
        // not match them.
        filterPackageAdded.addDataScheme("package");
        // package changed
        IntentFilter filterPackageReplaced = new IntentFilter(
                Intent.ACTION_PACKAGE_REPLACED);
        filterPackageReplaced.addDataScheme("package");
        // package uninstalled
        IntentFilter filterPackageRemove = new IntentFilter(
                Intent.ACTION_PACKAGE_REMOVED);
        filterPackageRemove.addDataScheme("package");

        // All three filters get the same priority, which sets this receiver's place among
        // receivers of ordered broadcasts.
        filterPackageAdded.setPriority(1666);
        filterPackageReplaced.setPriority(1666);
        filterPackageRemove.setPriority(1666);

        // One receiver is registered under three filters; a single unregisterReceiver call in stop
        // removes all of them.
        wrapper.registerReceiver(receiver, filterPackageAdded);
        wrapper.registerReceiver(receiver, filterPackageReplaced);
        wrapper.registerReceiver(receiver, filterPackageRemove);
    }

    @Override
    public void onPackageAdded(String packageName) {
        PackageManager pkm = context.getPackageManager();
        ApplicationInfo appInfo = null;
        try {
            appInfo = pkm.getApplicationInfo(packageName,
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Falls back to the raw package name when the application info cannot be found.
        String appLabel = packageName;
        if (appInfo != null) {
            appLabel = appInfo.loadLabel(pkm).toString();
        }

        // Posted before the scan, which blocks this thread until scanPackage returns.
        showNotification(context.getString(R.string.text_monitor_scaning, " "
                + appLabel));

        int scanResult = scanPackage(packageName);

        if (scanResult > 0) {
            showNotification(context.getString(R.string.text_monitor_virus, " "
                    + appLabel));

            // The context may not be an activity, so FLAG_ACTIVITY_NEW_TASK is needed to start one
            // from here.
            Intent intent = new Intent(context, MonitorVirusTip.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            intent.putExtra("name", virus.name);
            intent.putExtra("path", virus.path);
            intent.putExtra("virusname", virus.virusName);
            intent.putExtra("type", virus.type);

            context.startActivity(intent);
        } else {
            showNotification(context.getString(R.string.text_monitor_safe, " "
                    + appLabel));
        }
    }

    public void stop() {
        wrapper.unregisterReceiver(receiver);
    }

    @Override
    public void onPackageRemoved(String packageName) {
        // do nothing.
    }

    @Override
    public void onPackageReplaced(String packageName) {
        // Behaves exactly like onPackageAdded, so the replacement apk is scanned as if it were
        // new.
        PackageManager pkm = context.getPackageManager();
        ApplicationInfo appInfo = null;
        try {
            appInfo = pkm.getApplicationInfo(packageName,
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String appLabel = packageName;
        if (appInfo != null) {
            appLabel = appInfo.loadLabel(pkm).toString();
        }

        showNotification(context.getString(R.string.text_monitor_scaning, " "
                + appLabel));

        int retVal = scanPackage(packageName);
        if (retVal > 0) {
            showNotification(context.getString(R.string.text_monitor_virus, " "
                    + appLabel));

            Intent intent = new Intent(context, MonitorVirusTip.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            intent.putExtra("name", virus.name);
            intent.putExtra("path", virus.path);
            intent.putExtra("virusname", virus.virusName);
            intent.putExtra("type", virus.type);

            context.startActivity(intent);
        } else {
            showNotification(context.getString(R.string.text_monitor_safe, " "
                    + appLabel));
        }

    }

    public void showNotification(String text) {
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notify = new Notification(R.drawable.icon, text, System
                .currentTimeMillis());

        Intent notificationIntent = new Intent(context, AntiVirusMain.class);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                notificationIntent, 0);

        notify.setLatestEventInfo(context, AppConfig.appName, text,
                contentIntent);

        // Posting and then cancelling under the same fixed id keeps at most one entry, and each
        // call replaces the last one before removing it from the list.
        nm.notify(16616, notify);
        nm.cancel(16616);
    }
}

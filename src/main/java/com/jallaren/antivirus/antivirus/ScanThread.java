/*
 * Runs a full scan on its own thread. It loads the scanning engine, first applying a pending
 * database file, and scans the apk of every installed app and then every file found under
 * /sdcard/. Detections go into results, and progress is reported through the ImInfo callback.
 * Another thread clears running to stop the scan; the loops check it before and after each 100 ms
 * pause, then release the engine and return. finished is true from the start of run until each
 * normal return. Engine methods are synchronized on this object because PackageMonitor can share
 * the instance and call scanFile concurrently. Static helpers apply a database update and remove a
 * detected item.
 */
package com.jallaren.antivirus.antivirus;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.StatFs;
import android.text.TextUtils;

import com.mymobileprotection20.R;
import com.jallaren.antivirus.ProtectionController;
import com.jallaren.antivirus.common.CommonUtils;
import com.jallaren.antivirus.log.EventLogger;
import com.jallaren.antivirus.scan.ScanFunc;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Vector;

public class ScanThread extends Thread {
	/**
	 * Holds VirusInfo entries; run empties it or creates it at the start of each run.
	 */
	public Vector results;

	/**
	 * Null whenever no engine is loaded; scanFile then reports no virus.
	 */
	ScanFunc engine;

	EventLogger logger;

	/**
	 * -1 means unset; any other value is added to the app count to recompute maxProgress.
	 */
	private int result = -1;

	public volatile boolean running;

	public volatile boolean finished = false;

	private int maxProgress;

	private int scannedCount;

	private int totalApps = 0;

	private ImInfo callback;

	private PackageManager packageManager;

	private Context context;

	/**
	 * Raised by PackageMonitor while it borrows this thread's engine.
	 */
	public volatile boolean engineHeld = false;

	public ScanThread(Context caller, ImInfo callback,
			PackageManager packageManager) {
		super("NqAvSacn");

		this.callback = callback;
		this.packageManager = packageManager;
		this.context = caller;
	}

	public int getResult() {
		return result;
	}

	/**
	 * Scans all installed apps and adds the infected ones to the storage.
	 * 
	 * @return the number of installed apps
	 */
	public int scanInstalledApps(Context context, ImInfo callback,
			ScanFunc engine, Vector storage) {
		List<ApplicationInfo> packages;

		int count = 0;
		// Uses the instance callback, context and engine rather than the parameters of the same
		// names; only storage is taken from the arguments.
		this.callback
				.setStatus(this.context.getString(R.string.label_scaning_software));

		packages = packageManager
				.getInstalledApplications(PackageManager.GET_SHARED_LIBRARY_FILES
						| PackageManager.GET_META_DATA);
		count = packages.size();

		for (int i = 0; i < packages.size(); i++) {
			if (running == false) {
				// Stopping clears finished and breaks, but the app count is still returned.
				releaseEngine();
				finished = false;
				break;
			}
			String pkgPath;
			String pkgName;
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			if (running == false) {
				releaseEngine();
				finished = false;
				break;
			}
			pkgName = packages.get(i).packageName;
			pkgPath = packages.get(i).publicSourceDir;

			String strVirName = scanFile(pkgPath, true, false);
			if (strVirName != null) {
				VirusInfo vi = new VirusInfo();
				vi.name = pkgName;
				vi.path = pkgPath;
				vi.type = 2;
				vi.virusName = strVirName;
				storage.add(vi);

				logger.write(4, strVirName);
			}

			scannedCount++;

			// Example: with result 500 and 40 apps, maxProgress becomes 540; while result stays
			// -1, the value set by run is kept.
			int retVal = getResult();
			if (retVal != -1) {
				maxProgress = retVal + count;
			}

			this.callback.onItemScanned(pkgName, false, strVirName != null);
			this.callback.onProgress(scannedCount, maxProgress);
		}

		return count;
	}

	/**
	 * Checks a file with the engine.
	 * 
	 * @return the virus name, or null if none was found
	 */
	public synchronized String scanFile(String filename, boolean installedApp, boolean newPackage) {
		if (engine == null) {
			return null;
		}
		String strReturn = null;
		int typefile = 0;
		// installedApp sets bit 1 and newPackage sets bit 2. The installed-app scan passes 1,
		// PackageMonitor passes 2, and the SD-card scan passes 0.
		if (installedApp) {
			typefile |= 1;
		}
		if (newPackage) {
			typefile |= 2;
		}
		// A positive return means a detection, and the engine then supplies the name of what it
		// found.
		if (engine.avEngineCheckFile(filename, typefile) > 0) {
			strReturn = engine.avEngineVirusName();
		}

		return strReturn;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	public static int updateEngine(Context context, String databasePath,
			String databaseCurDate) {
		try {
			NameInfo.prepareFiles(context);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		// Uses its own engine instance, loaded only for the update and always ended, separate from
		// the scanning engine.
		ScanFunc engine = new ScanFunc(null);
		String keyNumber = CommonUtils.getImei(context);
		String filePath = NameInfo.getFilePath(context);
		String tmpPath = NameInfo.getTmpPath(context);
		String logPath = NameInfo.getLogPath(context);
		int nRet = engine.avEngineLoad(filePath, tmpPath, logPath,
				keyNumber, 0);

		if (nRet != 0) {
			// When the load fails, the downloaded database file is still deleted, and nRet holds
			// the load error.
			NameInfo.deleteFile(databasePath);
			engine.avEngineEnd(0);

		} else {
			nRet = engine.avEngineUpdateDB(databasePath);
			if (nRet == 0) {
				// The new database date is recorded only when the update succeeds; the file is
				// deleted either way, and the return value is the update code.
				new ProtectionController(context).setCurrentDbDate(databaseCurDate);

				EventLogger logger = new EventLogger();
				logger.open(context.getFilesDir().getPath());
				logger.write(9, "");
				logger.close();
			} else {
				EventLogger logger = new EventLogger();
				logger.open(context.getFilesDir().getPath());
				logger.write(10, "");
				logger.close();
			}
			NameInfo.deleteFile(databasePath);
			engine.avEngineEnd(0);
		}

		return nRet;
	}

	/**
	 * Removes a virus by its type: restarts the package, uninstalls the app
	 * or deletes the file.
	 */
	public static int removeVirus(VirusInfo virus, Activity activity) {
		try {
			// Type 3 restarts the named package, type 2 (installed apps) starts an uninstall by
			// package name, and any other type, such as 1 for scanned files, deletes the file at
			// path.
			if (virus.type == 3) {
				ActivityManager manager = (ActivityManager) activity
						.getSystemService(Context.ACTIVITY_SERVICE);
				manager.restartPackage(virus.name);
				return 0;
			} else if (virus.type == 2) {
				AppUninstaller au = new AppUninstaller(activity);
				au.uninstall(virus.name);
				return 0;
			} else {
				File file = new File(virus.path);

				if (file.exists()) {
					if (!file.delete()) {
						// Returns -2 when deletion fails or anything throws, -1 when the file does
						// not exist, and 0 otherwise.
						return -2;
					}
				} else
					return -1;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -2;
		}
		return 0;
	}

	/**
	 * Initialize the engine.
	 * 
	 * @return 0 on success
	 */
	public synchronized int initEngine() {
		ProtectionController protectionController = new ProtectionController(
				context);
		// first, compare the database dates
		String currentDbDate = protectionController.getCurrentDbDate();
		// matches uses the load date as a regular expression, and an update is tried only when a
		// load date is set and does not match.
		String databaseLoadDate = protectionController.getDatabaseLoadDate();

		// if the date is different, try load database file.
		if (!currentDbDate.matches(databaseLoadDate)
				&& !TextUtils.isEmpty(databaseLoadDate)) {
			String dbPath = protectionController.getDatabasePath();

			int updateResult = updateEngine(context, dbPath, databaseLoadDate);

			// if the update failed, reset the load date to the current one.
			if (updateResult != 0) {
				// Resetting the load date to the current one stops later calls from retrying the
				// same failed update.
				protectionController.setDatabaseLoadDate(currentDbDate);
			}
		}

		try {
			NameInfo.prepareFiles(context);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		engine = new ScanFunc(null);
		String keyNumber = CommonUtils.getImei(context);
		String filePath = NameInfo.getFilePath(context);
		String tmpPath = NameInfo.getTmpPath(context);

		String logPath = NameInfo.getLogPath(context);
		int nRet = engine.avEngineLoad(filePath, tmpPath, logPath,
				keyNumber, 0);
		if (nRet == 0) {
			// Reports the free space, minus 256 KB of headroom, and the total size of the log
			// path's filesystem to the engine. Example: 1000 free blocks of 4096 bytes give
			// 4,096,000 − 262,144 = 3,833,856; the long casts keep the products from overflowing
			// int.
			StatFs sf = new StatFs(logPath);
			final int nAvailBlocks = sf.getAvailableBlocks();
			final int nBlockSize = sf.getBlockSize();
			final int nTotalBlocks = sf.getBlockCount();
			engine.avEngineSetTempDirInfo((long) nAvailBlocks * nBlockSize - 256 * 1024,
					(long) nTotalBlocks * nBlockSize);
		}

		return nRet;
	}

	public synchronized boolean isEngineLoaded() {
		return this.engine != null;
	}

	public synchronized void releaseEngine() {
		// Calling it twice is harmless: the second call finds engine null and does nothing.
		if (engine != null) {
			engine.avEngineEnd(0);
			engine = null;
		}
	}

	public int getAppCount() {
		// Uses the same flags as scanInstalledApps, so the count matches the list it scans.
		List<ApplicationInfo> packages = packageManager
				.getInstalledApplications(PackageManager.GET_SHARED_LIBRARY_FILES
						| PackageManager.GET_META_DATA);
		return packages.size();
	}

	@Override
	public void run() {
		finished = true;

		// A thread started without running set exits at once, before any logger exists.
		if (this.running == false) {
			releaseEngine();
			finished = false;
			return;
		}

		try {
			logger = new EventLogger();
			logger.open(context.getFilesDir().getPath());
			logger.write(2, "");

			callback.onStart();

			// Reusing the same Vector keeps any reference a caller already holds valid.
			if (results != null) {
				results.removeAllElements();
			} else {
				results = new Vector();
			}

			// load the engine
			int nRet = initEngine();

			if (nRet != 0) {
				callback.setStatus("database error!");
				releaseEngine();
				finished = false;
    			return;
    		} else {
    			if (this.running == false) {
    				// release engine and quit.
    				releaseEngine();
    				finished = false;
    				return;
    			}
    			Date date = new Date();                                       
    			SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");  
    			String scanDate = fmt.format(date); 
    			
    			ProtectionController pc = new ProtectionController(
    					this.context);
    			pc.setScanDate(scanDate);
    			
    			this.scannedCount = 0;
    			
    			FileFinder finder;

    			// Scan the files on the SD card
    			finder = new FileFinder();
    			finder.setRoot("/sdcard/");

    			FileItem item;

				totalApps = getAppCount();
				// Large placeholder maximum, kept until a result count lets the app loop compute a
				// real one.
				maxProgress = 10000000;

				scanInstalledApps(context, callback, engine, results);

				callback.setStatus(this.context
						.getString(R.string.label_scaning_file));

				while (finder.hasNext()) {
					if (this.running == false) {
						// release engine and quit.
						finished = false;
						releaseEngine();
						return;
					}
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					if (this.running == false) {
						// release engine and quit.
						finished = false;
						releaseEngine();
						return;
					}

					item = finder.next();
					// Directories are skipped; if the finder runs out mid-skip, continue re-checks
					// hasNext.
					while (item != null && item.isDirectory) {
						// skip directories
						item = finder.next();
					}

					if (item == null || item.isDirectory) {
						continue;
					}

					String strVirName = scanFile(item.path, false, false);
					if (strVirName != null) {
						VirusInfo vi = new VirusInfo();
						File f = new File(item.path);
						vi.name = f.getName();
						vi.path = f.getAbsolutePath();
						// Scanned files are recorded as type 1, with the file name rather than a
						// package name.
						vi.type = 1;
	    				vi.virusName = strVirName;
	    				this.results.add(vi);

						logger.write(4, strVirName);
					}
					
					this.scannedCount++;

					int retVal = getResult();
					if (retVal != -1) {
						maxProgress = retVal + totalApps;
					}
					
					callback.onItemScanned(item.path, true, strVirName != null);
					callback.onProgress(this.scannedCount, maxProgress);
				}

				// The engine is released before the end event is logged; releasing it again below
				// does nothing because engine is already null.
				releaseEngine();
				logger.write(3, "");

				if (this.running == false) {
					releaseEngine();
					finished = false;
					return;
				}
				callback.onFinished();
				finished = false;
			}
        }  finally {
        	logger.close();
        }
	}
}

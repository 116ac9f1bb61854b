/*
 * Robolectric tests of the scan screens, the install monitor, loading of a downloaded database and
 * file encryption, run on files written to a test folder on the emulated sdcard and on fake
 * installed packages. Infected content is the standard antivirus test string, which the engine is
 * expected to name EICAR-Test-File; clean files hold plain text. Static scan and main-screen state
 * is cleared before each test, and after it any running scan is stopped and the folder deleted.
 * Logged events are checked by looking for their numbers with spaces around them in the event log
 * file.
 */
package com.jallaren.antivirus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.jallaren.antivirus.antivirus.AntiVirusScanDoing;
import com.jallaren.antivirus.antivirus.ImInfo;
import com.jallaren.antivirus.antivirus.MonitorService;
import com.jallaren.antivirus.antivirus.MonitorVirusTip;
import com.jallaren.antivirus.antivirus.NameInfo;
import com.jallaren.antivirus.antivirus.PackageMonitor;
import com.jallaren.antivirus.antivirus.ScanThread;
import com.jallaren.antivirus.antivirus.VirusInfo;
import com.jallaren.antivirus.common.CommonUtils;
import com.jallaren.antivirus.log.EventLogger;
import com.mymobileprotection20.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AntiVirusTest {
	/**
	 * Standard antivirus test string; the scan must report a file holding it anywhere in its
	 * bytes.
	 */
	static final String EICAR = "X5O!P%@AP[4\\PZX54(P^)7CC)7}$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*";
	/**
	 * Deleted after each test, so files from one test never reach the next.
	 */
	static final File SD = new File("/sdcard/jallaren-test");

	Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// Static fields outlive a test in the same JVM, so both are cleared before each one.
		AntiVirusScanDoing.scanThread = null;
		AntiVirusMain.instance = null;
		SD.mkdirs();
	}

	@After
	public void tearDown() throws Exception {
		if (AntiVirusScanDoing.scanThread != null) {
			// setRunning(false) asks the scan loop to end; the join waits up to five seconds so
			// the thread stops touching files before the next test.
			AntiVirusScanDoing.scanThread.setRunning(false);
			AntiVirusScanDoing.scanThread.join(5000);
		}
		delete(SD);
	}

	/**
	 * Depth-first: children are deleted before their folder, since File.delete does nothing on a
	 * non-empty directory.
	 */
	static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		f.delete();
	}

	static File write(File file, String text) throws Exception {
		file.getParentFile().mkdirs();
		// ISO-8859-1 turns each char below 256 into one byte, so the file holds exactly the
		// string's characters.
		Files.write(file.toPath(), text.getBytes("ISO-8859-1"));
		return file;
	}

	/** Installs a package whose apk is the given file. */
	void install(String pkg, File apk) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		// Both source paths point at the written file, so a scan of installed apps reads it as the
		// package's apk.
		info.applicationInfo.publicSourceDir = apk.getPath();
		info.applicationInfo.sourceDir = apk.getPath();
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	String log() throws Exception {
		File f = new File(app.getFilesDir(), EventLogger.FILE_NAME);
		// Empty when no event has been logged yet, so the contains checks fail instead of
		// throwing.
		return f.exists() ? new String(Files.readAllBytes(f.toPath())) : "";
	}

	AntiVirusMain startMain() {
		return Robolectric.buildActivity(AntiVirusMain.class).setup().get();
	}

	AntiVirusScanDoing startScan(AntiVirusMain main) {
		main.findViewById(R.id.main_scan).performClick();
		// The scan screen is built from the intent the main screen's button started, as the system
		// would do.
		Intent intent = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(AntiVirusScanDoing.class, intent).setup().get();
	}

	void finish(Thread thread) throws Exception {
		// Waits up to 20 seconds and fails if the scan is still running; idling the main looper
		// then runs the UI updates the thread posted.
		thread.join(20000);
		assertFalse(thread.isAlive());
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startTurnsProtectionOnAndRunsMonitor() {
		startMain();
		assertTrue(new ProtectionController(app).isEnabled());
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(MonitorService.class.getName(), service.getComponent().getClassName());
	}

	@Test
	public void fullScanListsInfectedFileAndAppOnly() throws Exception {
		// The marker sits mid-file and two folders deep, so the scan must recurse and search the
		// whole content.
		write(new File(SD, "deep/eicar.com"), "head " + EICAR + " tail");
		write(new File(SD, "clean.txt"), "nothing here");
		install("com.example.bad", write(new File(SD, "bad.apk"), EICAR));
		install("com.example.good", write(new File(SD, "good.apk"), "clean"));
		AntiVirusScanDoing scan = startScan(startMain());
		finish(AntiVirusScanDoing.scanThread);

		ListView list = (ListView) scan.findViewById(R.id.scan_results);
		String shown = "";
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			shown += list.getAdapter().getItem(i) + ";";
		}
		assertTrue(shown, shown.contains("eicar.com: EICAR-Test-File"));
		assertTrue(shown, shown.contains("com.example.bad: EICAR-Test-File"));
		// bad.apk is a file under /sdcard/ as well
		assertEquals(shown, 3, list.getAdapter().getCount());
		assertFalse(((TextView) scan.findViewById(R.id.scan_item)).getText().toString().isEmpty());
		assertTrue(((TextView) scan.findViewById(R.id.scan_status)).getText().toString().contains("3"));
		String log = log();
		// Events 2, 3 and 4 are matched as whole numbers with spaces around them; event 4 carries
		// the detection name.
		assertTrue(log.contains(" 2 ") && log.contains(" 3 ") && log.contains(" 4 EICAR-Test-File"));
		// The expected maximum is one step per regular file under the whole sdcard plus one per
		// installed app, and a finished scan reaches it.
		long files = Files.walk(new File("/sdcard/").toPath()).filter(Files::isRegularFile).count();
		ProgressBar progress = (ProgressBar) scan.findViewById(R.id.scan_progress);
		assertEquals(files + app.getPackageManager().getInstalledApplications(0).size(), progress.getMax());
		assertEquals(progress.getMax(), progress.getProgress());
		// a stop after the end leaves the finished text and the list
		scan.findViewById(R.id.scan_stop).performClick();
		assertTrue(((TextView) scan.findViewById(R.id.scan_status)).getText().toString().contains("3"));
		assertEquals(3, list.getAdapter().getCount());
	}

	@Test
	public void stopEndsRunningScan() throws Exception {
		// Fifty clean files give the scan work left to do when the stop click lands.
		for (int i = 0; i < 50; i++) {
			write(new File(SD, "file" + i), "clean");
		}
		AntiVirusScanDoing scan = startScan(startMain());
		scan.findViewById(R.id.scan_stop).performClick();
		finish(AntiVirusScanDoing.scanThread);
		assertEquals(scan.getString(R.string.text_scan_stopped),
				((TextView) scan.findViewById(R.id.scan_status)).getText().toString());
		// No event 3 is logged when the scan is stopped before it ends.
		assertFalse(log().contains(" 3 "));
	}

	@Test
	public void removeFoundFileFromList() throws Exception {
		File virus = write(new File(SD, "eicar.com"), EICAR);
		AntiVirusScanDoing scan = startScan(startMain());
		finish(AntiVirusScanDoing.scanThread);
		ListView list = (ListView) scan.findViewById(R.id.scan_results);
		// Clicking the first result removes that file, shows the done toast and empties the list.
		list.performItemClick(null, 0, 0);
		assertFalse(virus.exists());
		assertEquals(scan.getString(R.string.text_remove_done), ShadowToast.getTextOfLatestToast());
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void removeVirusResults() throws Exception {
		AntiVirusMain main = startMain();
		VirusInfo virus = new VirusInfo();
		virus.type = 1;
		virus.path = write(new File(SD, "gone"), EICAR).getPath();
		// The first removal deletes the file and returns 0; the same path again gives -1; a
		// directory path and a null path both give -2.
		assertEquals(0, ScanThread.removeVirus(virus, main));
		assertEquals(-1, ScanThread.removeVirus(virus, main));
		virus.path = write(new File(SD, "dir/child"), "x").getParent();
		assertEquals(-2, ScanThread.removeVirus(virus, main));
		virus.path = null;
		assertEquals(-2, ScanThread.removeVirus(virus, main));

		virus.type = 2;
		virus.name = "com.example.bad";
		// For type 2 the name is a package: removal returns 0 and starts the system delete screen
		// for package:name.
		assertEquals(0, ScanThread.removeVirus(virus, main));
		Intent uninstall = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals(Uri.parse("package:com.example.bad"), uninstall.getData());
	}

	@Test
	public void installMonitorOpensTipForInfectedPackageOnly() throws Exception {
		new ProtectionController(app).setEnabled(true);
		Robolectric.buildService(MonitorService.class).create();
		install("com.example.good", write(new File(SD, "good.apk"), "clean"));
		install("com.example.bad", write(new File(SD, "bad.apk"), EICAR));

		// The clean package opens no tip; the replaced infected one opens the tip with its package
		// name, apk path and detection name.
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.good")));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());

		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.example.bad")));
		shadowOf(Looper.getMainLooper()).idle();
		Intent tip = shadowOf(app).getNextStartedActivity();
		assertEquals(MonitorVirusTip.class.getName(), tip.getComponent().getClassName());
		assertEquals("com.example.bad", tip.getStringExtra("name"));
		assertEquals(new File(SD, "bad.apk").getPath(), tip.getStringExtra("path"));
		assertEquals("EICAR-Test-File", tip.getStringExtra("virusname"));

		// Remove on the tip starts the uninstall intent and closes the tip.
		MonitorVirusTip screen = Robolectric.buildActivity(MonitorVirusTip.class, tip).setup().get();
		assertTrue(((TextView) screen.findViewById(R.id.virus_tip_text)).getText().toString()
				.contains("EICAR-Test-File"));
		screen.findViewById(R.id.virus_tip_remove).performClick();
		assertEquals(Intent.ACTION_DELETE, shadowOf(screen).getNextStartedActivity().getAction());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void engineLoadAppliesDownloadedDatabaseOnce() throws Exception {
		File sample = write(new File(SD, "sample"), "JALLAREN-NEW");
		// The update holds a header line then name=hex lines; Test.New matches only the sample's
		// text, so a hit proves the new database was loaded.
		File update = write(new File(app.getFilesDir(), "update.dat"), "JVDB\nEICAR-Test-File="
				+ hex(EICAR) + "\nTest.New=" + hex("JALLAREN-NEW") + "\n");
		ProtectionController pc = new ProtectionController(app);
		pc.setDatabaseLoadDate("2012-01-01");
		pc.setDatabasePath(update.getPath());
		ScanThread thread = new ScanThread(app, null, app.getPackageManager());
		// The load applies the update: its date becomes current, event 9 is logged, the update
		// file is deleted and the new signature matches.
		assertEquals(0, thread.initEngine());
		assertEquals("2012-01-01", pc.getCurrentDbDate());
		assertTrue(log().contains(" 9 "));
		assertFalse(update.exists());
		assertEquals("Test.New", thread.scanFile(sample.getPath(), false, false));

		// a bad file: event 10, the load date falls back, and the next load does not try it again
		write(update, "not a database");
		// A different load date is set so the check can show it falling back to the last good one.
		pc.setDatabaseLoadDate("2013-01-01");
		assertEquals(0, thread.initEngine());
		assertTrue(log().contains(" 10 "));
		assertEquals("2012-01-01", pc.getDatabaseLoadDate());
		assertEquals("2012-01-01", pc.getCurrentDbDate());
		// The same bad file again must not log a second event 10: indexOf equals lastIndexOf only
		// when there is one match, and the good database stays loaded.
		write(update, "not a database");
		thread.initEngine();
		assertEquals(log().indexOf(" 10 "), log().lastIndexOf(" 10 "));
		assertEquals("Test.New", thread.scanFile(sample.getPath(), false, false));
	}

	/**
	 * Two lowercase hex digits per char, so 'J' gives 4a; text is expected to stay below char 256.
	 */
	static String hex(String s) {
		StringBuilder b = new StringBuilder();
		for (char c : s.toCharArray()) {
			b.append(String.format("%02x", (int) c));
		}
		return b.toString();
	}

	@Test
	public void exitTurnsProtectionOffAndStopsMonitor() {
		// Exit turns protection off, stops the monitor service, finishes the screen and clears the
		// static instance.
		AntiVirusMain main = startMain();
		main.findViewById(R.id.main_exit).performClick();
		assertFalse(new ProtectionController(app).isEnabled());
		assertEquals(MonitorService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertTrue(main.isFinishing());
		assertNull(AntiVirusMain.instance);
	}

	@Test
	public void scanWithBrokenDatabaseOrNotRunning() throws Exception {
		final StringBuilder calls = new StringBuilder();
		// Records callbacks in the order they run, so one string shows both which ran and their
		// order.
		ImInfo record = new ImInfo() {
			public void onStart() { calls.append("start;"); }
			public void setStatus(String status) { calls.append(status).append(';'); }
			public void onItemScanned(String name, boolean isFile, boolean infected) { calls.append("item;"); }
			public void onProgress(int done, int max) { }
			public void onFinished() { calls.append("finished;"); }
		};
		ScanThread idle = new ScanThread(app, record, app.getPackageManager());
		// A thread never set running returns at once, with no callback and finished left false.
		idle.run();
		assertEquals("", calls.toString());
		assertFalse(idle.finished);

		NameInfo.prepareFiles(app);
		// A non-database file where the engine reads its database makes the run report start and
		// then the database error, with no item or finished call.
		write(new File(NameInfo.getFilePath(app)), "broken");
		ScanThread broken = new ScanThread(app, record, app.getPackageManager());
		broken.setRunning(true);
		broken.run();
		assertEquals("start;database error!;", calls.toString());
		// the failed engine is let go: the install monitor loads the repaired database itself
		new File(NameInfo.getFilePath(app)).delete();
		install("com.example.bad", write(new File(SD, "bad.apk"), EICAR));
		AntiVirusScanDoing.scanThread = broken;
		// Called directly with the package name, with no broadcast.
		new PackageMonitor(app, app).onPackageAdded("com.example.bad");
		assertEquals(MonitorVirusTip.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void zipAndEncryptRoundTrip() throws Exception {
		File plain = write(new File(app.getFilesDir(), "contacts.vcf"), "BEGIN:VCARD\nEND:VCARD\n");
		String sealed = plain.getPath() + ".enc";
		// An empty string means success for both calls; decrypting a file that was never sealed
		// gives an error text.
		assertEquals("", CommonUtils.zipAndEncryptFile(plain.getPath(), sealed));
		// Read as ISO-8859-1 so every byte maps to one char and the check cannot fail on decoding.
		assertFalse(new String(Files.readAllBytes(new File(sealed).toPath()), "ISO-8859-1").contains("VCARD"));
		String back = plain.getPath() + ".back";
		assertEquals("", CommonUtils.decryptFile(sealed, back));
		assertEquals("BEGIN:VCARD\nEND:VCARD\n", new String(Files.readAllBytes(new File(back).toPath())));
		assertFalse(CommonUtils.decryptFile(plain.getPath(), back).isEmpty());
	}
}

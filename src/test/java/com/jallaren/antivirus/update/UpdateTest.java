/*
 * Robolectric tests of UpdateManager.request and of the update button on the main screen. setUp
 * starts a SecurityServer on a free loopback port, points AppConfig.serverUrl at it and clears the
 * UpdateManager singleton, so each test gets a manager bound to its own context. Requests write
 * the reply's fields back into the ContentValues they were given. Messages sent to the handler are
 * collected in got, but only when the main looper is idled; last() and outcome() do that.
 * errorsAndReplyTypes points the manager at a throwaway HttpServer instead, so it can send
 * malformed replies.
 */
package com.jallaren.antivirus.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jallaren.antivirus.AntiVirusMain;
import com.jallaren.antivirus.Codec;
import com.jallaren.antivirus.antivirus.AntiVirusScanDoing;
import com.jallaren.antivirus.antivirus.VirusInfo;
import com.jallaren.antivirus.common.AppConfig;
import com.jallaren.antivirus.common.CommonUtils;
import com.jallaren.antivirus.common.LoadingDialog;
import com.jallaren.antivirus.host.SecurityServer;
import com.mymobileprotection20.R;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	private final SecurityServer server = new SecurityServer();

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * This list fills only when the main looper is idled, never directly from the request thread.
	 */
	private final List<Message> got = new ArrayList<Message>();

	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// The message is copied because the looper recycles the original after handleMessage
			// returns.
			got.add(Message.obtain(msg));
		}
	};

	private UpdateManager manager;

	@Before
	public void setUp() throws Exception {
		// Port 0 picks any free port, and start returns the server's URL.
		AppConfig.serverUrl = server.start(0);
		resetUpdateManager();
		manager = UpdateManager.getInstance(context);
	}

	/** Forgets the singleton, which keeps the context of an earlier test. */
	public static void resetUpdateManager() throws Exception {
		Field instance = UpdateManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// Setting the private static field to null makes the next getInstance build a new manager.
		instance.set(null, null);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void updateFromMainScreenIsAppliedByNextScan() throws Exception {
		AntiVirusMain main = Robolectric.buildActivity(AntiVirusMain.class).setup().get();
		main.findViewById(R.id.main_update).performClick();
		LoadingDialog progress = (LoadingDialog) ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.text_update_done), outcome(progress));
		// The progress maximum matches the AVDBSize the server sends, which is the database's byte
		// length.
		assertEquals(server.database.length, progress.getMax());

		File folder = new File("/sdcard/jallaren_b");
		folder.mkdirs();
		File sample = new File(folder, "sample.bin");
		FileOutputStream out = new FileOutputStream(sample);
		// The server's database has a Test.Update.B signature for these bytes. The surrounding
		// dots show that the signature is matched inside larger content.
		out.write("..JALLAREN-UPDATE-TEST-SIGNATURE..".getBytes());
		out.close();
		try {
			Robolectric.buildActivity(AntiVirusScanDoing.class).setup();
			// Waits up to 1200 × 50 ms, or 60 s, for the scan thread to finish.
			for (int i = 0; i < 1200 && AntiVirusScanDoing.scanThread.isAlive(); i++) {
				Thread.sleep(50);
			}
		} finally {
			sample.delete();
			folder.delete();
		}
		// A hit on Test.Update.B shows that the scan used the database downloaded above.
		VirusInfo found = (VirusInfo) AntiVirusScanDoing.scanThread.results.get(0);
		assertEquals("Test.Update.B", found.virusName);
		String log = new String(Files.readAllBytes(new File(main.getFilesDir(), "events.log").toPath()));
		assertTrue(log.contains(" 9 \n"));

		// The server offers a database only when the client's VirusVersion is older than its
		// dbDate. After the first update, text_update_none is expected.
		main.findViewById(R.id.main_update).performClick();
		assertEquals(main.getString(R.string.text_update_none),
				outcome(ShadowDialog.getLatestDialog()));
	}

	/** Waits for the update to end; the text of the alert that follows the progress dialog. */
	private String outcome(Dialog progress) throws InterruptedException {
		// Polls up to 400 × 25 ms, or 10 s, while the progress dialog is still the newest one. The
		// dialog that replaces it must be an AlertDialog, or the cast throws.
		for (int i = 0; i < 400 && ShadowDialog.getLatestDialog() == progress; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
	}

	@Test
	public void requestsComeBackParsed() throws Exception {
		ContentValues v = values();
		// Each call is expected to return 10 and copy the reply's fields into v.
		assertEquals(10, manager.request(16, handler, v));
		assertEquals(AppConfig.version, v.getAsString("ClientVersion"));

		v.put("SerialNumber", "1234");
		assertEquals(10, manager.request(2, handler, v));
		assertEquals("-1", v.getAsString("Code"));
		// The server refuses every serial number and echoes it back in a single message.
		assertEquals("[The serial number 1234 is not valid.]", last(28).obj.toString());

		assertEquals(10, manager.request(15, handler, v));
		assertEquals(server.dbDate, v.getAsString("AVDBDate"));

		assertEquals(10, manager.request(31, handler, v));
		// The first IMEI the server sees gets UID 1000, which must survive being saved and read
		// back.
		CommonUtils.saveUserInfo(context, v);
		assertEquals(v.getAsString("UID"), CommonUtils.getUid(context));
		assertEquals("1000", CommonUtils.getUid(context));

		// PayStatus is removed before each billing request, so the "0" checked afterwards must
		// come from that reply.
		v.remove("PayStatus");
		assertEquals(10, manager.request(32, handler, v));
		assertEquals(server.pricePackages, v.getAsString("PricePackage"));
		assertEquals("0", v.getAsString("PayStatus"));
		v.put("OrderNum", "7");
		v.remove("PayStatus");
		assertEquals(10, manager.request(33, handler, v));
		assertEquals("7", v.getAsString("OrderNum"));
		assertEquals("0", v.getAsString("PayStatus"));

		// a prompt waits until cancelled, then the request goes on with its messages
		int[] code = new int[1];
		// The request runs on its own thread because it blocks. The loop waits up to 5 s for the
		// thread to reach WAITING before cancelling it.
		Thread request = new Thread(() -> code[0] = manager.request(19, handler, v));
		request.start();
		for (int i = 0; i < 200 && request.getState() != Thread.State.WAITING; i++) {
			Thread.sleep(25);
		}
		manager.cancel();
		request.join(5000);
		assertEquals(10, code[0]);
		assertEquals(server.prompt, v.getAsString("Prompt"));
		assertEquals(new Vector<String>(server.messages), last(28).obj);
	}

	@Test
	public void errorsAndReplyTypes() throws Exception {
		String[] reply = new String[1];
		HttpServer fixture = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		fixture.createContext("/", exchange -> {
			// Every request, whatever its content, gets the Codec-encoded text of reply[0].
			byte[] body = Codec.encode(reply[0].getBytes());
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		fixture.start();
		AppConfig.serverUrl = "http://127.0.0.1:" + fixture.getAddress().getPort() + "/";
		ContentValues v = values();
		reply[0] = "not XML";
		assertEquals(16, manager.request(11, handler, v));
		// The raw reply text is appended to the parse-error message.
		assertEquals(context.getString(R.string.PARSE_XML_ERROR) + "not XML", last(27).obj);
		reply[0] = "<R><Command>99</Command></R>";
		// A reply naming a command other than the one sent is expected to return 14.
		assertEquals(14, manager.request(11, handler, v));
		// no newer database, and one message: the message is handed on
		reply[0] = "<R><Command>11</Command><MessageCount>1</MessageCount><Message1>Up to date.</Message1></R>";
		assertEquals(102, manager.request(11, handler, v));
		assertEquals("Up to date.", last(32).obj);
		// a reply naming no type is server info
		reply[0] = "<R><UID>77</UID></R>";
		assertEquals(10, manager.request(31, handler, v));
		assertEquals("77", v.getAsString("UID"));

		fixture.stop(0);
		// With the fixture stopped, the connection fails and the call returns 8.
		assertEquals(8, manager.request(11, handler, v));
		assertEquals(context.getString(R.string.SEND_RECEIVE_ERROR), last(27).obj);
	}

	@Test
	public void promptlessReplyHandsOnItsMessages() throws Exception {
		server.prompt = "";
		server.messages.add("Second.");
		// With an empty prompt, the request has to return without cancel(); otherwise this call
		// would block the test.
		assertEquals(10, manager.request(19, handler, values()));
		assertEquals(new Vector<String>(server.messages), last(28).obj);
	}

	@Test
	public void downloadIsStoredOnNewerPlatformMissingFileIsNetworkError() throws Exception {
		ContentValues v = values();
		v.put("AVDBSize", "10");
		v.put("AVDBName", "missing.db");
		v.put("DownloadUrl", server.url() + "missing.db");
		// The server answers 404 for any name but dbName, so this download fails and no file may
		// remain.
		assertEquals(8, manager.request(201, handler, v));
		assertEquals(context.getString(R.string.SEND_RECEIVE_ERROR), last(27).obj);
		assertTrue(!new File(context.getFilesDir(), "missing.db").exists());
		// A URL that cannot be parsed also returns 8.
		v.put("DownloadUrl", "no address");
		assertEquals(8, manager.request(201, handler, v));
		// a newer platform refuses world-readable files
		context.getApplicationInfo().targetSdkVersion = 24;
		v.put("AVDBName", server.dbName);
		v.put("DownloadUrl", server.url() + server.dbName);
		assertEquals(10, manager.request(201, handler, v));
	}

	private ContentValues values() {
		ContentValues v = new ContentValues();
		// This date is older than the server's dbDate, so a database request against
		// SecurityServer offers a download.
		v.put("VirusVersion", "2011-06-01");
		v.put("IMEI", "351234567890123");
		return v;
	}

	/** The last message the handler got, which must have the given arg1. */
	private Message last(int arg1) {
		// The looper is idled first so queued messages reach got. With none, get(-1) throws.
		shadowOf(Looper.getMainLooper()).idle();
		Message msg = got.get(got.size() - 1);
		assertEquals(arg1, msg.arg1);
		return msg;
	}
}

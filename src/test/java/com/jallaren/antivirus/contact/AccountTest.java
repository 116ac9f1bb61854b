/*
 * Robolectric tests of the contacts account and backup screens against a local test server started
 * on a free port before each test, whose address replaces the app's server URL. Tests walk the
 * screens by taking the intent a screen started and building the next activity from it, fill forms
 * by child position, and wait by polling while idling the main looper, since requests run on other
 * threads. The current user, update manager and contacts provider are reset before each test; the
 * server is stopped and both backup files are deleted after it.
 */
package com.jallaren.antivirus.contact;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jallaren.antivirus.AntiVirusMain;
import com.jallaren.antivirus.Codec;
import com.jallaren.antivirus.common.AppConfig;
import com.jallaren.antivirus.common.CommonUtils;
import com.jallaren.antivirus.host.ContactsProvider;
import com.jallaren.antivirus.host.SecurityServer;
import com.jallaren.antivirus.update.UpdateTest;
import com.mymobileprotection20.R;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * Local vCard written by row 0 of the backup screen; deleted after each test.
	 */
	static final File SD_BACKUP = new File("/sdcard/jallaren_contact.vcf");
	final Context app = RuntimeEnvironment.getApplication();
	final SecurityServer server = new SecurityServer();

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port; start returns the address that every request
		// then uses.
		AppConfig.serverUrl = server.start(0);
		UpdateTest.resetUpdateManager();
		// The current user is a static field, so it is cleared to start each test logged out.
		ContactUtils.currentUser = "";
		// The contacts authority is served by the test provider, so person and the backup screens
		// use the same data.
		Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
	}

	@After
	public void tearDown() {
		server.stop();
		SD_BACKUP.delete();
		new File(NetworkRestoreDoing.RESTORE_PATH).delete();
	}

	@Test
	public void registerFromMainScreenMakesCurrentUserOnce() throws Exception {
		AntiVirusMain main = Robolectric.buildActivity(AntiVirusMain.class).setup().get();
		main.findViewById(R.id.main_contacts).performClick();
		// Main screen, Contacts, row 2, then row 2 again reaches the logged-out account screen,
		// whose register button opens the form.
		ContactGuide guide = open(main, ContactGuide.class);
		click(guide, 2);
		AccountAdminGuide admin = open(guide, AccountAdminGuide.class);
		click(admin, 2);
		ContactAccountLogin logout = open(admin, ContactAccountLogin.class);
		logout.findViewById(R.id.contact_account_register).performClick();
		ContactRegisterActivity register = open(logout, ContactRegisterActivity.class);
		// null means the form closed without an alert, the success case.
		assertNull(submit(register, "ann", "pw1"));
		assertEquals("ann", ContactUtils.currentUser);
		assertEquals("ann", CommonUtils.getStringPreference(app, "contact", "user"));
		// A registration stores the user name but no password.
		assertEquals("", CommonUtils.getStringPreference(app, "contact", "password"));
		// A second registration with the same name shows the already-exists message.
		assertEquals(text(R.string.text_user_already_exist), submit(start(ContactRegisterActivity.class), "ann", "x"));
	}

	@Test
	public void loginAnswersEachCaseRemembersAndGoesOnToNetworkBackup() throws Exception {
		person("Ann Lee", "555-1234");
		register("ann", "pw1");
		// a new start after a login without Remember: an empty form
		ContactUtils.currentUser = "";
		ContactLoginActivity login = open(networkBackupRow(), ContactLoginActivity.class);
		assertEquals("", login.userEdit.getText().toString());
		// A wrong password and an unknown user each get their own message; the screen stays open,
		// so the same form is submitted again.
		assertEquals(text(R.string.PASSWORD_ERROR), submit(login, "ann", "bad"));
		assertEquals(text(R.string.USERNAME_NOT_EXIST), submit(login, "bob", "pw1"));
		// With Remember checked, the next start fills the form from stored preferences.
		login.rememberCheck.setChecked(true);
		assertNull(submit(login, "ann", "pw1"));
		// logged in: the row goes straight on, the account screen names the user
		Intent next = shadowOf(networkBackupRow()).getNextStartedActivity();
		assertEquals(NetworkBackupDoing.class.getName(), next.getComponent().getClassName());
		assertEquals(app.getString(R.string.text_current_user, "ann"), start(AccountAdminGuide.class).getTitle().toString());
		// a new start after a remembered login: the form is filled
		ContactUtils.currentUser = "";
		login = open(networkBackupRow(), ContactLoginActivity.class);
		assertEquals("ann", login.userEdit.getText().toString());
		assertEquals("pw1", login.passwordEdit.getText().toString());
		assertTrue(login.rememberCheck.isChecked());
		// No texts: the button is clicked with the values already filled in.
		assertNull(submit(login));
		NetworkBackupDoing doing = open(login, NetworkBackupDoing.class);
		assertEquals(text(R.string.text_network_backup_done), await(doing, R.string.text_network_backup_done));
		assertTrue(server.backups.get("ann").length() > 0);
		// With the server stopped, the request fails with the send/receive error.
		server.stop();
		assertEquals(text(R.string.SEND_RECEIVE_ERROR), submit(start(ContactLoginActivity.class), "ann", "pw1"));
	}

	@Test
	public void changedPasswordReplacesOldOne() throws Exception {
		person("Ann Lee", "555-1234");
		register("ann", "pw1");
		// The password form takes the old and then the new password; success stores the new one.
		assertNull(submit(start(ContactPasswordActivity.class), "pw1", "pw2"));
		assertEquals("pw2", CommonUtils.getStringPreference(app, "contact", "password"));
		// A backup still works after the change, and only the new password logs in.
		assertEquals(text(R.string.text_network_backup_done), await(start(NetworkBackupDoing.class), R.string.text_network_backup_done));
		assertEquals(text(R.string.PASSWORD_ERROR), submit(start(ContactLoginActivity.class), "ann", "pw1"));
		assertNull(submit(start(ContactLoginActivity.class), "ann", "pw2"));
	}

	@Test
	public void accountAdminGreysPasswordSwitchesAndLogsOut() throws Exception {
		ActivityController<AccountAdminGuide> controller = Robolectric.buildActivity(AccountAdminGuide.class).setup();
		AccountAdminGuide admin = controller.get();
		// With no user, row 0 is grey and a click on it starts nothing.
		assertEquals(Color.GRAY, ((TextView) click(admin, 0)).getCurrentTextColor());
		assertNull(shadowOf(admin).getNextStartedActivity());
		register("ann", "pw1");
		register("bob", "pw2");
		click(admin, 1);
		ContactAccountSwitch change = open(admin, ContactAccountSwitch.class);
		change.account.setText("ann");
		// The switch screen's login button stays disabled until both fields have text.
		assertFalse(change.loginButton.isEnabled());
		change.pwd.setText("pw1");
		assertTrue(change.loginButton.isEnabled());
		assertNull(submit(change, "ann", "pw1"));
		assertEquals("ann", ContactUtils.currentUser);
		// A switched-in user becomes current, but their password is not stored.
		assertEquals("", CommonUtils.getStringPreference(app, "contact", "password"));
		// After pause and resume, row 0 is white and opens the password form.
		controller.pause().resume();
		assertEquals(Color.WHITE, ((TextView) click(admin, 0)).getCurrentTextColor());
		open(admin, ContactPasswordActivity.class);

		// Row 2 logs out: it opens the login screen and clears the user and the stored password.
		click(admin, 2);
		open(admin, ContactAccountLogin.class);
		assertEquals("", ContactUtils.currentUser);
		assertEquals("", CommonUtils.getStringPreference(app, "contact", "password"));
	}

	@Test
	public void networkRestoreHandsBackedUpVcardToImporter() throws Exception {
		person("Ann Lee", "555-1234");
		person("Bob Ray", "777-8888");
		register("ann", "pw1");
		await(start(NetworkBackupDoing.class), R.string.text_network_backup_done);
		// Row 0 of the backup screen writes the local vCard; waitFor polls until the file exists.
		click(start(ContactBackupGuide.class), 0);
		waitFor(SD_BACKUP::exists);
		// Registers an activity for text/x-vcard, the type the restore's intent carries.
		installImporter(app);

		ContactRestoreGuide guide = start(ContactRestoreGuide.class);
		click(guide, 1);
		NetworkRestoreDoing doing = open(guide, NetworkRestoreDoing.class);
		await(doing, R.string.text_network_restore_done);
		// The restore hands the downloaded file on with a view intent; its bytes must equal the
		// local backup made from the same contacts.
		Intent intent = shadowOf(doing).getNextStartedActivity();
		assertEquals("text/x-vcard", intent.getType());
		assertArrayEquals(Files.readAllBytes(SD_BACKUP.toPath()),
				Files.readAllBytes(new File(intent.getData().getPath()).toPath()));

		// A newly registered user with no network backup gets the no-backup message.
		register("bob", "pw2");
		assertEquals(text(R.string.text_no_network_backup),
				await(start(NetworkRestoreDoing.class), R.string.text_no_network_backup));
	}

	@Test
	public void registerOnFailedServerShowsSystemError() throws Exception {
		// a server answering without a Code
		HttpServer failed = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		failed.createContext("/", exchange -> {
			byte[] body = Codec.encode("<Response/>".getBytes());
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		failed.start();
		AppConfig.serverUrl = "http://127.0.0.1:" + failed.getAddress().getPort() + "/";
		try {
			assertEquals(text(R.string.SYSTEM_ERROR), submit(start(ContactRegisterActivity.class), "ann", "pw1"));
		} finally {
			// Stopped in finally so a failing assert does not leave it running.
			failed.stop(0);
		}
	}

	@Test
	public void answersWhilePausedAreDropped() {
		ActivityController<ContactLoginActivity> controller = Robolectric.buildActivity(ContactLoginActivity.class).setup();
		// A success answer is put in the result before the runnable runs; while paused it is
		// dropped, and after resume the same answer finishes the screen.
		ContactLoginActivity login = controller.pause().get();
		login.result.put("Code", "0");
		new LoginResultRunnable(login, 10, "ann", "pw1").run();
		assertFalse(login.isFinishing());
		controller.resume();
		new LoginResultRunnable(login, 10, "ann", "pw1").run();
		assertTrue(login.isFinishing());
	}

	String text(int id) {
		return app.getString(id);
	}

	void register(String user, String password) throws Exception {
		assertNull(submit(start(ContactRegisterActivity.class), user, password));
	}

	/** Main screen › Contacts. */
	static ContactGuide contactGuide() {
		AntiVirusMain main = start(AntiVirusMain.class);
		main.findViewById(R.id.main_contacts).performClick();
		return open(main, ContactGuide.class);
	}

	/** Main screen › Contacts › Back up, its network row clicked. */
	static ContactBackupGuide networkBackupRow() {
		ContactGuide contacts = contactGuide();
		click(contacts, 0);
		ContactBackupGuide guide = open(contacts, ContactBackupGuide.class);
		click(guide, 1);
		return guide;
	}

	/** Installs an activity that opens vCards, as the contacts app does. */
	static void installImporter(Context app) throws Exception {
		ComponentName importer = new ComponentName("com.android.contacts", "Importer");
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType("text/x-vcard");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(importer);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(importer, filter);
	}

	static <T extends Activity> T start(Class<T> cls) {
		return Robolectric.buildActivity(cls).setup().get();
	}

	static <T extends Activity> T open(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/**
	 * getView builds the row for the position and performItemClick runs the list's click listener
	 * with it; the row is returned so its text colour can be checked.
	 */
	static View click(ListActivity activity, int position) {
		ListView list = activity.getListView();
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, position);
		return row;
	}

	/** Types the texts into the form's fields, clicks its button; the message of the alert it then shows, or null when it closes. */
	static String submit(Activity form, String... texts) throws Exception {
		// Forms are expected to hold their text fields first, in order, with the button as the
		// last child of the root view.
		ViewGroup fields = (ViewGroup) ((ViewGroup) form.findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < texts.length; i++) {
			((TextView) fields.getChildAt(i)).setText(texts[i]);
		}
		// The latest dialog is noted so a new alert can be told apart from one shown earlier.
		Dialog before = ShadowDialog.getLatestDialog();
		fields.getChildAt(fields.getChildCount() - 1).performClick();
		// Done when the form closes or a different dialog appears; if neither happens before the
		// wait runs out, null is returned as for a close.
		waitFor(() -> form.isFinishing() || ShadowDialog.getLatestDialog() != before);
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog == before ? null : shadowOf((AlertDialog) dialog).getMessage().toString();
	}

	/** Waits until the doing screen shows the text; returns what it shows. */
	String await(Activity doing, int id) throws Exception {
		// The status text is the first child of the content view.
		TextView status = (TextView) ((ViewGroup) doing.findViewById(android.R.id.content)).getChildAt(0);
		waitFor(() -> status.getText().toString().equals(text(id)));
		return status.getText().toString();
	}

	static void waitFor(BooleanSupplier done) throws Exception {
		// At most 500 rounds of 10 ms, about five seconds, idling the main looper each round so
		// posted results run; it returns without failing, so callers assert afterwards.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	void person(String name, String phone) {
		ContentValues v = new ContentValues();
		v.put(RawContacts.ACCOUNT_NAME, "default");
		// The raw contact is inserted first; its id links one name row and one phone row in the
		// data table.
		long id = ContentUris.parseId(app.getContentResolver().insert(RawContacts.CONTENT_URI, v));
		for (String[] row : new String[][] {{StructuredName.CONTENT_ITEM_TYPE, name}, {Phone.CONTENT_ITEM_TYPE, phone}}) {
			v = new ContentValues();
			v.put(Data.RAW_CONTACT_ID, id);
			v.put(Data.MIMETYPE, row[0]);
			v.put(Data.DATA1, row[1]);
			app.getContentResolver().insert(Data.CONTENT_URI, v);
		}
	}
}

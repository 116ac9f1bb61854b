/*
 * Robolectric tests of the contacts backup and restore screens and of the vCard export they rely
 * on. Before each test a fresh in-memory ContactsProvider is registered under the contacts
 * authority. The person and add helpers fill it through the content resolver. Some tests drive the
 * guide activities with AccountTest's click and open helpers and then wait for the alert message.
 * Others call export() to run VcardExporter straight into memory and count the vCards it wrote.
 * tearDown closes the provider and deletes the backup file, so no test sees another test's
 * contacts or backup.
 */
package com.jallaren.antivirus.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static com.jallaren.antivirus.contact.AccountTest.click;
import static com.jallaren.antivirus.contact.AccountTest.contactGuide;
import static com.jallaren.antivirus.contact.AccountTest.open;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.widget.TextView;

import com.jallaren.antivirus.contact.vcard.VcardExporter;
import com.jallaren.antivirus.contact.vcard.VcardWriter;
import com.jallaren.antivirus.host.ContactsProvider;
import com.mymobileprotection20.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
	/**
	 * Backup tests expect the file to be written here, and restore tests read it from here.
	 */
	private static final File BACKUP = new File("/sdcard/jallaren_contact.vcf");
	private final Context app = RuntimeEnvironment.getApplication();
	private ContactsProvider provider;

	@Before
	public void setUp() {
		// A new provider per test starts with empty tables, so raw contact ids and contacts never
		// carry over between tests.
		provider = Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
	}

	@After
	public void tearDown() {
		provider.shutdown();
		// Without this delete, restoreWithoutBackupOrImporterSaysSo would find a backup left by an
		// earlier test.
		BACKUP.delete();
	}

	@Test
	public void contactsGuideOpensBackupAndRestore() {
		ContactGuide guide = contactGuide();
		// The guide has three rows: backup, restore and account administration, checked in that
		// order below.
		assertEquals(3, guide.getListView().getAdapter().getCount());
		assertEquals(app.getString(R.string.label_contact_backup), ((TextView) click(guide, 0)
				.findViewById(R.id.contact_guide_item_title)).getText().toString());
		open(guide, ContactBackupGuide.class);
		click(guide, 1);
		open(guide, ContactRestoreGuide.class);
		click(guide, 2);
		// The third row starts an activity that is checked only by its class name string.
		assertEquals("com.jallaren.antivirus.contact.AccountAdminGuide",
				shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backupToSdcardWritesOneVcardPerDistinctContact() throws Exception {
		long ann = person("Ann Lee");
		// DATA2 carries the phone type: 2 is expected to come out as TYPE=CELL, and below 1 comes
		// out as TYPE=HOME. For the email, 2 comes out as TYPE=WORK.
		add(ann, Phone.CONTENT_ITEM_TYPE, "555-1234", Data.DATA2, "2");
		// This second Ann has no data beyond the first Ann's phone, so only two vCards are
		// expected: one for Ann and one for Bob.
		add(person("Ann Lee"), Phone.CONTENT_ITEM_TYPE, "555-1234");
		long bob = person("Bob Ray");
		add(bob, Phone.CONTENT_ITEM_TYPE, "777-8888", Data.DATA2, "1");
		add(bob, Email.CONTENT_ITEM_TYPE, "bob@example.org", Data.DATA2, "2");

		// Row 0 of the guide opens ContactBackupGuide, and clicking its first item starts the
		// backup.
		click(openFromGuide(0, ContactBackupGuide.class), 0);
		// The done message is expected to name the canonical path of the backup file.
		assertEquals(app.getString(R.string.text_backup_done, BACKUP.getCanonicalPath()), awaitAlert());
		String vcf = new String(Files.readAllBytes(BACKUP.toPath()), "UTF-8");
		assertEquals(2, count(vcf));
		assertTrue(vcf.contains("FN:Ann Lee\r\n") && vcf.contains("TEL;TYPE=CELL:555-1234\r\n"));
		assertTrue(vcf.contains("FN:Bob Ray\r\n") && vcf.contains("TEL;TYPE=HOME:777-8888\r\n"));
		assertTrue(vcf.contains("EMAIL;TYPE=WORK:bob@example.org\r\n"));
	}

	@Test
	public void backupWithoutContactsSaysSoAndLeavesNoFile() throws Exception {
		// The activity is built directly, with the provider still empty.
		click(Robolectric.buildActivity(ContactBackupGuide.class).setup().get(), 0);
		assertEquals(app.getString(R.string.text_error_no_exportable_contact), awaitAlert());
		// Neither the backup nor a ".tmp" file beside it may be left behind.
		assertFalse(BACKUP.exists() || new File(BACKUP + ".tmp").exists());
	}

	@Test
	public void restoreFromSdcardHandsBackupToImporter() throws Exception {
		Files.write(BACKUP.toPath(), "BEGIN:VCARD\r\nEND:VCARD\r\n".getBytes());
		// Without this call the restore stops with text_no_importer, as the next test shows.
		AccountTest.installImporter(app);

		ContactRestoreGuide guide = openFromGuide(1, ContactRestoreGuide.class);
		click(guide, 0);
		Intent intent = shadowOf(guide).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("text/x-vcard", intent.getType());
		assertEquals(BACKUP.getCanonicalPath(), intent.getData().getPath());
	}

	@Test
	public void restoreWithoutBackupOrImporterSaysSo() throws Exception {
		ContactRestoreGuide guide = Robolectric.buildActivity(ContactRestoreGuide.class).setup().get();
		click(guide, 0);
		// The restore is run twice: first with no backup file, then with a file present but no
		// importer installed. Each case needs its own message, and no activity may be started.
		assertEquals(app.getString(R.string.text_no_sdcard_backup), awaitAlert());
		Files.write(BACKUP.toPath(), "BEGIN:VCARD\r\nEND:VCARD\r\n".getBytes());
		click(guide, 0);
		assertEquals(app.getString(R.string.text_no_importer), awaitAlert());
		assertEquals(null, shadowOf(guide).getNextStartedActivity());
	}

	@Test
	public void namesakeWhoseDataAllStandsInTheFirstIsLeftOut() {
		long first = person("Ann Lee");
		add(first, Phone.CONTENT_ITEM_TYPE, "+8613912345678");
		add(first, Email.CONTENT_ITEM_TYPE, "ann@example.org");
		// numbers compare by their last 8 characters
		add(person("Ann Lee"), Phone.CONTENT_ITEM_TYPE, "013912345678");
		person("Ann Lee");
		String vcf = export();
		assertEquals(1, count(vcf));
		assertTrue(vcf.contains("TEL:+8613912345678"));
	}

	@Test
	public void namesakeWithDataTheFirstLacksIsKept() {
		// The second Ann shares the phone but adds an email, so she is kept. The second Bob is
		// kept too, giving four vCards.
		add(person("Ann Lee"), Phone.CONTENT_ITEM_TYPE, "12345678");
		long second = person("Ann Lee");
		add(second, Phone.CONTENT_ITEM_TYPE, "12345678");
		add(second, Email.CONTENT_ITEM_TYPE, "ann@example.org");
		// the first Bob has no phone: his namesake's is compared with none, not with Ann's
		person("Bob Ray");
		add(person("Bob Ray"), Phone.CONTENT_ITEM_TYPE, "12345678");
		assertEquals(4, count(export()));
	}

	@Test
	public void namePartsThatDifferKeepNamesakesApart() {
		// Eight people go in and six vCards are expected. The rows with "MARY" and "JR" must be
		// absent, while the rows with "Jane", "dr" and the family name "Lee" must be present. The
		// N values follow vCard order: family, given, middle, prefix, suffix.
		person("Ann Lee", StructuredName.MIDDLE_NAME, "Mary");
		person("Ann Lee", StructuredName.MIDDLE_NAME, "Jane");
		person("Ann Lee", StructuredName.MIDDLE_NAME, "MARY");
		person("Bob Ray", StructuredName.PREFIX, "Dr", StructuredName.SUFFIX, "Jr");
		person("Bob Ray", StructuredName.PREFIX, "dr");
		person("Bob Ray", StructuredName.SUFFIX, "JR", StructuredName.GIVEN_NAME, "Bob");
		person("Cy Poe", StructuredName.GIVEN_NAME, "Cy", StructuredName.FAMILY_NAME, "Poe");
		person("Cy Poe", StructuredName.GIVEN_NAME, "Cy", StructuredName.FAMILY_NAME, "Lee");
		String vcf = export();
		assertEquals(6, count(vcf));
		assertTrue(vcf.contains("N:;;Jane;;\r\n") && vcf.contains("N:;;;dr;\r\n")
				&& vcf.contains("N:Lee;Cy;;;"));
		assertFalse(vcf.contains("MARY") || vcf.contains("JR"));
	}

	private String export() {
		VcardExporter.reset();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The writer sends its output to the in-memory stream instead of to a file.
		VcardExporter exporter = new VcardExporter(app, "default", true);
		exporter.setWriter(new VcardWriter(exporter, out));
		assertTrue(exporter.init());
		// Each step must report success until isDone. A failing step stops the test at once
		// instead of looping.
		while (!exporter.isDone()) {
			assertTrue(exporter.exportNext());
		}
		exporter.terminate();
		return out.toString();
	}

	private static int count(String vcf) {
		// Splitting on the card header gives one piece more than the number of cards. For example,
		// two cards give three pieces, so the count is 2, and an empty string gives 0.
		return vcf.split("BEGIN:VCARD").length - 1;
	}

	private <T extends Activity> T openFromGuide(int position, Class<T> cls) {
		ContactGuide guide = contactGuide();
		click(guide, position);
		return open(guide, cls);
	}

	/**
	 * Polls for up to 1000 rounds of 10 ms. Each round runs pending main-looper work, so a message
	 * posted from other work can appear. A ProgressDialog is skipped because it is also an
	 * AlertDialog but is not the result. The reset makes the next call wait for a new dialog.
	 */
	private static String awaitAlert() throws InterruptedException {
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			if (dialog != null && !(dialog instanceof ProgressDialog)) {
				ShadowAlertDialog.reset();
				return shadowOf(dialog).getMessage().toString();
			}
			Thread.sleep(10);
		}
		fail("no message shown");
		return null;
	}

	/**
	 * Inserts an empty raw contact and adds a structured-name row for it. The name goes in data1,
	 * and any extra column/value pairs are added alongside.
	 */
	private long person(String name, String... values) {
		long id = ContentUris.parseId(app.getContentResolver().insert(RawContacts.CONTENT_URI,
				new ContentValues()));
		add(id, StructuredName.CONTENT_ITEM_TYPE, name, values);
		return id;
	}

	private void add(long rawContactId, String mimeType, String data1, String... values) {
		ContentValues v = new ContentValues();
		v.put(Data.RAW_CONTACT_ID, rawContactId);
		v.put(Data.MIMETYPE, mimeType);
		v.put(Data.DATA1, data1);
		// The pairs are read two at a time, so an odd count of values throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < values.length; i += 2) {
			v.put(values[i], values[i + 1]);
		}
		app.getContentResolver().insert(Data.CONTENT_URI, v);
	}
}

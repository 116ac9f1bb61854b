/*
 * Static helpers shared across the app: shared-preference reads and writes, dialog and
 * notification builders, device and locale lookups, and message and input checks. Account data and
 * daily-check times live in one private preference file, while login fields live in "contact". Two
 * readers pull data appended to the end of the installed package file and accept it only when
 * fixed marker bytes and a checksum from Checksum.compute agree. The remote-command matchers
 * lower-case and trim an incoming message before testing it. exitApp tears the app down through
 * the static AntiVirusMain.instance and the MonitorService component.
 */
package com.jallaren.antivirus.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.mymobileprotection20.R;
import com.jallaren.antivirus.AntiVirusMain;
import com.jallaren.antivirus.DateUtil;
import com.jallaren.antivirus.ProtectionController;
import com.jallaren.antivirus.antivirus.MonitorService;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * some method used by all classies
 * 
 */
public class CommonUtils {

	/**
	 * Builds the dialog but does not show it; it spins indefinitely, can be cancelled, and
	 * receives the caller's handler.
	 */
	public static LoadingDialog createProgressDialog(Context context,
			CharSequence message, Handler mHandler) {
		LoadingDialog dialog = new LoadingDialog(context, mHandler);
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		dialog.setMessage(message);
		return dialog;
	}

	/**
	 * Reads a numeric id from the last 10 bytes of the installed package: bytes 0-3 are a fixed
	 * marker, 4-7 the id in little-endian order, 8-9 a little-endian checksum of bytes 4-7. The
	 * built-in default is returned when the file is missing, the marker differs, the checksum
	 * fails or any read throws.
	 */
	public static String readEmbeddedId(ContextWrapper context) {
		String id = "202910";
		File apkFile = new File(context.getPackageResourcePath());
		if (apkFile.exists()) {
			try (FileInputStream in = new FileInputStream(apkFile)) {
				// available() is used as the file length, so skipping length minus 10 positions
				// the read on the final 10 bytes.
				int fileSize = in.available();

				byte lineBuf[] = new byte[10];

				long skipLen = fileSize - 10;
				in.skip(skipLen);
				in.read(lineBuf);

				if (lineBuf[0] != (byte) 0xb5 || lineBuf[1] != (byte) 0x9e
						|| lineBuf[2] != (byte) 0x07 || lineBuf[3] != (byte) 0xb0) {
					return id;
				}

				// Assembles a little-endian int; the unsigned shift keeps byte 6 in bits 16-23
				// without sign bits. Example: bytes 01 02 00 00 give 0x0201, so the id becomes
				// "513".
				int channelID = (lineBuf[4] & 0x000000FF)
						| ((lineBuf[5] << 8) & 0x0000FF00)
						| ((lineBuf[6] << 24) >>> 8)
						| ((lineBuf[7] << 24));
				byte checkSum[] = new byte[4];
				for (int i = 0; i < 4; i++) {
					checkSum[i] = lineBuf[4 + i];
				}
				short compareCheckSum = Checksum
						.compute(checkSum);
				Log.d("readEmbeddedId", ""+compareCheckSum);
				// The stored checksum is cast to short so it compares bit for bit with the short
				// from Checksum.compute; only on a match does the id replace the default.
				short inCheckInt = (short) ((lineBuf[8] & 0x00FF) | ((lineBuf[9] << 8) & 0xFFFF));

				if (inCheckInt == compareCheckSum) {
					id = channelID + "";
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return id;
	}

	/**
	 * read the 20-byte string embedded at the end of the package file,
	 * empty if it is missing or its checksum does not match
	 */
	public static String readEmbeddedString(Context context) {
		// Works on the last 38 bytes: 0-1 a little-endian checksum, 2-21 the text, and 22-27 fixed
		// values that must all match before any text is read.
		StringBuffer result = new StringBuffer();
		File apkFile = new File(((ContextWrapper) context).getPackageResourcePath());
		if (apkFile.exists()) {
			try {
				FileInputStream in = new FileInputStream(apkFile);
				int fileSize = in.available();

				byte lineBuf[] = new byte[38];

				in.skip(fileSize - 38);
				in.read(lineBuf);

				if (lineBuf[24] == (byte) 0xd5 && lineBuf[25] == (byte) 0xe7
						&& lineBuf[26] == (byte) 0xae && lineBuf[27] == (byte) 0x57
						&& lineBuf[22] == (byte) 0x14 && lineBuf[23] == 0) {
					for (int i = 0; i < 20; i++) {
						// Each byte becomes one char directly, with no charset decoding.
						result.append((char) lineBuf[i + 2]);
					}
					byte data[] = new byte[20];
					for (int i = 0; i < 20; i++) {
						data[i] = lineBuf[i + 2];
					}
					short compareCheckSum = Checksum.compute(data);
					short inCheckInt = (short) ((lineBuf[0] & 0x00FF) | (lineBuf[1] << 8));
					if (inCheckInt != compareCheckSum) {
						// A checksum mismatch empties the result, so callers see the same empty
						// string as when the markers are absent.
						result.setLength(0);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result.toString();
	}

	/**
	 * decrypt and unzip file
	 * 
	 * @param zipFilePath
	 *            the zip file to decrypt adn unzip
	 * @return an empty string, or the error's message
	 */
	public static String decryptFile(String zipFilePath, String outPath) {
		String error = "";
		// The decrypted archive goes to a sibling file with "_decry" appended and is unzipped from
		// there.
		String decryUnzipPath = zipFilePath + "_decry";
		try {
			CryptoUtil.decrypt(zipFilePath, decryUnzipPath);
			ZipUtil.unzip(decryUnzipPath, outPath);
			File decryUnzipFile = new File(decryUnzipPath);
			if (decryUnzipFile.exists()) {
				// The intermediate file is removed only when both steps succeed; if either throws,
				// it stays on disk and the exception's message is returned.
				decryUnzipFile.delete();
			}
		} catch (Exception e) {
			error = e.getLocalizedMessage();
		}
		return error;
	}

	public static boolean putBooleanPreference(Context ctx, String xmlName,
			String name, boolean value) {
		SharedPreferences settings;
		settings = ctx.getSharedPreferences(xmlName, Context.MODE_PRIVATE);
		// Always returns true, whatever commit reports.
		settings.edit().putBoolean(name, value).commit();
		return true;
	}

	public static Boolean saveStringPreference(Context ctx, String xmlName,
			String name, String value) {
		SharedPreferences settings;
		settings = ctx.getSharedPreferences(xmlName, Context.MODE_PRIVATE);
		// Behaves exactly like setStringPreference below.
		settings.edit().putString(name, value).commit();
		return true;
	}

	public static boolean setStringPreference(Context ctx, String xmlName,
			String name, String value) {
		SharedPreferences settings;
		settings = ctx.getSharedPreferences(xmlName, Context.MODE_PRIVATE);
		settings.edit().putString(name, value).commit();
		return true;
	}

	public static boolean getBooleanPreference(Context ctx, String xmlName,
			String name, boolean value) {
		SharedPreferences settings;
		settings = ctx.getSharedPreferences(xmlName, Context.MODE_PRIVATE);
		// The last argument is the default used when the key is absent.
		return settings.getBoolean(name, value);
	}

	public static boolean isPhoneNumber(String phoneNumber) {
		// Accepts an optional leading plus, then 4 to 26 characters, each a digit, a hyphen or a
		// literal vertical bar; "+86-1234" matches.
		Pattern patternSpecial = Pattern.compile("\\+?[0-9|\\-]{4,26}");
		Matcher m1 = patternSpecial.matcher(phoneNumber);

		return m1.matches();
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo networkInfo = manager.getActiveNetworkInfo();

		// True as soon as an active network entry exists; its connected state is not checked.
		boolean success = (networkInfo != null);
		return success;

	}

	public static void showNotification(Context context, String notificationContent) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Tapping the notification opens AntiVirusMain through the pending intent.
		Notification notification = new Notification(R.drawable.icon,
				notificationContent, System.currentTimeMillis());
		Intent intent = new Intent(context, AntiVirusMain.class);
		PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent,
				0);
		notification.setLatestEventInfo(context, AppConfig.appName,
				notificationContent, pIntent);
		int NOTIFICATION_CODE = 16617;
		notificationManager.notify(NOTIFICATION_CODE, notification);
		notificationManager.cancel(NOTIFICATION_CODE);
	}

	/**
	 * Clear the saved login info.
	 * 
	 * @param context
	 */
	public static void clearLoginInfo(Context context) {
		// Blanks the user and password and turns off "remember" in the "contact" preference file.
		setStringPreference(context, "contact", "user", "");
		setStringPreference(context, "contact", "password", "");
		putBooleanPreference(context, "contact", "remember",
				false);

	}

	public static boolean isGpsEnabled(Context context) {
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		boolean currentAvailable = locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
		return currentAvailable;
	}

	/**
	 * Creates a fresh Message for each call, since a Message cannot be queued twice.
	 */
	public static void sendMessage(Handler handler, int msgwhat) {
		Message msg = new Message();
		msg.what = msgwhat;
		handler.sendMessage(msg);
	}

	public static void sendMessageWithArg(Handler handler, int msgWhat, int arg1) {
		Message msg = new Message();
		msg.what = msgWhat;
		msg.arg1 = arg1;
		handler.sendMessage(msg);
	}

	/**
	 * Does nothing beyond the package restart request unless the main activity is still registered
	 * in AntiVirusMain.instance.
	 */
	public static void exitApp(Activity activity) {
		if (activity != null) {
			ActivityManager am = (ActivityManager) activity
					.getSystemService(Context.ACTIVITY_SERVICE);
			am.restartPackage("com.myandroidprotection20");

			if (AntiVirusMain.instance != null) {

				// The main activity is skipped here because it is finished at the end of this
				// block.
				if (activity != AntiVirusMain.instance) {
					activity.finish();
				}

				// Protection is disabled before the monitoring service is stopped.
				ProtectionController controller = new ProtectionController(
						activity);
				controller.setEnabled(false);

				Intent intent = new Intent();
				intent.setAction("android.intent.action.RUN");
				// An explicit component intent targets MonitorService directly.
				ComponentName cn = new ComponentName(activity
						.getApplicationContext(), MonitorService.class);
				intent.setComponent(cn);
				activity.stopService(intent);

				AntiVirusMain.instance.finish();
				// Clearing the static reference means a second exitApp call skips this block.
				AntiVirusMain.instance = null;
			}
		}
	}

	/**
	 * Each dialog helper builds and shows its dialog at once; a null listener on a button just
	 * dismisses the dialog.
	 */
	public static void showAlert(Context context, int messageResId,
			int titleResId) {
		Builder ibuilder = new AlertDialog.Builder(context);
		ibuilder.setTitle(titleResId);
		ibuilder.setMessage(messageResId);
		ibuilder.setPositiveButton(R.string.label_ok, null);
		ibuilder.show();
	}

	public static void showAlertWithText(Context context, CharSequence msg,
			int titleResId) {
		Builder ibuilder = new AlertDialog.Builder(context);
		ibuilder.setTitle(titleResId);
		ibuilder.setMessage(msg);
		ibuilder.setPositiveButton(R.string.label_ok, null);
		ibuilder.show();
	}

	public static void showConfirmDialog(Context context, int messageResId,
			int titleResId, DialogInterface.OnClickListener okButton,
			DialogInterface.OnClickListener cancelButton) {

		Builder ibuilder = new AlertDialog.Builder(context);
		ibuilder.setTitle(titleResId);
		ibuilder.setMessage(messageResId);

		ibuilder.setPositiveButton(R.string.label_ok, okButton);
		ibuilder.setNegativeButton(R.string.label_cancel, cancelButton);
		ibuilder.show();
	}

	public static void showConfirmDialogWithTitle(Context context,
			DialogInterface.OnClickListener okButton,
			DialogInterface.OnClickListener cancelButton, String msg,
			int titleResId) {

		Builder ibuilder = new AlertDialog.Builder(context);
		ibuilder.setTitle(titleResId);
		ibuilder.setMessage(msg);
		ibuilder.setPositiveButton(R.string.label_ok, okButton);
		ibuilder.setNegativeButton(R.string.label_cancel, cancelButton);
		ibuilder.show();
	}

	/**
	 * Unlike the other confirm helpers, the caller chooses both button labels.
	 */
	public static void showConfirmDialogWithMessage(Context context,
			int okButtonResId, int cancelButtonResId,
			DialogInterface.OnClickListener okButton,
			DialogInterface.OnClickListener cancelButton, String msg,
			int titleResId) {

		Builder ibuilder = new AlertDialog.Builder(context);
		ibuilder.setTitle(titleResId);
		ibuilder.setMessage(msg);
		ibuilder.setPositiveButton(okButtonResId, okButton);
		ibuilder.setNegativeButton(cancelButtonResId, cancelButton);
		ibuilder.show();
	}

	/**
	 * The key listener receives key presses while the dialog is up, alongside its single OK
	 * button.
	 */
	public static void showDialogWithKeyListener(Context context,
			int messageResId, int titleResId,
			DialogInterface.OnClickListener okButton,
			DialogInterface.OnKeyListener keyListener) {

		Builder ibuilder = new AlertDialog.Builder(context);
		ibuilder.setTitle(titleResId);
		ibuilder.setMessage(messageResId);

		ibuilder.setPositiveButton(R.string.label_ok, okButton);
		ibuilder.setOnKeyListener(keyListener);
		ibuilder.show();
	}
	
	public static void showDialogWithOkAndKey(Context context,
			CharSequence messageResId, int titleResId,
			DialogInterface.OnClickListener okButton,
			DialogInterface.OnKeyListener keyListener) {

		Builder ibuilder = new AlertDialog.Builder(context);
		ibuilder.setTitle(titleResId);
		ibuilder.setMessage(messageResId);

		ibuilder.setPositiveButton(R.string.label_ok, okButton);
		ibuilder.setOnKeyListener(keyListener);
		ibuilder.show();
	}

	/**
	 * Combines OK, Cancel and a key listener on one dialog.
	 */
	public static void showFullDialog(Context context,
			CharSequence messageResId, int titleResId,
			DialogInterface.OnClickListener okButton,
			DialogInterface.OnClickListener cancelButton,
			DialogInterface.OnKeyListener keyListener) {

		Builder ibuilder = new AlertDialog.Builder(context);
		ibuilder.setTitle(titleResId);
		ibuilder.setMessage(messageResId);
		ibuilder.setPositiveButton(R.string.label_ok, okButton);
		ibuilder.setNegativeButton(R.string.label_cancel, cancelButton);
		ibuilder.setOnKeyListener(keyListener);
		ibuilder.show();
	}

	public static void showOkDialog(Context context,
			DialogInterface.OnClickListener okButton, String msg,
			int titleResId) {

		Builder ibuilder = new AlertDialog.Builder(context);
		ibuilder.setTitle(titleResId);
		ibuilder.setMessage(msg);
		ibuilder.setPositiveButton(R.string.label_ok, okButton);
		ibuilder.show();
	}

	public static String getStringPreference(Context ctx, String xmlName,
			String name) {
		SharedPreferences settings;
		settings = ctx.getSharedPreferences(xmlName,
				Context.MODE_PRIVATE);
		// A missing key reads as the empty string.
		String value = settings.getString(name, "");
		return value;
	}

	public static String getStringPreferenceWithDefault(Context ctx,
			String xmlName, String name, String defaultValue) {
		SharedPreferences settings;
		settings = ctx
				.getSharedPreferences(xmlName, Context.MODE_PRIVATE);
		String value = settings.getString(name, defaultValue);
		return value;
	}

	/**
	 * Hashes the string's platform-default-charset bytes and returns 32 lowercase hex characters,
	 * zero-padding each byte so 0x0a becomes "0a". An empty string is returned only if MD5 is
	 * unavailable.
	 */
	public static String md5(String strSrc) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(strSrc.getBytes());
			byte[] destBytes = md5.digest();
			StringBuffer hexValue = new StringBuffer();
			for (int i = 0; i < destBytes.length; i++) {
				int val = (destBytes[i]) & 0xff;
				if (val < 16)
					hexValue.append("0");
				hexValue.append(Integer.toHexString(val));
			}
			return hexValue.toString();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";

	}

	/**
	 * get country code
	 */
	public static String getCountryCode() {
		return "86";
	}

	/**
	 * get checkcode
	 */
	public static String getCheckCode(String imsi) {
		String checkCode = "";
		String strmd5 = md5(imsi);
		// Takes the last 8 hex characters of the hash as 4 pairs and turns each into one digit via
		// its value mod 10. Example: pairs "ff", "0a", "3c", "64" are 255, 10, 60, 100, giving
		// "5000".
		char char0[] = { strmd5.charAt(24), strmd5.charAt(25) };
		char char1[] = { strmd5.charAt(26), strmd5.charAt(27) };
		char char2[] = { strmd5.charAt(28), strmd5.charAt(29) };
		char char3[] = { strmd5.charAt(30), strmd5.charAt(31) };

		int i1 = Integer.valueOf(String.copyValueOf(char0), 16).intValue() % 10;
		int i2 = Integer.valueOf(String.copyValueOf(char1), 16).intValue() % 10;
		int i3 = Integer.valueOf(String.copyValueOf(char2), 16).intValue() % 10;
		int i4 = Integer.valueOf(String.copyValueOf(char3), 16).intValue() % 10;

		checkCode += i1 + "" + i2 + "" + i3 + "" + i4;

		return checkCode;
	}

	/**
	 * get imei of device ,contruct an fake imei if can't get real imei.
	 */
	public static String getImei(Context context) {
		TelephonyManager phoneMgr;

		phoneMgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		// Falls back to fifteen zeros when the device id is null or empty.
		String imei = "000000000000000";
		if (!TextUtils.isEmpty(phoneMgr.getDeviceId())) {
			imei = phoneMgr.getDeviceId();
		}
		return imei;
	}

	/**
	 * get imsi of device ,contruct an fake imsi if can't get real imsi.
	 */
	public static String getImsi(Context context) {
		TelephonyManager phoneMgr;

		phoneMgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imsi = "000000000000000";
		// Falls back to fifteen zeros when the subscriber id is null or empty.
		String subscriberId = phoneMgr.getSubscriberId();
		if (!TextUtils.isEmpty(subscriberId)) {
			imsi = subscriberId;
		}
		return imsi;
	}

	/**
	 * get logic tags of locale
	 */
	public static String getLocaleTag() {
		Locale l = Locale.getDefault();
		String country = l.getCountry();
		String language = l.getLanguage();

		String str = "";
		if (TextUtils.isEmpty(language)) {
			str = "";
		} else {
			str = language;
		}

		if (TextUtils.isEmpty(country)) {
			country = "";
		}

		// Yields "language_country", such as "en_US"; a missing country leaves a trailing
		// underscore, such as "en_".
		str = str + "_" + country;

		return str;
	}

	/**
	 * get language code in chinese or english or others
	 */
	public static String getLanguageCode() {
		Locale l = Locale.getDefault();
		String language = l.getLanguage();
		// Only en, zh and ko have their own codes; every other language returns the same code as
		// en.
		if (language.equals("en"))
			return "1";
		else if (language.equals("zh"))
			return "31";
		else if (language.equals("ko"))
			return "38";
		return "1";
	}

	/**
	 * check whether the locale of current device is chinese
	 */
	public static boolean isChineseLocale() {
		boolean isChinese = false;
		Locale l = Locale.getDefault();
		String countryCode = l.getCountry();
		Log.d("countryCode", countryCode);
		String language = l.getLanguage();
		Log.d("Language", language);
		// The country decides whenever it is set, so a zh_TW locale returns false; the language is
		// consulted only when the country is empty.
		if (countryCode != null && countryCode.length() > 0) {
			if (countryCode.compareToIgnoreCase("CN") == 0) {
				isChinese = true;
			} else {
				isChinese = false;
			}
		} else if (language != null && language.length() > 0) {
			if (language.compareToIgnoreCase("zh") == 0) {
				isChinese = true;
			} else {
				isChinese = false;
			}
		} else {
			isChinese = false;
		}

		return isChinese;
	}

	/**
	 * get the saved uid
	 */
	public static String getUid(Context context) {
		// Returns "0" when no uid has been saved.
		return context.getSharedPreferences("jallaren",
				Context.MODE_PRIVATE).getString("uid", "0");
	}

	/**
	 * save the user info from the given values locally
	 */
	public static void saveUserInfo(Context context, ContentValues v) {
		SharedPreferences preference = context.getSharedPreferences(
				"jallaren", Context.MODE_PRIVATE);
		// ExpiredTime is stored trimmed under "date"; the other fields are stored exactly as
		// given.
		if (v.containsKey("ExpiredTime")) {
			String date = v.getAsString("ExpiredTime");
			if (!TextUtils.isEmpty(date))
				preference.edit().putString("date", date.trim())
						.commit();
		}
		// Each field is written under its lowercase key only when present and not blank, so a
		// missing or blank field keeps the earlier stored value. Every write commits on its own.
		if (v.containsKey("UserType")
				&& !v.getAsString("UserType").trim().equals("")) {
			preference
					.edit()
					.putString("usertype",
							v.getAsString("UserType")).commit();
		}

		if (v.containsKey("UID")
				&& !v.getAsString("UID").trim().equals("")) {
			preference.edit()
					.putString("uid", v.getAsString("UID"))
					.commit();
		}

		if (v.containsKey("LevelName")
				&& !v.getAsString("LevelName").trim().equals("")) {
			preference.edit()
					.putString("levelname", v.getAsString("LevelName")).commit();
		}
		
		if (v.containsKey("Balance")
				&& !v.getAsString("Balance").trim().equals("")) {
			preference.edit()
					.putString("balance", v.getAsString("Balance")).commit();
		}
		
		if (v.containsKey("IsExpired")
				&& !v.getAsString("IsExpired").trim().equals("")) {
			preference.edit()
					.putString("isexpired", v.getAsString("IsExpired")).commit();
		}
		
		if (v.containsKey("RegStatus")
				&& !v.getAsString("RegStatus").trim().equals("")) {
			preference.edit()
					.putString("regstatus", v.getAsString("RegStatus")).commit();
		}

		if (v.containsKey("NextConnectInterval")
				&& !v.getAsString("NextConnectInterval").trim()
						.equals("")) {

			String strDay = v
					.getAsString("NextConnectInterval");
			// The interval is in hours and is reduced to whole days by integer division: 47 gives
			// 1 day, 23 gives 0, which sets the next check to now. A non-numeric value throws
			// NumberFormatException out of this method.
			int numHours = Integer.valueOf(strDay);
			int day = numHours / 24;

			Calendar ca;
			ca = Calendar.getInstance();
			ca.add(Calendar.DAY_OF_YEAR, day);
			saveNextCheckTime(context, ca);
			// Writing the last check time here pairs it with the next check time just saved.
			saveLastDailyCheckTime(context);
		}
	}

	/**
	 * save next dailycheck time locally
	 */
	public static void saveNextCheckTime(Context context, Calendar ca) {
		// getNextDailyCheckTime reads this same key, spelling included, so the two must change
		// together.
		context.getSharedPreferences("jallaren", Context.MODE_PRIVATE)
				.edit().putString("next_dialycheck_time",
						DateUtil.format(ca)).commit();
	}

	/**
	 * get next dailycheck time 
	 */
	public static String getNextDailyCheckTime(Context context) {
		return context.getSharedPreferences("jallaren",
				Context.MODE_PRIVATE).getString("next_dialycheck_time",
				"");
	}

	/**
	 * save last dailycheck time 
	 */
	public static void saveLastDailyCheckTime(Context context) {
		// getLastDailyCheckTime reads this same key, so renaming one requires renaming the other.
		context.getSharedPreferences("jallaren", Context.MODE_PRIVATE)
				.edit().putString("last_dialycheck_time",
						DateUtil.formatNow()).commit();
	}

	/**
	 * get last dailycheck time 
	 */
	public static String getLastDailyCheckTime(Context context) {
		return context.getSharedPreferences("jallaren",
				Context.MODE_PRIVATE).getString("last_dialycheck_time",
				"");
	}

	/**
	 * Zips into a sibling file with "_zip" appended, encrypts that into outPath, then deletes it.
	 * An empty string means success; if either step throws, the intermediate file stays and the
	 * exception's message is returned.
	 */
	public static String zipAndEncryptFile(String path, String outPath) {
		logMessage("contact", "zipAndEncryFile: Begin");
		String error = "";
		String zipedFilePath = path + "_zip";
		try {
			ZipUtil.zip(path, zipedFilePath);
			CryptoUtil.encrypt(zipedFilePath, outPath);
			File file = new File(zipedFilePath);
			if (file.exists()) {
				file.delete();
			}
		} catch (Exception e) {
			error = e.getLocalizedMessage();
		}
		logMessage("contact", "zipAndEncryFile: End");
		return error;
	}

	public static void logEvent(String string, String message) {
	}

	public static void logMessage(String string, String message) {
	}

	public static boolean isValidEmail(String sTo) {
		boolean bRet = false;

		if (TextUtils.isEmpty(sTo)) {
			return bRet;
		}

		// An '@' at position 0 or no '@' at all rejects the address.
		int iSplitPos = sTo.indexOf('@');
		if (iSplitPos < 1) {
			return bRet;
		}

		String sBeforeAt = sTo.substring(0, iSplitPos);
		String sAfterAt = sTo.substring(iSplitPos + 1);

		// The local part must start with a letter or digit, followed by letters, digits,
		// underscores, dots or vertical bars.
		String regEx1 = "^[a-zA-Z0-9]+([a-zA-Z0-9_|\\.]*)";

		Pattern pattern = Pattern.compile(regEx1);
		Matcher matcher = pattern.matcher(sBeforeAt);
		if (matcher.matches()) {
			// The domain must end in a dot and 2 or 3 letters, so "b.cn" passes and "b.info"
			// fails.
			String regEx2 = "([a-zA-Z0-9]+[_|\\.]?)*[a-zA-Z0-9]+\\.[a-zA-Z]{2,3}$";
			pattern = Pattern.compile(regEx2);
			matcher = pattern.matcher(sAfterAt);
			bRet = matcher.matches();
		}

		return bRet;
	}

	public static boolean isRemoteCommand(String msg) {
		boolean isCommand = false;
		String lowMsg = msg.toLowerCase().trim();

		// The message must be a command word, one non-word character, 1 to 20 digits and one more
		// non-word character, for example "locate#42#". Because the message is trimmed first, a
		// trailing space cannot serve as that last character.
		String regex = "(locate|delete|lock|alarm)\\W\\d{1,20}\\W";
		// Only lock and alarm may carry trailing text after the code, so "lock#42#call me" matches
		// while "delete#42#x" does not.
		String regexLP = "(lock|alarm)\\W\\d{1,20}\\W.*";

		Pattern pattern = Pattern.compile(regex);
		Pattern patternLP = Pattern.compile(regexLP);

		Matcher matcher = pattern.matcher(lowMsg);
		Matcher matcherLP = patternLP.matcher(lowMsg);

		if (matcher.matches() || matcherLP.matches()) {
			isCommand = true;
		}

		return isCommand;
	}

	public static boolean isAlphanumeric(String text) {
		// Underscores are accepted along with letters and digits; null or empty text returns
		// false.
		String regex = "[A-Za-z0-9_]+$";
		if (TextUtils.isEmpty(text)) {
			return false;
		}
		Pattern p = Pattern.compile(regex);
		Matcher matcher = p.matcher(text);
		return matcher.matches();
	}

	/**
	 * check whether the message is a remote command with the given code,
	 * or a reset command
	 */
	public static boolean matchesCommand(String msg, String authCode) {
		boolean isCommand = false;
		String lowMsg = msg.toLowerCase().trim();
		// authCode is inserted into the pattern as regex text, so only the given code is accepted
		// where the other check takes any digits.
		String regex = "(locate|delete|lock|alarm)\\W" + authCode + "\\W";
		// A reset needs no code: "reset" plus one non-word character, as in "reset#".
		String RESET = "(reset)\\W";
		String regexLP = "(lock|alarm)\\W" + authCode + "\\W.*";
		Pattern pattern = Pattern.compile(regex);
		Pattern patternRest = Pattern.compile(RESET);
		Pattern patternLP = Pattern.compile(regexLP);
		Matcher matcher = pattern.matcher(lowMsg);
		Matcher matcherReset = patternRest.matcher(lowMsg);
		Matcher matcherLP = patternLP.matcher(lowMsg);
		if (matcher.matches() || matcherReset.matches()
				|| matcherLP.matches()) {
			isCommand = true;
		}
		return isCommand;
	}
}

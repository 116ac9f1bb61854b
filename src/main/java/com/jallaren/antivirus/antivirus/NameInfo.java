/*
 * Gives the paths of the scan engine's files under the app's private files folder: the virus
 * database, named by AppConfig, and the tmp and log folders, which are created on request if
 * missing.
 */
package com.jallaren.antivirus.antivirus;

import android.content.Context;

import com.mymobileprotection20.R;
import com.jallaren.antivirus.common.AppConfig;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

/**
 * The scan engine's files in the app's files folder.
 */
public class NameInfo {

	/** Puts the shipped virus database in place on first use. */
	public static void prepareFiles(Context context) throws IOException {
		File db = new File(getFilePath(context));
		// An existing database is kept as it is, so only the first call copies the raw resource.
		if (db.exists()) {
			return;
		}
		InputStream in = context.getResources().openRawResource(R.raw.nqvdb);
		try {
			Files.copy(in, db.toPath());
		} finally {
			// The stream is closed even when the copy throws.
			in.close();
		}
	}

	public static String getFilePath(Context context) {
		return new File(context.getFilesDir(), AppConfig.virusDbFileName).getPath();
	}

	public static String getTmpPath(Context context) {
		return folder(context, "tmp");
	}

	public static String getLogPath(Context context) {
		return folder(context, "log");
	}

	private static String folder(Context context, String name) {
		File dir = new File(context.getFilesDir(), name);
		// The result of mkdirs is not checked: the path is returned whether or not the folder
		// could be made.
		dir.mkdirs();
		return dir.getPath();
	}

	public static void deleteFile(String path) {
		new File(path).delete();
	}
}

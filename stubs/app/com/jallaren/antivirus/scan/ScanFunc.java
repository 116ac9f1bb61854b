/*
 * Stand-in for the app's native scan engine, which can't be had. It matches files against a
 * signature database of this format: a first line "JVDB", then one line per signature,
 * "<virus name>=<hex of the byte sequence>".
 */
package com.jallaren.antivirus.scan;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class ScanFunc {
	private String databasePath;

	private Map<String, byte[]> signatures;

	private String virusName;

	public ScanFunc(Object owner) {
	}

	/** Loads the database; 0 on success, 1 when it is missing or not a database. */
	public int avEngineLoad(String dbPath, String tmpPath, String logPath, String key, int flags) {
		signatures = read(dbPath);
		databasePath = dbPath;
		return signatures == null ? 1 : 0;
	}

	/** Replaces the loaded database with the one at path; 0 on success, 1 when it is no database. */
	public int avEngineUpdateDB(String path) {
		Map<String, byte[]> update = read(path);
		if (update == null || databasePath == null) {
			return 1;
		}
		try {
			copy(new File(path), new File(databasePath));
		} catch (IOException e) {
			return 1;
		}
		signatures = update;
		return 0;
	}

	/** Returns 1 and keeps the virus name when the file holds a signature, else 0. */
	public int avEngineCheckFile(String path, int type) {
		virusName = null;
		if (signatures == null || path == null || !new File(path).isFile()) {
			return 0;
		}
		byte[] data;
		try {
			data = readAll(new File(path));
		} catch (IOException e) {
			return 0;
		}
		for (Map.Entry<String, byte[]> signature : signatures.entrySet()) {
			if (indexOf(data, signature.getValue()) >= 0) {
				virusName = signature.getKey();
				return 1;
			}
		}
		return 0;
	}

	public String avEngineVirusName() {
		return virusName;
	}

	public void avEngineSetTempDirInfo(long free, long total) {
	}

	public void avEngineEnd(int flags) {
		signatures = null;
	}

	private static Map<String, byte[]> read(String path) {
		Map<String, byte[]> result = new LinkedHashMap<String, byte[]>();
		try {
			BufferedReader reader = new BufferedReader(new FileReader(path));
			try {
				if (!"JVDB".equals(reader.readLine())) {
					return null;
				}
				String line;
				while ((line = reader.readLine()) != null) {
					int split = line.indexOf('=');
					if (split > 0) {
						result.put(line.substring(0, split), hex(line.substring(split + 1).trim()));
					}
				}
			} finally {
				reader.close();
			}
		} catch (Exception e) {
			return null;
		}
		return result;
	}

	private static byte[] hex(String text) {
		byte[] bytes = new byte[text.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	private static int indexOf(byte[] data, byte[] pattern) {
		outer: for (int i = 0; i + pattern.length <= data.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static byte[] readAll(File file) throws IOException {
		FileInputStream in = new FileInputStream(file);
		try {
			byte[] data = new byte[(int) file.length()];
			int done = 0;
			while (done < data.length) {
				int n = in.read(data, done, data.length - done);
				if (n < 0) {
					break;
				}
				done += n;
			}
			return data;
		} finally {
			in.close();
		}
	}

	private static void copy(File from, File to) throws IOException {
		FileOutputStream out = new FileOutputStream(to);
		try {
			out.write(readAll(from));
		} finally {
			out.close();
		}
	}
}

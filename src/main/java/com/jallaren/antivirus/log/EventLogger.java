package com.jallaren.antivirus.log;

import com.jallaren.antivirus.DateUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Appends one line per event to events.log in the folder given to open(). Codes: 2 scan start,
 * 3 scan end, 4 virus found, 9 database applied, 10 database failed.
 */
public class EventLogger {
	public static final String FILE_NAME = "events.log";

	/** The folder last opened, where save() writes when no folder was opened. */
	private static String lastFolder;

	private FileWriter writer;

	private String message = "";

	private StringBuffer pending = new StringBuffer();

	public void open(String folder) {
		lastFolder = folder;
		try {
			writer = new FileWriter(new File(folder, FILE_NAME), true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void write(int code, String text) {
		String line = DateUtil.formatNow() + " " + code + " " + text + message + "\n";
		if (writer == null) {
			pending.append(line);
			return;
		}
		try {
			writer.write(line);
			writer.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Writes the events kept while no folder was open to the last opened folder. */
	public void save() {
		if (lastFolder != null && pending.length() > 0) {
			open(lastFolder);
			String lines = pending.toString();
			pending.setLength(0);
			try {
				writer.write(lines);
			} catch (Exception e) {
				e.printStackTrace();
			}
			close();
		}
	}

	public void close() {
		if (writer != null) {
			try {
				writer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			writer = null;
		}
	}
}

/*
 * Packs one file into a zip with a single entry named after the file, and unpacks the first entry
 * of a zip into a given file.
 */
package com.jallaren.antivirus.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Zips one file into an archive of one entry, and back.
 */
public class ZipUtil {

	public static void zip(String src, String dst) throws Exception {
		File file = new File(src);
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(dst));
		try {
			out.putNextEntry(new ZipEntry(file.getName()));
			out.write(Files.readAllBytes(file.toPath()));
			out.closeEntry();
		} finally {
			out.close();
		}
	}

	public static void unzip(String src, String dst) throws Exception {
		ZipInputStream in = new ZipInputStream(new FileInputStream(src));
		try {
			// An archive with no entries throws. Otherwise getNextEntry leaves the stream at the
			// first entry's data, which is copied to dst over any file already there; later
			// entries are not read.
			if (in.getNextEntry() == null) {
				throw new Exception("empty archive " + src);
			}
			Files.copy(in, new File(dst).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		} finally {
			in.close();
		}
	}
}

/*
 * Extracts every entry of a zip file into a destination folder. doUnzip opens the archive and
 * hands entries one by one to unzipEntry, which refuses paths that resolve outside the folder,
 * creates directories and copies files through 64 KiB buffered streams with Commons IO. Call
 * setCopyLarge before doUnzip to choose the copy method. The result is true only when every entry
 * succeeded.
 */
package com.jalnotia.conversation.common;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.IOUtils;

public class UnZipTask {
	static final String TAG = UnZipTask.class.getName();

	/**
	 * When true, IOUtils.copyLarge counts bytes in a long, for entries over 2 GB.
	 */
	boolean copyLarge = false;
	final String destinationFolder;
	final String zipFilePath;
	Context context;

	public UnZipTask(Context context, String zipFilePath, String destinationPath) {

		this.destinationFolder = destinationPath;
		this.zipFilePath = zipFilePath;
		this.context = context;

	}

	public void setCopyLarge(boolean copyLarge) {
		this.copyLarge = copyLarge;
	}

	public String getDestinationPath() {
		return destinationFolder;
	}

	public boolean doUnzip() {
		return unZipFile(zipFilePath, destinationFolder);
	}

	private boolean unZipFile(String fullZipFileName, String desFolder) {
		// A null path, or an archive ZipFile cannot open, yields false with nothing extracted.
		if (fullZipFileName == null) return false;
		File file = new File(fullZipFileName);
		ZipFile zipfile;
		try {
			zipfile = new ZipFile(file);
		} catch (Exception e) {
			return false;
		}
		Enumeration<? extends ZipEntry> en = zipfile.entries();

		// after the first failed entry the rest are skipped
		boolean allDone = true;
		// An archive with no entries leaves allDone true.
		while (en.hasMoreElements()) {
			ZipEntry ze = en.nextElement();
			if (allDone) allDone = unzipEntry(zipfile, ze, desFolder);
		}
		try {
			zipfile.close();
		} catch (IOException e) {
		}
		System.gc();
		return allDone;
	}

	// Rejects entries whose path would leave the destination folder
	private static boolean isInsideDir(File file, String dir) {
		try {
			// The trailing separator stops a sibling prefix from matching: with dir "/x/out",
			// "/x/outer/a" does not start with "/x/out/".
			String base = new File(dir).getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	private boolean unzipEntry(ZipFile zipfile, ZipEntry ze, String outputDir) {

		if (ze.isDirectory()) {
			File dir = new File(outputDir, ze.getName());
			if (!isInsideDir(dir, outputDir))
				return false;
			// An existing directory counts as success.
			if (dir.exists())
				return true;
			return dir.mkdirs();
		}
		boolean isSuccess = false;
		File outfile = new File(outputDir, ze.getName());
		if (!isInsideDir(outfile, outputDir))
			return false;
		// Parents are created for file entries whose directory entry is absent or comes later in
		// the archive.
		if (!outfile.getParentFile().exists())
			outfile.getParentFile().mkdirs();
		BufferedInputStream inputStream = null;
		try { // create the buffer with maximun of 64K bytes
			inputStream = new BufferedInputStream(zipfile.getInputStream(ze), 65536);
			isSuccess = true;
		} catch (Exception e) {
		}

		BufferedOutputStream outputStream = null;
		try { // create the buffer with maximun of 64K bytes
			outputStream = new BufferedOutputStream(new FileOutputStream(outfile), 65536);
		} catch (Exception e) {
			isSuccess = false;
		}

		try {
			// If either stream failed to open, the copy throws and marks the entry failed.
			if (copyLarge)
				IOUtils.copyLarge(inputStream, outputStream);
			else
				IOUtils.copy(inputStream, outputStream);
			outputStream.flush();
		} catch (Exception e) {
			isSuccess = false;
		}

		if (outputStream != null) {
			try {
				outputStream.close();
			} catch (Exception e) {
			}
		}
		if (inputStream != null) {
			try {
				inputStream.close();
			} catch (Exception e) {
			}
		}
		// a partially written file is removed
		if (!isSuccess) {
			try {
				outfile.delete();
			} catch (Exception e) {
			}
		}
		// Success is judged by the file existing after cleanup, so a failed entry whose file was
		// deleted reports false.
		return outfile.exists();
	}
}

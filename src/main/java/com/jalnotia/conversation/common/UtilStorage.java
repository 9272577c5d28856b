/*
 * Finds or creates storage folders and files for the app, and copies bundled assets into them.
 * getCacheFileByMin looks for an existing file in a fixed order: external app folders, then
 * primary external storage, then internal files. It returns the first match that is at least
 * minLength bytes long. getStorageDirByMinFreeSpace picks a writable base folder and creates
 * folderName inside it, and createCacheFile builds on that folder. copyFileOrDir walks an asset
 * tree and hands each file to copyFile, which leaves files already on disk untouched.
 */
package com.jalnotia.conversation.common;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UtilStorage {
	private static final String TAG = UtilStorage.class.getName();
	/**
	 * Passed as the minimum file length by getCacheFile, so any non-empty file counts as found.
	 */
	public static final int MIN_FREE_SPACE_DEFAULT = 1;

	/**
	 * create cache file
	 *
	 * @param context
	 * @param minFreeSpace
	 * @param folderName
	 * @param folderCategory
	 *            : thong tin ve folderName, fileNam
	 * @param fileName
	 * @param isIncludeInternal
	 * @return
	 */
	public static File createCacheFile(Context context, long minFreeSpace,
			String folderName, String folderCategory, String fileName,
			boolean isIncludeInternal) {
		// A null result means no base folder met the free-space rule or it could not be created.
		File ret = getStorageDirByMinFreeSpace(context, folderName,
				minFreeSpace, isIncludeInternal);
		if (ret == null) {
			return null;
		}

		// A non-empty folderCategory adds one more subfolder between the base folder and the file.
		if (folderCategory != null && !folderCategory.equals("")) {
			ret = new File(ret.getAbsolutePath() + File.separator
					+ folderCategory);
		}

		if (!ret.exists()) {
			if (!ret.mkdirs()) {
				return null;
			}
		}

		// Only the File object is returned; the file itself is not created here.
		return new File(ret, fileName);
	}

	/**
	 * get cache file
	 *
	 * @param context
	 * @param folderName
	 * @param fileName
	 * @param minLength
	 * @return
	 */
	public static File getCacheFile(Context context, String folderName,
			String fileName, long minLength) {
		return getCacheFileByMin(context, folderName, fileName, minLength);
	}

	/**
	 * get cache file
	 *
	 * @param context
	 * @param folderName
	 * @param fileName
	 * @return
	 */
	public static File getCacheFile(Context context, String folderName,
			String fileName) {
		// Uses a minimum length of 1, so a zero-byte file at the path is treated as absent.
		return getCacheFileByMin(context, folderName, fileName,
				MIN_FREE_SPACE_DEFAULT);
	}

	/**
	 * get cache file by Min
	 *
	 * @param context
	 * @param folderName
	 * @param fileName
	 * @param minLength
	 * @return
	 */
	public static File getCacheFileByMin(Context context, String folderName,
			String fileName, long minLength) {
		// Loại trừ 1 số trường hợp
		if (context == null || folderName == null || fileName == null) {
			return null;
		}
		// 1. Tra ve the nho ngoai
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// Gives one app folder per external volume; an entry may be null when its volume is
			// not mounted, hence the null check.
			File[] arrExternalFolder = context.getExternalFilesDirs(null);
			if (arrExternalFolder != null) {
				for (File directory : arrExternalFolder) {
					if (directory != null) {
						File cacheFile = new File(directory.getAbsoluteFile()
								+ File.separator + folderName + File.separator
								+ fileName);
						if (cacheFile.exists()
								&& cacheFile.length() >= minLength) {
							return cacheFile;
						}
					}
				}
			}
		} else {
			for (File directory : ExternalStorage.getExternalFilesDirs()) {
				if (directory != null) {
					File cacheFile = new File(directory.getAbsoluteFile()
							+ File.separator + folderName + File.separator
							+ fileName);
					if (cacheFile.exists() && cacheFile.length() >= minLength) {
						return cacheFile;
					}
				}
			}
		}
		// 2. Tra ve the nho emulated
		File externalEmulated = Environment.getExternalStorageDirectory();
		// Builds the path straight under the storage root, not under an app folder, so it matches
		// what getStorageDirByMinFreeSpace creates in its emulated case.
		if (externalEmulated != null) {
			File cacheFile = new File(externalEmulated.getAbsoluteFile()
					+ File.separator + folderName + File.separator + fileName);
			if (cacheFile.exists() && cacheFile.length() >= minLength) {
				return cacheFile;
			}
		}

		// 3. Tra ve bo nho trong
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			File direcotry = context.getFilesDir();
			if (direcotry != null) {
				File cacheFile = new File(direcotry.getAbsoluteFile()
						+ File.separator + folderName + File.separator
						+ fileName);
				if (cacheFile.exists() && cacheFile.length() >= minLength) {
					return cacheFile;
				}
			}
		}
		// Null when no location holds a file of at least minLength bytes.
		return null;
	}

	/**
	 * Checks candidates in order, and a later candidate that qualifies replaces an earlier one.
	 * Free space must be strictly greater than minFreeSpace; with 2 MiB, a folder with exactly
	 * 2097152 bytes free is rejected.
	 */
	public static File getStorageDirByMinFreeSpace(Context context,
			String folderName, long minFreeSpace, boolean isIncludeInternal) {
		if (context == null || folderName == null) {
			return null;
		}
		
		// From Android Q on, the free-space checks and isIncludeInternal are ignored and the
		// app-specific external folder is used.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return UtilStorage.getCommonDocumentDirPath(context,folderName);
        }

		File storageDirectory = null;

		// 1. Get External Storage Database
		File directory = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			File[] arrExternalFolder = context.getExternalFilesDirs(null);
			if (arrExternalFolder != null) {
				for (File curDirectory : arrExternalFolder) {
					if (curDirectory != null) {
						long cur_freeSpace = curDirectory.getFreeSpace();
						if (cur_freeSpace > minFreeSpace) {
							// There is no break, so the last qualifying volume in the array wins.
							directory = curDirectory;
						}
					}
				}
			}
		} else {
			for (File curDirectory : ExternalStorage.getExternalFilesDirs()) {
				if (curDirectory != null) {
					long cur_freeSpace = curDirectory.getFreeSpace();
					if (cur_freeSpace > minFreeSpace) {
						directory = curDirectory;
					}
				}
			}
		}
		if (directory != null) {
			storageDirectory = directory;
		}

		// 2. Get Emulated Storage
		File externalEmulated = Environment.getExternalStorageDirectory();
		if (externalEmulated != null) {
			long storageSize = externalEmulated.getFreeSpace();
			if (storageSize > minFreeSpace) {
				// Primary external storage overrides any app-folder choice made above when it has
				// enough room.
				storageDirectory = externalEmulated;
			}
		}

		// 3. Get Internal Storage
		if (storageDirectory == null && isIncludeInternal) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				File databaseDir = context.getFilesDir();
				if (databaseDir != null) {
					long freeSpace = databaseDir.getFreeSpace();
					if (freeSpace > minFreeSpace) {
						storageDirectory = databaseDir;
					}
				}
			}
		}

		if (storageDirectory != null) {
			// folderName is appended only after the base is chosen; a failed mkdirs gives null
			// rather than a missing folder.
			storageDirectory = new File(storageDirectory, folderName);
			if (!storageDirectory.exists()) {
				if (!storageDirectory.mkdirs()) {
					return null;
				}
			}
		}

		return storageDirectory;

	}

	/**
	 * AssetManager.list returns an empty array for a file, so that case is copied as a file.
	 * Folders are mirrored under desFolder with the same relative path. Parents are made before
	 * children, so the single-level mkdir is enough as long as desFolder exists. An IOException
	 * ends the walk without any report.
	 */
	public static void copyFileOrDir(AssetManager assetManager,
			Context context, String path, String desFolder) {
		if (context == null || assetManager == null || path == null
				|| desFolder == null) {
			return;
		}

		String assets[] = null;
		try {
			assets = assetManager.list(path);
			if (assets.length == 0) {
				copyFile(assetManager, context, path, desFolder);
			} else {
				String fullPath = desFolder + "/" + path;
				File dir = new File(fullPath);
				if (!dir.exists())
					dir.mkdir();
				for (int i = 0; i < assets.length; ++i) {
					copyFileOrDir(assetManager, context, path + "/" + assets[i],
							desFolder);
				}
			}
		} catch (IOException ex) {

		}
	}

	public static void copyFile(AssetManager assetManager, Context context,
			String fileName, String desFolder) {
		if (context == null || assetManager == null || fileName == null
				|| desFolder == null) {
			return;
		}

		// The destination mirrors the asset path relative to desFolder; for example, asset
		// data/x.db copies to desFolder/data/x.db.
		String pathDes = desFolder + "/" + fileName;
		File file = new File(pathDes);
		// An existing file is never overwritten, even if its content differs from the asset.
		if (file.exists()) {
			Log.d(TAG, fileName + " EXIST");
		} else {
			InputStream in = null;
			OutputStream out = null;

			try {
				in = assetManager.open(fileName);
				out = new FileOutputStream(file);
			} catch (Exception e) {
				Log.e("tag", e.getMessage());
			}

			if (in != null && out != null) {
				byte[] buffer = new byte[Def.DEFAULT_BUFFER_SIZE];
				int read;
				try {
					while ((read = in.read(buffer)) != -1) {
						out.write(buffer, 0, read);
					}
				} catch (IOException e) {
					// A partial copy is removed, since an existing file is never copied again.
					file.delete();
				} catch (Exception e) {
					file.delete();
				}
			}

			try {
				// Each stream is closed in its own try so that a failure on one still lets the
				// other close.
				in.close();
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			try {
				out.flush();
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns folderName under the app-specific external files folder, creating it if needed. It
	 * returns null when that folder is unavailable or mkdirs fails.
	 */
	public static File getCommonDocumentDirPath(Context context, String folderName) {
		if (context == null) {
			return null;
		}
		if (context.getExternalFilesDir(null) == null) {
			return null;
		}
		File dir = new File(context.getExternalFilesDir(null) + "/" + folderName);
		if (dir.exists() || dir.mkdirs()) {
			return dir;
		}
		return null;
	}

}

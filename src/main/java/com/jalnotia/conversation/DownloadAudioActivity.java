/*
 * Downloads a category's audio archive from the URL in the passed GeneralEntry, unpacks it into a
 * storage folder and reports the outcome through the activity result. onCreate checks the URL,
 * stores a cache file path in des and starts DownloadFile. The task copies the stream to des on a
 * background thread and updates the shared total and fileLength fields, which onProgressUpdate
 * reads on the UI thread to draw the bar and size text. onPostExecute finishes with 200 on
 * success, or shows an error dialog that finishes with RESULT_FIRST_USER.
 */
package com.jalnotia.conversation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalnotia.awabeconversation.R;
import com.jalnotia.conversation.common.Def;
import com.jalnotia.conversation.common.UnZipTask;
import com.jalnotia.conversation.common.Util;
import com.jalnotia.conversation.common.UtilLanguage;
import com.jalnotia.conversation.common.UtilStorage;
import com.jalnotia.conversation.entry.GeneralEntry;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadAudioActivity extends Activity {
	ProgressBar progressBar;
	TextView txtDownloadStatus;
	/**
	 * Bytes copied so far. The background task adds to it and onProgressUpdate reads it for the
	 * size text.
	 */
	long total = 0;
	/**
	 * Content length from the server, which is -1 when the server does not send one.
	 */
	int fileLength;
	GeneralEntry categoryEntry = new GeneralEntry();

	DownloadFile download;
	/**
	 * Absolute path of the temporary archive. It must be set before the task starts, because
	 * doInBackground builds its File from it.
	 */
	String des;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UtilLanguage.updateLanguage(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		setContentView(R.layout.activity_download_audio);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		this.getWindow().setLayout(Util.getSreenWidth(this, 0.9), WindowManager.LayoutParams.WRAP_CONTENT);
		setFinishOnTouchOutside(false);
		final Intent intent = getIntent();
		categoryEntry = (GeneralEntry) intent.getSerializableExtra("EXTRA_CATEFORY_ENTRY");

		// An entry without an audio URL ends the screen at once with the same failure code the
		// error dialog uses.
		if (categoryEntry.getUrlAudio() == null || categoryEntry.getUrlAudio().equals("")) {
			setResult(Activity.RESULT_FIRST_USER);
			finish();
			return;

		}
		File fileWork = UtilStorage.createCacheFile(this, 3145728L, "jalnotia.englishconversation",
				categoryEntry.getSdcardAudioFolder(), "audio", false);

		// With no cache file the screen finishes without calling setResult, so the caller receives
		// the default canceled result.
		if (fileWork == null) {
			finish();
			return;
		}
		des = fileWork.getAbsolutePath();

		progressBar = findViewById(R.id.progressBar);
		txtDownloadStatus = findViewById(R.id.txtDownloadStatus);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setFinishOnTouchOutside(false);
		}

		findViewById(R.id.tv_not_now).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// After cancel, the copy loop stops at its isCancelled check, the archive is not
				// unzipped and the partial file is deleted.
				download.cancel(true);
				finish();
			}
		});
		// The task is created only after des and both views are set, because doInBackground and
		// onProgressUpdate use them.
		download = new DownloadFile();
		download.execute();
	}

	@Override
	public void onBackPressed() {
		// Back is ignored while the download dialog is shown
	}

	private class DownloadFile extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... voids) {
			InputStream input = null;
			OutputStream output = null;
			File fileDes = new File(des);

			// FileOutputStream cannot create missing parent folders, so they are made here first.
			if (!fileDes.getParentFile().exists()) {
				fileDes.getParentFile().mkdirs();
			}

			// message stays null on success, and any non-null value serves both as the dialog text
			// and as the failure flag for onPostExecute.
			String message = null;
			try {
				URL url = new URL(categoryEntry.getUrlAudio());
				URLConnection connection = url.openConnection();
				connection.connect();
				// this will be useful so that you can show a typical 0-100% progress bar
				fileLength = connection.getContentLength();

				// download the file
				input = new BufferedInputStream(url.openStream());

			} catch (Exception e) {
				message = getString(R.string.error_downloading);
			}
			// input is null only when connecting failed; message already holds the error then, so
			// the copy is skipped.
			if (input != null) {
				try {
					output = new FileOutputStream(des);

					byte data[] = new byte[Def.DEFAULT_BUFFER_SIZE];
					int count;

					while ((count = input.read(data)) != -1) {
						// stop when the download is cancelled
						if (isCancelled()) {
							break;
						}
						total += count;
						// total is a long, so total * 100 cannot overflow an int; for example
						// 1572864 of 3145728 bytes gives 50. An unknown length (-1) shows no progress.
						if (fileLength > 0) publishProgress((int) (total * 100 / fileLength));
						output.write(data, 0, count);

					}
					output.flush();
					output.close();
					input.close();

					// The archive is extracted into a separate directory and then deleted, so only
					// the unpacked files remain.
					File dirCache = UtilStorage.getStorageDirByMinFreeSpace(DownloadAudioActivity.this, "jalnotia.englishconversation"
							+ File.separator + categoryEntry.getSdcardAudioFolder(), 5242880L, true);
					UnZipTask unZipTask = new UnZipTask(DownloadAudioActivity.this, des, dirCache.getAbsolutePath());
					// A cancelled download is never unzipped; its partial archive is removed below.
					if (!isCancelled()) unZipTask.doUnzip();
					fileDes.delete();

				} catch (Exception e) {
					message = getString(R.string.error_downloading);
				} finally {
					// After an error the streams are still open; closing them again does no harm.
					try {
						input.close();
					} catch (Exception e) {
					}
					try {
						output.close();
					} catch (Exception e) {
					}
				}
			}
			// This covers a connection error, a copy or unzip exception and a cancelled task;
			// after a success the file was already deleted above.
			if (message != null || isCancelled()) {
				fileDes.delete();
			}
			return message;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A non-null result means failure. The dialog cannot be dismissed, so OK is the only
			// way out and it sets the result.
			if (result != null) {
				AlertDialog.Builder alertDialog;
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					alertDialog = new AlertDialog.Builder(DownloadAudioActivity.this);
				} else {
					alertDialog = new AlertDialog.Builder(DownloadAudioActivity.this, AlertDialog.THEME_HOLO_LIGHT);
				}
				alertDialog.setTitle(R.string.error_title).setMessage(result)
						.setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								dialogInterface.dismiss();
								setResult(Activity.RESULT_FIRST_USER);
								finish();
							}
						}).setCancelable(false).show();
			} else {
				// The caller receives 200 on success, which is distinct from the RESULT_FIRST_USER
				// failure code.
				setResult(200);
				finish();
			}
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			progressBar.setProgress(progress[0]);
			// For example, total 1572864 and fileLength 3145728 give "1.50MB / 3.00MB". The format
			// uses the default locale, so the decimal separator may differ.
			String size = String.format("%.2f", (float) total / (1024f * 1024) ) + "MB / "
					+ String.format("%.2f", (float) fileLength / (1024f * 1024)) + "MB";

			// Once every byte has arrived, the text switches to extracting and the not-now button
			// is hidden while the unzip runs.
			if (total == fileLength && txtDownloadStatus != null) {
				txtDownloadStatus.setText(R.string.extracting);
				findViewById(R.id.tv_not_now).setVisibility(View.INVISIBLE);
			} else {
				if (size != null && txtDownloadStatus != null) {
					txtDownloadStatus.setText(size);
				}
			}
		}
	}
}

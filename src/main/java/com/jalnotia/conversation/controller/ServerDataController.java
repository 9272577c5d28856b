/*
 * Runs one data request off the UI thread and returns the result to a Handler. The caller builds
 * the task with a request message, optionally calls setProgressBar to show a modal dialog, then
 * executes it. doInBackground picks a helper by the request id; the helpers query CommunicateDB or
 * make sure the database file exists on disk. onPostExecute posts the result to the handler, using
 * the request id as the message's what value, and then dismisses the dialog. A cancelled task
 * posts nothing.
 */
package com.jalnotia.conversation.controller;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.jalnotia.conversation.common.Def;
import com.jalnotia.conversation.common.UtilStorage;
import com.jalnotia.conversation.common.WebserviceMess;
import com.jalnotia.conversation.database.CommunicateDB;

import java.io.File;

public class ServerDataController extends AsyncTask<Void, Void, Object> {
	protected static final String TAG = "ServerDataController";

	private final Context context;
	private final Handler handler;
	private ProgressDialog progress = null;
	/**
	 * onPreExecute reads this, so setProgressBar has effect only if called before execute.
	 */
	private Boolean showProgressBar;
	private String progressTitle;
	private String progressContent;
	private final WebserviceMess reqMessage;

	public ServerDataController(Context context, Handler handel,
			WebserviceMess mess) {
		this.context = context;
		this.handler = handel;
		this.reqMessage = mess;

		this.showProgressBar = false;
		System.gc();
	}

	public void setProgressBar(String progressTile, String content) {
		this.showProgressBar = true;
		this.progressTitle = progressTile;
		this.progressContent = content;
	}

	public void setProgressBar(String progressTile, int resID) {
		this.showProgressBar = true;
		this.progressTitle = progressTile;
		// The resource string is resolved at once through the stored context.
		this.progressContent = this.context.getString(resID);
	}

	@Override
	protected void onPreExecute() {
		try {
			// If the dialog cannot be built, progress stays null and dismissDialog later does
			// nothing.
			progress = new ProgressDialog(this.context);
		} catch (Exception ex) {
			return;
		}

		if (showProgressBar) {
			progress.setTitle(progressTitle);
			progress.setMessage(progressContent);
			progress.show();

			// With cancelable off, the back key does not cancel, so this listener runs only when
			// the dialog is cancelled by code.
			progress.setCancelable(false);
			progress
					.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							// Marks the task cancelled, which makes onPostExecute drop the result.
							cancel(true);

							try {
								dismissDialog();
							} catch (Exception ex) {

							}
						}
					});
		}

		super.onPreExecute();
	}

	@Override
	protected void onCancelled() {

		super.onCancelled();
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);

		if (isCancelled()) {
			return;
		}

		if (handler != null) {
			// Using the request id as what lets one handler tell several requests apart; obj
			// carries whatever doInBackground returned.
			Message msg = handler.obtainMessage(reqMessage.getMessId());
			msg.obj = result;
			msg.sendToTarget();
		}

		try {
			dismissDialog();
		} catch (Exception ex) {

		}
	}

	private void dismissDialog() {
		if (progress != null) {
			try {
				if (this.context != null) {
					// Dismissing a dialog on a finishing Activity is skipped.
					if (this.context instanceof Activity) {
						boolean isFinishing = ((Activity) this.context)
								.isFinishing();
						if (isFinishing) {
							return;
						}
					}
				}

				progress.dismiss();
			} catch (Exception ex) {

			}
		}
	}

	@Override
	protected Object doInBackground(Void... params) {
		WebserviceMess ret = new WebserviceMess();

		// An unknown id returns an empty WebserviceMess whose id and data are unset.
		switch (reqMessage.getMessId()) {
		case Def.MESS_ID_GET_ALL_LIST_PHRASE:
			ret = getAllListPharse();
			break;
		case Def.MESS_ID_CHECK_DB_ON_START_UP:
			return homeCopyDB();
		case Def.MESS_ID_GET_LIST_VIDEOS:
			return getListVideos();
		case Def.MESS_ID_GET_LIST_CATEGORY_COMMUNICATE:
			ret = getListCategoryCommunicate();
			break;
		case Def.TYPE_COMMUNICATE:
			ret = getListPhraseCommunicate();
			break;
		default:
			break;
		}

		return ret;
	}

	private WebserviceMess getListVideos() {
		WebserviceMess mess = new WebserviceMess();
		mess.setMessId(reqMessage.getMessId());
		// get list videos
		CommunicateDB communicateDB = new CommunicateDB(context);
		mess.setData(communicateDB.getListVideos());

		return mess;
	}

	private WebserviceMess getAllListPharse() {
		WebserviceMess mess = new WebserviceMess();
		mess.setMessId(reqMessage.getMessId());
		// get list pharse
		CommunicateDB communicateDB = new CommunicateDB(context);
		mess.setData(communicateDB.getAllListPharse());

		return mess;
	}

	private WebserviceMess getListPhraseCommunicate() {
		WebserviceMess mess = new WebserviceMess();
		mess.setMessId(reqMessage.getMessId());
		// get list pharse
		CommunicateDB communicateDB = new CommunicateDB(context);
		// The request data must be an Integer id, or this cast throws.
		Integer id = (Integer) reqMessage.getData();
		mess.setData(communicateDB.getListPharse(id));

		return mess;
	}

	private WebserviceMess getListCategoryCommunicate() {
		WebserviceMess mess = new WebserviceMess();
		mess.setMessId(reqMessage.getMessId());
		// get list categories
		int id = (Integer) reqMessage.getData();
		CommunicateDB communicateDB = new CommunicateDB(context);
		mess.setData(communicateDB.getListCategory(id));

		return mess;
	}

	private WebserviceMess homeCopyDB() {
		WebserviceMess mess = new WebserviceMess();
		mess.setMessId(reqMessage.getMessId());
		// The result starts as OK; only a failure to find storage changes the code.
		mess.setErrorCode(Def.RST_CODE_OK);

		// 1. Check ton tai cua database
		String pathDatabase = "jalnotia.englishconversation" + File.separator
				+ "data";
		String databaseName = "english_conversation_v5.db";
		// Any non-empty copy found in the search order counts as present, and the copy step is
		// skipped.
		File cacheFile = UtilStorage.getCacheFile(context, pathDatabase,
				databaseName);
		if (cacheFile != null) {
			return mess;
		}

		// 2. Database chua ton tai, copy database
		// 2.1 Get thu muc luu tru
		long storageSize = 2 * 1024 * 1024;
		File storageDirectory = UtilStorage.getStorageDirByMinFreeSpace(
				context, "jalnotia.englishconversation", storageSize, true);
		if (storageDirectory == null) {
			mess.setErrorCode(Def.RST_CODE_FAIL_SDCARD);
			return mess;
		}
		// 2.2 Copy du lieu tu assets sang dir
		UtilStorage.copyFileOrDir(context.getAssets(), context, "data",
				storageDirectory.getAbsolutePath());
		// Runs only after a fresh copy, so the older file is removed once the new one is in place.
		deleteDBOld();

		return mess;
	}

	private void deleteDBOld() {
		String pathDatabase = "jalnotia.englishconversation" + File.separator
				+ "data";
		String databaseName = "english_conversation_v4.db";
		File cacheFile = UtilStorage.getCacheFile(context, pathDatabase,
				databaseName);
		if (cacheFile != null) {
			// getCacheFile returns only the first non-empty match, so only that one copy of the
			// old file is deleted.
			cacheFile.delete();
		}
	}
}

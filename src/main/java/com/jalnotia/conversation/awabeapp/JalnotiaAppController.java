/*
 * An AsyncTask that runs the work chosen by the request's message id off the main thread. It posts
 * the resulting WebserviceMess to the given Handler, using that same id as the message's what. For
 * the list request it first makes sure the database file is present in storage, copying it from
 * assets when missing, and then reads the list with JalnotiaAppDB. A progress dialog is shown only
 * if setProgressBar is called before the task starts.
 */
package com.jalnotia.conversation.awabeapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.jalnotia.awabeconversation.R;
import com.jalnotia.conversation.common.UtilFunction;
import com.jalnotia.conversation.common.UtilStorage;
import com.jalnotia.conversation.common.WebserviceMess;

import java.io.File;
import java.util.ArrayList;

public class JalnotiaAppController extends AsyncTask<Void, Void, Object> {
    protected static final String TAG = "ServerDataController";
    private final Context context;
    private final Handler handler;
    private final WebserviceMess reqMessage;

    /**
     * Stays false unless setProgressBar is called; it has to be called before execute because
     * onPreExecute reads it.
     */
    private Boolean showProgressBar;
    private ProgressDialog progress = null;
    private String progressTitle;
    private String progressContent;

    // Create Asynctask
    public JalnotiaAppController(Context context, Handler handler, WebserviceMess reqMess) {
        // get input variable
        this.context = context;
        this.handler = handler;
        reqMessage = reqMess;

        showProgressBar = false;

        System.gc();
    }

    /**
     * set progress bar
     *
     */
    public void setProgressBar(String progressTile, String strContent) {
        showProgressBar = true;
        this.progressTitle = progressTile;
        this.progressContent = strContent;
    }

    /**
     * set progress bar
     *
     */
    public void setProgressBar(String progressTile, int strContent) {
        showProgressBar = true;
        this.progressTitle = progressTile;
        this.progressContent = context.getString(strContent);
    }

    @Override
    protected void onPreExecute() {
        // open progress
        try {
            // The dialog is created even when it will not be shown; if creation throws, progress
            // stays null and dismissDialog does nothing.
            progress = new ProgressDialog(context);
        } catch (Exception e) {
            return;
        }

        if (showProgressBar) {
            progress.setTitle(progressTitle);
            progress.setMessage(progressContent);
            progress.show();

            progress.setCancelable(false);
            // On cancel the task is cancelled and the dialog closed.
            progress.setOnCancelListener(new OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancel(true);
                    dismissDialog();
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

        // A cancelled task delivers nothing to the handler.
        if (isCancelled()) {
            return;
        }
        if (handler != null) {
            // what is set to the request's id so the receiver can tell requests apart; obj carries
            // the WebserviceMess from doInBackground.
            Message msg = handler.obtainMessage(reqMessage.getMessId());
            msg.obj = result;
            msg.sendToTarget();
        }

        dismissDialog();
    }

    /**
     * Skips dismissal when the owning Activity is finishing and ignores any exception from
     * dismiss.
     */
    private void dismissDialog() {
        if (progress == null)
            return;

        if (context != null && context instanceof Activity) {
            if (((Activity) context).isFinishing())
                return;
        }
        try {
            progress.dismiss();
        } catch (Exception e) {
            // ignore exception
        }
    }

    @Override
    protected Object doInBackground(Void... params) {
        WebserviceMess retVal = new WebserviceMess();
        int messId = reqMessage.getMessId();

        // An id matching neither case returns the fresh WebserviceMess created above, with none of
        // its fields set here.
        switch (messId) {
            case DefJalnotiaApp.MESS_ID_HOME_COPY_JALNOTIA_APP_DB:
                retVal = homeCopyDB();
                break;
            case DefJalnotiaApp.MESS_ID_GET_LIST_APP_JALNOTIA:
                retVal = getListApp();
                break;
        }

        return retVal;
    }

    /**
     * The copy's error code is not checked. If the file could not be placed, JalnotiaAppDB finds
     * no path and the list comes back empty.
     */
    private WebserviceMess getListApp() {
        homeCopyDB();
        WebserviceMess retVal = new WebserviceMess();
        retVal.setMessId(reqMessage.getMessId());
        JalnotiaAppDB db = new JalnotiaAppDB(context);
        ArrayList<AppEntry> lst = db.getListApp();
        retVal.setData(lst);
        return retVal;
    }

    /**
     * Needs a storage folder with at least 2 * 1024 * 1024 = 2,097,152 bytes free; the result code
     * starts at RST_CODE_OK.
     */
    private WebserviceMess homeCopyDB() {
        WebserviceMess retVal = new WebserviceMess();

        retVal.setMessId(reqMessage.getMessId());
        retVal.setErrorCode(DefJalnotiaApp.RST_CODE_OK);

        // get sdcard writable folder
        File sdcard_folder = UtilStorage.getStorageDirByMinFreeSpace(context, DefJalnotiaApp.SDCARD_FOLDER, 2 * 1024 * 1024L, true);
        // No usable folder yields RST_CODE_FAIL_SDCARD (300) and no copy.
        if (sdcard_folder == null) {
            retVal.setErrorCode(DefJalnotiaApp.RST_CODE_FAIL_SDCARD);
            return retVal;
        }

        String sdcard_path = sdcard_folder.getAbsolutePath();
        // check for file exit
        File file = new File(sdcard_path, context.getString(R.string.sdcard_jalnotia_db_new));
        // A file already present is kept as is and is never refreshed from the assets.
        if (file.exists()) {
            return retVal;
        }

        UtilFunction.sleep(100);

        AssetManager mng = context.getAssets();
        // Copies the asset named by the string resource into the folder; the returned code stays
        // RST_CODE_OK whatever this call does.
        UtilStorage.copyFileOrDir(mng, context, context.getString(R.string.sdcard_jalnotia_db_new), sdcard_folder.getAbsolutePath());
        return retVal;
    }
}

/*
 * Fetches the shared app list from a web service into the static DefJalnotiaApp.appList for an
 * action-bar screen, and lets Back simply close the screen.
 */
package com.jalnotia.conversation.base;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import androidx.appcompat.app.AppCompatActivity;

import com.jalnotia.conversation.awabeapp.AppEntry;
import com.jalnotia.conversation.awabeapp.JalnotiaAppController;
import com.jalnotia.conversation.awabeapp.DefJalnotiaApp;
import com.jalnotia.conversation.common.WebserviceMess;

import java.util.ArrayList;

public class BaseActionBarActivity extends AppCompatActivity {
	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * Fetches the shared app list once per process. A non-empty DefJalnotiaApp.appList skips the
	 * request. A null or empty list starts another fetch.
	 */
	protected void getAppList() {
		if (DefJalnotiaApp.appList != null && DefJalnotiaApp.appList.size() > 0) {
			return;
		}

		WebserviceMess mess = new WebserviceMess();
		mess.setMessId(DefJalnotiaApp.MESS_ID_GET_LIST_APP_JALNOTIA);
		JalnotiaAppController controller = new JalnotiaAppController(this, new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message ms) {
				WebserviceMess wMess = (WebserviceMess) ms.obj;
				// The Handler was built on the calling thread's looper, so this assignment runs
				// there, not on the worker thread.
				DefJalnotiaApp.appList = (ArrayList<AppEntry>) wMess.getData();
				return false;
			}
		}), mess);
		// The thread-pool executor lets this fetch run beside other AsyncTasks instead of queueing
		// behind them on the default serial executor.
		controller.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}

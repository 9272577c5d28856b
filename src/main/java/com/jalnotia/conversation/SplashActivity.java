/*
 * Shows the splash layout and initialises Mobile Ads and the language code. After 1.5 s it runs
 * startup on the main thread. Below Android Q, startup first needs the write external storage
 * permission, asks for it when missing and resumes in onRequestPermissionsResult. It then runs a
 * ServerDataController startup check, and any reply opens HomeActivity and closes the splash.
 */
package com.jalnotia.conversation;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.jalnotia.awabeconversation.R;
import com.jalnotia.conversation.common.Def;
import com.jalnotia.conversation.common.Util;
import com.jalnotia.conversation.common.UtilFunction;
import com.jalnotia.conversation.common.UtilLanguage;
import com.jalnotia.conversation.common.WebserviceMess;
import com.jalnotia.conversation.controller.ServerDataController;
import com.google.android.gms.ads.MobileAds;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		Util.changeSystemStatusBar(Color.TRANSPARENT, this);
		UtilFunction.fadein(this, R.id.lnSplash, 200);
		//admob 
		MobileAds.initialize(this, getString(R.string.admob_app_id));
		UtilLanguage.setLanguageCode(this);
		
		final Timer timer = new Timer();
		// One-shot timer: the task cancels the timer after its single run so the timer thread
		// ends.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// TimerTask runs on the timer's own thread, so the work is handed to a main-thread
				// handler.
				handlerStartUp.sendEmptyMessage(0);
				timer.cancel();
			}
		}, 1500);

	}
	Handler handlerStartUp = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message ms) {
			startup();
			return false;
		}
	});
	private void startup(){
		// From Q on, the permission check is skipped entirely.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
			if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this, new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
				return;
			}
		}
		WebserviceMess messEntry = new WebserviceMess();
		messEntry.setMessId(Def.MESS_ID_CHECK_DB_ON_START_UP);
		ServerDataController async = new ServerDataController(this,
				new Handler(new Handler.Callback() {
					
					@Override
					public boolean handleMessage(Message message) {
						// The reply's content is ignored; any message moves on to HomeActivity.
						startMainActivity();
						return false;
					}
				}), messEntry);
		async.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 110;

	private void startMainActivity(){
		startActivity(new Intent(SplashActivity.this, HomeActivity.class));
		overridePendingTransition(R.animator.zoom_enter, R.animator.zoom_exit);
		SplashActivity.this.finish();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE:
				// Rechecks the permission itself instead of reading grantResults. Denial closes
				// the splash without ever reaching HomeActivity.
				if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
					startup();
				}else{
					SplashActivity.this.finish();
				}
		}
	}
}

/*
 * Base screen that fetches the shared app list on each start, places banner and interstitial ads,
 * and, when the screen closes while online, shows a loaded interstitial or else a promotion or
 * rating screen. initAds sets the flags that decide what finish does, and needs the layout already
 * set when banners are on. getPhraseData loads a category's phrases on a worker thread, then on
 * the calling thread bookmarks them, hides prb_loading, passes them to the overridable showPhrases
 * and may open the audio download screen.
 */
package com.jalnotia.conversation.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.jalnotia.awabeconversation.R;
import com.jalnotia.conversation.awabeapp.AdmodJalnotiaAppActivity;
import com.jalnotia.conversation.awabeapp.AppEntry;
import com.jalnotia.conversation.awabeapp.JalnotiaAppController;
import com.jalnotia.conversation.awabeapp.DefJalnotiaApp;
import com.jalnotia.conversation.awabeapp.RatingJalnotiaAppActivity;
import com.jalnotia.conversation.DownloadAudioActivity;
import com.jalnotia.conversation.common.AdsUtil;
import com.jalnotia.conversation.common.Def;
import com.jalnotia.conversation.common.UtilFunction;
import com.jalnotia.conversation.common.UtilRandom;
import com.jalnotia.conversation.common.UtilStorage;
import com.jalnotia.conversation.common.UtilToast;
import com.jalnotia.conversation.common.WebserviceMess;
import com.jalnotia.conversation.controller.ReferenceControl;
import com.jalnotia.conversation.controller.ServerDataController;
import com.jalnotia.conversation.database.BookMarkDB;
import com.jalnotia.conversation.entry.GeneralEntry;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.ArrayList;

public class BaseActivity extends Activity {
	protected boolean isShowFullAds = false, isShowAdsApp = false;
	protected InterstitialAd interstitial;
	protected boolean isAnimationBack = false;

	@Override
	protected void onStart() {
		// The fetch returns at once when the list is already filled, so running it on every start
		// costs one check.
		getAppList();
		super.onStart();
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void finish() {
		// Offline, no ad or promotion screen opens; the screen just closes with the optional back
		// animation.
		if (!UtilFunction.isOnline(this)) {
			super.finish();
			if (isAnimationBack)
				overridePendingTransition(R.animator.open_main, R.animator.close_next);
			return;
		}
		displayAds();
		super.finish();
		// The transition is set after super.finish so it applies to this closing screen.
		if (isAnimationBack)
			overridePendingTransition(R.animator.open_main, R.animator.close_next);
		return;
	}

	private void getAppList() {
		if (DefJalnotiaApp.appList != null && DefJalnotiaApp.appList.size() > 0) {
			return;
		}

		WebserviceMess mess = new WebserviceMess();
		mess.setMessId(DefJalnotiaApp.MESS_ID_GET_LIST_APP_JALNOTIA);
		JalnotiaAppController controller = new JalnotiaAppController(this, new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message ms) {
				WebserviceMess wMess = (WebserviceMess) ms.obj;
				DefJalnotiaApp.appList = (ArrayList<AppEntry>) wMess.getData();
				return false;
			}
		}), mess);
		controller.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	protected void initAds(boolean isShowAds, boolean isShowFullAd, boolean isShowAdsApp,
			boolean isAnimationBack) {
		isShowFullAds = isShowFullAd;
		this.isShowAdsApp = isShowAdsApp;
		this.isAnimationBack = isAnimationBack;
		// findViewById runs here, so the layout holding lnAdmob must already be set.
		if (isShowAds) {
			ViewGroup adContainer = findViewById(R.id.lnAdmob);
			AdsUtil.addAdMob(BaseActivity.this, adContainer);
		}
		if (isShowFullAd) {
			// A draw below Def.NUM_RANDOM_ADS leaves interstitial null, so displayAds falls
			// through to the promotion branch.
			if (UtilRandom.random(0, 9) >= Def.NUM_RANDOM_ADS) {
				// Prepare an Interstitial Ad
				interstitial = new InterstitialAd(BaseActivity.this);
				interstitial.setAdUnitId(getString(R.string.admod_id_full));

				Bundle extras = new Bundle();
				AdRequest adRequest = new AdRequest.Builder()
						.tagForChildDirectedTreatment(false)
						.addNetworkExtrasBundle(AdMobAdapter.class, extras)
						.addTestDevice("CE9C474B07D232021C33F50F582DF686").build();
				// Loading is asynchronous; if it has not finished when finish runs, isLoaded is
				// false and no interstitial shows.
				interstitial.loadAd(adRequest);
			}
		}
	}

	public void displayAds() {
		if (interstitial != null && interstitial.isLoaded()) {
			interstitial.show();
		} else if (isShowAdsApp) {
			AppEntry appEntryAdmod = getAppEntryAdmod(this);
			if (appEntryAdmod != null) {
				Intent intent = new Intent(this, AdmodJalnotiaAppActivity.class);
				intent.putExtra("EXTRA_APP_ENTRY", appEntryAdmod);
				startActivity(intent);
			} else if (!ReferenceControl.isRatedApp(this)) {
				startActivity(new Intent(this, RatingJalnotiaAppActivity.class));
			}
		}
	}

	private AppEntry getAppEntryAdmod(Context context) {
		// Until the fetch completes the list is null, so no app is promoted.
		if (DefJalnotiaApp.appList == null || DefJalnotiaApp.appList.size() == 0) {
			return null;
		}
		for (AppEntry entry : DefJalnotiaApp.appList) {
			// Picks the first listed app that is not installed and whose int stored under its
			// package name is below 1, such as 0.
			if (!UtilFunction.isAppInstall(context, entry.getStrpackage())
					&& ReferenceControl.getIntValue(context, entry.getStrpackage()) < 1)
				return entry;
		}
		return null;
	}

	/**
	 * Loads the category's phrases off the UI thread, applies their bookmarks and hands them to
	 * showPhrases, then checks that their audio is on the device.
	 */
	protected void getPhraseData(final GeneralEntry categoryEntry) {
		WebserviceMess mess = new WebserviceMess();
		mess.setMessId(categoryEntry.getType());
		mess.setData(categoryEntry.getId());
		new ServerDataController(this, new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message ms) {
				WebserviceMess obj = (WebserviceMess) ms.obj;
				// A missing result leaves the spinner showing and nothing displayed.
				if (obj == null) return false;
				ArrayList<GeneralEntry> data = (ArrayList<GeneralEntry>) obj.getData();
				// Bookmark flags are applied before showPhrases so the shown list already carries
				// them.
				new BookMarkDB(BaseActivity.this).setBookmark(data);
				findViewById(R.id.prb_loading).setVisibility(View.GONE);
				showPhrases(data);
				// The audio check runs after the list is shown, so the phrases appear even when
				// the download screen opens.
				downloadAudio(categoryEntry, data);
				return false;
			}
		}), mess).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Does nothing here; subclasses override it to display the loaded phrases.
	 */
	protected void showPhrases(ArrayList<GeneralEntry> data) {
	}

	/**
	 * Opens the download screen when the first phrase's audio is not on the device, as the
	 * practice and recorder screens do.
	 */
	private void downloadAudio(GeneralEntry categoryEntry, ArrayList<GeneralEntry> data) {
		// Only the first phrase's file is checked: with mp3 "hi" it looks for "hi.mp3" in
		// SDCARD_FOLDER plus the category's audio folder, and a found file ends the method.
		if (data == null || data.isEmpty() || UtilStorage.getCacheFile(this, Def.SDCARD_FOLDER
				+ File.separator + categoryEntry.getSdcardAudioFolder(), data.get(0).getMp3() + Def.TYPE_MP3_NAME) != null) {
			return;
		}
		if (!UtilFunction.isOnline(this)) {
			// Offline, a toast explains why no download starts.
			UtilToast.showMessage(R.string.no_internet_connect_download_audio, this);
			return;
		}
		Intent intent = new Intent(this, DownloadAudioActivity.class);
		intent.putExtra(Def.EXTRA_CATEFORY_ENTRY, categoryEntry);
		startActivity(intent);
	}
}

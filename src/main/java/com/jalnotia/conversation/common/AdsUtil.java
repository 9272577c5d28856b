/*
 * Adds a smart-banner AdMob view to a container and starts loading it, or hides the container's
 * parent when the device is offline.
 */
package com.jalnotia.conversation.common;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;

import com.jalnotia.awabeconversation.R;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdsUtil {
	public static AdView addAdMob(Activity act, ViewGroup viewparent) {
		if (viewparent == null) return null;
		if (!UtilFunction.isOnline(act)) {
			((ViewGroup) viewparent.getParent()).setVisibility(View.GONE);
			return null;
		}
		// Clearing first keeps repeated calls from stacking banners.
		viewparent.removeAllViews();
		AdView adView = new AdView(act);
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId(act.getString(R.string.admod_id_banner));
		adView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		viewparent.addView(adView);
		Bundle extras = new Bundle();
		AdRequest adRequest = new AdRequest.Builder().tagForChildDirectedTreatment(false)
				.addNetworkExtrasBundle(AdMobAdapter.class, extras)
				.addTestDevice("CE9C474B07D232021C33F50F582DF686").build();
		adView.loadAd(adRequest);
		// The view comes back still loading; the ad arrives asynchronously.
		return adView;
	}
}

/*
 * Shows a small dialog-style screen that promotes one other app, passed in as a serialized
 * AppEntry under EXTRA_APP_ENTRY. onCreate reads that entry and closes at once if it is missing.
 * Otherwise it raises a counter stored per package and sets up the window and texts. It wires the
 * cancel and install buttons, loads the icon through Universal Image Loader, and then raises a
 * global counter of shown ads. Back presses and touches outside the window do nothing, so the
 * screen closes only through its two buttons.
 */
package com.jalnotia.conversation.awabeapp;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnotia.awabeconversation.R;
import com.jalnotia.conversation.common.Util;
import com.jalnotia.conversation.common.UtilFunction;
import com.jalnotia.conversation.controller.ReferenceControl;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

public class AdmodJalnotiaAppActivity extends Activity {
    public static final int NUM_ADS_APP = 1;
    /**
     * Replaced in onCreate by the intent extra; if that extra is absent the field becomes null and
     * the activity finishes before using it.
     */
    private AppEntry entry = new AppEntry();
    public static final String EXTRA_APP_ENTRY = "EXTRA_APP_ENTRY";
    ImageView imgIconApp;
    TextView tvAppName, tvAppDes;
    ImageLoader imageloader;
    /**
     * The app icon drawable shows while the icon loads and when loading fails; the icon is cached
     * both in memory and on disk.
     */
    DisplayImageOptions optionsImage = new DisplayImageOptions.Builder()
            .showImageOnFail(R.drawable.ic_android_app)
            .showImageOnLoading(R.drawable.ic_android_app)
            .cacheOnDisk(true).cacheInMemory(true)
            .considerExifParams(true).build();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The caller must put an AppEntry under EXTRA_APP_ENTRY. Without it, no counter changes
        // and no layout is set.
        entry = (AppEntry) getIntent().getSerializableExtra(EXTRA_APP_ENTRY);
        if (entry == null) {
            finish();
            return;
        }

        // Per-package count is keyed by the package name, read then written back plus one; a
        // stored 2 becomes 3.
        ReferenceControl.putIntValue(this, entry.getStrpackage(),
                ReferenceControl.getIntValue(this, entry.getStrpackage()) + 1);

        // no title, keep screen on
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // set layout
        setContentView(R.layout.activity_admod_appawabe);
        // Sized after setContentView; the height wraps the inflated content.
        getWindow().setLayout(Util.getSreenWidth(this, 0.9), LayoutParams.WRAP_CONTENT);

        // Together with the empty onBackPressed, this leaves only the cancel and install buttons
        // able to close the screen.
        setFinishOnTouchOutside(false);
        // init layout
        imgIconApp = findViewById(R.id.img_icon_app);
        tvAppName = findViewById(R.id.tv_title);
        tvAppDes = findViewById(R.id.tv_des);

        tvAppName.setText(entry.getName());
        tvAppDes.setText(entry.getDes());

        findViewById(R.id.tv_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.tv_install).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the user to the market page for the promoted package, then closes this
                // screen.
                UtilFunction.gotoAppMarket(AdmodJalnotiaAppActivity.this, entry.getStrpackage());
                finish();
            }
        });

        // initImageLoader assigns imageloader, so the check below passes unless that call throws.
        initImageLoader(this);
        if (imageloader != null) {
            imageloader.displayImage(entry.getLinkIcon(), imgIconApp, optionsImage);
        }

        // A global count separate from the per-package one, raised once for each entry that
        // reaches this point.
        ReferenceControl.setNumAdsApp(this, ReferenceControl.getNumAdsApp(this) + 1);
    }

    /**
     * An empty override swallows the back key.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Builds the shared loader setup: 2 threads below normal priority, FIFO order, and a 1 MB LRU
     * memory cache. Disk caching is off in these defaults, but optionsImage turns it on for the
     * icon shown here.
     */
    private void initImageLoader(Context context) {
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true).displayer(new FadeInBitmapDisplayer(500))
                .delayBeforeLoading(50).cacheInMemory(true).cacheOnDisk(false)
                .considerExifParams(false).bitmapConfig(Bitmap.Config.ARGB_8888)
                .handler(new Handler()).build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPoolSize(2).threadPriority(Thread.NORM_PRIORITY - 1)
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(1024 * 1024))
                .memoryCacheSize(1024 * 1024).memoryCacheSizePercentage(13)
                .imageDownloader(new BaseImageDownloader(context))
                .defaultDisplayImageOptions(defaultOptions).build();
        ImageLoader.getInstance().init(config);
        imageloader = ImageLoader.getInstance();
    }
}

/*
 * Shows a list of other apps read from a local database. onCreate prepares the screen, then
 * getData starts a JalnotiaAppController with MESS_ID_GET_LIST_APP_JALNOTIA on a thread pool. The
 * controller's result comes back to a Handler on the UI thread, which wraps the list in a
 * JalnotiaAppAdapter. The static imageloader configured here is the one the adapter reads to load
 * row icons.
 */
package com.jalnotia.conversation.awabeapp;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;

import com.jalnotia.awabeconversation.R;
import com.jalnotia.conversation.common.Util;
import com.jalnotia.conversation.common.UtilLanguage;
import com.jalnotia.conversation.common.WebserviceMess;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.util.ArrayList;

public class JalnotiaAppActivity extends Activity {
    ListView list;
    ArrayList<AppEntry> lstapp;
    JalnotiaAppAdapter adapter;
    /**
     * Static so JalnotiaAppAdapter can reach it. While it is null, the adapter skips icons.
     */
    public static ImageLoader imageloader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so the inflated layout sees whatever the language update
        // changes.
        Util.changeSystemStatusBar(R.color.main_jalnotia_status_bar, this);
        UtilLanguage.updateLanguage(this);
        setContentView(R.layout.activity_appawabe);

        list = findViewById(R.id.list_app);

        // The load is only started here. Its result is handled on the main looper after onCreate
        // returns, so initImageLoader below has already set imageloader by the time rows are
        // bound.
        getData();

        findViewById(R.id.img_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // initImageLoader
        initImageLoader(this);
    }

    private void getData() {
        // create out data request mess
        WebserviceMess requestMess = new WebserviceMess();
        requestMess.setMessId(DefJalnotiaApp.MESS_ID_GET_LIST_APP_JALNOTIA);
        // create async
        JalnotiaAppController appController = new JalnotiaAppController(this,
                new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        WebserviceMess result = (WebserviceMess) msg.obj;
                        if (result == null) {
                            // Returning false leaves the message unconsumed, so the Handler's own
                            // handleMessage also gets it.
                            return false;
                        }
                        // For MESS_ID_GET_LIST_APP_JALNOTIA the data is the ArrayList built by
                        // JalnotiaAppDB.getListApp. It is never null, possibly empty.
                        lstapp = (ArrayList<AppEntry>) result.getData();
                        adapter = new JalnotiaAppAdapter(JalnotiaAppActivity.this, lstapp);
                        // Each delivered result replaces the adapter outright rather than updating
                        // the old one.
                        list.setAdapter(adapter);

                        return false;
                    }
                }), requestMess);
        // start get data
        appController.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Same setup as in AdmodJalnotiaAppActivity except that disk caching is on in the defaults. It
     * is static so that any context can trigger it, and it assigns the shared field read by the
     * adapter.
     */
    public static void initImageLoader(Context context) {
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true).displayer(new FadeInBitmapDisplayer(500))
                .delayBeforeLoading(50).cacheInMemory(true).cacheOnDisk(true)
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

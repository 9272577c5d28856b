/*
 * Shows a title-less window sized to 90% of the screen width with a rate and a later button;
 * either one closes it.
 */
package com.jalnotia.conversation.awabeapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;

import com.jalnotia.awabeconversation.R;
import com.jalnotia.conversation.common.Util;
import com.jalnotia.conversation.common.UtilFunction;
import com.jalnotia.conversation.controller.ReferenceControl;

/**
 * Dialog-styled screen asking for a rating. Rating opens this app's store page and is stored, so
 * BaseActivity does not ask again; later just closes.
 */
public class RatingJalnotiaAppActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_rating_appawabe);
        // Set after setContentView; the height follows the layout's content.
        getWindow().setLayout(Util.getSreenWidth(this, 0.9), LayoutParams.WRAP_CONTENT);

        findViewById(R.id.tv_rate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is stored before the store opens, so it is kept even if the user leaves
                // the store page without rating.
                ReferenceControl.setRatedApp(RatingJalnotiaAppActivity.this, true);
                UtilFunction.gotoAppMarket(RatingJalnotiaAppActivity.this, getPackageName());
                finish();
            }
        });
        findViewById(R.id.tv_later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}

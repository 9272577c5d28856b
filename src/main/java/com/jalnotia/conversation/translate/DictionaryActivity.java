/*
 * Builds a full-screen WebView in code and loads the translation page with the source language,
 * target language and text taken from the launching intent.
 */
package com.jalnotia.conversation.translate;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalnotia.conversation.common.Def;

/**
 * Shows the online translation of EXTRA_WORD_TRANSLATE from EXTRA_FROM_TRANSLATE to
 * EXTRA_TO_TRANSLATE. Util.translate opens it only when online.
 */
public class DictionaryActivity extends Activity {
    static final String URL_TRANSLATE = "https://translate.google.com/?op=translate";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // With a WebViewClient set, links and redirects stay in this WebView instead of opening
        // the browser.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        setContentView(webView);
        Intent intent = getIntent();
        // Only the text is encoded, so spaces or & in a phrase can't break the query.
        webView.loadUrl(URL_TRANSLATE + "&sl=" + intent.getStringExtra(Def.EXTRA_FROM_TRANSLATE)
                + "&tl=" + intent.getStringExtra(Def.EXTRA_TO_TRANSLATE)
                + "&text=" + Uri.encode(intent.getStringExtra(Def.EXTRA_WORD_TRANSLATE)));
    }
}

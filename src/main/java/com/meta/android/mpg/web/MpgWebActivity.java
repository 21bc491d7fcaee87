/*
 * Opens a WebView for a URL and a title passed in the starting Intent's extras; start() packs the
 * extras and onCreate reads them back. startCustomerService passes the fixed service address
 * through UrlHelper.buildUrl and takes its title from ResourceHelper.
 */
package com.meta.android.mpg.web;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.meta.android.mpg.foundation.internal.ResourceHelper;
import com.meta.android.mpg.mix.urls.UrlHelper;

/**
 * Shows one of the SDK's web pages (agreements, top-up, customer service) with its title.
 */
public class MpgWebActivity extends Activity {
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_TITLE = "title";
    static final String CUSTOMER_SERVICE_URL = "https://app-v6.gamehub.example/customer-service.html";

    public static void start(Activity activity, String url, String title) {
        Intent intent = new Intent(activity, MpgWebActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE, title);
        activity.startActivity(intent);
    }

    public static void startCustomerService(Activity activity) {
        start(activity, UrlHelper.buildUrl(CUSTOMER_SERVICE_URL), ResourceHelper.getString("mpg_customer_service"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both extras are expected from start(); a missing one reads as null.
        setTitle(getIntent().getStringExtra(EXTRA_TITLE));
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps links and redirects inside this WebView instead of handing
        // them to a browser app.
        webView.setWebViewClient(new WebViewClient());
        // The WebView is built in code, so the activity needs no layout resource.
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }
}

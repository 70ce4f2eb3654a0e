/*
 * Opens the page named by the "url" extra in an embedded WebView, titled with the "title" extra in
 * the shared header, whose cart area is hidden.
 */
package com.fenvarix.prettyconvenient.webview;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenvarix.prettyconvenient.R;
import com.fenvarix.prettyconvenient.header.Header;

/**
 * Shows the page of the "url" extra under the "title" extra.
 */
public class WebviewLoad extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);
        Header header = (Header) findViewById(R.id.header);
        header.setActivityAndTitle(this, getIntent().getStringExtra("title"));
        header.hideInfo();
        WebView webView = (WebView) findViewById(R.id.webView);
        // With a WebViewClient set, links followed from the page load inside this view rather than
        // going to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}

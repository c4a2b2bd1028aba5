/*
 * A web page screen. Each start method puts one extra into a Bundle and starts this activity.
 * onInitParam copies both keys into fields, onInitTitleBar wires the back icon, and
 * onSupportCreate configures webView and loads the url if one is present, otherwise the html text.
 */
package com.renberia.app.module;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dravavio.tool.utils.ActivityUtils;
import com.dravavio.tool.utils.BundleUtil;
import com.dravavio.widget.titlebar.TitleBar;
import com.renberia.app.R;
import com.renberia.app.base.BaseActivity;

/**
 * Web page screen: loads the "url" extra, or shows the "html" extra when no url is given.
 */
public class WebViewActivity extends BaseActivity {
    WebView webView;
    private String url;
    private String html;

    public static void startByUrl(String url) {
        ActivityUtils.startActivity(BundleUtil.newBuilder().putString("url", url).build(), WebViewActivity.class);
    }

    public static void startByHtmlText(String html) {
        ActivityUtils.startActivity(BundleUtil.newBuilder().putString("html", html).build(), WebViewActivity.class);
    }

    @Override
    public void onInitParam(Bundle bundle) {
        super.onInitParam(bundle);
        // A missing key gives null, which decides the branch in onSupportCreate.
        url = bundle.getString("url");
        html = bundle.getString("html");
    }

    @Override
    protected void onInitTitleBar(TitleBar titleBar) {
        super.onInitTitleBar(titleBar);
        titleBar.setNavigationIcon(R.mipmap.ic_back);
        // A tap on the navigation icon goes to back().
        titleBar.getNavigationView().setOnClickListener(v -> back());
    }

    @Override
    public void onSupportCreate(Bundle savedInstanceState) {
        super.onSupportCreate(savedInstanceState);
        // Final, so the anonymous chrome client can capture it.
        final TitleBar titleBar = getTitleBar();
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain client keeps followed links inside this WebView.
        webView.setWebViewClient(new WebViewClient());
        // The chrome client is what delivers page titles.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Each page's title replaces the title bar text as it arrives.
                titleBar.setTitle(title);
            }
        });
        // A url wins; html is used only when no url was passed.
        if (url != null) {
            webView.loadUrl(url);
        } else {
            // With no base URL, relative links inside the HTML have no site to resolve against.
            webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_webview;
    }
}

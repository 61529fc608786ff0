/*
 * Shows one of two help web pages, chosen by the "info" intent extra, under a title taken from the
 * "label" extra. After the WebView is set up, a background thread sends a GET to the chosen
 * address and posts OK or ERROR to the main-thread Handler. On OK the toolbar is hidden and the
 * page loads; on ERROR the toolbar stays visible and nothing loads. WebViewClient callbacks post
 * STARTED_LOAD, FINISHED_LOAD, FAIL_LOAD and a delayed LOAD_TIMEOUT to the same Handler, which
 * drives the progress bar and swaps in a bundled not-found page on timeout or error. Page scripts
 * can close the activity through jsBack, exposed as localJS.
 */
package com.dalravex.assistance.my;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalravex.assistance.R;
import com.dalravex.assistance.commom.baseactivity.BaseActivity;

import java.net.HttpURLConnection;
import java.net.URL;

public class HelpInfoActivity extends BaseActivity {

    private WebView wv_help_info;
    private ProgressBar webview_progress;

    private String url;
    private String label;

    private Toolbar toolbar;
    /**
     * Message codes compared against msg.what in the Handler, so each must stay distinct.
     */
    private static int FINISHED_LOAD = 2;
    private static int STARTED_LOAD = 1;
    private static int LOAD_TIMEOUT = 4;
    private static int LOAD_URL = 5;
    private static int OK = 6;
    private static int ERROR = 7;
    private static int FAIL_LOAD = 3;
    /**
     * 30,000 ms, counted from each onPageStarted until onPageFinished clears it.
     */
    private static long timeout = 30 * 1000;

    @Override
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_help_info);
        // initData must run first, because initTitle reads label and the probe thread reads url.
        initData();
        initTitle();

        wv_help_info = (WebView) findViewById(R.id.wv_help_info);
        webview_progress = (ProgressBar) findViewById(R.id.webview_progress);
        // The spacer view takes the height returned by getStatusBarHeight, so the content starts
        // below that strip.
        viewTop = findViewById(R.id.viewTop);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewTop.getLayoutParams();
        layoutParams.height = getStatusBarHeight();
        viewTop.setLayoutParams(layoutParams);
        WebSettings ws = wv_help_info.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setUseWideViewPort(false);
        ws.setAllowFileAccess(true);
        ws.setLoadsImagesAutomatically(true);
        wv_help_info.requestFocusFromTouch();
        //不使用缓存
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Only methods marked @JavascriptInterface are callable from the page, so scripts can
        // reach jsBack as localJS.jsBack().
        wv_help_info.addJavascriptInterface(this, "localJS");
        wv_help_info.setWebViewClient(new MyWebView());
        wv_help_info.setWebChromeClient(new MyChrome());
        // The reachability check runs off the main thread, since Android rejects network calls on
        // it; the result returns through the Handler, which runs on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message message = new Message();
                // With an "info" extra other than 0 or 1, url stays null, new URL throws inside
                // getRespStatus, and -1 leads to ERROR.
                int respStatus = getRespStatus(url);
                if (respStatus == HttpURLConnection.HTTP_OK) {
                    message.what = OK;
                    Log.e("HelpInfoActivity", "网页返回码为" + respStatus);
                } else {
                    message.what = ERROR;
                    Log.e("HelpInfoActivity", "网页返回码为" + respStatus);
                }
                handler.sendMessage(message);
            }
        }).start();
    }


    private boolean settingShow = false;


    /*捕捉回退键，直接退出*/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always closes the activity, so the WebView's history is never stepped back.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @JavascriptInterface
    public void jsBack() {
        finish();
    }

    private void initTitle() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        TextView focusTitleText = (TextView) findViewById(com.dalravex.assistance.sgai.R.id.titleTextV);
        focusTitleText.setText(label);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void initData() {
        // A missing extra reads as the default -1, which matches neither branch.
        if (getIntent().getIntExtra("info", -1) == 0) {
            url = "http://help.example/help/index.html";
        } else if (getIntent().getIntExtra("info", -1) == 1) {
            url = "http://help.example/help2/index.html";
        }
        label = getIntent().getStringExtra("label");
    }

    public void loadUrl() {
        wv_help_info.loadUrl(url);
    }

    private View viewTop;

    /**
     * Created on the main thread during construction, so it is bound to the main looper and may
     * touch views. The checks are independent ifs, and each message matches at most one of them.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == STARTED_LOAD) {
                //从开始加载时显示加载进度条
                webview_progress.setVisibility(View.VISIBLE);
            }
            if (msg.what == FAIL_LOAD) {
                //加载失败时隐藏进度条
                webview_progress.setVisibility(View.GONE);
            }
            if (msg.what == FINISHED_LOAD) {
                //在正常完成请求时进度条隐藏
                webview_progress.setVisibility(View.GONE);
                //请求正常完成将移除加载超时提示
                removeCallbacksAndMessages(null);
            }
            if (msg.what == LOAD_TIMEOUT) {
                //请求超时时隐藏进度条并
                //显示加载超时页面
                webview_progress.setVisibility(View.GONE);
                // Loading the local page fires onPageStarted again, which starts a fresh timeout
                // that that page's onPageFinished then clears.
                wv_help_info.loadUrl("file:///android_asset/html/NotFound404.html");
            }
            if (msg.what == LOAD_URL) {
                //发送加载网络资源
                loadUrl();
            }
            if (msg.what == OK) {
                // When the server answered 200, the toolbar is hidden before the page loads; on
                // ERROR it stays, keeping the navigation icon as a way out.
                toolbar.setVisibility(View.GONE);
                loadUrl();
            }
            if (msg.what == ERROR) {
                toolbar.setVisibility(View.VISIBLE);
                webview_progress.setVisibility(View.GONE);
            }
        }
    };

    class MyChrome extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // newProgress runs from 0 to 100, matching the ProgressBar's default maximum.
            webview_progress.setProgress(newProgress);
            Log.e("WebViewFragment", "onProgressChanged");
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            Log.e("WebViewFragment", "onReceivedTitle");
        }
    }


    class MyWebView extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Log.e("HelpInfoActivity", "在页面加载开始时调用。");
            Log.e("WebViewFragment", "onPageStarted");
            handler.sendEmptyMessage(STARTED_LOAD);
            handler.sendEmptyMessageDelayed(LOAD_TIMEOUT, timeout);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            Log.e("HelpInfoActivity", "报告错误信息");
            if (!request.isForMainFrame()) return;//子资源出错不换页
            handler.sendEmptyMessage(FAIL_LOAD);
            Log.e("WebViewFragment", "onReceivedError");
            view.loadUrl("file:///android_asset/html/NotFound404.html");
        }

        @Override
        //在无网络或错误时进行处理
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.e("HelpInfoActivity", "这里进行无网络或错误处理");
            handler.sendEmptyMessage(FAIL_LOAD);
            Log.e("WebViewFragment", "onReceivedError");
            view.loadUrl("file:///android_asset/html/NotFound404.html");
        }

        //在页面加载结束时调用。
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.e("HelpInfoActivity", "在页面加载结束时调用。");
            Log.e("WebViewFragment", "onPageFinished");
            handler.sendEmptyMessage(FINISHED_LOAD);
        }

        //点击超链接时调用
        //帮助网站的链接在当前WebView中加载，外站调用系统默认浏览器
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.e("HelpInfoActivity", "在点击请求的是链接是才会调用");
            // For example, a link on the same host as the help address loads in this WebView,
            // while another host, or a URL with no host such as a mailto link, goes to an
            // ACTION_VIEW intent.
            String host = Uri.parse(url).getHost();
            if (host != null && host.equals(Uri.parse(HelpInfoActivity.this.url).getHost())) {
                view.loadUrl(url);
            } else {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
            Log.e("WebViewFragment", "shouldOverrideUrlLoading");
            // Returning true stops the WebView from navigating by itself; same-host links load
            // only through the explicit loadUrl above.
            return true;
        }

    }

    /**
     * Returns the HTTP status of a plain GET, reading only the status line and not the body, or -1
     * when any exception occurs (null or malformed URL, I/O failure). HttpURLConnection follows
     * same-protocol redirects by default, so a redirect reports the final status.
     */
    private int getRespStatus(String urlpath) {
        int respStatus = -1;
        try {
            URL url = new URL(urlpath);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("GET");
            respStatus = con.getResponseCode();
            con.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return respStatus;
    }
}

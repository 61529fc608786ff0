/*
 * Hosts one web page in a WebView and opens it from the "url" intent extra, showing the page title
 * and a progress bar. WebView callbacks and the page's "localJS" bridge methods send message codes
 * to MyHandler, which makes every view change and handles the 30-second load timeout. A link to
 * another host on the same site opens in a new instance of this activity, and the reload flags it
 * sets are read in onResume when the user comes back. File picks from the page go through
 * ImagePick, and each result is sent to whichever WebView file callback is waiting.
 */
package com.dalravex.assistance.web;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalravex.assistance.R;
import com.dalravex.assistance_core.utils.FontUtil;

public class WebView2Activity extends AppCompatActivity implements View.OnClickListener {


    private String TAG = "WebView2Activity";
    private WebView webView;
    private ValueCallback<Uri> mFilePathCallback;
    private ValueCallback<Uri[]> mFilePathCallbackArray;
    private ImagePick ip;
    private MyHandler mMyHandler;
    /**
     * Message codes for MyHandler; each one is checked on its own by handleMessage.
     */
    private static int STARTED_LOAD = 1;
    private static int FINISHED_LOAD = 2;
    private static int FAIL_LOAD = 3;
    private static int LOAD_TIMEOUT = 4;
    private static int LOAD_URL = 5;
    private static int JS_SET_BTN = 6;
    /**
     * 30 * 1000 = 30000 ms, so a page still loading 30 seconds after onPageStarted is replaced by
     * the 404 asset.
     */
    private static long timeout = 30 * 1000;//超时时间
    private ProgressBar webview_progress;
    private String url = "";
    private String settingTitle = "";
    private String settingUrl = "";
    private boolean settingShow = false;
    private FontUtil mFontUtil;
    private TextView font_back_Btn, label_back_Btn;
    /**
     * Set true at the end of onCreate and false in onStop, so onResume skips the reload checks on
     * the first resume after creation.
     */
    private boolean isInit = false;
    /**
     * Set by jsNewWindow; if true, the page reloads when this activity resumes after the opened
     * instance closes.
     */
    private boolean isRefresh = false;
    /**
     * Set by the jsSetCornerButton overloads; it decides whether coming back from the corner
     * button's page reloads this page.
     */
    private boolean isRightRefresh = false;
    private boolean isRightSelect = false;
    private TextView titleTextV;


    @Override
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_webview);
        mFontUtil = FontUtil.getInstance(this);

        Toolbar toolbar = findViewById(R.id.toolbar);

        titleTextV = findViewById(com.dalravex.assistance.sgai.R.id.titleTextV);

        findViewById(R.id.line_back).setOnClickListener(this);

        font_back_Btn = findViewById(R.id.font_back_btn);
        font_back_Btn.setVisibility(View.VISIBLE);
        font_back_Btn.setTypeface(mFontUtil.getmTypeface());

        label_back_Btn = findViewById(R.id.label_back_btn);
        label_back_Btn.setVisibility(View.VISIBLE);

        mMyHandler = new MyHandler();
        webview_progress = findViewById(R.id.webview_progress);

        webView = (WebView) findViewById(R.id.webView2);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);//运行js
        webSettings.setUseWideViewPort(false);
        webSettings.setAllowFileAccess(true); // 设置允许访问文件数据
        webSettings.setLoadsImagesAutomatically(true);
        webView.requestFocusFromTouch();
        // Exposes every public @JavascriptInterface method of this activity to page scripts under
        // the name localJS.
        webView.addJavascriptInterface(this, "localJS");// 给H5提供对象引用
        webView.setWebViewClient(new MyWebView());
        webView.setWebChromeClient(new MyChrome());
        // Read before loadUrl because loadUrl and the host check in shouldOverrideUrlLoading both
        // use this field.
        url = getIntent().getStringExtra("url");
        loadUrl();

        isInit = true;
        if(getIntent().getBooleanExtra("showTitleBar", false)) {
            findViewById(R.id.titleLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.titleLayout).setFitsSystemWindows(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs only after onStop has cleared isInit, meaning the user is coming back from another
        // screen; each flag is cleared before use so the reload happens once.
        if(!isInit) {
            if (isRefresh) {
                isRefresh = false;
                loadUrl();
            }
        }

        // Reloads only when the return comes from the corner button (isRightSelect) and the page
        // asked for a refresh (isRightRefresh).
        if(!isInit) {
            if (isRightSelect) {
                isRightSelect = false;
                if (isRightRefresh) {
                    loadUrl();
                }
            }
        }

    }

    class MyWebView extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Log.e(TAG, "在页面加载开始时调用。");
            mMyHandler.sendEmptyMessage(STARTED_LOAD);
            // Arms the load timeout; the FINISHED_LOAD branch in MyHandler clears it with
            // removeCallbacksAndMessages.
            mMyHandler.sendEmptyMessageDelayed(LOAD_TIMEOUT,timeout);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            Log.e(TAG, "报告错误信息");
            // Only a main-frame failure swaps in the 404 page; a failed image or script leaves the
            // page as it is.
            if (!request.isForMainFrame()) return;//图片、脚本等子资源出错不换页
            mMyHandler.sendEmptyMessage(FAIL_LOAD);
            view.loadUrl("file:///android_asset/html/NotFound404.html");//跳转404页面
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.e(TAG, "这里进行无网络或错误处理");

            mMyHandler.sendEmptyMessage(FAIL_LOAD);
            // Loading the asset starts a new page load, so onPageStarted arms a fresh timeout and
            // onPageFinished clears it.
            view.loadUrl("file:///android_asset/html/NotFound404.html");//跳转404页面
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.e(TAG, "在页面加载结束时调用。");
            mMyHandler.sendEmptyMessage(FINISHED_LOAD);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.e(TAG, "在点击请求的是链接是才会调用");
            // 只有本页所在网站的页面在这里打开(带 localJS)，外站交给浏览器
            String host = Uri.parse(url).getHost();
            if (host != null && host.equals(Uri.parse(WebView2Activity.this.url).getHost())) {
                view.loadUrl(url);
            } else {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
            // Returning true means the WebView does not load the link by itself; one of the two
            // branches above has already dealt with it.
            return true;
        }

    }

    public void loadUrl() {
        webView.loadUrl(url);
    }

    class MyChrome extends WebChromeClient {
        // 监听加载进度
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            Log.e(TAG, "进度值 progress=" + newProgress);
            // The bar is shown and hidden by MyHandler; this method only updates its value.
            webview_progress.setProgress(newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            Log.e(TAG, "title =" + title);
            titleTextV.setVisibility(View.VISIBLE);
            titleTextV.setText(title);
        }

        /**
         * Each openFileChooser form only stores the single-Uri callback and opens the picker
         * through handle.
         */
        public void openFileChooser(ValueCallback<Uri> uploadFile) {
            handle(uploadFile);
        }

        public void openFileChooser(ValueCallback uploadFile, String acceptType) {
            handle(uploadFile);
        }

        public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
            handle(uploadFile);
        }


        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {

            mFilePathCallbackArray = filePathCallback;
            showDialog();
            // Returning true tells the WebView that this code will answer filePathCallback, which
            // happens later in handleCallback.
            return true;
        }


        private void handle(ValueCallback<Uri> uploadFile) {
            mFilePathCallback = uploadFile;
            showDialog();
        }

        public void showDialog() {

            // One ImagePick is kept for the whole activity, and onActivityResult depends on it.
            if (ip == null) {
                ip = new ImagePick(WebView2Activity.this);
            }
            // If the dialog is dismissed, the waiting callback is answered with null so the page's
            // file input is not left waiting.
            ip.setCancel(new ImagePick.MyDismiss() {
                @Override
                public void dismiss() {
                    handleCallback(null);
                }
            });
            ip.show();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // On any result other than RESULT_OK the waiting callback gets null. On RESULT_OK,
        // ImagePick turns the intent data into a Uri that reaches handleCallback.
        if (resultCode == RESULT_OK) {
            ip.onActivityResult(requestCode, resultCode, data, new ImagePick.MyUri() {
                @Override
                public void getUri(Uri uri) {
                    Log.e(TAG, "uri=" + uri);
                    handleCallback(uri);
                }
            });
        } else {
            handleCallback(null);
        }

    }

    /**
     * Sends the picked Uri, or null for a cancel, to whichever callback is waiting, then clears it
     * so it is answered once. The array form wraps one Uri, as in new Uri[]{uri}.
     */
    private void handleCallback(Uri uri) {

        if (mFilePathCallbackArray != null) {
            if (uri != null) {
                mFilePathCallbackArray.onReceiveValue(new Uri[]{uri});
            } else {
                mFilePathCallbackArray.onReceiveValue(null);
            }

            mFilePathCallbackArray = null;
        }

        if (mFilePathCallback != null) {
            if (uri != null) {
                mFilePathCallback.onReceiveValue(uri);
            } else {
                mFilePathCallback.onReceiveValue(null);
            }
            mFilePathCallback = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.font_back_btn:
            case R.id.label_back_btn:
            case R.id.line_back:
                finish();
                break;
            // The corner button's listener is attached by the JS_SET_BTN message. isRightSelect
            // tells onResume that the return came from the settingUrl page.
            case R.id.label_settingBtn:
                isRightSelect = true;
                newWindow(settingUrl);
                break;
        }
    }

    /**
     * js调用返回
     */
    @JavascriptInterface
    public void jsBack() {

        Log.e(TAG, "jsBack ");
        finish();
    }
    /**
     * js调用重新加载当前url
     */
    @JavascriptInterface
    public void reload() {
        // Bridge methods are not called on the UI thread, so the reload is sent through MyHandler.
        mMyHandler.sendEmptyMessage(LOAD_URL);
    }

    /**
     * js调用打开新页面
     */
    @JavascriptInterface
    public void jsNewWindow(String url, boolean isRefresh) {
        Log.e(TAG, "jsNewWindow url = " + url);
        // Stored before opening the new instance; onResume reads it when this activity is shown
        // again.
        this.isRefresh = isRefresh;
        newWindow(url);
    }

    /**
     * Opens another instance of this activity on the given url, so back navigation returns to this
     * page and its onResume.
     */
    private void newWindow(String url) {
        Intent intent = new Intent(WebView2Activity.this, WebView2Activity.class);
        intent.putExtra("url", url);
        Log.e(TAG, "url=" + url);
        startActivity(intent);
    }

    /**
     * 无跳转动态更新url
     */
    @JavascriptInterface
    public void jsSetCornerButton(String title, String url, boolean isNewWindow, boolean isShow, boolean isRefresh) {

        Log.e(TAG, "jsSetCornerButton title = " + title + "url = " + url + "isNewWindow =" + isNewWindow + "isShow = " + isShow + " isRefresh = " + isRefresh);
        // Only this overload takes the refresh flag from the page; the shorter overloads always
        // set it to true.
        this.isRightRefresh = isRefresh;
        settingTitle = title;
        settingUrl = url;
        settingShow = isShow;
        // The values are stored in fields first, and the JS_SET_BTN message then applies them to
        // the button on the UI thread.
        mMyHandler.sendEmptyMessage(JS_SET_BTN);
    }

    /**
     * 更新url,并且有手动跳转按钮
     */
    @JavascriptInterface
    public void jsSetCornerButton(String title, String url, boolean isNewWindow, boolean isShow) {
        Log.e(TAG, "jsSetCornerButton title = " + title + "url = " + url + "isNewWindow =" + isNewWindow + "isShow = " + isShow);
        this.isRightRefresh = true;
        settingTitle = title;
        settingUrl = url;
        settingShow = isShow;
        mMyHandler.sendEmptyMessage(JS_SET_BTN);
    }
    /**
     * 更新url,并且有手动跳转按钮
     */
    @JavascriptInterface
    public void jsSetCornerButton(String title, String url, boolean isNewWindow) {
        Log.e(TAG, "jsSetCornerButton title = " + title + "url = " + url + "isNewWindow =" + isNewWindow);
        this.isRightRefresh = true;
        settingTitle = title;
        settingUrl = url;
        // Without an isShow argument, the button is always shown.
        settingShow = true;
        mMyHandler.sendEmptyMessage(JS_SET_BTN);
    }


    /**
     * Created in onCreate on the main thread, so every branch runs on the UI thread and may touch
     * views.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == STARTED_LOAD) {
                webview_progress.setVisibility(View.VISIBLE);
            }

            if (msg.what == FAIL_LOAD) {
                webview_progress.setVisibility(View.GONE);
            }
            if (msg.what == FINISHED_LOAD) {
                webview_progress.setVisibility(View.GONE);
                // Removes every pending message, not only the timeout, so a LOAD_URL or JS_SET_BTN
                // message still queued at this point is dropped too.
                removeCallbacksAndMessages(null);
            }
            if (msg.what == LOAD_TIMEOUT) {
                webview_progress.setVisibility(View.GONE);
                webView.loadUrl("file:///android_asset/html/NotFound404.html");
            }
            if (msg.what == LOAD_URL) {
                loadUrl();
            }
            // The listener is attached here, after the page first sets up the button; clicks on it
            // go to the label_settingBtn case in onClick.
            if (msg.what == JS_SET_BTN) {
                TextView settingBtn = findViewById(R.id.label_settingBtn);
                settingBtn.setText(settingTitle);
                settingBtn.setVisibility(settingShow ? View.VISIBLE : View.GONE);
                settingBtn.setOnClickListener(WebView2Activity.this);
            }
        }
    }

    @Override
    protected void onStop() {
        // Cleared here so the next onResume treats the resume as a return from another screen and
        // checks the reload flags.
        isInit = false;

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Drops a pending timeout or reload so it cannot call into a destroyed WebView.
        mMyHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}

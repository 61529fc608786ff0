package com.dalravex.assistance.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.dalravex.assistance.R;
import com.dalravex.assistance.StandIns;
import com.dalravex.assistance.commom.baseactivity.MainActivity;
import com.dalravex.assistance.commom.util.AppStatusManager;
import com.dalravex.assistance.my.HelpInfoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Help pages and the user's web page of the cloud service. Robolectric's WebView
 * runs no JavaScript: the page's calls go to the bridge object the screen adds as "localJS".
 */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    /**
     * The asset page that both error overloads load when the main frame fails.
     */
    private static final String NOT_FOUND = "file:///android_asset/html/NotFound404.html";

    @Before
    public void start() throws Exception {
        StandIns.startCloud();
        // Every test starts from the normal app status, which MainActivity relies on.
        AppStatusManager.getInstance().setAppStatus(AppStatusManager.STATUS_NORMAL);
    }

    @Test
    public void opensBothHelpPagesAndAMissingOne() throws Exception {
        for (int info = 0; info < 2; info++) {
            HelpInfoActivity help = help(info);
            String url = info == 0 ? "http://help.example/help/index.html" : "http://help.example/help2/index.html";
            // The URL may only be loaded after work posted to the main looper has run, hence the
            // polling.
            WebView page = waitForLoad(help, R.id.wv_help_info);
            assertEquals(url, shadowOf(page).getLastLoadedUrl());
            // The toolbar is hidden once a help page loads, since the page supplies its own back
            // control.
            assertEquals(View.GONE, help.findViewById(R.id.toolbar).getVisibility());
            // The help page itself carries the jsBack call that the next step invokes through the
            // bridge.
            assertTrue(fetch(url).contains("localJS.jsBack()"));
            ((HelpInfoActivity) shadowOf(page).getJavascriptInterface("localJS")).jsBack();
            assertTrue(help.isFinishing());
        }
        // no page for this entry: the toolbar stays with its title
        HelpInfoActivity help = help(2);
        // Waits at most 100 × 20 ms = 2 s for the progress bar to hide once the entry is found to
        // have no page.
        for (int i = 0; i < 100 && help.findViewById(R.id.webview_progress).getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(View.VISIBLE, help.findViewById(R.id.toolbar).getVisibility());
        // The title comes from the "label" extra set in help().
        assertEquals("帮助", ((TextView) help.findViewById(R.id.titleTextV)).getText().toString());
        WebView page = (WebView) help.findViewById(R.id.wv_help_info);
        assertNull(shadowOf(page).getLastLoadedUrl());
        // a page that fails to load shows the asset page
        shadowOf(page).getWebViewClient().onReceivedError(page, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", "http://help.example/help3/");
        // The older onReceivedError(int, String, String) overload also loads the asset page.
        assertEquals(NOT_FOUND, shadowOf(page).getLastLoadedUrl());
        // Opening the asset proves it is packaged; the call throws if the file is missing.
        help.getAssets().open("html/NotFound404.html").close();
    }

    @Test
    public void opensTheWebPageANewWindowAndBack() throws Exception {
        // The controller is kept so the test can later send the activity through a stop and
        // restart.
        ActivityController<WebView2Activity> controller = openFromMine();
        WebView2Activity web = controller.get();
        WebView page = (WebView) web.findViewById(R.id.webView2);
        String url = "http://service.example/user/index.html";
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        // The title bar is visible because openFromMine's intent carries showTitleBar = true.
        assertEquals(View.VISIBLE, web.findViewById(R.id.titleLayout).getVisibility());
        shadowOf(page).getWebViewClient().onPageStarted(page, url, null);
        idle();
        // onPageStarted shows the progress bar only after its posted work runs.
        assertEquals(View.VISIBLE, web.findViewById(R.id.webview_progress).getVisibility());
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        shadowOf(page).getWebChromeClient().onReceivedTitle(page, "我的服务");
        idle();
        // The page's own title replaces the screen title, and the finished load hides the progress
        // bar.
        assertEquals("我的服务", ((TextView) web.findViewById(R.id.titleTextV)).getText().toString());
        assertEquals(View.GONE, web.findViewById(R.id.webview_progress).getVisibility());

        String next = "http://service.example/user/setting.html";
        assertTrue(fetch(url).contains("localJS.jsNewWindow('" + next + "', true)"));
        // Opening a new window starts another WebView2Activity whose intent carries the URL in
        // "url".
        bridge(page).jsNewWindow(next, true);
        Intent intent = shadowOf(web).getNextStartedActivity();
        assertEquals(next, intent.getStringExtra("url"));
        WebView2Activity child = Robolectric.buildActivity(WebView2Activity.class, intent).setup().get();
        WebView childPage = (WebView) child.findViewById(R.id.webView2);
        assertEquals(next, shadowOf(childPage).getLastLoadedUrl());
        // The new window's intent asks for no title bar, so it stays hidden there.
        assertEquals(View.GONE, child.findViewById(R.id.titleLayout).getVisibility());
        assertTrue(fetch(next).contains("localJS.jsBack()"));
        bridge(childPage).jsBack();
        assertTrue(child.isFinishing());

        // back on the first page, which asked to be refreshed on return
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, next);
        // Once the first page has moved on to next, a stop-and-restart round trip brings back the
        // original URL. This is the refresh-on-return the page asked for with the true flag.
        controller.pause().stop().restart().start().resume();
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        // The title bar's back control finishes the screen.
        web.findViewById(R.id.line_back).performClick();
        assertTrue(web.isFinishing());
    }

    @Test
    public void reloadsThePage() throws Exception {
        WebView2Activity web = openFromMine().get();
        WebView page = (WebView) web.findViewById(R.id.webView2);
        assertTrue(fetch("http://service.example/user/index.html").contains("localJS.reload()"));
        // The page moves away first, so the reload below is seen to return to the start URL rather
        // than repeat the last one.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://service.example/user/setting.html");
        bridge(page).reload();
        idle();
        assertEquals("http://service.example/user/index.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void setsTheCornerButton() throws Exception {
        ActivityController<WebView2Activity> controller = openFromMine();
        WebView2Activity web = controller.get();
        WebView page = (WebView) web.findViewById(R.id.webView2);
        String corner = "http://service.example/user/setting.html";
        assertTrue(fetch("http://service.example/user/index.html")
                .contains("localJS.jsSetCornerButton('设置', '" + corner + "', true)"));
        TextView button = (TextView) web.findViewById(R.id.label_settingBtn);
        // The corner button stays hidden until the page sets it.
        assertEquals(View.GONE, button.getVisibility());
        bridge(page).jsSetCornerButton("设置", corner, true);
        idle();
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals("设置", button.getText().toString());
        // Clicking the corner button opens its URL in a new WebView2Activity, as jsNewWindow does.
        button.performClick();
        assertEquals(corner, shadowOf(web).getNextStartedActivity().getStringExtra("url"));
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, corner);
        // The true flag makes the page reload its start URL on return, as in the new-window test.
        controller.pause().stop().restart().start().resume();
        assertEquals("http://service.example/user/index.html", shadowOf(page).getLastLoadedUrl());
        // the page may hide it again
        bridge(page).jsSetCornerButton("设置", corner, true, false);
        idle();
        assertEquals(View.GONE, button.getVisibility());
    }

    @Test
    public void outsideLinksOpenInTheBrowserAndAFailedImageKeepsThePage() throws Exception {
        WebView2Activity web = openFromMine().get();
        WebView page = (WebView) web.findViewById(R.id.webView2);
        String url = "http://service.example/user/index.html";
        // Returning true means the WebView does not load the link itself, so the last loaded URL
        // stays the page's own. The link is handed to an ACTION_VIEW intent instead.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://other.example/"));
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        Intent browser = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://other.example/", browser.getDataString());

        // A failed image is not for the main frame, so the page stays. Only a main-frame failure
        // loads the asset page.
        shadowOf(page).getWebViewClient().onReceivedError(page, request("http://service.example/user/logo.png", false), null);
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        shadowOf(page).getWebViewClient().onReceivedError(page, request(url, true), null);
        assertEquals(NOT_FOUND, shadowOf(page).getLastLoadedUrl());
    }

    /**
     * A minimal request in which only the URL and the main-frame flag vary.
     */
    private static WebResourceRequest request(final String url, final boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
    }

    private ActivityController<WebView2Activity> openFromMine() throws Exception {
        StandIns.signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup menu = (ViewGroup) main.findViewById(R.id.menuContents);
        // The last child of the menu opens the 我的 tab, whose list is read below.
        menu.getChildAt(menu.getChildCount() - 1).performClick();
        idle();
        ListView mine = (ListView) main.findViewById(R.id.lv_mine);
        for (int i = 0; i < mine.getAdapter().getCount(); i++) {
            // Items are matched by their adapter value. Any item equal to 我的服务 gets clicked, with
            // a null view.
            if ("我的服务".equals(mine.getAdapter().getItem(i))) mine.performItemClick(null, i, i);
        }
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertTrue(intent.getBooleanExtra("showTitleBar", false));
        // Returns the controller after setup so callers can both read the activity and drive its
        // lifecycle.
        return Robolectric.buildActivity(WebView2Activity.class, intent).setup();
    }

    /**
     * "info" picks the help entry, and "label" becomes the toolbar title shown when no page loads.
     */
    private static HelpInfoActivity help(int info) {
        Intent intent = new Intent().putExtra("info", info).putExtra("label", "帮助");
        return Robolectric.buildActivity(HelpInfoActivity.class, intent).setup().get();
    }

    private static WebView waitForLoad(Activity activity, int id) throws InterruptedException {
        WebView page = (WebView) activity.findViewById(id);
        // Polls for at most 100 × 20 ms = 2 s, then returns the view whether or not a URL was
        // loaded.
        for (int i = 0; i < 100 && shadowOf(page).getLastLoadedUrl() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        return page;
    }

    /**
     * The bridge object registered as "localJS" is the activity itself, so bridge calls run on the
     * screen under test.
     */
    private static WebView2Activity bridge(WebView page) {
        return (WebView2Activity) shadowOf(page).getJavascriptInterface("localJS");
    }

    private static String fetch(String url) throws Exception {
        return new String(new URL(url).openStream().readAllBytes(), "UTF-8");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}

/*
 * Robolectric tests of MainActivity's home tab, which is opened afresh after signing in before
 * each test. They check the paged scene grid and the replies to scene control, that scene order
 * survives a second layout, that sensor polling stops when the tab is left during a fetch, the
 * sensor panel values, and how alarm pushes light a dot and lead to a message list and a detail
 * screen. await, awaitToast and tab are public and static so other test classes can reuse them,
 * and MediaPlayOnlineFragmentTest imports tab.
 */
package com.dalravex.assistance.home.zyt;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.dalravex.assistance.R;
import com.dalravex.assistance.StandIns;
import com.dalravex.assistance.commom.baseactivity.MainActivity;
import com.dalravex.assistance.commom.util.AppStatusManager;
import com.dalravex.assistance.commom.widget.recyclerviewindicator.CircleIPageIndicator;
import com.dalravex.assistance.home.community.DataDetailActivity;
import com.dalravex.assistance_core.dbbean.ScenesEntity;
import com.dalravex.assistance_core.httphelper.LoginHttp;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomePageFragmentTest {
    private MainActivity main;

    /** Runs the main looper until the condition holds (at most 8 s). */
    public static void await(Callable<Boolean> condition) throws Exception {
        // idle() runs only the tasks already due without moving the looper clock, and the 100 ms
        // sleep gives worker threads time to post.
        for (int i = 0; i < 80 && !condition.call(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    public static void awaitToast(final String text) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                // An earlier toast with the same text, if it is still the latest, satisfies this
                // at once.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Before
    public void openHomeTab() throws Exception {
        StandIns.signIn();
        AppStatusManager.getInstance().setAppStatus(AppStatusManager.STATUS_NORMAL);
        main = Robolectric.setupActivity(MainActivity.class);
        // Runs the tasks posted while the activity was set up.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String label(RecyclerView rv, int position) {
        // The holder is null for positions that are not laid out, and the call then ends in a
        // NullPointerException.
        return ((TextView) rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.label_item)).getText().toString();
    }

    @Test
    public void pagedSceneGridActivatesAndTimesOut() throws Exception {
        RecyclerView rv = (RecyclerView) main.findViewById(R.id.rv_scene);
        // 7 scenes: two pages of 2 rows x 3 columns, shown row by row
        assertEquals(12, rv.getAdapter().getItemCount());
        // Seven scenes need two pages of six cells, so the adapter holds 12 cells and the
        // indicator counts 2 pages.
        assertEquals(2, ((CircleIPageIndicator) main.findViewById(R.id.indicator)).getPageCount());
        assertEquals("回家", label(rv, 0));
        assertEquals("起床", label(rv, 1));
        assertEquals("离家", label(rv, 2));
        View first = rv.findViewHolderForAdapterPosition(0).itemView;
        // Position 1 lies below position 0, so adapter positions fill each two-cell column from
        // top to bottom.
        assertTrue(rv.findViewHolderForAdapterPosition(1).itemView.getTop() > first.getTop());
        // a fling turns one whole page
        CircleIPageIndicator indicator = (CircleIPageIndicator) main.findViewById(R.id.indicator);
        // After 2 s of looper time the fling has settled on page 1, whose first cell is position
        // 6, the page size times one.
        rv.fling(4000, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, indicator.getCurrentPage());
        assertEquals("就餐", label(rv, 6));
        rv.fling(-4000, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, indicator.getCurrentPage());
        // Fetched again after paging back, because the holder seen earlier may have been recycled.
        first = rv.findViewHolderForAdapterPosition(0).itemView;

        first.performClick();
        awaitToast("控制情景成功!");
        StandIns.gatewaySilent(true);
        try {
            first.performClick();
            // Gives the silent gateway's timeout time to pass before the toast is polled.
            Thread.sleep(4000);
            awaitToast("控制情景超时!");
        } finally {
            // Runs even when the wait fails, so later tests get a gateway that answers.
            StandIns.gatewaySilent(false);
        }
    }

    @Test
    public void aSecondLayoutKeepsTheSceneOrder() {
        View root = main.getSupportFragmentManager().findFragmentById(R.id.contents).getView();
        // Shrinking the root by 1 px forces a second layout, after which the adapter must still
        // hold 12 cells in the same order.
        root.layout(root.getLeft(), root.getTop(), root.getRight(), root.getBottom() - 1);  // a resize
        List<ScenesEntity> cells = ((SceneAdapter) ((RecyclerView) main.findViewById(R.id.rv_scene)).getAdapter()).getData();
        assertEquals(12, cells.size());
        assertEquals("起床", cells.get(1).getLabel());
    }

    @Test
    public void leavingDuringASensorFetchEndsThePolling() throws Exception {
        final TextView pm = (TextView) main.findViewById(R.id.tv_pm);
        await(() -> "35".equals(pm.getText().toString()));  // the next fetch is due in 10 s
        final CountDownLatch left = new CountDownLatch(1);
        final AtomicInteger fetches = new AtomicInteger();
        Interceptor hold = chain -> {
            // fetches counts only sensor-data calls, because && skips the increment for the rest,
            // and only the first of them is held on the latch for at most 5 s.
            if (chain.request().urlString().endsWith("/getSensorData") && fetches.incrementAndGet() == 1) {
                try {
                    left.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // An interruption is turned into an IOException, the checked exception an
                    // interceptor may throw.
                    throw new IOException(e);
                }
            }
            return chain.proceed(chain.request());
        };
        // The interceptor is added to the live list of LoginHttp's static client, read by
        // reflection, so calls made from here on pass through it.
        List<Interceptor> interceptors = ((OkHttpClient) ReflectionHelpers.getStaticField(LoginHttp.class, "client")).interceptors();
        interceptors.add(hold);
        try {
            // 10 s of looper time makes the next fetch due, and the await waits until that fetch
            // reaches the interceptor.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            await(() -> fetches.get() == 1);
            tab(main, "情景");
            left.countDown();
            Thread.sleep(500);  // the fetch ends after 首页 has gone
            // 30 s of looper time would make at least three more 10 s fetches due if polling went
            // on, so the count must stay at 1.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            Thread.sleep(500);
            assertEquals(1, fetches.get());
        } finally {
            // Released and removed in finally, so a failed test leaves no held call and the shared
            // client without this interceptor.
            left.countDown();
            interceptors.remove(hold);
        }
    }

    @Test
    public void sensorPanelShowsValuesAndLevels() throws Exception {
        final TextView pm = (TextView) main.findViewById(R.id.tv_pm);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return "35".equals(pm.getText().toString());
            }
        });
        // This id comes from the sgai module's R class, not from this app's.
        assertEquals("24.5°", ((TextView) main.findViewById(com.dalravex.assistance.sgai.R.id.tv_temperature)).getText().toString());
        assertEquals("偏暗", ((TextView) main.findViewById(R.id.tv_sunshine)).getText().toString());
        assertEquals("轻度", ((TextView) main.findViewById(R.id.tv_HCHO)).getText().toString());
        assertEquals("中", ((TextView) main.findViewById(R.id.tv_TOVC)).getText().toString());
        assertEquals("--", ((TextView) main.findViewById(R.id.tv_wet)).getText().toString());
    }

    @Test
    public void alarmPushShowsDotListAndDetail() throws Exception {
        View notice = main.findViewById(R.id.notice);
        assertEquals(View.GONE, notice.getVisibility());
        // A type 1 push is accepted but leaves the dot hidden.
        assertTrue(PushServiceFactory.deliver("通知", "{\"type\":\"1\",\"content\":\"欢迎\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, notice.getVisibility());
        // A type 2 push, here with a url, lights the dot.
        PushServiceFactory.deliver("门磁报警", "{\"type\":\"2\",\"content\":\"入户门磁打开\",\"url\":\"http://127.0.0.1:18080/alarm\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, notice.getVisibility());

        main.findViewById(R.id.iv_message).performClick();
        // Opening the message list clears the dot.
        assertEquals(View.GONE, notice.getVisibility());
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("sgailist", intent.getStringExtra("fragment"));
        MessageListActivity list = Robolectric.buildActivity(MessageListActivity.class, intent).setup().get();
        ListView lv = (ListView) list.findViewById(R.id.lv_message);
        // A list item joins the push title and content with a newline.
        assertEquals("门磁报警\n入户门磁打开", lv.getAdapter().getItem(0));
        shadowOf(lv).performItemClick(0);
        intent = shadowOf(list).getNextStartedActivity();
        // The url from the push is passed on as contentUrl.
        assertEquals("http://127.0.0.1:18080/alarm", intent.getStringExtra("contentUrl"));
        DataDetailActivity detail = Robolectric.buildActivity(DataDetailActivity.class, intent).setup().get();
        assertEquals("门磁报警", ((TextView) detail.findViewById(com.dalravex.assistance.sgai.R.id.titleTextV)).getText().toString());

        // an alarm while another tab is shown lights the dot when 首页 comes back
        tab(main, "情景");
        // No idle is needed here, because tab idles the looper after its click.
        PushServiceFactory.deliver("门磁报警", "{\"type\":\"2\",\"content\":\"入户门磁打开\"}");
        tab(main, "首页");
        assertEquals(View.VISIBLE, main.findViewById(R.id.notice).getVisibility());
    }

    /** Taps the bottom menu's item with this label. */
    public static void tab(Activity main, String label) {
        ViewGroup menu = (ViewGroup) main.findViewById(R.id.menuContents);
        // Clicks every menu item whose menuTextV equals label, not only the first, and then idles
        // so the tab's fragment transaction runs.
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (label.equals(((TextView) menu.getChildAt(i).findViewById(R.id.menuTextV)).getText().toString())) {
                menu.getChildAt(i).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}

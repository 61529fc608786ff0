package com.dalravex.assistance.commom.util;

import android.app.Application;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.dalravex.assistance.crashhandler.CrashHandler;
import com.dalravex.assistance_core.utils.LogUtil;
import com.squareup.okhttp.Request;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UtilTest {

    public static class Bean {
        String result;
        String msg;
    }

    @Test
    public void toastFromWorkerThreadWithoutContext() throws Exception {
        CrashHandler.getInstance().init(RuntimeEnvironment.getApplication());
        Thread worker = new Thread(() -> ToastUtil.showMessage("保存失败，请重试"));
        worker.start();
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("保存失败，请重试", ShadowToast.getTextOfLatestToast());
        LogUtil.e("UtilTest", null);
    }

    @Test
    public void crashIsRecordedAndHandedOn() throws Exception {
        final List<Throwable> handedOn = new ArrayList<>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
        try {
            Application app = RuntimeEnvironment.getApplication();
            CrashHandler.getInstance().init(app);
            RuntimeException crash = new RuntimeException("boom");
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertSame(crash, handedOn.get(0));
            String log = new String(Files.readAllBytes(new File(app.getFilesDir(), "crash.log").toPath()), StandardCharsets.UTF_8);
            assertTrue(log.contains("boom"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }

    @Test
    public void replaceFragmentToBackCanBePoppedByClassName() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        FragmentManager fm = activity.getSupportFragmentManager();
        UIHelper.replaceFragmentToBack(activity, android.R.id.content, Fragment.class.getName(), null);
        UIHelper.replaceFragmentToBack(activity, android.R.id.content, DialogFragment.class.getName(), null);
        fm.executePendingTransactions();
        assertEquals(2, fm.getBackStackEntryCount());

        fm.popBackStackImmediate(Fragment.class.getName(), 0);
        assertEquals(1, fm.getBackStackEntryCount());
        assertEquals(Fragment.class, fm.findFragmentById(android.R.id.content).getClass());
    }

    @Test
    public void postAsynParsesJsonOnMainThreadAndReportsErrors() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/HeatPump/SetHeatPump", exchange -> {
            String form = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            byte[] body = ("{\"result\":\"1\",\"msg\":\"" + form + "\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        final Object[] got = new Object[2];
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            OkHttpClientManager.postAsyn(base + "/HeatPump/SetHeatPump", new OkHttpClientManager.ResultCallback<Bean>() {
                @Override
                public void onError(Request request, Exception e) {
                    got[0] = e;
                }

                @Override
                public void onResponse(Bean response) {
                    got[0] = response;
                    got[1] = Looper.myLooper();
                }
            }, new OkHttpClientManager.Param("gwid", "gw1"), new OkHttpClientManager.Param("sid", "s1"));
            waitFor(got);
            Bean bean = (Bean) got[0];
            assertEquals("1", bean.result);
            assertEquals("gwid=gw1&sid=s1", bean.msg);
            assertSame(Looper.getMainLooper(), got[1]);

            got[0] = null;
            OkHttpClientManager.postAsyn(base + "/missing", new OkHttpClientManager.ResultCallback<Bean>() {
                @Override
                public void onError(Request request, Exception e) {
                    got[0] = e;
                }

                @Override
                public void onResponse(Bean response) {
                    got[0] = response;
                }
            });
            waitFor(got);
            assertTrue(got[0] instanceof Exception);
        } finally {
            server.stop(0);
        }
    }

    private static byte[] readAll(java.io.InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void waitFor(Object[] got) throws InterruptedException {
        for (int i = 0; i < 100 && got[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void settingsAssetIsRead() {
        PropertiesUtil properties = PropertiesUtil.getInstance(RuntimeEnvironment.getApplication());
        assertEquals("http://127.0.0.1:18080", properties.getProperty("cloud.url"));
        assertEquals("18090", properties.getProperty("gateway.port"));
        assertNull(properties.getProperty("no.such.key"));
    }
}

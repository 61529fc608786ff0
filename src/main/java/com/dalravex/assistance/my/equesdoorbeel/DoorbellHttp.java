/*
 * Keeps one line-based JSON socket connection to the doorbell service and hands every incoming
 * message to the current listener. login, logout and the send helpers all queue work on one
 * single-thread executor, so connecting, writing and closing happen in the order they were called.
 * Each login opens a new socket and starts its own reader thread, which sets the login flag from
 * login_result lines and reports a disconnect only if its socket is still the current one. close()
 * clears that current socket first, so a deliberate logout or re-login raises no onDisconnect. The
 * QR code helper does not use the connection.
 */
package com.dalravex.assistance.my.equesdoorbeel;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.dalravex.assistance.commom.util.PropertiesUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 智能猫眼服务: 以网关ID为账号登录猫眼服务(设置 doorbell.host / doorbell.port，每行一条 JSON)，
 * 服务发来的消息原样交给 ListenerDoorbell；绑定用的二维码带 Wi-Fi 名称、密码和账号。
 */
public class DoorbellHttp {
    private static final String TAG = "DoorbellHttp";
    /**
     * Only this code in a login_result line sets isLogin to true; any other code sets it to false.
     */
    private static final int LOGIN_OK = 4000;
    private static DoorbellHttp instance;
    private final String host;
    private final int port;
    /**
     * Serialises every write, connect and close; a send queued while out is null is skipped
     * without error.
     */
    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    private volatile ListenerDoorbell listener;
    /**
     * The reader thread compares its own socket with this field to tell a live connection from one
     * that was closed or replaced.
     */
    private volatile Socket socket;
    private volatile PrintWriter out;
    /**
     * Written by the reader thread and by logout or disconnect, read from any thread through
     * equesIsLogin, hence volatile.
     */
    private volatile boolean isLogin;

    public interface ListenerDoorbell {
        void onDisconnect(int cause);

        void onPingPong(int timeout);

        void onMeaasgeResponse(JSONObject msg);
    }

    /**
     * Reads host and port once; a missing or non-numeric doorbell.port makes parseInt throw, so
     * getInstance fails.
     */
    private DoorbellHttp(Context context) {
        PropertiesUtil properties = PropertiesUtil.getInstance(context);
        host = properties.getProperty("doorbell.host");
        port = Integer.parseInt(properties.getProperty("doorbell.port"));
    }

    public static synchronized DoorbellHttp getInstance(Context context) {
        if (instance == null) {
            // The constructor only uses the context to read properties and does not keep it.
            instance = new DoorbellHttp(context.getApplicationContext());
        }
        return instance;
    }

    public void setListenerDoorbell(ListenerDoorbell listener) {
        this.listener = listener;
    }

    public boolean equesIsLogin() {
        return isLogin;
    }

    /**
     * 异步登录，结果 {"method":"login_result","code":4000} 经监听返回
     */
    public void login(final String gwId) {
        sender.execute(new Runnable() {
            @Override
            public void run() {
                // Drops any earlier connection first, so repeated logins replace the socket
                // instead of adding one; the old reader then ends without reporting a disconnect.
                close();
                try {
                    final Socket s = new Socket(host, port);
                    socket = s;
                    out = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), "UTF-8"), true);
                    // Each connection gets its own reader thread bound to s, which ends when that
                    // socket closes or the stream ends.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            read(s);
                        }
                    }).start();
                    // The result is not returned here; it arrives later as a login_result line
                    // handled in read.
                    out.println(new JSONObject().put("method", "login").put("uid", gwId));
                } catch (Exception e) {
                    // A failed connect or write is only logged; no listener method is called.
                    Log.e(TAG, "login", e);
                }
            }
        });
    }

    public void equesUserLogOut() {
        // Cleared at once, so equesIsLogin reads false even before the queued logout line is
        // written.
        isLogin = false;
        send("logout");
        // Queued after send's task on the same executor, so the logout line goes out before the
        // socket closes.
        sender.execute(new Runnable() {
            @Override
            public void run() {
                close();
            }
        });
    }

    /**
     * 二维码内容: {"ssid":..,"pwd":..,"uid":网关ID}，失败返回 null
     */
    public Bitmap equesCreateQrcode(String gwId, String ssid, String password) {
        try {
            String text = new JSONObject().put("ssid", ssid).put("pwd", password).put("uid", gwId).toString();
            // Encodes the JSON text as a 400 by 400 module matrix; the bitmap below has the same
            // size.
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
            int[] pixels = new int[matrix.getWidth() * matrix.getHeight()];
            for (int y = 0; y < matrix.getHeight(); y++) {
                for (int x = 0; x < matrix.getWidth(); x++) {
                    // Row-major index: with width 400, module (x=3, y=2) lands at pixels[2*400+3]
                    // = 803; set modules become opaque black and the rest opaque white.
                    pixels[y * matrix.getWidth() + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
                }
            }
            return Bitmap.createBitmap(pixels, matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            Log.e(TAG, "equesCreateQrcode", e);
            // Any encoding or bitmap failure returns null to the caller instead of throwing.
            return null;
        }
    }

    public void equesAckAddResponse(String reqId, int allow) {
        // Sends {"method":"ack_addbdy","reqid":reqId,"allow":allow}; allow is written as a number.
        send("ack_addbdy", "reqid", reqId, "allow", allow);
    }

    public void equesDelDevice(String bid) {
        send("rmbdy", "bid", bid);
    }

    /**
     * keyValues alternate String key and value; an odd count or a non-String key throws inside the
     * task, which is logged, and nothing is sent.
     */
    private void send(final String method, final Object... keyValues) {
        sender.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject msg = new JSONObject().put("method", method);
                    for (int i = 0; i < keyValues.length; i += 2) {
                        msg.put((String) keyValues[i], keyValues[i + 1]);
                    }
                    // out is null before the first login and after close(), so messages in those
                    // windows are dropped.
                    if (out != null) {
                        out.println(msg);
                    }
                } catch (Exception e) {
                    Log.e(TAG, method, e);
                }
            }
        });
    }

    /**
     * Runs on the connection's own thread until end of stream or any exception; one malformed line
     * ends the loop and so the reading.
     */
    private void read(Socket s) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
            String line;
            while ((line = in.readLine()) != null) {
                JSONObject msg = new JSONObject(line);
                if ("login_result".equals(msg.optString("method"))) {
                    // For example code 4000 gives true and code 4001 gives false; the line is
                    // still passed to the listener either way.
                    isLogin = msg.optInt("code") == LOGIN_OK;
                }
                // The listener is read once into a local, so a concurrent setListenerDoorbell
                // cannot swap it between the null check and the call.
                ListenerDoorbell l = listener;
                if (l != null) {
                    l.onMeaasgeResponse(msg);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "read", e);
        }
        // After logout or a re-login, close() has already moved socket off s, so only an
        // unexpected end of stream raises onDisconnect.
        if (socket == s) {
            isLogin = false;
            ListenerDoorbell l = listener;
            if (l != null) {
                // The cause passed here is always 0.
                l.onDisconnect(0);
            }
        }
    }

    private void close() {
        Socket s = socket;
        // Fields are cleared before closing, so a reader woken by the close finds socket no longer
        // equal to its own and stays silent.
        socket = null;
        out = null;
        if (s != null) {
            try {
                s.close();
            } catch (Exception e) {
                Log.e(TAG, "close", e);
            }
        }
    }
}

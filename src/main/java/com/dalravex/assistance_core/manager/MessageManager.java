/*
 * Keeps one TCP connection to the gateway and exchanges one XML message per line. All connection
 * state lives on a single worker thread: sendMessage, startRemote and stopRemote only queue tasks,
 * and those tasks run in call order. open connects lazily and starts one reader thread per socket.
 * The reader parses replies and calls the listeners registered under the message's command id.
 * Listeners are static and shared by all instances, so registering does not need a MessageManager.
 */
package com.dalravex.assistance_core.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.dalravex.assistance.commom.util.PropertiesUtil;
import com.dalravex.assistance.core.IMessageSendListener;
import com.tcxy.assistance.ProtocolMessage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网关消息：TCP 连接 gateway.host:gateway.port(设置文件)，每行一条 ProtocolMessage.toXml()；
 * 应答读回 ProtocolMessage，分发给按 String.valueOf(命令 id) 注册的监听。
 * 发送和连接都在一个工作线程上进行，调用者从不阻塞。
 */
public class MessageManager {

    private static final String TAG = "MessageManager";
    /**
     * Concurrent map of copy-on-write lists, so registration from any thread is safe while a
     * reader thread iterates.
     */
    private static final Map<String, CopyOnWriteArrayList<IMessageSendListener>> listeners = new ConcurrentHashMap<>();

    private final Context context;
    /**
     * One thread, so queued sends, opens and closes never overlap and keep their submission order.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * Volatile because it is set from caller threads and read on the worker.
     */
    private volatile String gatewayID = "";
    // 只在工作线程上使用
    private Socket socket;
    /**
     * Paired with socket and replaced whenever open makes a new connection.
     */
    private Writer writer;

    public MessageManager(Context context) {
        this.context = context;
    }

    public static void register(String key, IMessageSendListener listener) {
        CopyOnWriteArrayList<IMessageSendListener> list = listeners.get(key);
        if (list == null) {
            // putIfAbsent followed by a second get makes two racing callers end up with the same
            // list, and neither add is lost.
            listeners.putIfAbsent(key, new CopyOnWriteArrayList<IMessageSendListener>());
            list = listeners.get(key);
        }
        // Registering the same listener twice under one key keeps a single entry.
        list.addIfAbsent(listener);
    }

    public static void remove(String key, IMessageSendListener listener) {
        CopyOnWriteArrayList<IMessageSendListener> list = listeners.get(key);
        if (list != null) {
            list.remove(listener);
        }
    }

    public void setGatewayID(String id) {
        // Null is stored as "", which makes open refuse to connect.
        gatewayID = id == null ? "" : id;
    }

    public void sendMessage(ProtocolMessage message) {
        // The XML is built on the caller's thread, so later changes to message do not affect the
        // queued line.
        final String line = message.toXml();
        worker.execute(new Runnable() {
            @Override
            public void run() {
                // The message is dropped if no connection can be made. Nothing keeps it for a
                // later retry.
                if (!open()) {
                    return;
                }
                try {
                    writer.write(line + "\n");
                    writer.flush();
                } catch (IOException e) {
                    Log.e(TAG, "发送失败", e);
                    // Closing after a failed write makes the next send reconnect instead of
                    // reusing the broken socket.
                    close();
                }
            }
        });
    }

    /** 连接当前网关；没有网关 id 时什么也不做 */
    public void startRemote() {
        // Only queues the connect. The caller learns nothing of success or failure.
        worker.execute(new Runnable() {
            @Override
            public void run() {
                open();
            }
        });
    }

    public void stopRemote() {
        // Queued behind any pending sends, so those run before the socket closes.
        worker.execute(new Runnable() {
            @Override
            public void run() {
                close();
            }
        });
    }

    /** 绑定推送的 clientId */
    public void bindPushMessage(String clientId) {
        Log.i(TAG, "bindPushMessage " + clientId);
        // Runs on the caller's thread, not on the worker.
        PushServiceFactory.getCloudPushService().bindAccount(clientId, null);
    }

    private boolean open() {
        // A socket closed by the reader thread reports isClosed, so a dropped connection is
        // rebuilt here on the next task.
        if (socket != null && !socket.isClosed()) {
            return true;
        }
        // The id only decides whether to connect. The address always comes from the properties.
        if (TextUtils.isEmpty(gatewayID)) {
            Log.e(TAG, "没有网关 id，不连接");
            return false;
        }
        PropertiesUtil properties = PropertiesUtil.getInstance(context);
        try {
            final Socket s = new Socket();
            // A missing host makes InetSocketAddress throw IllegalArgumentException, and a bad
            // port makes parseInt throw NumberFormatException. The catch below handles both. The
            // connect itself waits at most 3000 ms.
            s.connect(new InetSocketAddress(properties.getProperty("gateway.host"),
                    Integer.parseInt(properties.getProperty("gateway.port"))), 3000);
            writer = new OutputStreamWriter(s.getOutputStream(), "UTF-8");
            // The field is set only after connect succeeds, so a failed attempt leaves socket null
            // and the next task tries again.
            socket = s;
            // Each connection gets its own reader bound to that socket, so a reconnect does not
            // disturb the old reader, which ends when its socket closes.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    read(s);
                }
            }, TAG).start();
            return true;
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "连接网关失败", e);
            return false;
        }
    }

    private void close() {
        // Closing the socket makes the reader's readLine throw, which ends that reader thread.
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            // Cleared so the next open builds a new connection rather than checking the closed
            // one.
            socket = null;
        }
    }

    private void read(Socket s) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
            String line;
            // readLine returns null when the gateway closes the stream, and the loop ends without
            // an exception.
            while ((line = reader.readLine()) != null) {
                ProtocolMessage report = ProtocolMessage.fromXml(line);
                // Lines that fromXml returns null for are skipped, and the connection stays open.
                if (report == null) {
                    continue;
                }
                // Keys are the command id as decimal text, for example id 12 uses the key "12"
                // given to register.
                CopyOnWriteArrayList<IMessageSendListener> list = listeners.get(String.valueOf(report.getAttr().getCmdId()));
                if (list != null) {
                    for (IMessageSendListener listener : list) {
                        // Listeners run on this reader thread, not the main thread. A slow
                        // listener delays every later line.
                        listener.OnReportReceived(report);
                    }
                }
            }
        } catch (IOException e) {
            Log.i(TAG, "连接已断开: " + e.getMessage());
        } finally {
            try {
                // Closing here makes isClosed true, so the worker's next open replaces this
                // socket.
                s.close();
            } catch (IOException ignored) {
            }
        }
    }
}

package com.dalravex.assistance;

import com.dalravex.assistance.login.LoginUtil;

import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Starts the stand-ins of stubs/server as child processes, once per JVM, at the addresses of the
 * settings asset, and stops them when the JVM ends.
 */
public final class StandIns {

    private static final Properties settings = new Properties();
    private static Process gateway;
    private static Process cloud;
    private static Process doorbell;

    private StandIns() {
    }

    public static synchronized void startGateway() throws Exception {
        if (gateway == null) {
            gateway = start("GatewayStandIn", Integer.parseInt(setting("gateway.port")));
        }
    }

    public static synchronized void startCloud() throws Exception {
        if (cloud == null) {
            cloud = start("CloudStandIn", URI.create(setting("cloud.url")).getPort());
        }
    }

    public static synchronized void startDoorbell() throws Exception {
        if (doorbell == null) {
            doorbell = start("DoorbellStandIn", Integer.parseInt(setting("doorbell.port")));
        }
    }

    /**
     * Starts the cloud, gateway and doorbell stand-ins and signs the stand-in account in to its first gateway
     * through the app's LoginUtil (inside a Robolectric test of the app): session, gateway link and
     * the demo home in the database, as after the login screen.
     */
    public static void signIn() throws Exception {
        startCloud();
        startGateway();
        startDoorbell();
        Properties account = new Properties();
        try (FileInputStream in = new FileInputStream("stubs/data/cloud-account.properties")) {
            account.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        String error = LoginUtil.getInstance().login(RuntimeEnvironment.getApplication(),
                account.getProperty("userName"), account.getProperty("password"), "");
        if (error != null) {
            throw new IllegalStateException("sign-in refused: " + error);
        }
    }

    /** Tells the gateway stand-in to answer no request (true) or to answer again (false). */
    public static void gatewaySilent(boolean silent) throws IOException {
        try (Socket socket = new Socket(setting("gateway.host"), Integer.parseInt(setting("gateway.port")))) {
            Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            out.write(silent ? "silent on\n" : "silent off\n");
            out.flush();
            new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
        }
    }

    public static synchronized String setting(String key) throws IOException {
        if (settings.isEmpty()) {
            try (FileInputStream in = new FileInputStream("src/main/assets/config.properties")) {
                settings.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
        }
        return settings.getProperty(key);
    }

    private static Process start(String name, int port) throws Exception {
        new File("target").mkdirs();
        final Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/server/" + name + ".java", String.valueOf(port))
                .redirectErrorStream(true).redirectOutput(new File("target/" + name + ".log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        for (int i = 0; i < 300; i++) {
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress("127.0.0.1", port), 200);
                return process;
            } catch (IOException e) {
                if (!process.isAlive()) {
                    throw new IllegalStateException(name + " stopped, see target/" + name + ".log");
                }
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException(name + " did not start");
    }
}

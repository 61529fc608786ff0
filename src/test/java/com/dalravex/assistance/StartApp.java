/*
 * Walks the app's screens under Robolectric. start resolves the launch intent, follow builds each
 * activity and asks LoginTest.next for the intent it hands on to, and print draws each screen to a
 * PNG after collect gathers its visible texts. The shown counter numbers the files across both
 * walks, so the second launch carries on the numbering of the first.
 */
package com.dalravex.assistance;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalravex.assistance.login.LoginTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * The start command (README), not a test: normal test runs leave it out. Starts the stand-ins,
 * launches the manifest's launcher activity and follows every screen it hands on to, printing each
 * with its texts and saving it as target/screens/N-Name.png. On the login screen it signs the
 * stand-in account in as a user would (-Dstart.signin=false stops there), then starts the app again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    /**
     * Pre-incremented in print, so the first screen is number 1; it is never reset between walks.
     */
    private int shown;

    @Test
    public void start() throws Exception {
        StandIns.startCloud();
        StandIns.startGateway();
        StandIns.startDoorbell();
        Application app = RuntimeEnvironment.getApplication();
        // The launch intent carries the launcher activity's component, whose class name follow
        // loads.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity last = follow(launch);
        // Sign-in runs unless the start.signin system property is exactly "false"; an unset
        // property signs in.
        if (last.getClass().getSimpleName().equals("LoginActivity") && !"false".equals(System.getProperty("start.signin"))) {
            Properties account = new Properties();
            account.load(new InputStreamReader(new FileInputStream("stubs/data/cloud-account.properties"), StandardCharsets.UTF_8));
            System.out.println("== typing " + account.getProperty("userName") + " and its password, tapping 登录");
            ((TextView) last.findViewById(R.id.et_login_user)).setText(account.getProperty("userName"));
            ((TextView) last.findViewById(R.id.et_login_password)).setText(account.getProperty("password"));
            // The click runs the login button's listener on the spot. LoginTest.next(last) then
            // supplies the intent that follows, and a null intent ends that walk.
            last.findViewById(R.id.btn_login).performClick();
            follow(LoginTest.next(last));
            System.out.println("== the app is started again");
            // The second walk starts from the same launch intent, now after the sign-in.
            follow(launch);
        }
    }

    /** Shows the screen of the intent and those it hands on to; returns the last one. */
    private Activity follow(Intent intent) throws Exception {
        Activity activity = null;
        while (intent != null) {
            // setup() takes the activity through create, start, resume and visible, so its views
            // are laid out before print draws them.
            activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            // A null next intent ends the loop. The method returns the last activity built, or
            // null if the first intent was already null.
            Intent following = LoginTest.next(activity);
            print(activity);
            intent = following;
        }
        return activity;
    }

    private void print(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        String name = activity.getClass().getSimpleName();
        // For example, a third screen of class LoginActivity is saved as
        // target/screens/3-LoginActivity.png.
        File png = new File("target/screens/" + (++shown) + "-" + name + ".png");
        png.getParentFile().mkdirs();
        // The bitmap takes the decor view's laid-out size; at xhdpi the configured 360dp width is
        // 720 px. A zero size would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // An activity may call finish while it is being set up, so such screens are flagged as
        // finished.
        System.out.println("== screen " + name + (activity.isFinishing() ? " (finished)" : "") + ": " + texts + " -> " + png);
    }

    private void collect(View view, StringBuilder texts) {
        // A hidden or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            // Text wins over hint. An empty field shows its hint in parentheses, so an empty field
            // with hint Name prints as [(Name)].
            String text = tv.getText().length() > 0 ? tv.getText().toString() : tv.getHint() == null ? "" : "(" + tv.getHint() + ")";
            if (!text.isEmpty()) {
                texts.append('[').append(text).append(']');
            }
        }
        // Children are visited depth first in child order, which sets the order of the printed
        // texts.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}

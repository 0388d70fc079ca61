package com.sydania.news.run;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (mvn -B -Prun test): plays Android's part for the app. Starts the stand-in server on a
 * data folder, starts the launcher activity (or -Drun.activity with -Drun.extras=key=value,...), follows each
 * activity it starts until none starts another, then prints the last screen's visible texts and saves a PNG.
 * Options: -Drun.data=folder, -Drun.screenshot=file.png, -Drun.idleSeconds=N, and -Drun.prefs=key=value,... for
 * the app's stored preferences (default: a returning user; -Drun.prefs= starts as on a first launch).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RunLauncher {

    /** The network is up before the app starts (its Application registers crash reporting, which calls out). */
    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start(new File(System.getProperty("run.data", "stubs/server-data")));
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The device has Play services, which the WSI map asks for.
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        gms.versionCode = 9400000;
        shadowOf(app.getPackageManager()).installPackage(gms);
        // What the device keeps between runs: by default a returning user, who skips onboarding.
        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(app).edit();
        for (String pair : System.getProperty("run.prefs", "new_user=false,did_force_ftue=true").split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                String value = pair.substring(eq + 1);
                if (value.equals("true") || value.equals("false")) {
                    prefs.putBoolean(pair.substring(0, eq), Boolean.parseBoolean(value));
                } else {
                    prefs.putString(pair.substring(0, eq), value);
                }
            }
        }
        prefs.commit();
        Intent intent;
        String name = System.getProperty("run.activity", "");
        if (name.isEmpty()) {
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        } else {
            intent = new Intent().setComponent(new ComponentName(app, name));
            for (String pair : System.getProperty("run.extras", "").split(",")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        long idle = Long.parseLong(System.getProperty("run.idleSeconds", "3"));
        Activity activity = null;
        for (int step = 0; intent != null && step < 10; step++) {
            System.out.println("[run] start " + intent.getComponent().flattenToShortString());
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(cls, intent).setup().get();
            settle(idle);
            intent = shadowOf(app).getNextStartedActivity();
        }
        View root = activity.getWindow().getDecorView();
        print(root, "");
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("run.screenshot", "target/run/screen.png"));
        png.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[run] screen: " + activity.getClass().getName() + ", screenshot: " + png);
    }

    /** Lets the main looper and the app's background work (network, parsing) run for the given seconds. */
    private static void settle(long seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("[run] " + indent + view.getClass().getSimpleName() + " \"" + ((TextView) view).getText() + "\"");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}

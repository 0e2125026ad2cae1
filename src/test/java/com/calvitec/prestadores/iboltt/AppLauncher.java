package com.calvitec.prestadores.iboltt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/**
 * Not a test (its name matches no surefire pattern): starts the app the way a launcher would, inside
 * Robolectric, against the stand-in backend, and writes a screenshot of the screen it reaches.
 * Run by AppMain (mvn -q test-compile exec:exec@run-app).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        ShadowLog.stream = System.out; // logcat to stdout
        Context context = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // Takes the first launcher match. Class.forName then needs that activity on the test
        // classpath.
        List<ResolveInfo> launchers = context.getPackageManager().queryIntentActivities(main, 0);
        if (launchers.isEmpty()) throw new IllegalStateException("no launcher activity in manifest");
        String name = launchers.get(0).activityInfo.name;
        System.out.println("APP launcher activity: " + name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
        main.setClassName(context, name);

        // Both settings can be overridden with system properties: app.runMillis (default 3000 ms)
        // and app.screenshots (default target/screenshots).
        long runMillis = Long.getLong("app.runMillis", 3000);
        File png = new File(System.getProperty("app.screenshots", "target/screenshots"), "launch.png");
        try (ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, main).setup()) {
            // let the main looper run for a while, like a live app (the splash timer, posted work)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(runMillis));
            Activity shown = c.get();
            Intent next = shadowOf(shown).getNextStartedActivity();
            // Only one hand-off is followed; an activity started by the second screen is not
            // launched.
            if (next != null) {
                // the splash hands on to the next screen: start it as Android would
                System.out.println("APP next activity: " + next.getComponent().getClassName());
                @SuppressWarnings("unchecked")
                Class<? extends Activity> nextCls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                shown = Robolectric.buildActivity(nextCls, next).setup().get();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(runMillis));
            }
            writePng(shown.getWindow().getDecorView(), png);
            System.out.println("APP screen reached: " + shown.getClass().getName() + ", screenshot: " + png.getAbsolutePath());
        }
    }

    static void writePng(View view, File out) throws Exception {
        // The view must already be laid out. A zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
    }
}

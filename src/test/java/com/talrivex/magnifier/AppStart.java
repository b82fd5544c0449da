/*
 * Runs as a single Robolectric test at a 360 by 760 dp screen with native graphics, so drawing the
 * window yields actual pixels. Optionally logs a user in, picks the launcher or the named
 * activity, lets the loopers and servers run, then captures the window. The text dump walks the
 * same view tree that was drawn.
 */
package com.talrivex.magnifier;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import standin.ApiServer;

/**
 * The program's start (see README): starts the stand-in servers, opens the launcher activity, or the activity named by
 * -Dactivity=, writes target/screen.png and prints the texts on the screen. -Dlogin=<phone> first
 * logs that seed user in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp")
public class AppStart {

    @Test
    public void start() throws Exception {
        ApiServer.start();
        // An empty or missing property means no login.
        String login = System.getProperty("login", "");
        if (!login.isEmpty()) {
            TestSupport.logIn(login);
        }
        String name = System.getProperty("activity", "");
        Intent intent;
        if (name.isEmpty()) {
            intent = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        } else {
            // A name starting with a dot is taken relative to the app package; any other name must
            // be a full class name.
            intent = new Intent(RuntimeEnvironment.getApplication(),
                    Class.forName(name.startsWith(".") ? "com.talrivex.magnifier" + name : name));
        }
        // The class is read back from the intent's component, so the launcher and named cases are
        // handled by the same code.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> activityClass = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        // Two seconds, in real time too, so that answers and pictures from the servers arrive.
        for (int i = 0; i < 40; i++) {
            // Each round runs the main-thread tasks due within the next 50 ms of the looper clock.
            // The sleep gives other threads real time to post their answers into that looper.
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }

        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; ARGB_8888 keeps full colour with alpha.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + activityClass.getName() + " (" + png.getAbsolutePath() + ")");
        printTexts(root);
    }

    /**
     * Walks depth first in child order and skips a hidden view together with everything under it.
     * A text is printed only when it is non-empty and getGlobalVisibleRect reports it at least
     * partly on screen.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && view.getGlobalVisibleRect(new android.graphics.Rect())) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}

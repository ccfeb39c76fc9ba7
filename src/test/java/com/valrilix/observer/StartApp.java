/*
 * Starts the app's launcher activity through a Robolectric activity controller, and also the
 * activity it started, if there is one. For each, it prints the title, the action bar tabs and
 * every visible non-empty text, then draws the window into a PNG. The launcher is found by asking
 * the package manager, restricted to the app's package, which activity answers a main launcher
 * intent. That same intent, made explicit, is handed to the activity. Native graphics mode makes
 * the drawn picture real pixels.
 */
package com.valrilix.observer;

import android.app.Activity;
import android.app.ActionBar;
import android.content.Intent;
import android.content.pm.ResolveInfo;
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
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;


/**
 * Starts the app as its host does: the launcher activity from the manifest, then whatever screen
 * it opens itself. Each screen's text is printed and its picture saved in target/.
 * Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // get(0) throws when no activity of the package answers the launcher intent; otherwise the
        // first match is used.
        ResolveInfo ri = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
        Activity main = Robolectric.buildActivity(Class.forName(ri.activityInfo.name).asSubclass(Activity.class),
                launch.setClassName(app, ri.activityInfo.name)).setup().get();
        show(main, "target/start-main.png");
        // Takes the intent the launcher activity started, if any, and builds that activity from
        // it; only this one next screen is followed.
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        if (next != null)
            show(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get(),
                    "target/start-next.png");
    }

    private static void show(Activity a, String png) throws Exception {
        // Runs work posted to the main looper, so views set up late are in place before they are
        // read and drawn.
        ShadowLooper.idleMainLooper();
        System.out.println("== " + a.getClass().getSimpleName() + ": " + a.getTitle());
        ActionBar bar = a.getActionBar();
        for (int i = 0; bar != null && i < bar.getTabCount(); i++)
            System.out.println("[tab] " + bar.getTabAt(i).getText());
        View root = a.getWindow().getDecorView();
        print(root);
        // The window must be laid out, because Bitmap.createBitmap throws on a zero width or
        // height.
        Bitmap bm = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bm));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png);
    }

    private static void print(View v) {
        // An invisible or gone view is skipped with all its children; TextView subclasses such as
        // buttons print too.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            System.out.println(((TextView) v).getText());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                print(((ViewGroup) v).getChildAt(i));
    }
}

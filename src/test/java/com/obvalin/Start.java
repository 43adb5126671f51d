/*
 * Starts the stub backend, points the app at it, and launches the real launcher Intent under
 * Robolectric. It then dumps every visible text on the screen and any showing dialog, and renders
 * the window to a PNG file. The server is stopped in a finally block, so it stops even when a step
 * throws.
 */
package com.obvalin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.StubServer;

/**
 * The start command (README): starts the stub backend, points the app at it, launches the app through
 * its launcher Intent, prints the texts on screen and writes target/start-screen.png.
 * Not a test class by name, so `mvn test` leaves it out; run with -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
    @Test
    public void start() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        // The stub server keeps its files here under target; mkdirs does nothing if the folder
        // already exists.
        File work = new File("target/start-server");
        work.mkdirs();
        // The server is started before the try, so the finally block only ever stops a server that
        // is running.
        StubServer server = StubServer.start(work);
        try {
            AppTestBase.startDeclaredProviders(context);
            AppTestBase.pointAppAt(context, server);
            System.out.println("stub backend at " + server.baseUrl());

            // This is the Intent the package manager builds from the manifest's launcher entry,
            // the same one a home-screen tap sends.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Activity activity = Robolectric.buildActivity(LauncherActivity.class, intent).setup().get();
            // Twenty rounds of idling plus a 25 ms sleep give background work about half a second
            // of real time. Each idle runs whatever that work has posted to the main thread.
            for (int i = 0; i < 20; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(25);
            }

            // The decor view is the window's root, so the dump covers the toolbar as well as the
            // content.
            View screen = activity.getWindow().getDecorView();
            System.out.println("== " + activity.getClass().getSimpleName());
            printTexts(screen);
            // Only the most recent dialog is checked, and it is printed only while it shows.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("== dialog");
                printTexts(dialog.getWindow().getDecorView());
            }

            // The bitmap takes the decor view's laid-out size. With the w360dp-h640dp-xhdpi
            // qualifiers at 2 px per dp, the width is 720 px.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            // NATIVE graphics mode makes draw produce real pixels instead of an empty canvas.
            screen.draw(new Canvas(bitmap));
            File png = new File("target/start-screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality value of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen written to " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    /**
     * Walks the tree depth first. A view that is not shown ends the walk for its whole subtree,
     * since none of its children can be shown either.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            String text = tv.getText().toString();
            // An empty EditText is printed by its hint, in parentheses, so an empty form still
            // lists its fields.
            if (text.isEmpty() && tv instanceof EditText && tv.getHint() != null) {
                text = "(" + tv.getHint() + ")";
            }
            if (!text.isEmpty()) {
                System.out.println(view.getClass().getSimpleName() + idName(view) + ": " + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    /**
     * Returns a suffix such as " #etEmail". A view without an id gets "", and so does one whose id
     * has no resource entry, since getResourceEntryName then throws a RuntimeException.
     */
    private static String idName(View view) {
        try {
            return view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }
}

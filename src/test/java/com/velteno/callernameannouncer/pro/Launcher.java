/*
 * Launches MainActivityNew outside an IDE test run: main hands this class to JUnitCore, which runs
 * the single test start under the RunWith runner. start builds and shows the activity, draws its
 * window's decor view into a bitmap, writes it to disk as a PNG, and then walks the view tree to
 * print each visible text. The process exit code is 0 only when JUnit reports no failure, so
 * scripts can check it.
 */
package com.velteno.callernameannouncer.pro;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app: MainActivityNew under Robolectric, its host here. Saves the screen as
 * target/screen.png and prints the texts on it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    public static void main(String[] args) {
        // JUnitCore honours the RunWith annotation, so Robolectric prepares the Android
        // environment before start runs; calling start directly would skip that setup.
        Result result = JUnitCore.runClasses(Launcher.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Failures were printed above as full stack traces, so a nonzero exit code always comes
        // with its cause on the console.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // setup() runs create, start, postCreate, resume and visible, so the decor view is
        // attached and measured before its size is used; createBitmap rejects a zero width or
        // height.
        MainActivityNew activity = Robolectric.buildActivity(MainActivityNew.class).setup().get();
        View screen = activity.getWindow().getDecorView();
        // NATIVE graphics mode makes draw produce real pixels in this bitmap.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target directory must already exist; FileOutputStream does not create it and throws
        // FileNotFoundException otherwise.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/screen.png; the texts on the screen:");
        printTexts(screen);
    }

    private static void printTexts(View view) {
        // isShown is false when the view or any ancestor is not VISIBLE, so hidden texts are
        // skipped; Buttons and EditTexts are TextViews and are printed too, while a TextView is
        // never searched as a group.
        if (view instanceof TextView && view.isShown()) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

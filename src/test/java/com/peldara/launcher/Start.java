/*
 * Shows the launcher's first screen for a person to look at rather than asserting anything: it
 * waits for the news dialog's image, draws the activity window into a bitmap, paints each dialog
 * still showing centred on top, and prints every visible text of the screen and of those dialogs.
 */
package com.peldara.launcher;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.peldara.launcher.Activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The launcher's start on this machine, not a test: brings up the stand-in servers, grants the
 * storage permission as a user would at the prompt, starts MainActivity, then prints what shows and
 * saves a picture of the screen as target/start.png. Run with: mvn test -Dtest=Start
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends LauncherTestCase {

    @Test
    public void start() throws Exception {
        // Sends the app's android.util.Log output to the console next to the printed texts.
        ShadowLog.stream = System.out;
        grantStorage();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The run goes on only once the latest dialog has an ivNews image with a drawable, so the
        // picture holds the loaded banner.
        waitFor(() -> {
            ImageView banner = latestDialog() == null ? null : latestDialog().findViewById(R.id.ivNews);
            return banner != null && banner.getDrawable() != null;
        });

        View screen = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        screen.draw(canvas);

        // The fragment in frameLayout tells which tab the launcher opened on.
        Fragment tab = activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
        System.out.println("== Selected tab: " + tab.getClass().getSimpleName());
        System.out.println("== Screen:");
        printTexts(screen);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!dialog.isShowing()) continue;
            View view = dialog.getWindow().getDecorView();
            System.out.println("== Dialog showing:");
            printTexts(view);
            canvas.save();
            // Dialog windows are not part of the activity's view tree, so each is shifted to the
            // centre before drawing, for example a 1080-wide screen and an 800-wide dialog give a
            // left offset of 140; restore undoes the shift for the next dialog.
            canvas.translate((screen.getWidth() - view.getWidth()) / 2f, (screen.getHeight() - view.getHeight()) / 2f);
            view.draw(canvas);
            canvas.restore();
        }
        try (OutputStream out = new FileOutputStream("target/start.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== Picture of the screen: target/start.png");
    }

    private static void printTexts(View view) {
        // Walks the tree depth first and prints only shown TextViews that hold text, so hidden or
        // empty labels stay out.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}

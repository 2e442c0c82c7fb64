// Starts the app under Robolectric, doing only the host's part: launches main with the launcher's
// intent, creates starter when main starts it, lets the main looper run, then prints the texts on
// screen and writes a PNG screenshot of the window.
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obtafen.sketch.avatar.creator.main;
import com.obtafen.sketch.avatar.creator.starter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The qualifiers fix a 360 by 640 dp screen at xhdpi, a density of 2, so the window and the
 * screenshot come out 720 by 1280 pixels.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // makeMainActivity gives ACTION_MAIN with CATEGORY_LAUNCHER, the same intent a launcher
        // sends, so main sees an ordinary start.
        Intent launch = Intent.makeMainActivity(new ComponentName(app, main.class));
        // setup drives main through create, start and resume and makes it visible, so its layout
        // is measured before anything is read.
        ActivityController<main> controller = Robolectric.buildActivity(main.class, launch).setup();
        // Robolectric only records startService calls. The first recorded call is taken here, and
        // the service is built and started by hand as the system would.
        Intent service = shadowOf(app).getNextStartedService();
        if (service != null)
            Robolectric.buildService(starter.class, service).create().startCommand(0, 1);
        // Advancing the main looper's clock by two seconds runs every task posted so far, delayed
        // ones included. Work that main and starter queued is therefore done before the screen is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View window = controller.get().getWindow().getDecorView();
        System.out.println("Title: " + controller.get().getTitle());
        printTexts(window);
        // Each dialog has its own window outside the activity's decor view, so dialogs still
        // showing are walked separately.
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs())
            if (d.isShowing())
                printTexts(d.getWindow().getDecorView());
        Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shot));
        // The system property screenshot overrides the output path.
        String path = System.getProperty("screenshot", "target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(path)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + new java.io.File(path).getAbsolutePath());
    }

    /**
     * Walks the tree depth first. A view that is not VISIBLE is skipped with all its children, and
     * line breaks become spaces so each text prints on one line.
     */
    private static void printTexts(View v) {
        if (v.getVisibility() != View.VISIBLE)
            return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            System.out.println("Text: " + ((TextView) v).getText().toString().replace('\n', ' '));
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                printTexts(((ViewGroup) v).getChildAt(i));
    }
}

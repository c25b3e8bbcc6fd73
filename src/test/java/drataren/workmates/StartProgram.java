/*
 * Runs the app from its launcher Activity under Robolectric with native graphics. A StandInServer
 * is loaded from a JSON file and started on the port in system property "port" (8080 by default),
 * and its URL reaches the app through two system properties. Each round builds the Activity named
 * by the current intent, waits until it starts another Activity or finishes, writes its drawing
 * and visible text under target/start, and then follows the next started intent. There are at most
 * ten rounds.
 */
package drataren.workmates;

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
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import server.StandInServer;

/**
 * The program's start (README): the stand-in server with the data in stubs/data/start.json, then the launcher Activity as
 * Android starts it, following each Activity that it starts; each screen's picture and visible text go to target/start/.
 * Run with: mvn -B test -Dtest=StartProgram
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {
    private static final String LAUNCHER = "drataren.workmates.shared.infrastructure.framework.ActivityStartup";

    @Test
    public void start() throws Exception {
        StandInServer server = new StandInServer().load(Paths.get("stubs/data/start.json"));
        server.start(Integer.getInteger("port", 8080));
        // Set before any Activity is built, so the app finds the server's address from its first
        // screen.
        System.setProperty("workmates.server", server.url());
        System.setProperty("workmates.tenor", server.url() + "tenor/");
        File out = new File("target/start");
        out.mkdirs();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("drataren.workmates", LAUNCHER);
        // Stops when a screen started nothing more or after 10 screens, so a screen that keeps
        // starting others cannot loop forever.
        for (int screen = 1; intent != null && screen <= 10; screen++) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // Until the screen starts another or finishes (ActivityStartup routes once its stores load, within 5 s).
            for (int i = 0; i < 80 && !activity.isFinishing() && Shadows.shadowOf(activity).peekNextStartedActivity() == null; i++) {
                Thread.sleep(100);
                // Up to 80 rounds of 100 ms, about 8 s. Each round runs the main-thread work
                // posted meanwhile, which Robolectric does not run by itself.
                ShadowLooper.idleMainLooper();
            }
            // Files are named by screen number and class, for example 1-ActivityStartup.png and
            // 1-ActivityStartup.txt.
            save(activity, new File(out, screen + "-" + type.getSimpleName()));
            // getNextStartedActivity takes the intent off the shadow's list; null ends the loop.
            intent = Shadows.shadowOf(activity).getNextStartedActivity();
        }
        server.stop();
    }

    private static void save(Activity activity, File name) throws IOException {
        View root = activity.getWindow().getDecorView();
        // Width and height are at least 1 because Bitmap.createBitmap throws for a size of 0, as
        // for a view not yet laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream png = new FileOutputStream(name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        StringBuilder text = new StringBuilder();
        visibleText(root, text);
        Files.write(Paths.get(name + ".txt"), text.toString().getBytes(StandardCharsets.UTF_8));
        System.out.println("screen " + name.getName() + ":\n" + text);
    }

    private static void visibleText(View view, StringBuilder text) {
        // isShown is false if the view or any parent is not visible, so a hidden subtree is
        // skipped whole.
        if (!view.isShown()) return;
        // Buttons and EditTexts are TextViews too, so their text is collected; empty texts add no
        // blank lines.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) visibleText(((ViewGroup) view).getChildAt(i), text);
        }
    }
}

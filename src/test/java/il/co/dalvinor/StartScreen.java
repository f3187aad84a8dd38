/*
 * Renders the Login screen once under Robolectric with native graphics and writes it out as a PNG.
 * An AccountingServer is started and its URL stored as SERVER_BASE_URL before Login is built, so
 * the screen is drawn while pointing at that server; the finally block stops the server even if
 * drawing or writing fails.
 */
package il.co.dalvinor;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import accounting.AccountingServer;

/**
 * The start command of the README (not part of the test suite): launches Login, the manifest's launcher, under
 * Robolectric against the accounting stand-in and saves the screen as target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreen {
    @Test
    public void start() throws Exception {
        AccountingServer server = AccountingServer.start(0);
        try {
            RuntimeEnvironment.getApplication().getSharedPreferences("Parameters", Context.MODE_PRIVATE).edit()
                    .putString("SERVER_BASE_URL", server.url()).commit();
            View screen = Robolectric.buildActivity(Login.class).setup().get().getWindow().getDecorView();
            // Idles the main looper so work Login posted during setup finishes before the decor
            // view's width and height are taken.
            shadowOf(Looper.getMainLooper()).idle();
            // ARGB_8888 keeps full color and alpha; createBitmap throws if the view's width or
            // height is zero.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            // The path is relative to the working directory, so the target folder must already
            // exist there or FileOutputStream throws.
            try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Start screen saved to target/start-screen.png");
        } finally {
            server.stop();
        }
    }
}

package host;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import backend.BackendServer;

/**
 * The start command (README): starts the backend stand-in, then the app as Android starts it,
 * prints the texts of the screen the splash opens and saves a picture of it under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendServer.start();
        Activity screen = AndroidHost.launchAndWait(20000);
        View root = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        for (String text : AndroidHost.visibleTexts(root)) {
            System.out.println("  " + text);
        }
        File png = new File(System.getProperty("start.png", "target/start-screen.png"));
        AndroidHost.savePng(root, png);
        System.out.println("Picture: " + png.getAbsolutePath());
    }
}

/*
 * Test that opens the app from its launcher with the back-end server running, then saves the first
 * settled screen as a PNG.
 */
package sea.sailfish;

import android.app.Activity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Starts the back-end stand-in and runs the app from the manifest's launcher activity, as Android
 * would; the screen it lands on is saved as target/start-screen.png.
 * Run with: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Rule
    public Backend backend = new Backend();

    @Test
    public void run() throws Exception {
        // Native graphics, set on the class, lets snapshot draw real pixels; the PNG path is
        // relative to the working directory.
        Activity screen = Host.launch();
        File png = new File("target/start-screen.png");
        Host.snapshot(screen, png);
        System.out.println("The app landed on " + screen.getClass().getName() + "; its screen is " + png.getAbsolutePath());
    }
}

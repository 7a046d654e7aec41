/*
 * Entry point of the start command, run as a single JUnit test. Optional system properties choose
 * the variant and a phone number to log in. Screens are drawn with Robolectric's native graphics
 * so that the PNGs hold real pixels.
 */
package cn.com.dormetra.start;

import cn.com.dormetra.PhoneCallApplication;

import com.telvilix.mhsdk.config.MHAppRuntimeInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): starts the backend stand-in, points the app's settings at it,
 * starts the program from SplashActivity with Robolectric as its host, follows every activity and
 * service it starts, writes a PNG of each screen it reaches under target/start/ and prints the
 * screens. With -Dstart.phone=NUMBER it then logs that number in through the login screen; with
 * -Dstart.variant=NAME the program runs as that variant (product_channel, e.g. common_dangjian).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Program.LauncherApplication.class)
public class StartLauncher {

    @Test
    public void start() throws Exception {
        String variant = System.getProperty("start.variant");
        if (variant != null && !variant.isEmpty()) {
            // The variant has to be set before Program.start(), because SplashActivity reads it as
            // soon as it is built.
            MHAppRuntimeInfo.init(PhoneCallApplication.getInstance(), variant);
        }
        // true turns on the PNG of each screen.
        Program program = new Program(true).start();
        String phone = System.getProperty("start.phone");
        if (phone != null && !phone.isEmpty()) {
            // The login runs on the screen where the start came to rest, which must be the login
            // screen.
            StartLogin.logIn(program.current, Program.server, phone);
            program.follow();
        }
        System.out.println("Screens reached: " + program.reached);
        Program.server.stop();
    }
}

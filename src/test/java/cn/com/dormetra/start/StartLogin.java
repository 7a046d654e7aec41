package cn.com.dormetra.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.stub.server.StubServer;

import com.telvilix.mhsdk.TestBackend;

import java.time.Duration;

/** Logs a phone number in through the login screen, as a person would: landing, number, SMS code. */
final class StartLogin {
    private StartLogin() {
    }

    static void logIn(Activity login, StubServer server, String phone) {
        // An account that already has a name, so the login goes straight to the main screen.
        logIn(login, server, phone, "User " + phone);
    }

    /** As logIn, for an account with this name ("" for one that still needs the profile step). */
    static void logIn(Activity login, StubServer server, String phone, String name) {
        server.addUser("0086" + phone, name);
        View landing = login.findViewById(R.id.button_log_in);
        // The landing button is tapped only when it is shown; some variants open straight to the
        // number form.
        if (landing != null && landing.isShown()) {
            TestBackend.tap(landing);
            idle();
        }
        ((EditText) login.findViewById(R.id.edt_mobile)).setText(phone);
        TestBackend.tap(login.findViewById(R.id.btn_get_captcha));
        String code = null;
        // Up to 100 tries, each running 200 ms of looper time and sleeping 50 ms, so at most 20 s
        // of looper time and about 5 s of real time.
        for (int i = 0; i < 100 && code == null; i++) {
            idle();
            // The screen sends the number behind its country code, "0086" by default.
            code = server.lastVerificationCode("0086" + phone);
        }
        ((EditText) login.findViewById(R.id.edt_captcha)).setText(code);
        TestBackend.tap(login.findViewById(R.id.btn_login));
        idle();
    }

    static void idle() {
        // Used between steps that post to the main looper, which Robolectric runs only when asked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            // The interrupt flag is set again so that callers can still see it.
            Thread.currentThread().interrupt();
        }
    }
}

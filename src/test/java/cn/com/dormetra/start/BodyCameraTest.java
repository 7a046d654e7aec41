/*
 * Runs the whole body-camera flow on a device reporting the DSJ model. A GPS fix and a login come
 * first. The capture broadcast then leads to an overlay whose surface callbacks the test fires by
 * hand, which makes the shadowed camera take a noise picture. After two minutes of main-looper
 * time the upload must have reached the server byte for byte. Location reports are then checked
 * for a user in an ordinary department and one in a CC department, including that reporting stops
 * after logout.
 */
package cn.com.dormetra.start;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import cn.com.dormetra.PhoneCallApplication;
import cn.com.dormetra.phonecall.R;

import com.google.gson.JsonObject;
import com.telvilix.mhsdk.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

/**
 * The body camera (DSJ variant, chosen by the device model): its capture key (zzx_action_capture)
 * opens the recorder, which takes a picture; the upload service sends it within two minutes to the
 * OSS end point that the backend hands out (here the stand-in itself); its location is reported to
 * the backend meanwhile, and as correction points only when its user's department is a
 * correction one (J22).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BodyCameraTest.DsjApplication.class, shadows = BodyCameraTest.SensorCamera.class)
public class BodyCameraTest {

    /** The program on a DSJ body camera, whose storage is mounted. */
    public static class DsjApplication extends Program.LauncherApplication {
        @Override
        public void onCreate() {
            // Model and storage state are set before super.onCreate because the application reads
            // them while it starts up.
            ShadowBuild.setModel("DSJ-A9");
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            super.onCreate();
        }
    }

    /** The camera's sensor: a JPEG of noise at the picture size that was set. */
    @Implements(Camera.class)
    public static class SensorCamera extends ShadowCamera {
        /**
         * Bytes of the last picture, kept so the test can compare them with the uploaded object;
         * null until takePicture runs.
         */
        static byte[] taken;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // The size comes from the parameters the recorder set, so the JPEG has the dimensions
            // it asked for.
            Camera.Size size = getParameters().getPictureSize();
            BufferedImage image = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB);
            // Unseeded, so each picture's bytes differ; the test only needs them to match the
            // upload.
            Random random = new Random();
            for (int y = 0; y < size.height; y++) {
                for (int x = 0; x < size.width; x++) {
                    image.setRGB(x, y, random.nextInt());
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(image, "jpeg", out);
            } catch (java.io.IOException e) {
                // takePicture cannot throw IOException, so the failure is rethrown unchecked.
                throw new IllegalStateException(e);
            }
            taken = out.toByteArray();
            // Only the JPEG callback gets the data, with a null camera argument; the shutter and
            // raw callbacks are never called.
            jpeg.onPictureTaken(taken, null);
        }
    }

    @Test
    public void captureKeyPictureReachesTheStandIn() throws Exception {
        // A GPS fix for the body camera's location reports.
        Application app = RuntimeEnvironment.getApplication();
        // The permission, the enabled provider and a simulated fix are all in place before the
        // program starts, so its first location request finds them.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(25.04);
        fix.setLongitude(102.71);
        shadowOf(locations).simulateLocation(fix);
        Program program = new Program(false).start();
        // Its user is in an ordinary department, so it is no correction person.
        long me = Program.server.addUser("008613800000006", "User 13800000006");
        Program.server.addDepartment("o=Org", "Org", null);
        Program.server.addDepartmentMember("o=Org", me);
        StartLogin.logIn(program.current, Program.server, "13800000006");
        program.follow();

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("zzx_action_capture"));
        program.follow();
        // The display gives the recorder's overlay its surface.
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        SurfaceView surface = null;
        // The overlay is a view added straight to the window manager, so it is looked for among
        // those views rather than in an activity. The last view holding the surface wins.
        for (android.view.View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (v.findViewById(R.id.record_surfaceview) != null) {
                surface = (SurfaceView) v.findViewById(R.id.record_surfaceview);
            }
        }
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(surface)).getFakeSurfaceHolder();
        // Robolectric creates no real surface, so surfaceCreated is called by hand. The assertion
        // below shows this is what makes the recorder take its picture.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        assertTrue(SensorCamera.taken != null);

        // Advances main-looper time by two minutes so the upload timer fires; waitFor then covers
        // the transfer itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertTrue(TestBackend.waitFor(() -> !Program.server.ossObjects().isEmpty()));
        Map<String, byte[]> objects = Program.server.ossObjects();
        assertEquals(1, objects.size());
        // The only object must hold exactly the bytes the camera produced.
        assertArrayEquals(SensorCamera.taken, objects.values().iterator().next());

        // Meanwhile its location went to the backend, [longitude, latitude].
        List<JsonObject> track = Program.server.locationTrack(me);
        assertTrue(track.size() > 0);
        assertEquals("[102.71,25.04]", track.get(0).getAsJsonObject("loc").get("coordinates").toString());
        // A user in an ordinary department yields no correction points.
        assertTrue(Program.server.correctionTrack(me).isEmpty());

        // A user of a correction department ("CC") reports its location as a correction person.
        PhoneCallApplication.logout();
        program.follow();
        long cc = Program.server.addUser("008613800000007", "User 13800000007");
        // The fourth argument marks Cc as a correction department.
        Program.server.addDepartment("ou=Cc,o=Org", "Cc", "o=Org", "CC");
        Program.server.addDepartmentMember("ou=Cc,o=Org", cc);
        StartLogin.logIn(program.current, Program.server, "13800000007");
        assertTrue(TestBackend.waitFor(() -> !Program.server.correctionTrack(cc).isEmpty()));

        // The CC user logs out from the settings screen; the first user logs in again.
        program.follow();
        TestBackend.tap(program.current.findViewById(R.id.layout_setting));
        program.follow();
        TestBackend.tap(program.current.findViewById(R.id.btn_logout));
        // Lets the logout tap show its confirmation dialog before the dialog is read.
        StartLogin.idle();
        TestBackend.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        program.follow();
        // Count taken right after logout; it must not grow from here on.
        int ccReports = Program.server.correctionTrack(cc).size();
        StartLogin.logIn(program.current, Program.server, "13800000006");
        program.follow();
        // No correction report follows, for either user.
        TestBackend.settle();
        assertEquals(ccReports, Program.server.correctionTrack(cc).size());
        assertEquals(0, Program.server.correctionTrack(me).size());
    }
}

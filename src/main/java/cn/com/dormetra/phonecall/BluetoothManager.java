/*
 * One eager instance answers whether a Bluetooth headset is connected by asking the default
 * adapter on each call, and keeps no state of its own.
 */
package cn.com.dormetra.phonecall;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;

import com.telvilix.mhsdk.util.MxLog;

/** State of Bluetooth audio devices. */
public class BluetoothManager {

    /**
     * Created when the class loads; the private constructor keeps it the only instance.
     */
    private static final BluetoothManager instance = new BluetoothManager();

    public static BluetoothManager getInstance() {
        return instance;
    }

    private BluetoothManager() {
    }

    /**
     * True when Bluetooth is on and a headset is connected. False without an adapter, or when the
     * app may not read the Bluetooth state.
     */
    public boolean isBluetoothHeadsetConnected() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return false;
        }
        try {
            // isEnabled is checked first, so the profile state is not read while Bluetooth is off.
            return adapter.isEnabled()
                    && adapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED;
        } catch (SecurityException e) {
            // Recent Android releases throw SecurityException here when the app lacks the
            // Bluetooth connect permission.
            MxLog.warn("cannot read bluetooth state", e);
            return false;
        }
    }
}

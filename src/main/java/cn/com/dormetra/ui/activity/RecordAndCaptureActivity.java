package cn.com.dormetra.ui.activity;

import android.content.Intent;

import cn.com.dormetra.RecordAndCaptureService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Body camera: opens the overlay recorder (RecordAndCaptureService), passing on the hardware key's
 * "RECORD_ACTION" / "TAKE_PICTURE_ACTION", and stays under it until the recorder exits.
 */
public class RecordAndCaptureActivity extends BaseActivity {

    @Override
    public int getResID() {
        return 0;
    }

    @Override
    public void initLayout() {
        super.initLayout();
        setActionBarVisible(false);
        EventBus.getDefault().register(this);
        Intent intent = getIntent();
        Intent serviceIntent = new Intent(this, RecordAndCaptureService.class);
        serviceIntent.putExtra("RECORD_ACTION", intent.getBooleanExtra("RECORD_ACTION", false));
        serviceIntent.putExtra("TAKE_PICTURE_ACTION", intent.getBooleanExtra("TAKE_PICTURE_ACTION", false));
        startService(serviceIntent);
    }

    @Override
    public void onBackPressed() {
        // Leaving the screen closes the recorder too.
        stopService(new Intent(this, RecordAndCaptureService.class));
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RecordAndCaptureService.ExitRecordAndCaptureInterfaceEvent event) {
        finish();
    }
}

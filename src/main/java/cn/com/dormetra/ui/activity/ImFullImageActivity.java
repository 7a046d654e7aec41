/*
 * Shows one chat image full screen. It finds the image by its file id among the image logs handed
 * over through the static setters before the activity starts. The stored full-size file is used
 * when it decodes. Otherwise the thumbnail stands in while the full image downloads, and the
 * spinner is hidden once there is nothing more to wait for. A tap on the image closes the screen.
 */
package cn.com.dormetra.ui.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import cn.com.dormetra.phonecall.R;

import com.telvilix.mhsdk.im.ChatContentImImage;
import com.telvilix.mhsdk.session.MHIChatLog;
import com.telvilix.mhsdk.util.AsyncImageLoader;
import com.telvilix.mhsdk.util.ImageUtil;
import com.telvilix.mhsdk.util.ThreadUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The full image of a chat image message. The chat sets the session's image logs and the tapped one
 * before starting it (extra "id", the image file id); a tap closes it.
 */
public class ImFullImageActivity extends BaseActivity {

    /**
     * Shared static state: the next setChatLogs call replaces this list instead of merging into
     * it. Null becomes an empty list, so findLog can always iterate.
     */
    private static List<MHIChatLog> chatLogs = new ArrayList<>();
    private static MHIChatLog currentChatLog;

    public static void setChatLogs(List<MHIChatLog> logs) {
        chatLogs = logs == null ? new ArrayList<MHIChatLog>() : logs;
    }

    public static void setCurrentChatlog(MHIChatLog log) {
        currentChatLog = log;
    }

    ImageView imageView;
    View loadingView;

    @Override
    public int getResID() {
        return R.layout.activity_im_full_image;
    }

    @Override
    public void initLayout() {
        super.initLayout();
        setActionBarVisible(false);
        imageView = (ImageView) findViewById(R.id.iv_full_image);
        loadingView = findViewById(R.id.progress_full_image);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A missing extra gives -1, which is then looked up like any file id. When no log matches,
        // the log set through setCurrentChatlog is used; if that is null or not an image, the
        // screen closes at once.
        MHIChatLog log = findLog(getIntent().getLongExtra("id", -1));
        if (log == null || !(log.getContent() instanceof ChatContentImImage)) {
            finish();
            return;
        }
        showImage((ChatContentImImage) log.getContent());
    }

    private MHIChatLog findLog(long fileId) {
        for (MHIChatLog log : chatLogs) {
            if (log.getContent() instanceof ChatContentImImage
                    && ((ChatContentImImage) log.getContent()).getFileId() == fileId) {
                return log;
            }
        }
        // Fallback when no image log has the id; it may itself be null.
        return currentChatLog;
    }

    /**
     * The stored full image is shown at once; otherwise the thumbnail shows while the full image
     * downloads.
     */
    private void showImage(final ChatContentImImage image) {
        // The same 2048 bounds go to the downloader below, so both paths decode the file the same
        // way.
        Bitmap full = ImageUtil.loadSampledBitmap(image.getFilePath(false), 2048, 2048);
        if (full != null) {
            loadingView.setVisibility(View.GONE);
            imageView.setImageBitmap(full);
            return;
        }
        // The thumbnail is set first so that something shows while the download runs.
        imageView.setImageBitmap(image.loadThumbnail(false, R.drawable.session_im_image_loading, null));
        // Without a URL nothing can be downloaded: the thumbnail stays and the spinner is hidden.
        if (image.getUrl() == null) {
            loadingView.setVisibility(View.GONE);
            return;
        }
        new AsyncImageLoader(this, image.getUrl(), image.getFilePath(false), 2048, 2048, new AsyncImageLoader.ImageCallback() {
            @Override
            public boolean onLoaded(final BitmapDrawable drawable, String url, boolean isFinal) {
                // The download callbacks post their view changes to the main thread. A null
                // drawable only hides the spinner and leaves the thumbnail in place.
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingView.setVisibility(View.GONE);
                        if (drawable != null) {
                            imageView.setImageDrawable(drawable);
                        }
                    }
                });
                return false;
            }

            @Override
            public void onError(int errorCode) {
                // On failure the thumbnail stays, the spinner goes and a toast tells the user.
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingView.setVisibility(View.GONE);
                        showToast("图片下载失败");
                    }
                });
            }
        }).loadAsync(true, false);
    }
}

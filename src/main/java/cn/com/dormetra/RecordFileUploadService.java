/*
 * Runs a background loop that uploads leftover recordings and pictures. A main-looper handler
 * fires two minutes after creation and then every two minutes. Each tick scans on a worker thread
 * and picks at most one file, with pictures taken before videos. It deletes files of 100 KB or
 * less. For a larger file it asks the server for upload settings through RequestAllocAddVideoInfo,
 * then deletes the local copy if the object is already stored, or gives it to ResumableUploadUtil
 * together with this service's handler.
 */
package cn.com.dormetra;

import android.app.Service;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import cn.com.dormetra.entity.VideoUploadInfo;
import cn.com.dormetra.util.ResumableUploadUtil;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.newtork.http.HttpJsonObjectCallback;
import com.telvilix.mhsdk.newtork.http.MHRequestExecutor;
import com.telvilix.mhsdk.preference.MHSDKPreference;
import com.telvilix.mhsdk.util.GsonUtil;
import com.telvilix.mhsdk.util.LocationUtil;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.ThreadUtil;
import com.telvilix.mhsdk.video.forestry.RequestAllocAddVideoInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Map;

/**
 * 文件上传服务
 */
public class RecordFileUploadService extends Service {

    /**
     * 文件上传间隔时间
     * 2分钟上传一次
     */
    private static final Long uploadIntervalMillis = 2 * 60 * 1000L;

    /**
     * Handler message code that drives the periodic scan; it is sent only by this service's own
     * scheduling.
     */
    private static final int INT_MESSAGE_UPLOAD = 0x111;

    /**
     * Created on first use by getVideoDuration and then reused for later videos, so duration reads
     * share one instance.
     */
    private MediaMetadataRetriever metadataRetriever = null;


    /**
     * Binding is not supported, so the service works only when started.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        MxLog.info2(RecordFileUploadService.class.getSimpleName()
                , "onCreate---");

        // The first scan waits 120000 ms, the same two minutes as uploadIntervalMillis, rather
        // than running at startup.
        handler.sendEmptyMessageDelayed(INT_MESSAGE_UPLOAD, 120000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removing every pending message stops the loop, and clearing the field stops
        // handleMessage from rescheduling.
        if(handler!=null){
            handler.removeCallbacksAndMessages(null);
            handler=null;
        }

    }

    /**
     * Built in a field initializer without a looper argument, so it uses the looper of the thread
     * that constructs the service.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case INT_MESSAGE_UPLOAD:

                    // Each tick starts the scan and at once schedules the next one, so ticks stay
                    // two minutes apart whether or not an upload is running.
                    uploadPendingFiles();
                    handler.sendEmptyMessageDelayed(INT_MESSAGE_UPLOAD, uploadIntervalMillis);

                    break;

            }
            // Returning false leaves the message open to the Handler's own handleMessage as well.
            return false;
        }
    });


    /**
     * 上传遗留文件
     * 如果有，优先上传图片文件
     */
    public void uploadPendingFiles() {

        // The scan runs off the handler's thread because it does file lookups and size reads.
        ThreadUtil.runOnWorkerThread(new Runnable() {
            @Override
            public void run() {

                // With no login no upload request can be built, so the tick does nothing and the
                // files wait for a later tick.
                if (MHCore.getInstance().getLoginService().isLoggedIn()) {
                    //如果现在正在上传文件
                    MxLog.info2(RecordFileUploadService.class.getSimpleName()
                            , "ismIsFileUploading---" + ResumableUploadUtil.getInstance(PhoneCallApplication.getInstance()).isUploading());
                    // Only one upload runs at a time; while one is active the whole tick is
                    // skipped.
                    if (!ResumableUploadUtil.getInstance(PhoneCallApplication.getInstance()).isUploading()) {
                        //检查路径下是否有图片文件
                        File photoFile = ResumableUploadUtil.getInstance(PhoneCallApplication.getInstance()).findLatestFile(1);
                        if (photoFile != null && photoFile.exists()) {

                            // Integer division rounds down to whole KB. For example, 102400 bytes
                            // gives 100 and is deleted, while 103424 bytes gives 101 and is
                            // uploaded.
                            long photoFileSize = getFileSize(photoFile) / 1024;//图片大小
                            // Per the log text, the object store needs parts of at least 100 KB,
                            // so smaller files are dropped rather than retried forever.
                            if (photoFileSize <= 100) {
                                //删除小于100kb的文件
                                MxLog.info2("图片文件小于100kb，直接删掉.阿里oss文件上传需要Part size must be greater than or equal to 100KB!" + "----photoFileSize=" + photoFileSize + "" +
                                        "  photoFile.getName()=" + photoFile.getName());
                                photoFile.delete();

                            } else {
                                // Type 1 marks a picture. Videos are checked only on ticks that
                                // find no picture.
                                uploadFile(photoFile, 1);
                            }
                        } else {
                            //如果未检查到图片文件，则查询录像文件
                            File recordFile = ResumableUploadUtil.getInstance(PhoneCallApplication.getInstance()).findLatestFile(0);
                            if (recordFile != null && recordFile.exists()) {

                                // A file that is still growing is assumed to be recording, so it
                                // is left for a later tick.
                                boolean isRecordingFile = ResumableUploadUtil.getInstance(PhoneCallApplication.getInstance()).isFileGrowing(recordFile);
                                MxLog.info2(RecordFileUploadService.class.getSimpleName()
                                        , "isRecordingFile---" + isRecordingFile);
                                if (!isRecordingFile) {
                                    // A size of 0 from a failed read also falls into the delete
                                    // branch below.
                                    long recordFileSize = getFileSize(recordFile) / 1024;
                                    //删除小于100kb的文件
                                    if (recordFileSize <= 100) {
                                        MxLog.info2("视频文件小于100kb，直接删掉.阿里oss文件上传需要Part size must be greater than or equal to 100KB!" + "----RecordFileSize=" + recordFileSize + "" +
                                                "  recordFile.getName()=" + recordFile.getName());
                                        recordFile.delete();
                                    } else {
                                        // Type 0 marks a video, which also makes uploadFile read
                                        // its duration.
                                        uploadFile(recordFile, 0);
                                    }

                                }
                            }
                        }
                    }
                }
            }
        });

    }


    /**
     * 上传文件
     * 先调用forestry接口获取上传信息，oss上没有对应的文件，则调用阿里云oss上传
     *
     * @param file 需要上传的文件
     * @param type 需要上传文件的类型（0视频，1图片）
     */
    private void uploadFile(final File file, final int type) {
        // Without a current contact there is no user or organization id for the request, and the
        // file stays for a later tick.
        final MHIContact contact = MHCore.getInstance().getContactService().getCurrentContact();
        if (contact != null && file != null && file.exists()) {

            // The third underscore-separated part of the file name is sent as the time field.
            String fileNameTime = getFileNameSegment(file);

            // Pictures always report duration "0".
            String recordFileDuration = "0";
            if (type == 0) {
                recordFileDuration = getVideoDuration(file);
            }

            String gid = contact.getOrganization();
            String uid = String.valueOf(contact.getId());
            LocationUtil.LatLonPoint latlng = getLatLonForFile(file.getName());
            // A position of -1/-1 is sent when no location was stored for this file name.
            double lat = -1;
            double lng = -1;
            if (latlng != null) {
                lat = latlng.latitude;
                lng = latlng.longitude;
            }

            MHRequestExecutor.execute(
                    new RequestAllocAddVideoInfo(uid
                            , gid
                            , file.getName()
                            , fileNameTime
                            , recordFileDuration
                            , type
                            , lat
                            , lng
                            , new HttpJsonObjectCallback(false) {
                        @Override
                        protected void onSuccess(@Nullable JsonObject jsonObject) {

                            // The reply must carry ret "0" and a data object, otherwise
                            // parseUploadInfo returns null and nothing happens.
                            MxLog.info2(RecordFileUploadService.class.getSimpleName(), "jsonObject-----" + jsonObject);
                            VideoUploadInfo videoUploadInfo = parseUploadInfo(jsonObject);
                            if (videoUploadInfo != null) {
                                //初始化oss客户端并且检查文件是否存在
                                ResumableUploadUtil.getInstance(PhoneCallApplication.getInstance()).initOssClient(videoUploadInfo.getEndPoint(), videoUploadInfo.getStsServer());
                                // The object key is dir + resCode + "_" + file name. The existence
                                // check and the upload use the same key, so a file uploaded
                                // earlier is detected.
                                boolean objectExist = ResumableUploadUtil.getInstance(PhoneCallApplication.getInstance()).objectExists(videoUploadInfo.getBucket(), videoUploadInfo.getDir() + videoUploadInfo.getResCode() + "_" + file.getName());
                                MxLog.info2(RecordFileUploadService.class.getSimpleName()
                                        , "objectExist---" + objectExist);
                                if (objectExist) {

                                    // The object is already stored, so only the local copy is
                                    // removed.
                                    file.delete();
                                } else {
                                    // The service handler is passed in, so ResumableUploadUtil can
                                    // post to this service's loop.
                                    ResumableUploadUtil.getInstance(PhoneCallApplication.getInstance()).uploadFile(handler,
                                            videoUploadInfo,
                                            file,
                                            videoUploadInfo.getBucket() //bucketName
                                            , videoUploadInfo.getDir() + videoUploadInfo.getResCode() + "_" + file.getName()  //objectKey
                                            , file.getName(), type);
                                }

                            }
                        }

                        @Override
                        protected void onFailure(int errorCode, @Nullable JsonObject jsonObject) {
                            // On failure the file is kept and the next scan finds it again.
                            super.onFailure(errorCode, jsonObject);

                        }
                    })
            );
        }
    }

    /**
     * 查找文件对应的经纬度
     * 例如：
     * 1513735756314_20_12345678998_20171220_174216.wav
     * <p>
     * 1513735756000_24_12345678998_20171220_174216_0.thumb
     */
    private LocationUtil.LatLonPoint getLatLonForFile(String fileName) {

        // Fallback for when the stored map or the entry for this file is absent.
        LocationUtil.LatLonPoint result = new LocationUtil.LatLonPoint(-1, -1);

        // The preference holds a JSON object that maps file names to the position saved when each
        // file was made.
        String saveStr = MHSDKPreference.getInstance().photoOrRecordLocationDate.getValue();
        Gson gson = GsonUtil.getGson();
        Type type = new TypeToken<Map<String, LocationUtil.LatLonPoint>>() {
        }.getType();
        // If nothing is stored yet, Gson returns null here, and the null check below sends the
        // lookup to the fallback.
        Map<String, LocationUtil.LatLonPoint> map = gson.fromJson(saveStr, type);

        if (map != null
                && map.containsKey(fileName)) {
            LocationUtil.LatLonPoint latlng = map.get(fileName);
            if (latlng != null) {
                return latlng;
            }
        }
        return result;
    }

    /**
     * Returns the length in bytes from the file channel. It returns 0 if the file is missing or
     * cannot be opened.
     */
    private long getFileSize(File file) {

        long size = 0;
        if (file != null && file.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                size = fis.getChannel().size();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fis != null) {
                    try {
                        // The stream is closed in finally, so the descriptor is released even when
                        // reading the size fails.
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return size;
    }

    /**
     * 切割文件名称，取第三段
     */
    private String getFileNameSegment(File file) {
        // Returns "" when the name has fewer than three parts. For example, "a_b_c_d.mp4" gives
        // "c" and "a_b.jpg" gives "".
        String fileNameTime = "";
        if (file != null && file.exists()) {
            if (!TextUtils.isEmpty(file.getName())) {
                String[] strings = file.getName().split("_");
                if (strings != null) {
                    if (strings.length >= 3) {
                        fileNameTime = strings[2];
                    }
                }
            }
        }
        return fileNameTime;
    }

    //获取媒体文件时长
    private String getVideoDuration(File file) {
        // Stays "0" if the file is missing or the retriever throws.
        String recordFileDuration = "0";
        if (file != null && file.exists()) {
            if (metadataRetriever == null) {
                metadataRetriever = new MediaMetadataRetriever();
            }
            try {
                metadataRetriever.setDataSource(file.getPath());
                // The value is the duration in milliseconds, as a string.
                recordFileDuration = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return recordFileDuration;
    }

    private VideoUploadInfo parseUploadInfo(JsonObject jsonObject) {
        // The "ret" value is compared as the string "0", so a different code or a missing field
        // gives null.
        if (jsonObject != null && "0".equals(GsonUtil.getString(jsonObject, "ret"))) {
            return GsonUtil.fromJsonElement(GsonUtil.getJsonObject(jsonObject, "data"), VideoUploadInfo.class);
        }
        return null;
    }


}

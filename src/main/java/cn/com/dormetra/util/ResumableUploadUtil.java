/*
 * Uploads recorded videos and taken photos from fixed folders on external storage to OSS by
 * resumable upload. A single shared instance holds the OSS client, the two folder paths and an
 * uploading flag. initOssClient must run before objectExists or uploadFile, because both use the
 * client without a null check. A caller usually gets a file from findLatestFile, can wait with
 * isFileGrowing until the file stops changing, and then passes it to uploadFile. On success the
 * local file and its saved location entry are removed; on failure the file stays so it can be
 * retried.
 */
package cn.com.dormetra.util;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;

import cn.com.dormetra.entity.VideoUploadInfo;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.OSSResult;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest;
import com.alibaba.sdk.android.oss.model.ResumableUploadResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvilix.mhsdk.preference.MHSDKPreference;
import com.telvilix.mhsdk.util.GsonUtil;
import com.telvilix.mhsdk.util.LocationUtil;
import com.telvilix.mhsdk.util.MxLog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Oss断点上传视频
 */

public class ResumableUploadUtil{

    /**
     * Built only by initOssClient and replaced whenever the endpoint or auth URL changes; null
     * until the first initOssClient call.
     */
    private OSS ossClient;
    /**
     * Last endpoint and auth server URL used to build ossClient; initOssClient compares against
     * them to skip needless rebuilds.
     */
    private String endpoint = null;
    private String authServerUrl = null;
    /**
     * Static and set only by the first getInstance call, then handed to OSSClient each time the
     * client is rebuilt.
     */
    private static Context context;
    /**
     * Empty when external storage was not mounted at construction; an empty folder makes
     * findLatestFile return null and uploadFile do nothing.
     */
    private static String videoDir = "";
    private static String pictureDir = "";
    private static ResumableUploadUtil instance;
    /**
     * Set true when an upload starts and false on success, on failure or when the abort task runs;
     * read through isUploading.
     */
    private boolean uploading;

    /**
     * Folder paths are resolved once here, so storage mounted after the first getInstance call is
     * not picked up.
     */
    private ResumableUploadUtil() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {//SD Card is mounted
            videoDir = Environment.getExternalStorageDirectory().getAbsolutePath() +"/LawInstrument/RecordVideos/";
            pictureDir = Environment.getExternalStorageDirectory().getAbsolutePath() +"/LawInstrument/TakePictures/";
        }else{
            videoDir = "";
            pictureDir = "";
        }
    }

    /**
     * Only the context from the first call is kept; contexts passed in later calls are ignored.
     */
    public static synchronized ResumableUploadUtil getInstance(Context contextInit){
        if (instance ==null){
            instance = new ResumableUploadUtil();
            context = contextInit;
        }
        return instance;
    }

    public boolean isUploading(){
        return uploading;
    }
    /**
     * Rebuilds the client when either stored value is empty or differs from the argument. For
     * example, a second call with the same endpoint and URL does nothing, while changing only the
     * URL creates a new credentials provider and a new OSSClient.
     */
    public synchronized void initOssClient(String endpoint,String authServerUrl){
        if (TextUtils.isEmpty(this.endpoint) || !this.endpoint.equals(endpoint) || TextUtils.isEmpty(this.authServerUrl) || !this.authServerUrl.equals(authServerUrl)) {
            MxLog.info2("ResumableUploadUtil","initOSSClient--------");
            this.endpoint = endpoint;
            this.authServerUrl = authServerUrl;
            OSSAuthCredentialsProvider credentialProvider = new OSSAuthCredentialsProvider(authServerUrl);

            ClientConfiguration conf = new ClientConfiguration();
            conf.setConnectionTimeout(15 * 1000); // 连接超时，15秒
            conf.setSocketTimeout(15 * 1000); // socket超时，15秒
            conf.setMaxConcurrentRequest(5); // 最大并发请求数，5个
            conf.setMaxErrorRetry(2); // 失败后最大重试次数，2次
            // Uses the static context captured by getInstance, so getInstance must have been
            // called before this.
            ossClient = new OSSClient(context, endpoint, credentialProvider,conf);
        }
    }
	
	   /**
	    * Type 0 searches the video folder for names containing "mp4", type 1 the picture folder
	    * for names containing "jpeg", and any other type returns null. The folder is created if
	    * missing. Because the list is sorted oldest first, the oldest match is returned: with
	    * a.mp4 modified at 100 and b.mp4 at 200, a.mp4 comes back. Null means no folder, no
	    * readable listing or no match.
	    */
	   public synchronized File findLatestFile(int type){
        File file  = null;
        String dir = "";
        String format = "mp4";
        if (type ==0){//视频录制
            dir = videoDir;
            format = "mp4";
        }else if (type ==1){//拍照
            dir = pictureDir;
            format = "jpeg";
        }
        if(!TextUtils.isEmpty(dir)) {
            File dirFile = new File(dir);
            if (!dirFile.exists()){
                dirFile.mkdirs();
            }
            File[] files = dirFile.listFiles();
            if (files !=null){
                // Arrays.asList wraps the array, so the sort reorders the array itself; the list
                // has a fixed size.
                List<File> fileList = Arrays.asList(files);
                Collections.sort(fileList,new FileLastModify());
                for (int i = 0; i< fileList.size();i++){//按修改时间从旧到新排序，返回第一个匹配格式的文件
                    if (fileList.get(i) !=null) {
                        File tempFile = fileList.get(i);
                        if (!TextUtils.isEmpty(tempFile.getName()) && tempFile.getName().contains(format)) {
                            return fileList.get(i);
                        }
                    }
                }
            }
        }
        return file;
    }

    /**
     * Orders files by ascending lastModified, using comparisons instead of subtracting the two
     * longs into an int.
     */
    class FileLastModify implements Comparator<File>{

        @Override
        public int compare(File file, File newFile) {
            if(file.lastModified() > newFile.lastModified()){
                return 1;
            }else if(file.lastModified() == newFile.lastModified()){
                return 0;
            }else{
                return -1;
            }
        }
    }

    /**
     * 判断文件是否写入完毕
     * @return false  写入完毕
     */
    public synchronized boolean isFileGrowing(File file){
        // Holds the instance lock while it sleeps, so other synchronized calls on this instance
        // wait about 3 seconds. Null or missing files and an interrupted sleep all give false.
        boolean isGroing = false;
        if (file !=null && file.exists()) {
            // Despite the name, this holds the modification time, not the length; the check is two
            // timestamps taken 3 seconds apart.
            long fileLen = file.lastModified();
            try {
                Thread.sleep(3*1000);
                long curFileLen = file.lastModified();
                if (curFileLen - fileLen != 0) {//文件还正在生成
                   isGroing = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isGroing;
    }

    /**
     * Check whether the object exists.
     */
    public synchronized boolean objectExists(String bucketName, String objectKey) {
        MxLog.info2("ResumableUploadUtil","bucketName---"+bucketName + " objectKey---"+objectKey );
        // Both client and service exceptions are swallowed, so false means either the object is
        // absent or the check failed.
        boolean flag = false;
        try {
             flag = ossClient.doesObjectExist(bucketName, objectKey);
        } catch (ClientException e) {
            e.printStackTrace();
        } catch (ServiceException e) {
            e.printStackTrace();
        }
        // 访问成功则表明存在同名文件
        return flag;
    }

    /**
     * The local file is read from dir + fileName, not from the file argument; the argument is only
     * checked for existence and later deleted, so both must name the same file. The folder for the
     * type also serves as the record folder where the SDK keeps resume checkpoints. If the file is
     * missing or the folder is empty, nothing starts and uploading keeps its value.
     */
    public synchronized void uploadFile(final Handler handler,VideoUploadInfo videoUploadInfo, final File file,final String bucketName, final String objectKey,String fileName,int type) {

        String dir = "";
        if (type ==0){//视频录制
            dir = videoDir;
        }else if (type ==1){//拍照
            dir = pictureDir;
        }
        if (file !=null && file.exists() && !TextUtils.isEmpty(dir)){
            uploading = true;
            // 创建断点上传请求
            final ResumableUploadRequest uploadRequest = new ResumableUploadRequest(
                    bucketName, objectKey, dir+fileName, dir);
            // Keeps the uploaded parts and the checkpoint when the request is cancelled, so a
            // later request with the same key and file can resume.
            uploadRequest.setDeleteUploadOnCancelling(false);

            ObjectMetadata metadata = new ObjectMetadata();
            metadata.setContentType("application/octet-stream");
            uploadRequest.setMetadata(metadata);

            // Scheduled ten minutes (10*60*1000 = 600000 ms) after progress reports the full size.
            // It clears the flag and aborts the upload if neither completion callback has removed
            // it by then.
            final Runnable abortTask= new Runnable() {
                @Override
                public void run() {
                    try {
                        uploading = false;
                        ossClient.abortResumableUpload(uploadRequest);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            };


            MxLog.info2("ResumableUploadUtil","videoUploadInfo======" + videoUploadInfo);
            // These parameters make OSS call back the given URL with the given JSON body once the
            // object is stored; with no upload info both are empty strings.
            Map<String, String> callbackParam = new HashMap<String, String>();
            callbackParam.put("callbackUrl", videoUploadInfo !=null ? videoUploadInfo.getCallbackUrl() :"");
            callbackParam.put("callbackBody", videoUploadInfo !=null ? videoUploadInfo.getCallbackBody():"");
            callbackParam.put("callbackBodyType", "application/json");
            uploadRequest.setCallbackParam(callbackParam);

            uploadRequest.setProgressCallback(new OSSProgressCallback() {
                @Override
                public void onProgress(Object o, long currentSize, long totalSize) {
                    reportProgress((ResumableUploadRequest)o,currentSize,totalSize);
                }

                public void reportProgress(ResumableUploadRequest request, long currentSize, long totalSize) {
                    MxLog.info2("ResumableUploadUtil","currentSize: " + currentSize + " totalSize: " + totalSize+"");
                    // Full size only means every byte was sent, not that the upload finished; the
                    // completion callbacks cancel the pending abort.
                    if (currentSize == totalSize){//上传成功
                        if (handler !=null) {
                            handler.postDelayed(abortTask, 10*60*1000);
                        }
                    }
                }
            });

            // 断点上传
            ossClient.asyncResumableUpload(uploadRequest, new OSSCompletedCallback() {
                @Override
                public void onFailure(OSSRequest request, ClientException clientException, ServiceException serviceException) {
                    handleFailure((ResumableUploadRequest)request,clientException,serviceException);
                }

                @Override
                public void onSuccess(OSSRequest request, OSSResult result) {
                    handleSuccess((ResumableUploadRequest)request,(ResumableUploadResult)result);
                }
                // The location entry is keyed by the bare file name and removed before the file is
                // deleted; the abort task is then cancelled so it cannot abort an upload that has
                // already finished.
                public void handleSuccess(ResumableUploadRequest request, ResumableUploadResult result) {
                    MxLog.info2("ResumableUploadUtil","asyncResumableUpload------success!");
                    if (file != null && file.exists()) {
                        removeUploadRecord(file.getName());
                        file.delete();
                    }
                    uploading = false;
                    if (handler != null) {
                        handler.removeCallbacks(abortTask);
                    }
                }

                public void handleFailure(ResumableUploadRequest request, ClientException clientExcepion, ServiceException serviceException) {
                    // Logs the client message when there is one, and only otherwise the service
                    // message.
                    MxLog.info2("ResumableUploadUtil","asyncResumableUpload-----onFailure!  " + "clientExcepion.getMessage()---" + (clientExcepion !=null ? clientExcepion.getMessage():("  " + "serviceException.getMessage()---" + (serviceException !=null ? serviceException.getMessage():""))));
                    uploading = false;
                    if (handler != null) {
                        handler.removeCallbacks(abortTask);
                    }
                    try {
                        if (clientExcepion != null) {
                            String msg = clientExcepion.getMessage();
                            // When the client message contains "inconsistent", the upload and its
                            // checkpoint are aborted so the next attempt starts from the beginning
                            // instead of resuming.
                            if (!TextUtils.isEmpty(msg) && msg.contains("inconsistent") ){
                                ossClient.abortResumableUpload(request);
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    //上传成功后,删除已上传的记录信息
    private void removeUploadRecord(String uploadFilePath){
        Gson gson =  GsonUtil.getGson();
        Type type = new TypeToken<Map<String, LocationUtil.LatLonPoint>>(){}.getType();
        String photoOrRecordLocInfoJson= MHSDKPreference.getInstance().photoOrRecordLocationDate.getValue();
        Map<String, LocationUtil.LatLonPoint> latLonPointMap =  gson.fromJson(photoOrRecordLocInfoJson, type);
        if (latLonPointMap !=null && latLonPointMap.containsKey(uploadFilePath)){
            latLonPointMap.remove(uploadFilePath);
            String latLonpointMapJson = gson.toJson(latLonPointMap);
            MHSDKPreference.getInstance().photoOrRecordLocationDate.setValue(latLonpointMapJson);
        }
    }
}

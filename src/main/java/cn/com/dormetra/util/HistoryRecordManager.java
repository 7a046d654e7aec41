/*
 * Maps Gson trees from history queries onto record beans with MHConstants.gson. The four list
 * parsers unwrap the record's inner list into a new ArrayList, which stays empty when the object
 * is JSON null or the list is absent, so they never return null. The single-object parsers instead
 * return null for JSON null. Each parser logs an info line first and calls isJsonNull on its
 * argument, so a null argument throws NullPointerException. Two string helpers strip a phone
 * prefix and format epoch-second timestamps.
 */
package cn.com.dormetra.util;

import android.support.annotation.NonNull;

import com.google.gson.JsonObject;
import com.telvilix.mhsdk.config.MHConstants;
import com.telvilix.mhsdk.record.AdvisoryHistoryRecord;
import com.telvilix.mhsdk.record.ConfHistoryRecord;
import com.telvilix.mhsdk.record.LawHelpHistoryRecord;
import com.telvilix.mhsdk.record.LawHistoryRecord;
import com.telvilix.mhsdk.record.MediationHistoryRecord;
import com.telvilix.mhsdk.record.NotarizationAdvisoryHistoryRecord;
import com.telvilix.mhsdk.util.MxLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HistoryRecordManager {

    /**
     * Copying into a fresh list means the caller owns the result, and changing it does not touch
     * the parsed record.
     */
    public static List<AdvisoryHistoryRecord.AdvisoryHistoryBean> parseAdvisoryHistoryList(
            JsonObject jsonObject){
        MxLog.info2("getAdvisoryHistoryRecordList");
        List<AdvisoryHistoryRecord.AdvisoryHistoryBean> mRecordList = new ArrayList<>();
        if (!jsonObject.isJsonNull()){
            AdvisoryHistoryRecord record =
                    MHConstants.gson.fromJson(jsonObject, AdvisoryHistoryRecord.class);
            // A missing key can leave the records list null, so it is checked before addAll, which
            // would otherwise throw NullPointerException.
            if (record.getRecords() != null){
                mRecordList.addAll(record.getRecords());
            }
        }
        return mRecordList;
    }

    public static List<NotarizationAdvisoryHistoryRecord.NotarizationAdvisoryHistoryBean> parseNotarizationHistoryList(
            JsonObject jsonObject){
        MxLog.info2("getNotarizationAdvisoryHistoryRecordList");
        List<NotarizationAdvisoryHistoryRecord.NotarizationAdvisoryHistoryBean> mRecordList = new ArrayList<>();
        if (!jsonObject.isJsonNull()){
            NotarizationAdvisoryHistoryRecord record =
                    MHConstants.gson.fromJson(jsonObject, NotarizationAdvisoryHistoryRecord.class);
            if (record.getRecords() != null){
                mRecordList.addAll(record.getRecords());
            }
        }
        return mRecordList;
    }

    public static List<LawHistoryRecord.LawHistoryBean> parseLawHistoryList(
            JsonObject jsonObject){
        MxLog.info2("getLawHistoryRecordList");
        List<LawHistoryRecord.LawHistoryBean> mRecordList = new ArrayList<>();
        if (!jsonObject.isJsonNull()){
            LawHistoryRecord record =
                    MHConstants.gson.fromJson(jsonObject, LawHistoryRecord.class);
            if (record.getRecords() != null){
                mRecordList.addAll(record.getRecords());
            }
        }
        return mRecordList;
    }

    public static List<MediationHistoryRecord.MediationHistoryBean> parseMediationHistoryList(
            JsonObject jsonObject){
        MxLog.info2("getMediationHistoryRecordList");
        List<MediationHistoryRecord.MediationHistoryBean> mRecordList = new ArrayList<>();
        if (!jsonObject.isJsonNull()){
            MediationHistoryRecord record =
                    MHConstants.gson.fromJson(jsonObject, MediationHistoryRecord.class);
             // Mediation replies keep their entries under getMediationInfos rather than
             // getRecords; the same null guard applies.
             if (record.getMediationInfos() != null){
                 mRecordList.addAll(record.getMediationInfos());
             }
        }
        return mRecordList;
    }

    /**
     * Returns the whole law-help record, or null when the object is JSON null, so callers must
     * check before use.
     */
    public static LawHelpHistoryRecord parseLawHelpHistory(JsonObject jsonObject){
        MxLog.info2("getLawHelpHistoryRecord");
        LawHelpHistoryRecord r = null;
        if (!jsonObject.isJsonNull()){
            r = MHConstants.gson.fromJson(jsonObject, LawHelpHistoryRecord.class);
        }
        return r;
    }

    public static ConfHistoryRecord parseConfHistory(JsonObject jsonObject){
        MxLog.info2("getConfHistoryInfo");
        ConfHistoryRecord r = null;
        if (!jsonObject.isJsonNull()){
            r = MHConstants.gson.fromJson(jsonObject, ConfHistoryRecord.class);
        }
        return r;
    }

    /**
     * Parses the nested LawAidInfos type on its own, from an object that holds just that part
     * rather than a full LawHelpHistoryRecord.
     */
    public static LawHelpHistoryRecord.LawAidInfos parseLawAidInfos(JsonObject jsonObject){
        MxLog.info2("getLawHelpHistoryLawAidInfos");
        LawHelpHistoryRecord.LawAidInfos r = null;
        if (!jsonObject.isJsonNull()){
            r = MHConstants.gson.fromJson(jsonObject, LawHelpHistoryRecord.LawAidInfos.class);
        }
        return r;
    }

    /**
     * Parses one history entry by itself, unlike the list parsers above; null on JSON null.
     */
    public static LawHistoryRecord.LawHistoryBean parseLawHistoryBean(JsonObject jsonObject) {
        MxLog.info2("getLawHistoryRecordBean");
        LawHistoryRecord.LawHistoryBean r = null;
        if (!jsonObject.isJsonNull()) {
            r = MHConstants.gson.fromJson(jsonObject, LawHistoryRecord.LawHistoryBean.class);
        }
        return r;
    }

    public static AdvisoryHistoryRecord.AdvisoryHistoryBean parseAdvisoryHistoryBean(JsonObject jsonObject) {
        MxLog.info2("getAdvisoryHistoryRecordBean");
        AdvisoryHistoryRecord.AdvisoryHistoryBean r = null;
        if (!jsonObject.isJsonNull()) {
            r = MHConstants.gson.fromJson(jsonObject, AdvisoryHistoryRecord.AdvisoryHistoryBean.class);
        }
        return r;
    }

    public static NotarizationAdvisoryHistoryRecord.NotarizationAdvisoryHistoryBean parseNotarizationHistoryBean(JsonObject jsonObject) {
        MxLog.info2("getNotarizationAdvisoryHistoryBean");
        NotarizationAdvisoryHistoryRecord.NotarizationAdvisoryHistoryBean r = null;
        if (!jsonObject.isJsonNull()) {
            r = MHConstants.gson.fromJson(jsonObject, NotarizationAdvisoryHistoryRecord.NotarizationAdvisoryHistoryBean.class);
        }
        return r;
    }

    public static MediationHistoryRecord.MediationHistoryBean parseMediationHistoryBean(JsonObject jsonObject) {
        MxLog.info2("getMediationHistoryRecordBean");
        MediationHistoryRecord.MediationHistoryBean r = null;
        if (!jsonObject.isJsonNull()) {
            r = MHConstants.gson.fromJson(jsonObject, MediationHistoryRecord.MediationHistoryBean.class);
        }
        return r;
    }

    /**
     * String.replace removes every occurrence of "0086" wherever it sits, not only a leading one;
     * "00861234" becomes "1234", and a number without that run comes back unchanged.
     */
    public static String stripCountryCode(@NonNull String phone){
        return phone.replace("0086", "");
    }

    public static String formatTimestamp(@NonNull String timestamp){
        // A fresh SimpleDateFormat per call means no formatter state is shared between threads;
        // output follows the device's default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // The input counts seconds and Date takes milliseconds, so "1700000000" becomes
        // 1700000000000L; a non-numeric string makes parseLong throw NumberFormatException.
        long l = Long.parseLong(timestamp)*1000L;
        return format.format(new Date(l));
    }
}

/*
 * Loads a bundled country list: readCountryJson reads the country_number raw resource as UTF-8
 * text, and parseCountryList turns that JSON array into Country objects.
 */
package cn.com.dormetra.util;

import android.app.Activity;
import android.content.res.Resources;

import cn.com.dormetra.entity.Country;

import com.telvilix.mhapp.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImportJSONfromFile {

    /**
     * Sizes the buffer from available() and reads once; returns null when an IOException occurs.
     */
    public static String readCountryJson(Activity activity, int resId){
        Resources resources = activity.getResources();
        InputStream inputStream = resources.openRawResource(R.raw.country_number);
        String str = null;
        try {
            byte[] jdata=new byte[inputStream.available()];
            inputStream.read(jdata);
            str = new String(jdata,"UTF8");
            inputStream.close();
        } catch (IOException e)
        {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Each array element must be an object with a string "country" and an int "countryNum". Any
     * JSONException, from malformed text or a missing key, returns null instead of a partial list;
     * "[]" gives an empty list.
     */
    public static ArrayList<Country> parseCountryList(String json){
        ArrayList<Country> countryList = new ArrayList<Country>();
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(json);
            JSONObject jsonObject = null;
            Country entry = null;
            int length = jsonArray.length();
            int idx=0;
            for(;idx<length;idx++){
                jsonObject = (JSONObject)jsonArray.opt(idx);
                entry = new Country();
                entry.setCountry(jsonObject.getString("country"));
                entry.setCountryNum(jsonObject.getInt("countryNum"));
                countryList.add(entry);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return countryList;
    }

}

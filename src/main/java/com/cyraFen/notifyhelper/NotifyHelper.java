/*
 * Keeps the daily reminder's hour, type, title, text, loop key and loop index in static fields and
 * mirrors them as one JSON string in the notify_info preferences. updateRepeatingInfo, called from
 * NotificationUtil and the alarm receiver, changes the fields and saves them at once. scheduleJob
 * reloads the fields when hour is still -1, as after a process restart, and re-arms the alarm
 * through NotificationUtil.setNotifyHourRepeating, which writes the same values back.
 */
package com.cyraFen.notifyhelper;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.cyraFen.util.Notification.ContextInfo;
import com.cyraFen.util.NotificationUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifyHelper {
    //每天按hour触发一次的repeating信息，hour<0表示未设置
    public static int hour = -1;
    private static int type = 1;
    private static String title = "";
    private static String text = "";
    private static String key = "";
    private static int index;
    private static final String PREF_NAME = "notify_info";
    private static final String KEY_INFO = "notify_key_info";
    private static final String TAG = "NotifyHelper";
    /**
     * Returns without scheduling when the context is missing or no hour was ever saved;
     * ContextInfo is re-initialised with this context and its runtime class as the activity target
     * before the saved values are read.
     */
    public static void scheduleJob(Context context) {
        if (context == null) {
            return;
        }
        if (hour < 0) {
            //重新初始化context并读取已保存的信息
            ContextInfo.init(context,context.getClass());
            getInfo(context);
        }
        if (hour < 0) {
            return;
        }
        NotificationUtil.setNotifyHourRepeating(hour,type,title,text,key,index);
    }

    public static void updateRepeatingInfo(int h,int t,String tl,String tx,String k,int id) {
        // A given hour replaces the stored one; -1, as in the receiver's per-fire update, keeps it.
        if (h != -1) {
            hour = h;
        }
        type = t;
        title = tl;
        text = tx;
        key = k;
        index = id;
        // Saves through the shared ContextInfo.context; without it the fields change only in
        // memory.
        saveInfo(ContextInfo.context,hour,type,title,text,key,index);

    }

    private static void saveInfo(Context context,int h,int t,String tl,String tx,String k,int id) {
            if (context == null) {
                return;
            }
            SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE);
            Map<String,Object> map = new HashMap<>();
            map.put("hour",h);
            map.put("type",t);
            map.put("title",tl);
            map.put("text",tx);
            map.put("key",k);
            map.put("index",id);
            JSONObject json = new JSONObject(map);
            sharedPreferences.edit().putString(KEY_INFO,json.toString()).apply();
    }

    private static void getInfo(Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE);
        String strJson = sharedPreferences.getString(KEY_INFO,"");
        // An empty string means nothing was saved, so hour stays -1 and scheduleJob stops.
        if (TextUtils.isEmpty(strJson)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(strJson);
            hour = json.getInt("hour");
            type = json.getInt("type");
            title = json.getString("title");
            text = json.getString("text");
            key = json.getString("key");
            index = json.getInt("index");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

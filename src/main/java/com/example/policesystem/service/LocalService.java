/*
 * Runs as a bound, sticky Android service that keeps a local blacklist of phone numbers in step
 * with a server. On creation it starts a background thread that, every three seconds, posts the
 * last stored update time to the blacklist endpoint. Each non-empty reply has its new time saved
 * to shared preferences, and its records are parsed and written to the database, updating existing
 * rows and inserting the rest. The thread reference is static, so only the first instance created
 * in a process starts the loop.
 */
package com.example.policesystem.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.example.policesystem.database.NumberInfoDaoImpl;
import com.example.policesystem.model.GlobalSetting;
import com.example.policesystem.model.NumberInfo;
import com.example.policesystem.utils.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalService extends Service {

    private static final String TAG = "LocalService";

    /**
     * Returned from every onBind call so a bound client can reach this instance through
     * LocalBinder.getService.
     */
    private IBinder binder = new LocalBinder();// 通过binder调用服务的方法
    /**
     * Holds the records parsed from the latest non-empty reply; insertData clears and refills it
     * on each call, so it never accumulates across polls.
     */
    public List<NumberInfo> numberInfos;// 黑名单号码信息
    /**
     * Static so it outlives any one instance; the null check in initDataBase keeps a later
     * onCreate from starting a second polling loop.
     */
    private static Thread thread_get_tag_number = null;// 定时获取标记号码黑名单的线程
    // 标记号码线程的运行标志
    private boolean flag_thread_tag=true;
    MediaPlayer mediaPlayer=null;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        initDataBase();
        super.onCreate();
    }

    /**
     * insertData uses it for every record, so it must be non-null by the time the first non-empty
     * reply is handled.
     */
    public static NumberInfoDaoImpl numberInfoDaoImpl;// 数据库操作类
    /**
     * Written by both the polling thread and the request callback; holds the empty string from
     * preferences until a reply has been saved.
     */
    private String time;// 黑名单最后更新时间

    /**
     * 启动定时同步黑名单的线程
     */
    private void initDataBase() {
        numberInfos=new ArrayList<>();
        if (thread_get_tag_number==null){
            thread_get_tag_number=new Thread(){
                @Override
                public void run() {
                    while (flag_thread_tag){
                        // Read fresh from preferences on each pass so the request carries the time
                        // saved by the previous reply's callback.
                        time= GetupdataTime();
                        try {
                            // The reply is handled in the callback rather than returned here, so
                            // the loop goes straight on to its pause.
                            HttpUtils.doPostAsyn(GlobalSetting.GetBlackList,
                                    "time=" + time, new HttpUtils.CallBack() {

                            @Override
                            public void onRequestComplete(String result) {
                                // Null or empty replies skip both steps, leaving the stored time
                                // and the database unchanged.
                                if (!TextUtils.isEmpty(result)&&!"".equals(result)) {
                                    updataTime(result);
                                    insertData(result);
                                }
                            }
                        });
                            // Three-second pause between requests; any exception from the request
                            // or the sleep is printed and the loop carries on.
                            Thread.sleep(3 * 1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    Log.e("tag","标记号码线程退出");
                }
            };
            thread_get_tag_number.start();
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service if its process is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    // 保存黑名单的更新时间
    private void updataTime(String result) {
        SharedPreferences mSettinsSP = getApplicationContext()
                .getSharedPreferences("updateTime", MODE_PRIVATE);
        SharedPreferences.Editor mSettinsEd = mSettinsSP.edit();
        try {
            // A reply without a "time" field is printed and ignored, so the previous stored time
            // is sent again on the next pass.
            JSONObject rs = new JSONObject(result);
            time = (String) rs.get("time");
            mSettinsEd.putString("updateTime", time);
            // commit writes synchronously, so the next pass of the loop reads the new value.
            mSettinsEd.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取黑名单最后更新的时间
     *
     * @return
     */
    private String GetupdataTime() {
        SharedPreferences mSettinsSP = getApplicationContext()
                .getSharedPreferences("updateTime", MODE_PRIVATE);
        return mSettinsSP.getString("updateTime", "");
    }

    /**
     * 解析黑名单数据
     *
     * @param result                  返回的JSON字符串
     * @param list                    解析结果添加到的列表
     */
    private List<NumberInfo> getJson(String result, List<NumberInfo> list) {
        // Expects an object with a "data" array whose elements each carry tel, addr, lv, color,
        // status, hint_type and hint_content; the two middle constructor arguments are left empty.
        // A JSONException stops parsing at the failing element, so if the third of five elements
        // lacks "color", only the first two are returned.
        try {
            JSONObject rs = new JSONObject(result);
            JSONArray jsonArray = rs.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject jsonObject = jsonArray.getJSONObject(i);
                NumberInfo numberInfo = new NumberInfo(jsonObject.getString("tel"), jsonObject
                        .getString("addr"), "", "", jsonObject
                        .getString("lv"));
                numberInfo.setColor(jsonObject.getString("color"));
                numberInfo.setStatus(jsonObject.getString("status"));
                numberInfo.setHintType(jsonObject.getString("hint_type"));
                numberInfo.setHintMsg(jsonObject.getString("hint_content"));
                list.add(numberInfo);
            }
        } catch (JSONException e) {

            e.printStackTrace();
        }
        // Returns the same list it was given, filled in place.
        return list;
    }

    /**
     * 把黑名单数据保存到数据库，已存在则更新，否则新增
     *
     * @param result
     */
    private void insertData(String result) {
        // Clearing first keeps records from an earlier reply from being written again.
        numberInfos.clear();
        numberInfos = getJson(result, numberInfos);
        for (NumberInfo info : numberInfos) {

            // An update count of zero or less is taken to mean no matching row exists, so the
            // record is inserted instead, giving per-record upsert behaviour.
            if (numberInfoDaoImpl.update(info) <= 0) {
                Log.e("tag","不存在，更新失败，新增数据");
                numberInfoDaoImpl.insert(info);
            }else
            	Log.e("tag","更新成功");
        }
    }

    public class LocalBinder extends Binder {
        /**
         * Package-private, so only callers in this package can reach the service instance through
         * the binder.
         */
        LocalService getService() {
            return LocalService.this;
        }

    }

}

/*
 * Runs the app's main screen: a four-page pager with bottom buttons, a list of call records
 * fetched page by page from the server, and a popup that leads to the SMS screens. onCreate checks
 * for updates, opens the first-run StartActivity, shows a two-second splash, asks the server for
 * the user's info, builds the pages and list adapter, starts LocalService and loads the first page
 * of records. Every network callback reports back through one Handler by message code: 1 decides
 * whether to open registration, 2 hides the splash, 5 and 7 copy the shared numberInfos list into
 * the adapter and may advance page, 6 shows an empty-result toast. The first load, pull-to-refresh
 * and load-more all read and advance the same page field, so the order their replies arrive in
 * decides which page is asked for next.
 */
package com.example.policesystem;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.PagerTitleStrip;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.policesystem.database.NumberInfoDaoImpl;
import com.example.policesystem.model.GlobalSetting;
import com.example.policesystem.model.MyInfo;
import com.example.policesystem.model.NumberInfo;
import com.example.policesystem.myview.MyDialogUtils;
import com.example.policesystem.service.LocalService;
import com.example.policesystem.update.UpdateManager;
import com.example.policesystem.utils.GetMyPhoneInfo;
import com.example.policesystem.utils.HttpUtils;
import com.example.policesystem.utils.ToastUtils;
import com.example.policesystem.utils.ViewHolder;
import com.lee.pullrefresh.ui.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends FragmentActivity because the pager adapter needs getSupportFragmentManager().
 */
public class MainActivity extends FragmentActivity {

    private ViewPager m_vp;// 页卡内容
    private PagerTabStrip pagerTabStrip;
    private PagerTitleStrip pagerTitleStrip;

    /**
     * Pager pages in index order 0 to 3; the bottom buttons and the title click use these same
     * indexes.
     */
    private ArrayList<Fragment> fragmentList;
    private FragmentMain fragmentMain;
    private FragmentTag fragmentTag;
    private FragmentRecords fragmentRecords;
    private FragmentSetting fragmentSetting;
    private FragmentMyInfo fragmentMyInfo;

    /**
     * Static, so other classes can reach the main record list; it is only set once findView has
     * run in onCreate.
     */
    public static XListView lv_data;

    private ImageView img_search;

    private ImageView img_start;//启动页

    private Button button_main;//主界面
    private Button button_tag;//标示号码
    private Button button_call_record;//通话记录
    private Button button_setting;//设置

    private MyDialogUtils myDialogUtils;

    /**
     * Working list that the network callbacks fill; the adapter keeps its own copy and sees
     * changes only through MyAdapter.notifyDataSetChanged(list), called by messages 5 and 7.
     */
    private List<NumberInfo> numberInfos;
    private MyAdapter myAdapter;
    /**
     * Next page to request: starts at 1, reset to 1 by pull-to-refresh, and raised by one in
     * messages 5 and 7 when arg1 is 0.
     */
    private int page = 1;
    private Button btn_sms;
    private PopupWindow popupWindow;
    private MyInfo myInfo;
    /**
     * True only after the server returned a user whose status is "0" or "1"; message 1 opens
     * registration while it is false.
     */
    private boolean flag_status = false;
    /**
     * Set from the "pages" field of each parsed record response.
     */
    private int pageTotal;
    private TextView tv_title;
    /**
     * Tab titles, read by getPageTitle with the same index as fragmentList, so both lists must
     * keep the same length and order.
     */
    ArrayList<String> titleList = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main2);

        //检查软件更新
                new UpdateManager(this).checkUpdate();

        checkOnce();
        startImageView();
        // Must run before queryData, which sends GetMyPhoneInfo.imsi.
        GetMyPhoneInfo.getPhoneInfo(this);

//      1 获取用户信息，
        queryData();

//       2 初始化很多views，为显示号码做准备
        init();
        // Assigned before startCustomService, so the static DAO is already set when the service is
        // started.
        LocalService.numberInfoDaoImpl = new NumberInfoDaoImpl(this);
//      3. 启动本地服务
        startCustomService();

//      4. 展示后台监控到的拦截记录
        findView();
        // findView has to come first, because setListen and setAdapter use the views it looks up;
        // setAdapter also needs the myAdapter built in init.
        setListen();
        setAdapter();
        // Called when page is still 1; a normal reply then makes message 5 set page to 2.
        getRecords();

    }

    /**
     * Stores an int flag in the "checkonce" preferences. A missing value reads as 0 on first
     * launch, so StartActivity opens and 1 is written; later launches read 1 and skip it. commit
     * writes synchronously before the activity starts.
     */
    private void checkOnce() {//只显示一次启动页面
        SharedPreferences sharedPreferences = getSharedPreferences("checkonce",
                MODE_PRIVATE);//私有数据
        int value = sharedPreferences.getInt("checkonce", 0);
        if (value == 0) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("checkonce", 1);
            editor.commit();
            startActivity(new Intent(MainActivity.this, StartActivity.class));
        }
    }

    private void getRecords() {
        // Every record request sends the same fixed start date. The page number comes from the
        // field, which messages 5 and 7 advance (see the handler).
        String params = "starttime=2000-01-01&page=" + page + "&limit="
                + GlobalSetting.onePageCount;

        // An exception while starting the request is only printed; no message is sent, so page
        // stays at 1 and the list stays empty.
        try {
            HttpUtils.doPostAsyn(GlobalSetting.CallInUrl, params,
                    new HttpUtils.CallBack() {
                        @Override
                        public void onRequestComplete(String result) {
                            // "-100" parses nothing and "-99" is reported as an empty result.
                            // Message 5 is sent in every case, with arg1 1 for these two, so page
                            // stays.
                            if (!"-100".equals(result)) {

                                if ("-99".equals(result)) {
                                    handler.sendEmptyMessage(6);
                                } else {
                                    // Clearing first makes this a replacement, not an append;
                                    // getJson adds to the list it is given and returns that same
                                    // object.
                                    numberInfos.clear();
                                    numberInfos = getJson(result, numberInfos);
                                }
                            }
                            handler.obtainMessage(5, "-100".equals(result) || "-99".equals(result) ? 1 : 0, 0).sendToTarget();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Hides the splash image after 2000 ms: a plain thread sleeps, then message 2 lets the handler
     * change the view. If the thread is interrupted, no message is sent and the splash stays
     * visible.
     */
    private void startImageView() {
        img_start = (ImageView) findViewById(R.id.img_start);
        new Thread() {//显示启动页2s

            @Override
            public void run() {
                try {
                    Thread.sleep(2000);
                    handler.sendEmptyMessage(2);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }.start();
    }

    /**
     * Every outcome ends in message 1. "-101" sets flag_status false. An empty string leaves
     * flag_status at its start value, false, so registration opens with no myInfo. A JSON object
     * sets myInfo and flag_status from its status. A JSON error also sends message 1, with
     * flag_status left as it was.
     */
    private void queryData() {
        // 根据imsi从后台获取用户信息
        try {
            // The value sent is GetMyPhoneInfo.imsi, which getPhoneInfo filled earlier in
            // onCreate.
            HttpUtils.doPostAsyn(GlobalSetting.GetInfo, "imei="
                            + GetMyPhoneInfo.imsi,
                    new HttpUtils.CallBack() {
                        @Override
                        public void onRequestComplete(String result) {
                            Log.e("tag", "result=" + result);
                            if ("-101".equals(result)) {
                                flag_status = false;
                                handler.sendEmptyMessage(1);
                            } else {

                                if ("".equals(result)) {
//                                	无号码注册
                                    handler.sendEmptyMessage(1);
                                } else {

                                    try {
                                        JSONObject jsonObject = new JSONObject(
                                                result);
                                        // All seven keys are required; getString throws
                                        // JSONException for any missing one, and the catch below
                                        // still sends message 1.
                                        myInfo = new MyInfo(
                                                jsonObject.getString("name"),
                                                jsonObject.getString("department"),
                                                jsonObject.getString("status"),
                                                jsonObject.getString("tel"),
                                                jsonObject.getString("upload_times"),
                                                jsonObject.getString("sign_times"),
                                                jsonObject.getString("created_at"));
                                        // Status "1" and "0" both count as registered; any other
                                        // value, for example "2", leads to registration.
                                        if ("1".equals(myInfo.getStatus())) {
                                            flag_status = true;
                                        } else if ("0".equals(myInfo.getStatus())) {
                                            flag_status = true;
                                        } else {
                                            flag_status = false;
                                        }
                                        handler.sendEmptyMessage(1);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        handler.sendEmptyMessage(1);
                                    }
                                }
                                Log.e("tag", "flag_status=" + flag_status);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            // Even when the request cannot be started, message 1 is sent, so the registration
            // check still runs.
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * 启动后台服务
     */
    private void startCustomService() {
        Intent intent = new Intent(this, LocalService.class);
        startService(intent);
    }

    /**
     * 页卡设置
     */
    private void init() {
        // The load dialog is created here so that showDialog in the list listeners has a dialog to
        // show.
        myDialogUtils = new MyDialogUtils(this);
        myDialogUtils.createLoadDialog();

        // The adapter copies the contents of this empty list, not the reference, so later changes
        // reach it only through notifyDataSetChanged(list).
        numberInfos = new ArrayList<NumberInfo>();
        myAdapter = new MyAdapter(this, numberInfos);

        m_vp = (ViewPager) findViewById(R.id.viewpager);
        pagerTabStrip = (PagerTabStrip) findViewById(R.id.pagertab);
        pagerTabStrip.setTabIndicatorColor(getResources().getColor(
                android.R.color.holo_green_dark));
        pagerTabStrip.setBackgroundColor(getResources().getColor(
                android.R.color.holo_blue_dark));

        fragmentMain = new FragmentMain();
        fragmentTag = new FragmentTag();
        fragmentRecords = new FragmentRecords();
        fragmentSetting = new FragmentSetting();
        fragmentMyInfo = new FragmentMyInfo();

        fragmentList = new ArrayList<Fragment>();
        fragmentList.add(fragmentMain);
        fragmentList.add(fragmentTag);
        fragmentList.add(fragmentRecords);
        fragmentList.add(fragmentSetting);

        titleList.add("主页 ");
        titleList.add("标记 ");
        titleList.add("通话记录 ");
        titleList.add("设置 ");

        // FragmentPagerAdapter keeps the fragments it creates in the FragmentManager, so getItem
        // is called only the first time a page is needed.
        m_vp.setAdapter(new MyViewPagerAdapter(getSupportFragmentManager()));


    }

    private void findView() {
        lv_data = (XListView) findViewById(R.id.lv_data);
        img_search = (ImageView) findViewById(R.id.img_search);
        button_main = (Button) findViewById(R.id.button_main);
        button_tag = (Button) findViewById(R.id.button_tag);
        button_call_record = (Button) findViewById(R.id.button_call_record);
        button_setting = (Button) findViewById(R.id.button_setting);
        tv_title = (TextView) findViewById(R.id.tv_title);
        btn_sms = (Button) findViewById(R.id.btn_sms);

    }

    /**
     * 事件监听
     */
    private void setListen() {

        //点击拦截消息
        btn_sms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // getPopupWindow builds the window when the field is null, or dismisses the
                // existing one; either way it is then shown below the tapped button.
                getPopupWindow();
                popupWindow.showAsDropDown(arg0);
            }
        });

//		主界面号码监听事件
        // 刷新
        lv_data.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {//下拉刷新
                ToastUtils.showToast(MainActivity.this, "下拉刷新");
                page = 1;
                try {
                    myDialogUtils.showDialog();
                    String params = "starttime=2000-01-01&page=" + page + "&limit="
                            + GlobalSetting.onePageCount;
                    HttpUtils.doPostAsyn(GlobalSetting.CallInUrl, params,
                            new HttpUtils.CallBack() {
                                @Override
                                public void onRequestComplete(String result) {
                                    if (!result.equals("-100")) {

                                        // "-99" is an empty result (message 6), as in the
                                        // first load and load-more.
                                        if (result.equals("-99")) {
                                            handler.sendEmptyMessage(6);
                                        } else {
                                            numberInfos.clear();
                                            numberInfos = getJson(result,
                                                    numberInfos);
                                        }
                                    }
                                    handler.sendEmptyMessage(5);
                                    // The dialog closes after message 5 is queued, whatever the
                                    // reply was.
                                    myDialogUtils.cancleDialog();
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            @Override
            public void onLoadMore() {//向上滑动加载更多

                try {
                    myDialogUtils.showDialog();
                    String params = "starttime=2000-01-01&page=" + page + "&limit="
                            + GlobalSetting.onePageCount;
                    HttpUtils.doPostAsyn(GlobalSetting.CallInUrl, params,
                            new HttpUtils.CallBack() {
                                @Override
                                public void onRequestComplete(String result) {

                                    Log.e("tag", result);

                                    if (!result.equals("-100")) {

                                        if (result.equals("-99")) {
                                            handler.sendEmptyMessage(6);
                                        } else {
                                            // No clear here: with a page size of 20, loading pages
                                            // 1 and 2 leaves 40 entries, and the adapter then
                                            // copies all of them.
                                            numberInfos = getJson(result,
                                                    numberInfos);
                                        }
                                    }

                                    // After "-99", messages 6 and 7 both run; page stays, as after
                                    // "-100" (arg1 1), so the page is asked for again.
                                    handler.obtainMessage(7, result.equals("-100") || result.equals("-99") ? 1 : 0, 0).sendToTarget();

                                    myDialogUtils.cancleDialog();
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, 2);

        // 回到页顶
        tv_title.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                //切换子view： m_vp.getCurrentItem()
                switch (m_vp.getCurrentItem()) {
                    case 0://主页
                        lv_data.setSelection(1);
                        break;

                    case 1://标签

                        // Both lists on the tag page are moved, reached through static fields of
                        // FragmentTag.
                        FragmentTag.lv_my_tag.setSelection(1);
                        FragmentTag.lv_tag.setSelection(1);
                        break;
                    case 2://通话记录
                        FragmentRecords.lv_records.setSelection(1);
                        break;
                    default://设置
                        break;
                }

            }
        });

        // 搜索按钮响应事件
        img_search.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, SearchData.class);
                intent.putExtra("searchType", "FragmentMain");
                startActivity(intent);
            }
        });

        //主界面
        button_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each bottom button colours itself #a3b3ef, sets the other three to white, and
                // then selects the pager page with its index in fragmentList.
                button_main.setTextColor(Color.parseColor("#a3b3ef"));
                button_tag.setTextColor(Color.parseColor("#ffffff"));
                button_call_record.setTextColor(Color.parseColor("#ffffff"));
                button_setting.setTextColor(Color.parseColor("#ffffff"));
                m_vp.setCurrentItem(0);
                tv_title.setText("主页");
                img_search.setVisibility(View.VISIBLE);
            }
        });
        //标示号码
        button_tag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                button_main.setTextColor(Color.parseColor("#ffffff"));
                button_tag.setTextColor(Color.parseColor("#a3b3ef"));
                button_call_record.setTextColor(Color.parseColor("#ffffff"));
                button_setting.setTextColor(Color.parseColor("#ffffff"));
                m_vp.setCurrentItem(1);
                tv_title.setText("标记");
                img_search.setVisibility(View.VISIBLE);
            }
        });
        //通话记录
        button_call_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                button_main.setTextColor(Color.parseColor("#ffffff"));
                button_tag.setTextColor(Color.parseColor("#ffffff"));
                button_call_record.setTextColor(Color.parseColor("#a3b3ef"));
                button_setting.setTextColor(Color.parseColor("#ffffff"));
                m_vp.setCurrentItem(2);
                tv_title.setText("通话记录");
                img_search.setVisibility(View.VISIBLE);
            }
        });
        //设置
        button_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                button_main.setTextColor(Color.parseColor("#ffffff"));
                button_tag.setTextColor(Color.parseColor("#ffffff"));
                button_call_record.setTextColor(Color.parseColor("#ffffff"));
                button_setting.setTextColor(Color.parseColor("#a3b3ef"));
                m_vp.setCurrentItem(3);
                tv_title.setText("我");
                // Settings is the only page that hides the search icon; INVISIBLE keeps its space
                // in the title bar.
                img_search.setVisibility(View.INVISIBLE);
            }
        });


    }


    private void setAdapter() {
        lv_data.setAdapter(myAdapter);
    }

    /**
     * android虚拟home键的点击还原
     */
    @Override
    public void onBackPressed() {
        // Back opens the home screen instead of finishing, so this activity and its list stay in
        // the task; FLAG_ACTIVITY_NEW_TASK lets the home launcher come up in its own task.
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addCategory(Intent.CATEGORY_HOME);
        startActivity(i);

    }

    @Override
    protected void onDestroy() {
        // Dismisses the loading dialog before the activity's window is torn down.
        myDialogUtils.disDialog();
        super.onDestroy();
    }

    //消息内容显示
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // Codes: 1 registration check after queryData, 2 hide splash, 3 timeout toast, 5 first
            // load or refresh done, 6 empty result, 7 load-more done.
            switch (msg.what) {
                case 1:
                    // Opens registration with whatever myInfo holds, which is null when no user
                    // object was parsed. finish then removes this activity, so back does not
                    // return to it.
                    if (!flag_status) {//在登录页面注册

                        Intent regIntent = new Intent(MainActivity.this,
                                RegistActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("myInfo", myInfo);
                        regIntent.putExtras(bundle);
                        startActivity(regIntent);

                        finish();

                    }
                    break;
                case 2:
                    //设置启动界面的返回时机（开始界面显示时间）
                    img_start.setVisibility(View.GONE);
                    break;
                case 3:
                    ToastUtils.showLong(MainActivity.this, "网络超时");
                    break;
                // Shared by the first load and pull-to-refresh. After page 1 loads, page becomes
                // 2, so the next load-more asks for page 2. arg1 1 on 5 and 7: no page came back.
                case 5://下拉刷新

                    // The adapter copies numberInfos before page moves, so the list shows exactly
                    // what the callback parsed.
                    myAdapter.notifyDataSetChanged(numberInfos);
                    if (msg.arg1 == 0)
                        page += 1;
                    lv_data.stopRefresh();
                    break;

                case 6:// 查询记录为空
                    ToastUtils.showToast(MainActivity.this, "查询记录为空");
                    break;
                case 7:// 向上拉加载
                    myAdapter.notifyDataSetChanged(numberInfos);
                    lv_data.stopLoadMore();
                    if (msg.arg1 == 0)
                        page += 1;
                    break;
                default:
                    break;
            }

        }

    };

    /**
     * 适配器
     */
    class MyAdapter extends BaseAdapter {
        /**
         * The adapter's own list, filled only by copying; getView reads this list and never the
         * activity's numberInfos.
         */
        private List<NumberInfo> numberInfos = new ArrayList<NumberInfo>();
        private Context context;

        public MyAdapter(Context context, List<NumberInfo> numberInfos) {
            this.context = context;
            this.numberInfos.addAll(numberInfos);
        }

        @Override
        public int getCount() {
            return numberInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return numberInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Always 0; BaseAdapter reports no stable ids by default, so the list does not rely on
            // this value.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Reuses a recycled row when the list passes one in; call_number_item1 is inflated
            // only when convertView is null.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.call_number_item1, null);
            }

            TextView tv_number = ViewHolder.get(convertView, R.id.tv_number);
            TextView tv_source = ViewHolder.get(convertView, R.id.tv_source);
            TextView tv_time = ViewHolder.get(convertView, R.id.tv_time);
            TextView tv_data = ViewHolder.get(convertView, R.id.tv_data);
            ImageView img_dot = ViewHolder.get(convertView, R.id.img_dot);

            NumberInfo numberInfo = numberInfos.get(position);
            tv_number.setText(numberInfo.getNumber());
            tv_source.setText(numberInfo.getSource());
            tv_time.setText(numberInfo.getTime());
            tv_data.setText(numberInfo.getDate());

            // mutate gives this row its own drawable state, so setting the colour does not change
            // the dot in other rows that share the same background resource.
            GradientDrawable gd = (GradientDrawable) img_dot.getBackground().mutate();//改变背景颜色
            // The colour string must be one Color.parseColor accepts, such as "#ff0000"; any other
            // text throws IllegalArgumentException.
            gd.setColor(Color.parseColor(numberInfo.getColor()));

            return convertView;
        }

        /**
         * Takes a snapshot of the given list's current contents and then asks the list view to
         * redraw; later changes to the argument show up only after another call.
         */
        public void notifyDataSetChanged(List<NumberInfo> numberInfos) {
            this.numberInfos.clear();
            this.numberInfos.addAll(numberInfos);
            super.notifyDataSetChanged();
        }

    }

    /**
     * Inner class that reads the activity's fragmentList and titleList directly, so those lists
     * must be filled before the pager first asks for pages.
     */
    public class MyViewPagerAdapter extends FragmentPagerAdapter {
        public MyViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titleList.get(position);
        }

    }

    /**
     * Parses an object with "pages" and a "data" array, stores pages in pageTotal, and appends one
     * NumberInfo per array element to Infos, returning that same list. Each element needs tel,
     * addr, date, lv, color and time; the fourth constructor argument is always an empty string.
     */
    private List<NumberInfo> getJson(String result, List<NumberInfo> Infos) {
        try {
            JSONObject jsonObject1 = new JSONObject(result);
            // get returns an Object that is cast to int, so "pages" has to arrive as a JSON
            // integer.
            pageTotal = (int) jsonObject1.get("pages");
            JSONArray jsonArray = jsonObject1.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                NumberInfo numberInfo = new NumberInfo(
                        jsonObject.getString("tel"), jsonObject.getString("addr"),
                        jsonObject.getString("date"), "",
                        jsonObject.getString("lv"));
                numberInfo.setColor(jsonObject.getString("color"));
                numberInfo.setTime(jsonObject.getString("time"));
                Infos.add(numberInfo);
            }
        } catch (JSONException e) {
            // A parse error stops the loop: elements added before it stay in Infos, and message 6
            // shows the empty-result toast.
            handler.sendEmptyMessage(6);
            e.printStackTrace();
        }
        return Infos;
    }

    /**
     * Public, with a single View parameter, the form that a layout's android:onClick attribute
     * calls. The two record entries both open CallRecordsActivity and differ only in the flag
     * extra, "0" or "1", and the title extra.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_main_tagnumber:
                startActivity(new Intent(this, TagNumberActivity.class));
                break;
            case R.id.button_main_callrecord:
                Intent intent = new Intent(this, CallRecordsActivity.class);
                intent.putExtra("flag_CallRecordsActivity", "0");
                intent.putExtra("CallRecordsActivityTitle", "通话记录");
                startActivity(intent);
                break;
            case R.id.button_main_calling_record:
                Intent intent1 = new Intent(this, CallRecordsActivity.class);
                intent1.putExtra("flag_CallRecordsActivity", "1");
                intent1.putExtra("CallRecordsActivityTitle", "高发地区");
                startActivity(intent1);
                break;
            case R.id.button_main_my:
                startActivity(new Intent(this, MyInfoActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * 发送广播
     */
    private void sendMyBroadcast() {
        // Sends a broadcast with the SMS_RECEIVED action and a fixed string extra under "pdus".
        Intent intent = new Intent();
        intent.setAction("android.provider.Telephony.SMS_RECEIVED");
        intent.putExtra(
                "pdus",
                "\u8b66\u52a1app\u62e6\u622a\u5230\uff1a\u77ed\u4fe1\u5185\u5bb9\u3001\u3001\u3001\u77ed\u4fe1\u5185\u5bb9\u3001\u3001\u3001\u77ed\u4fe1\u5185\u5bb9\u3001\u3001\u3001\u77ed\u4fe1\u5185\u5bb9\u3001\u3001\u3001\u77ed\u4fe1\u5185\u5bb9\u3001\u3001\u3001\u77ed\u4fe1\u5185\u5bb9\u3001\u3001\u3001\u77ed\u4fe1\u5185\u5bb9\u3001\u3001\u3001\u77ed\u4fe1\u5185\u5bb9\u3001\u3001\u3001\u77ed\u4fe1\u5185\u5bb9\u3001\u3001\u3001\u77ed\u4fe1\u5185\u5bb9\u3001\u3001\u3001\u77ed\u4fe1\u5185\u5bb9\u3001\u3001\u3001"
        );
        sendBroadcast(intent);
    }

    /*
     * 初始化浮动窗口
     */
    protected void initPopuptWindow() {

        // 获取自定义布局文件的视图
        View popupWindow_view = getLayoutInflater().inflate(
                R.layout.popupwindow_sms, null, false);

        // 设置PopupWindow的宽和高;
        popupWindow = new PopupWindow(popupWindow_view,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);

        // 触摸弹出窗口的视图时关闭窗口
        popupWindow_view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch anywhere on the popup's content closes it and clears the field, so the
                // next getPopupWindow builds a new one; returning false leaves the touch
                // unconsumed.
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                return false;
            }
        });


        Button btn_pop_report_sms = (Button) popupWindow_view
                .findViewById(R.id.btn_pop_report_sms);

        btn_pop_report_sms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Each button closes and clears the popup before opening its screen, following the
                // same rule as the touch handler.
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }

                // 上报短信
                startActivity(new Intent(MainActivity.this, SmsListActivity.class));
            }

        });

        Button btn_pop_my_sms = (Button) popupWindow_view
                .findViewById(R.id.btn_pop_my_sms);
        btn_pop_my_sms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                startActivity(new Intent(MainActivity.this, MySmsActivity.class));
            }

        });

    }

    private void getPopupWindow() {
        // A non-null field means a window was built earlier and was not cleared by one of its own
        // handlers, for example because it was closed some other way. That window is dismissed and
        // kept, and the caller shows it again. A null field builds a new window.
        if (null != popupWindow) {
            popupWindow.dismiss();
            return;
        } else {
            initPopuptWindow();
        }
    }

}

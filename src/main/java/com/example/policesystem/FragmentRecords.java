/*
 * Shows a paged list of call records fetched by POST from GlobalSetting.CallInUrl, with a swipe
 * action that opens a recording player. onCreate builds the view and the data objects once, wires
 * the list listeners and requests the first page. onCreateView returns that same view each time.
 * Each request callback parses the reply into numberInfos, then posts a message to handler, which
 * copies the list into the adapter, advances page and ends the refresh or load-more indicator. The
 * shared state is page and numberInfos: callbacks write them and handler reads them.
 */
package com.example.policesystem;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.cydanor.fonesoft.swipemenulistview.SwipeMenu;
import com.cydanor.fonesoft.swipemenulistview.SwipeMenuCreator;
import com.cydanor.fonesoft.swipemenulistview.SwipeMenuItem;
import com.cydanor.fonesoft.swipemenulistview.SwipeMenuListView;
import com.example.policesystem.model.GlobalSetting;
import com.example.policesystem.model.NumberInfo;
import com.example.policesystem.myview.MyDialogUtils;
import com.example.policesystem.playrecord.PlayRecordActivity;
import com.example.policesystem.utils.HttpUtils;
import com.example.policesystem.utils.ToastUtils;
import com.example.policesystem.utils.ViewHolder;
import com.lee.pullrefresh.ui.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xclcharts.common.DensityUtil;

/**
 * 此类是最近记录界面描述。
 */
public class FragmentRecords extends Fragment {

    private EditText et_records;
    /**
     * Static, so it always holds the list view of the most recently created instance.
     */
    public static SwipeMenuListView lv_records;
    /**
     * 1-based number of the next page to request; handler raises it after a completed request, and
     * onRefresh resets it to 1.
     */
    private int page=1;
    private MyAdapter myAdapter;
    /**
     * The adapter keeps its own copy, so changes made here appear only after handler passes this
     * list to myAdapter.notifyDataSetChanged.
     */
    private List<NumberInfo> numberInfos;
    /**
     * Overwritten from the "pages" field of every reply that getJson parses.
     */
    private int pageTotal;
    private MyDialogUtils myDialogUtils;
    /**
     * Inflated once in onCreate and returned by every onCreateView call, so the rows and scroll
     * state outlive view recreation.
     */
    private View mMainView;

    /**
     * 在此处进行数据的初始化
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // The view pager is passed only for layout parameters; false keeps the view unattached so
        // that the container can add it later.
        mMainView = inflater.inflate(R.layout.fragment_records, (ViewGroup) getActivity()
                .findViewById(R.id.viewpager),false);
        // The order matters: init makes the list and adapter, findView finds lv_records, setListen
        // and setAdapter need both, and getRecords runs last so its reply finds everything in
        // place.
        init();
        findView();
        setListen();
        setAdapter();
        getRecords();
    }

    /**
     * 获取最近通话记录.
     */
    private void getRecords(){
        String params;
        // Form-encoded body: the page number plus a page size of GlobalSetting.onePageCount.
        params = "starttime=2000-01-01&page="+(page)+"&limit="
                +GlobalSetting.onePageCount;
        try {
            HttpUtils.doPostAsyn(
                    GlobalSetting.CallInUrl,
                    params,
                    new HttpUtils.CallBack() {
                        @Override
                        public void onRequestComplete(final String result) {
                            // "-100" and "-99" leave the current list unchanged, and page with it
                            // (arg1 1). Any other reply replaces the list with the parsed page.
                            if("-100".equals(result)||"-99".equals(result)){

                            }else{
                                // Clears the list and parses into the same list, so this first
                                // load shows only the page it received.
                                numberInfos.clear();
                                numberInfos=getJson(result,numberInfos);
                            }
                            handler.obtainMessage(1, "-100".equals(result)||"-99".equals(result) ? 1 : 0, 0).sendToTarget();
                        }
                    });
        } catch (Exception e) {
            // Errors raised while starting the request are only printed; no message reaches
            // handler, so the list and page stay as they were.
            e.printStackTrace();
        }
    }

    /**
     * 初始化工作
     */
    private void init(){
        myDialogUtils=new MyDialogUtils(getActivity());
        // The load dialog is created once here; only refresh and load-more show and cancel it.
        myDialogUtils.createLoadDialog();
        numberInfos=new ArrayList<>();
        // Copies the still-empty list, so the adapter starts with zero rows.
        myAdapter=new MyAdapter(getActivity(),numberInfos);
    }
    /**
     * @category 查找控件.
     *
     */
    private void findView() {
        et_records = (EditText) mMainView.findViewById(R.id.et_records);
        lv_records = (SwipeMenuListView) mMainView.findViewById(R.id.lv_records);
        // Builds one menu item per row: a blue background 40 dp wide, converted to pixels for the
        // screen density, with a play icon.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // 创建滑动item
                SwipeMenuItem deleteMenu = new SwipeMenuItem(getActivity());
                // 设置背景
                deleteMenu.setBackground(new ColorDrawable(Color.BLUE));
                // 设置宽度
                int menuWidth= DensityUtil.dip2px(getActivity(),40);
                deleteMenu.setWidth(menuWidth);
                // 设置滑动显示的图标
                deleteMenu.setIcon(R.drawable.play);
                // 添加到菜单中
                menu.addMenuItem(deleteMenu);
            }
        };
        // 设置菜单到ListView中
        lv_records.setMenuCreator(creator);
    }

    private void setListen() {
        // With a single menu item, index is not needed; position selects the record in the
        // fragment's list.
        lv_records.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu,
                                           int index) {
                /**
                 * 判断是否有录音
                 */
                if(!numberInfos.get(position).getCallRecordUrl().equals("")){
                    Intent intent=new Intent(getActivity(), PlayRecordActivity.class);
                    Bundle bundle=new Bundle();
                    // PlayRecordActivity must read the record back with the key
                    // "numberInfo_playrecord".
                    bundle.putSerializable("numberInfo_playrecord",numberInfos.get(position));
                    intent.putExtras(bundle);
                    startActivity(intent);
                }else{
                    ToastUtils.showToast(getActivity(), "该通话记录没有录音");
                }
                return false;
            }
        });

        /**
         * 列表下拉刷新 上拉加载更多
         */


        lv_records.setXListViewListener(new XListView.IXListViewListener(){

            /**
             * xlistview的下拉刷新功能
             */
            @Override
            public void onRefresh() {
                ToastUtils.showToast(getActivity(), "下拉刷新");
                // Resetting page first makes a refresh always fetch page 1.
                page=1;
                String params;
                try {
                    // The dialog stays up until the callback cancels it, and that happens after
                    // any reply.
                    myDialogUtils.showDialog();
                    params = "starttime=2000-01-01&page="+(page)+"&limit="+
                            GlobalSetting.onePageCount;
                    HttpUtils.doPostAsyn(
                            GlobalSetting.CallInUrl,
                            params,
                            new HttpUtils.CallBack() {
                                @Override
                                public void onRequestComplete(final String result) {
                                    // On refresh, "-99" also shows the empty-result toast. The old
                                    // rows stay, because the list is only replaced on a parsed
                                    // reply. The page is parsed into a new list, so the list that
                                    // the main thread reads is never changed from this thread.
                                    if(result.equals("-100")){
                                    }else if(result.equals("-99")){
                                        handler.sendEmptyMessage(3);
                                    }else{
                                        numberInfos=getJson(result,new ArrayList<NumberInfo>());
                                    }
                                    // Sent with arg1 0 for every reply, so after any refresh
                                    // handler moves page to 2.
                                    handler.sendEmptyMessage(1);
                                    myDialogUtils.cancleDialog();
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            /**
             * xlistview的上拉加载更多功能
             */
            @Override
            public void onLoadMore() {
                // Requests the current page. handler has already moved it past the last page
                // loaded, so this fetches the following one.
                ToastUtils.showToast(getActivity(), "加载更多");
                String params;
                try {
                    myDialogUtils.showDialog();
                    params = "starttime=2000-01-01&page="+(page)+"&limit="+
                            GlobalSetting.onePageCount;
                    HttpUtils.doPostAsyn(
                            GlobalSetting.CallInUrl,
                            params,
                            new HttpUtils.CallBack() {
                                @Override
                                public void onRequestComplete(final String result) {
                                    if(result.equals("-100")){
                                    }else if(result.equals("-99")){
                                        handler.sendEmptyMessage(3);
                                    }else{
                                        // Appends to the existing list, so the rows add up. For
                                        // example, two pages of onePageCount rows each give 2 ×
                                        // onePageCount rows.
                                        numberInfos=getJson(result,numberInfos);
                                    }
                                    // arg1 is 1 when no page came back, so page stays put and the
                                    // same page is asked for on the next load-more.
                                    handler.obtainMessage(2, result.equals("-100")||result.equals("-99") ? 1 : 0, 0).sendToTarget();
                                    myDialogUtils.cancleDialog();
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        },2);

        /**
         * 设置xlistview子项的点击事件
         */

        lv_records.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {

                // arg2 is the clicked position as the list view reports it.
                ToastUtils.showToast(getActivity(), "点击了"+arg2);

            }

        });

        et_records.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(getActivity(),SearchData.class);
                // The "searchType" extra tells SearchData which screen opened it.
                intent.putExtra("searchType","FragmentRecords");
                getActivity().startActivity(intent);
            }
        });
    }



    /**
     * A Handler built without a Looper uses the Looper of the creating thread, so the adapter and
     * view updates below run on that thread and not in the network callback.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Sent after the first load and after each refresh; stopRefresh ends the pull-down
                // indicator in both cases.
                case 1:
                    myAdapter.notifyDataSetChanged(numberInfos);
                    // page moves forward after each completed request, unless arg1 is 1: no page
                    // came back ("-100" or "-99") to a first load or load-more. For example, a
                    // refresh sets page to 1 and requests page 1, then this makes page 2, so the
                    // next load-more asks for page 2.
                    if (msg.arg1 == 0)
                        page++;
                    lv_records.stopRefresh();
                    break;
                // Sent after each load-more; the adapter is refreshed before stopLoadMore ends the
                // footer indicator.
                case 2:
                    myAdapter.notifyDataSetChanged(numberInfos);
                    lv_records.stopLoadMore();
                    if (msg.arg1 == 0)
                        page++;
                    break;
                case 3:
                    // In the same callback this always comes before message 1 or 2, so the toast
                    // shows while the list keeps its old rows.
                    ToastUtils.showToast(getActivity(), "查询记录为空");
                    break;
            }
        }
    };

    private void setAdapter(){
        /** listview 设置适配器 */
        lv_records.setAdapter(myAdapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    //必须调用
    @Override
    public void onPause() {
        super.onPause();
    }
    //必须调用
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     *此函数是从服务器获取最近通话记录
     *@param result 服务器返回给客户端详细的字符串
     *@param Infos 保存从json串加载数据
     */
    private List<NumberInfo> getJson(String result, List<NumberInfo> Infos) {
        try {
            // The reply must be an object with a "pages" value and a "data" array; each element
            // needs tel, addr, date, lv, color, time and url, or a JSONException stops the parse.
            JSONObject jsonObject1 = new JSONObject(result);
            pageTotal=(int)jsonObject1.get("pages");
            JSONArray jsonArray = jsonObject1.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                NumberInfo numberInfo=new NumberInfo(jsonObject.getString("tel"),
                        jsonObject.getString("addr"),jsonObject.getString("date"),
                        "",jsonObject.getString("lv"));
                numberInfo.setColor(jsonObject.getString("color"));
                numberInfo.setTime(jsonObject.getString("time"));
                numberInfo.setCallRecordUrl(jsonObject.getString("url"));
                Infos.add(numberInfo);
            }
            return Infos;
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.showToast(getActivity(), "查询记录为空");
        }
        return Infos;
    }

    class MyAdapter extends BaseAdapter {

        /**
         * A separate list, so replacing or clearing the fragment's list does not change the rows
         * on screen until notifyDataSetChanged copies it.
         */
        private List<NumberInfo> numberInfos=new ArrayList<NumberInfo>();
        private Context context;
        public MyAdapter(Context context, List<NumberInfo> numberInfoss) {
            this.context = context;
            this.numberInfos.addAll(numberInfoss);
        }

        @Override
        public int getCount() {
            return numberInfos.size();
        }

        @Override
        public Object getItem(int arg0) {
            return numberInfos.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int arg0, View convertView, ViewGroup arg2) {
            if (convertView == null) {
                // Inflated only when no recycled row is offered; recycled rows are filled again
                // below.
                convertView = LayoutInflater.from(context).inflate(R.layout.call_number_item, null);
            }
            TextView tv_number=ViewHolder.get(convertView,R.id.tv_number);
            TextView tv_source=ViewHolder.get(convertView,R.id.tv_source);
            TextView tv_time=ViewHolder.get(convertView,R.id.tv_time);
            TextView tv_data=ViewHolder.get(convertView,R.id.tv_data);

            // arg0 indexes the adapter's own copy, so it matches the rows that were last passed to
            // notifyDataSetChanged.
            NumberInfo callingNumberInfo=numberInfos.get(arg0);
            tv_number.setText(callingNumberInfo.getNumber());
            tv_source.setText(callingNumberInfo.getSource());
            tv_time.setText(callingNumberInfo.getTime());
            tv_data.setText(callingNumberInfo.getDate());

            return convertView;
        }

        public void notifyDataSetChanged(List<NumberInfo> numberInfoss){
            // Clear, then addAll, so the copy mirrors the given list exactly, even when that list
            // is the same one the fragment keeps appending to.
            this.numberInfos.clear();
            this.numberInfos.addAll(numberInfoss);
            super.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        //每次切换fragment时调用的是onCreateView
        ViewGroup p = (ViewGroup) mMainView.getParent();
        if (p != null) {
            p.removeView(mMainView);
        }
        return mMainView;
    }

}

/*
 * Shows a server-computed list of rows for one tag, taken from the intent, and lets the user
 * switch the count sent with the request between three preset tabs (4, 100, 300) and a custom
 * value picked in a dialog. count holds the preset tab and customCount the custom value; each
 * switch clears the other, and updateTabs derives the tab highlight from both. loadList opens a
 * progress dialog and runs fetchList on a worker thread. fetchList posts a CallbackTask carrying a
 * message code to the UI handler, and callback routes it to handleMessage, which fills the adapter
 * or shows a toast, a dialog or a logout.
 */
package com.drasatro.plw.act;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drasatro.common.utils.ActivityHelper;
import com.drasatro.common.utils.DialogUtils;
import com.drasatro.common.utils.DeviceUtils;
import com.drasatro.common.utils.JsonParseUtils;
import com.drasatro.common.utils.KeyboardUtils;
import com.drasatro.common.utils.LoadingDialogUtils;
import com.drasatro.common.utils.StringUtils;
import com.drasatro.common.utils.ThreadPoolUtils;
import com.drasatro.common.utils.ToastUtils;
import com.drasatro.common.web.HttpClient;
import com.drasatro.plw.R;
import com.drasatro.plw.adapter.BaseListAdapter;
import com.drasatro.lottery.bean.ApiUrls;
import com.drasatro.lottery.bean.TextHolder;
import com.drasatro.plw.biz.NoOpHooks;
import com.drasatro.plw.biz.UserManager;
import com.drasatro.plw.component.CallbackTask;
import com.drasatro.plw.component.share.ResultCallback;
import com.drasatro.plw.component.ui.dlg.CustomPeriodDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CTDetailActivity extends BaseActivity {
    /**
     * Read from the "tj" extra; when true, the menu entry that leads to the picking screen is
     * hidden.
     */
    private boolean isTjMode=false;
    private TextView action0View;
    private TextView action1View;
    private TextView action2View;
    private TextView action3View;
    private RecyclerView recyclerView;
    private String tagType;
    private String title;
    /**
     * Count of the selected preset tab: 4, 100 or 300. It is 0 while a custom count is active.
     */
    private int count;
    /**
     * Custom count chosen in the dialog or passed in the intent; 0 means the custom tab is not
     * selected.
     */
    private int customCount;
    private TjDetailAdapter adapter;
    /**
     * Set by loadList and cleared on the worker thread once fetchList returns, so only one request
     * runs at a time.
     */
    private boolean isLoading =false;
    /**
     * Created along with the activity on the main thread, so the tasks that fetchList posts from
     * the worker run on the UI thread, where views may be touched.
     */
    private final Handler handler=new Handler();


    /*处理各种消息回调*/
    @SuppressLint("NotifyDataSetChanged")
    private void handleMessage(int msgWhat, String msgObj, Object msgXObj, int msgArg1) {
        // Dispatches on the code fetchList posts: 6 is an error toast, 79 new rows, 119 a forced
        // logout, 110 an upgrade or login prompt, and 118 an invalid-request toast. Every branch
        // dismisses the progress dialog that loadList opened.
        switch (msgWhat) {
            case 6:
                LoadingDialogUtils.dismissProgressDialog();
                // Falls back to the generic busy text when the server gave no message, for example
                // a state-0 reply whose rspMsg is missing.
                if(!StringUtils.isNullOrTrimmedEmpty(msgObj))ToastUtils.showToast(this, msgObj);
                else  ToastUtils.showToast(this, R.string.system_busy);
                break;
            case 79:
                if(msgXObj!=null){
                    // msgXObj is the list fetchList built. It replaces all old rows, and the view
                    // jumps back to the top so a new count is not shown mid-scroll.
                    ArrayList<TextHolder> items = (ArrayList<TextHolder>) msgXObj;
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                    recyclerView.scrollToPosition(0);
                }
                LoadingDialogUtils.dismissProgressDialog();
                break;
            case 119:
                LoadingDialogUtils.dismissProgressDialog();
                // The server text reaches the logout helper wrapped in the obj field of a Message.
                Message msg = new Message();
                msg.obj = msgObj;
                UserManager.logoutWithMessage(this, msg);
                break;
            case 110:
                LoadingDialogUtils.dismissProgressDialog();
                // msgArg1 picks the prompt text; fetchList posts 1 when the server answers state
                // 2. Positive buttons open ActVip asking for level "2", except the logged-out case
                // of 3, which opens ActLogin. The negative button is given no listener, so it only
                // closes the dialog.
                if (msgArg1 == 1) {
                    DialogUtils.showConfirmDialog(this, R.string.dialog_tips, R.string.str_changtiaotj_custom_to_be_vip,R.string.dlg_btn_to_be_vip, new DialogInterface.OnClickListener() {
                        @Override					public void onClick(DialogInterface dialog, int which) {
                            Intent intent =new Intent();
                            intent.setClass(CTDetailActivity.this,ActVip.class);
                            intent.putExtra("targetLevel", "2");
                            startActivity(intent);
                        }
                    }, R.string.str_cuoguo, null);
                } else if (msgArg1 == 2) {
                    DialogUtils.showConfirmDialog(this, R.string.dialog_tips, R.string.str_changtiaotj_zuhe_be_vip_tips,R.string.dlg_btn_to_be_vip_v2, new DialogInterface.OnClickListener() {
                        @Override					public void onClick(DialogInterface dialog, int which) {
                            Intent intent =new Intent();
                            intent.setClass(CTDetailActivity.this,ActVip.class);
                            intent.putExtra("targetLevel", "2");
                            startActivity(intent);
                        }
                    }, R.string.str_cuoguo, null);
                }else if (msgArg1 == 3) {
                    // Login state decides between a register prompt and an upgrade prompt.
                    if(!UserManager.isLoggedIn()){
                        DialogUtils.showConfirmDialog(this, R.string.dialog_tips, R.string.dlg_ct_lengre_to_login,R.string.dlg_btn_to_register, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent =new Intent();
                                intent.setClass(CTDetailActivity.this,ActLogin.class);
                                startActivity(intent);
                            }
                        }, R.string.dlg_btn_cuoguo, null);
                    }else{
                        DialogUtils.showConfirmDialog(this, R.string.dialog_tips, R.string.dlg_ct_lengre_to_be_vip,R.string.dlg_btn_to_be_vip, new DialogInterface.OnClickListener() {
                            @Override					public void onClick(DialogInterface dialog, int which) {
                                Intent intent =new Intent();
                                intent.setClass(CTDetailActivity.this,ActVip.class);
                                intent.putExtra("targetLevel", "2");
                                startActivity(intent);
                            }
                        }, R.string.str_cuoguo, null);
                    }
                }
                break;
            case 118:
                LoadingDialogUtils.dismissProgressDialog();
                ToastUtils.showToast(this, msgObj);
                break;
        }
    }

    /**
     * Counts below 4 are raised to 4, and in that case the tabs are also reset to the first
     * preset. For example, an intent count of 0 leaves count 0 and customCount 0, so onCreate
     * calls loadList(0), which requests 4 and highlights the first tab.
     */
    private void loadList(final int ct){
        // A call made while a request is in flight is dropped, whatever count it asks for.
        if(isLoading)return;
        isLoading =true;

        int dangeCt=ct;
        if(ct<4){
            dangeCt=4;
            this.count=4;
            this.customCount=0;
            updateTabs();
        }

        // The count is sent as text in the JSON body. This local shadows the count field.
        final String count=String.valueOf(dangeCt);
        NoOpHooks.onLoadCount(this, count);

        LoadingDialogUtils.showProgressDialogById(this, R.string.progress_title, R.string.progress_message_dealing);
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                fetchList(count);
                // Cleared on the worker right after fetchList returns, which can be before the
                // posted result has been handled on the UI thread.
                isLoading = false;
            }
        });
    }

    /**
     * Intent counts other than 4, 100 and 300 become a custom count: 50 gives customCount 50 and
     * count 0, so the custom tab shows "50". Zero or negative values stay in count, and loadList
     * raises them to 4.
     */
    private void readIntent(){
        tagType=getIntent().getStringExtra("tag");
        title=getIntent().getStringExtra("name");
        isTjMode=getIntent().getBooleanExtra("tj",false);
        count=getIntent().getIntExtra("count",4);
        if(count>0&&count!=4&&count!=100&&count!=300){
            //起码是自选
            this.customCount=count;
            this.count=0;
        }
    }
    /**
     * Must run after readIntent, because it uses title and isTjMode. It must also run before any
     * loadList, whose updateTabs call and later rows need the tab views and the adapter.
     */
    private void initViews(){
        bindBackClick(findViewById(R.id.view_back));

        TextView titleView= findViewById(R.id.tv_title); titleView.setText(title);
        recyclerView=findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter=new TjDetailAdapter();
        recyclerView.setAdapter(adapter);

        View tv_menuView = findViewById(R.id.tv_menu); tv_menuView.setVisibility(isTjMode?View.GONE:View.VISIBLE); tv_menuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //进入挑选页面
                Intent intent = new Intent(CTDetailActivity.this, ActChangtiaoTJ.class);
                startActivity(intent);
            }
        });

        this.action0View = (TextView) this.findViewById(R.id.tv_action0);
        this.action1View = (TextView) this.findViewById(R.id.tv_action1);
        this.action2View = (TextView) this.findViewById(R.id.tv_action2);
        this.action3View = (TextView) this.findViewById(R.id.tv_action3);
        this.action0View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the tab that is already selected does nothing. Otherwise the custom
                // value and its label are cleared before reloading.
                if(count==4)return;
                count=4;
                customCount=0;
                action3View.setText("");
                updateTabs();
                loadList(count);
            }
        });
        this.action1View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(count==100)return;
                count=100;
                customCount=0;
                action3View.setText("");
                updateTabs();
                loadList(count);
            }
        });
        this.action2View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(count==300)return;
                count=300;
                customCount=0;
                action3View.setText("");
                updateTabs();
                loadList(count);
            }
        });

        this.action3View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When a custom value is already set, a tap first reloads it and then still opens
                // the dialog so the value can be changed.
                if(customCount>0){
                    updateTabs();
                    loadList(customCount);
                    action3View.setText(String.valueOf(customCount));
                }

                CustomPeriodDialog dialog = new CustomPeriodDialog(CTDetailActivity.this, customCount);
                // Passes 4 as the minimum, the same floor that loadList applies.
                dialog.setMinPeriod(4);
                dialog.setCallback(new ResultCallback<Integer>() {
                    @Override					public void onResult(Integer val) {
                        // Only a value different from the current custom one switches tabs and
                        // reloads. count becomes 0 so no preset stays highlighted.
                        if(customCount!=val){
                            customCount = val; count=0; action3View.setText(String.valueOf(val));
                            updateTabs(); loadList(val);
                        }
                    }
                });
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // The soft keyboard is hidden whenever the dialog closes, whether by a
                        // result or by a touch outside.
                        KeyboardUtils.hideSoftInput(CTDetailActivity.this);
                    }
                });
                dialog.setCanceledOnTouchOutside(true); dialog.show();
            }
        });
        updateTabs();
    }

    /**
     * Runs on the worker thread: it builds the request from the user id, token, device id, count
     * and tag, then turns the reply into exactly one posted code. A code other than "200" gives
     * 118. Otherwise ret is a JSON string that is parsed again, and its state selects -1 logout
     * (119), 0 message (6), 1 rows (79), 2 upgrade prompt (110 with 1), or anything else as a
     * message (6).
     */
    private void fetchList(String count) {
        // Any exception, whether from the network call, a missing result or data key, or malformed
        // JSON, ends as code 6 with a fixed text.
        try {
            JSONObject info=new JSONObject();
            info.put("upk", UserManager.getUserId());
            info.put("deviceType", "1");
            info.put("deviceId", DeviceUtils.getDeviceId(this));
            info.put("token", UserManager.getUserToken());
            info.put("count",count);
            info.put("type", tagType);


            JSONObject resp = HttpClient.request(ApiUrls.getDangeTuzhiInfoUrl(), "POST",info);

            String code=JsonParseUtils.optString(resp,"code","-1");
            if ("200".equals(code)) {
                String sRet=JsonParseUtils.optString(resp,"ret","{}");
                JSONObject ret=new JSONObject(sRet);
                String state=JsonParseUtils.optString(ret,"state","0");
                // A missing rspMsg falls back to the local login-error string.
                if("-1".equals(state)){//重新登陆
                    handler.post(new CallbackTask(119,JsonParseUtils.optString(ret,"rspMsg",getString(R.string.login_code_error)),callback));
                }else if("0".equals(state)){
                    String message=JsonParseUtils.optString(ret,"rspMsg","");
                    handler.post(new CallbackTask(6,message ,callback));
                }else if("1".equals(state)){
                    JSONObject result=ret.getJSONObject("result");
                    ArrayList<TextHolder> items=new ArrayList<>();

                    // Each entry maps typeTag, typeName, statics and max to remark, desc, name and
                    // value. A missing key becomes an empty string.
                    JSONArray datas=result.getJSONArray("data");
                    for(int i=0;i<datas.length();i++){
                        JSONObject data=datas.getJSONObject(i);
                        TextHolder textHolder = new TextHolder();
                        textHolder.setRemark(JsonParseUtils.optString(data,"typeTag",""));
                        textHolder.setDesc(JsonParseUtils.optString(data,"typeName",""));
                        textHolder.setName(JsonParseUtils.optString(data,"statics",""));
                        textHolder.setValue(JsonParseUtils.optString(data,"max",""));
                        items.add(textHolder);
                    }

                    // The count travels as arg1; parsing it cannot fail because it came from
                    // String.valueOf of an int.
                    handler.post(new CallbackTask(79,items,Integer.parseInt(count),callback));
                }else if("2".equals(state)){//自定义功能
                    //需要引导升级
                    handler.post(new CallbackTask(110, null, 1, callback));
                }else{
                    String message=JsonParseUtils.optString(ret,"rspMsg","");
                    handler.post(new CallbackTask(6, message, callback));
                }
            } else {
                handler.post(new CallbackTask(118, getString(R.string.msg_invalid_request), callback));
            }
        } catch (Exception e) {handler.post(new CallbackTask(6, "数据异常",callback));}
    }

    /**
     * Hands each posted result to handleMessage, which therefore runs on the UI thread because the
     * tasks are posted through handler.
     */
    private final CallbackTask.OnResultCallback callback= new CallbackTask.OnResultCallback() {
        @Override
        public void onResult(int msgWhat, String msgObj, Object msgXObj, int msgArg1) {
            handleMessage(msgWhat,msgObj,msgXObj,msgArg1);
        }
    };

    /**
     * The highlight depends only on the two fields. A preset tab is selected when count equals its
     * value, and the custom tab is selected whenever customCount is positive; the custom tab then
     * also shows its number, such as 50.
     */
    private void updateTabs() {
        this.action0View.setSelected(count == 4);
        this.action1View.setSelected(count == 100);
        this.action2View.setSelected(count == 300);
        this.action3View.setSelected(customCount>0);
        if(this.action3View.isSelected()){
            this.action3View.setText(String.valueOf(customCount));
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ct_detail);

        readIntent();
        initViews();
        // A custom count takes priority over count, which readIntent has set to 0 in that case.
        if(this.customCount >0){
            loadList(this.customCount);
        }else{
            loadList(this.count);
        }

    }

    @Override
    protected void onPause() {
        // Pause and resume both give ActivityHelper the same screen label.
        ActivityHelper.saveLastPauseTime(this,"长条详情-CTDetailActivity");
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityHelper.showAdIfExpired(this,"长条详情-CTDetailActivity");
    }


    /**
     * Each row shows desc in the first column and value in the third. The middle column shows
     * name, and is made INVISIBLE rather than GONE when name is empty, so the other columns keep
     * their places.
     */
    private static class TjDetailAdapter extends BaseListAdapter<TextHolder> {
        @NonNull
        @Override
        protected ViewHolder<TextHolder> createHolder(@NonNull ViewGroup parent, int viewType) {
            View view = createInflater(parent.getContext()).inflate(R.layout.adapter_tj_detail_item, parent, false);
            return new ViewHolder<TextHolder>(view) {
                @Override
                protected void onChildClick(View view, Object data) {
                    dispatchItemClick(view, data);
                }

                TextView val0View;
                TextView val1View;
                TextView val2View;
                @Override
                protected void initViews(View view) {
                    val0View = view.findViewById(R.id.tv_val0);
                    val1View = view.findViewById(R.id.tv_val1);
                    val2View = view.findViewById(R.id.tv_val2);
                }

                @Override
                protected void bind(TextHolder holer, int clickPosition) {
                    val0View.setText(holer.getDesc());
                    val2View.setText(holer.getValue());
                    if (!StringUtils.isEmpty(holer.getName())) {
                        val1View.setVisibility(View.VISIBLE);
                        val1View.setText(holer.getName());
                    } else {
                        val1View.setVisibility(View.INVISIBLE);
                    }
                    // The row stores its TextHolder as its tag, and child clicks are forwarded to
                    // the adapter's item-click dispatch.
                    setItemTag(holer);
                }
            };
        }
    }
}

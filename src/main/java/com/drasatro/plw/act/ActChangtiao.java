/*
 * Lists the strip-chart categories, each with its latest chart, and routes taps to the image
 * viewer or to the category's past charts. refresh starts requestCategories on a pool thread. That
 * method builds the signed-in body and unwraps the reply envelope itself, with the same code and
 * state rules as AccountApi, then posts a Category list or a failure to ChangtiaoHandler. The
 * handler dismisses the loading dialog for every message and fills CategoryAdapter on the main
 * thread. openImages reads the adapter's current rows to build three index-aligned lists for the
 * viewer, and openCategory passes one category's fields to its history screen.
 */
package com.drasatro.plw.act;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drasatro.common.utils.ActivityHelper;
import com.drasatro.common.utils.DeviceUtils;
import com.drasatro.common.utils.JsonParseUtils;
import com.drasatro.common.utils.LoadingDialogUtils;
import com.drasatro.common.utils.ThreadPoolUtils;
import com.drasatro.common.utils.ToastUtils;
import com.drasatro.common.utils.img.ImageLoader;
import com.drasatro.common.web.HttpClient;
import com.drasatro.lottery.bean.ApiUrls;
import com.drasatro.lottery.bean.AppConstants;
import com.drasatro.lottery.bean.ImagePost;
import com.drasatro.lottery.bean.OSSImageAttrBean;
import com.drasatro.plw.R;
import com.drasatro.plw.biz.UserManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 长条: the strip-chart categories with the latest chart of each, fetched from the ct infos path.
 * A row opens the image viewer over the latest charts of all categories (CTImageActivity, whose
 * detail button leads to the per-tag statistics); its "往期" button opens the category's past
 * charts (ActChangtiaoLeibie). The bottom bar leads to uploading a chart, my combinations and the
 * strip statistics.
 */
public class ActChangtiao extends BaseActivity {
    /**
     * Only MSG_LOADED carries data. The other three codes match the failure codes AccountApi uses:
     * 6 for a rejected request, 118 for an invalid reply and 119 for an expired login.
     */
    private static final int MSG_LOADED = 5;
    private static final int MSG_ERROR = 6;
    private static final int MSG_INVALID = 118;
    private static final int MSG_RELOGIN = 119;

    private ListView listView;
    private View emptyView;
    private CategoryAdapter adapter;
    private ChangtiaoHandler handler;
    /**
     * Set on the main thread in refresh and cleared by the worker once the request finishes,
     * whatever the outcome.
     */
    private boolean loading = false;

    /** One strip-chart category: its key, name, logo, VIP flag and the latest chart's issue and images. */
    static class Category {
        String type;
        String name;
        String logoUrl;
        String logoEtag;
        String isVip;
        /**
         * Created up front so parsing can fill the latest issue, number and images straight into
         * it.
         */
        ImagePost latest = new ImagePost();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_changtiao);
        handler = new ChangtiaoHandler(this);

        ((TextView) findViewById(R.id.menu_title)).setText(R.string.title_changtiao);
        findViewById(R.id.btnMenuLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_tongji).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ActChangtiao.this, ActChangtiaoTJ.class));
            }
        });
        findViewById(R.id.tv_upload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ActChangtiao.this, ActChangtiaoUpload.class));
            }
        });
        findViewById(R.id.tv_wodezuhe).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ActChangtiao.this, ActWodeZuhe.class));
            }
        });

        emptyView = findViewById(R.id.view_empty);
        listView = (ListView) findViewById(R.id.lv);
        adapter = new CategoryAdapter(this);
        listView.setAdapter(adapter);

        refresh();
    }

    @Override
    protected void onPause() {
        ActivityHelper.saveLastPauseTime(this, "长条-ActChangtiao");
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityHelper.showAdIfExpired(this, "长条-ActChangtiao");
    }

    @Override
    protected void onDestroy() {
        // Dismisses the loading dialog so it is not left showing when the activity closes before
        // the reply arrives.
        LoadingDialogUtils.dismiss();
        super.onDestroy();
    }

    /**
     * Only one fetch runs at a time. A call made during a fetch returns without showing a second
     * dialog.
     */
    private void refresh() {
        if (loading) {
            return;
        }
        loading = true;
        LoadingDialogUtils.show(this, R.string.progress_title, R.string.progress_message_dealing);
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                requestCategories();
                loading = false;
            }
        });
    }

    /** Posts MSG_LOADED with the categories, or an error message. Runs on a worker thread. */
    private void requestCategories() {
        try {
            JSONObject postData = new JSONObject();
            postData.put("upk", UserManager.getUserId());
            postData.put("deviceType", "1");
            postData.put("deviceId", DeviceUtils.getDeviceId(this));
            postData.put("token", UserManager.getUserToken());
            JSONObject jobj = HttpClient.request(ApiUrls.getCtInfosUrl(), "POST", postData);

            String code = JsonParseUtils.optString(jobj, "code", "-1");
            // Any HTTP-level code other than "200", or a missing code, posts MSG_INVALID with
            // local text.
            if (!"200".equals(code)) {
                handler.sendMessage(handler.obtainMessage(MSG_INVALID, getString(R.string.msg_invalid_request)));
                return;
            }
            JSONObject ret = new JSONObject(JsonParseUtils.optString(jobj, "ret", "{}"));
            String state = JsonParseUtils.optString(ret, "state", "0");
            // State "-1" means the login expired. The rspMsg, or local text, is passed on for the
            // logout prompt.
            if ("-1".equals(state)) {
                handler.sendMessage(handler.obtainMessage(MSG_RELOGIN,
                        JsonParseUtils.optString(ret, "rspMsg", getString(R.string.login_code_error))));
                return;
            }
            // Any other state except "1" is a failure shown with the server's rspMsg when present.
            if (!"1".equals(state)) {
                handler.sendMessage(handler.obtainMessage(MSG_ERROR,
                        JsonParseUtils.optString(ret, "rspMsg", getString(R.string.request_failed_2))));
                return;
            }
            // The list is "data" of "result", or of "ret" itself when there is no result object.
            JSONObject result = ret.optJSONObject("result");
            JSONArray data = (result != null ? result : ret).optJSONArray("data");
            ArrayList<Category> categories = new ArrayList<Category>();
            if (data != null) {
                for (int i = 0; i < data.length(); i++) {
                    // getJSONObject throws on an entry that is not an object. The whole load then
                    // goes to the catch block and posts MSG_ERROR, and no partial list is shown.
                    JSONObject item = data.getJSONObject(i);
                    Category c = new Category();
                    c.type = JsonParseUtils.optString(item, "type", "");
                    c.name = JsonParseUtils.optString(item, "name", "");
                    c.logoUrl = JsonParseUtils.optString(item, "ossLogoUrl", "");
                    c.logoEtag = JsonParseUtils.optString(item, "ossLogoEtag", "");
                    // Defaults to "0", and only "1" shows the VIP tag.
                    c.isVip = JsonParseUtils.optString(item, "isVip", "0");
                    c.latest.issue = JsonParseUtils.optString(item, "issue", "");
                    c.latest.countryIssue = JsonParseUtils.optString(item, "countryIssue", "");
                    c.latest.num = JsonParseUtils.optString(item, "num", "");
                    JSONArray pics = item.optJSONArray("pics");
                    if (pics != null) {
                        for (int j = 0; j < pics.length(); j++) {
                            JSONObject picObj = pics.getJSONObject(j);
                            // Each picture becomes a bean built from the URL and etag keys in
                            // AppConstants, marked showFromBottom so the viewer shows it from its
                            // bottom end.
                            OSSImageAttrBean picBean = new OSSImageAttrBean(
                                    JsonParseUtils.optString(picObj, AppConstants.OSS_MD5_URL, ""),
                                    JsonParseUtils.optString(picObj, AppConstants.OSS_MD5_ETAG, ""));
                            picBean.showFromBottom = true;
                            c.latest.images.add(picBean);
                        }
                    }
                    categories.add(c);
                }
            }
            handler.sendMessage(handler.obtainMessage(MSG_LOADED, categories));
        } catch (Exception e) {
            e.printStackTrace();
            // No text is attached, so the handler falls back to the system_busy toast.
            handler.sendEmptyMessage(MSG_ERROR);
        }
    }

    /**
     * Opens the viewer over the first chart of every category that has one, at the tapped
     * category's chart. The title and tag lists stay index-aligned with the images, as
     * CTImageActivity reads them by page.
     */
    private void openImages(Category tapped) {
        // Categories without a chart are skipped, so indexes are counted over the charts added.
        // For example, with A (charts), B (none) and C (charts), tapping C gives urls [A's first,
        // C's first] and currentPage 1.
        ArrayList<OSSImageAttrBean> urls = new ArrayList<OSSImageAttrBean>();
        ArrayList<String> titles = new ArrayList<String>();
        ArrayList<String> tags = new ArrayList<String>();
        int current = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            Category c = adapter.getItem(i);
            if (c.latest.images.isEmpty()) {
                continue;
            }
            if (c == tapped) {
                // Taken before the add, so it is the index the tapped chart is about to get.
                current = urls.size();
            }
            urls.add(c.latest.images.get(0));
            titles.add(c.name);
            tags.add(c.type);
        }
        // Shows a toast instead of opening a viewer with nothing in it.
        if (urls.isEmpty()) {
            ToastUtils.showToast(this, R.string.str_no_changtiao);
            return;
        }
        Intent intent = new Intent(this, CTImageActivity.class);
        intent.putExtra("urls", urls);
        intent.putExtra("titleArray", titles);
        intent.putExtra("tags", tags);
        intent.putExtra("currentPage", current);
        startActivity(intent);
    }

    /**
     * Passes the category's key, name, logo and VIP flag, which the history screen uses to load
     * and label that category's charts.
     */
    private void openCategory(Category c) {
        Intent intent = new Intent(this, ActChangtiaoLeibie.class);
        intent.putExtra("title", c.name);
        intent.putExtra("type", c.type);
        intent.putExtra("logoUrl", c.logoUrl);
        intent.putExtra("logoEtag", c.logoEtag);
        intent.putExtra("isVip", c.isVip);
        intent.putExtra("showFromBottom", true);
        startActivity(intent);
    }

    static class ChangtiaoHandler extends Handler {
        private final WeakReference<ActChangtiao> ref;

        ChangtiaoHandler(ActChangtiao act) {
            ref = new WeakReference<ActChangtiao>(act);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            ActChangtiao act = ref.get();
            if (act == null) {
                return;
            }
            // Runs before the switch, so every result, including a relogin, closes the dialog that
            // refresh opened.
            LoadingDialogUtils.dismiss();
            switch (msg.what) {
                case MSG_LOADED:
                    // Replaces all rows, so an empty list clears the screen and shows the empty
                    // view.
                    act.adapter.setItems((ArrayList<Category>) msg.obj);
                    act.emptyView.setVisibility(act.adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
                    break;
                case MSG_ERROR:
                    act.emptyView.setVisibility(act.adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
                    if (msg.obj != null) {
                        ToastUtils.showToast(act, (String) msg.obj);
                    } else {
                        ToastUtils.showToast(act, R.string.system_busy);
                    }
                    break;
                case MSG_INVALID:
                    act.emptyView.setVisibility(act.adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
                    // requestCategories always attaches text to MSG_INVALID, so the cast string is
                    // present.
                    ToastUtils.showToast(act, (String) msg.obj);
                    break;
                case MSG_RELOGIN:
                    // Hands the message, whose obj is the server or local text, to the logout
                    // flow.
                    UserManager.logoutWithMessage(act, msg);
                    break;
            }
        }
    }

    class CategoryAdapter extends BaseAdapter {
        private final ArrayList<Category> items = new ArrayList<Category>();
        private final LayoutInflater inflater;
        private final ImageLoader imageLoader;

        CategoryAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            imageLoader = new ImageLoader(context, AppConstants.CacheType.SYSTEM_CACHE);
        }

        /**
         * A null list leaves the adapter empty instead of throwing.
         */
        void setItems(ArrayList<Category> list) {
            items.clear();
            if (list != null) {
                items.addAll(list);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Category getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses convertView when given, so every field below is set on each bind to clear
            // values from the row's earlier category.
            View view = convertView != null ? convertView
                    : inflater.inflate(R.layout.act_changtiao_item, parent, false);
            ImageView logo = (ImageView) view.findViewById(R.id.logo);
            TextView name = (TextView) view.findViewById(R.id.name);
            TextView issue = (TextView) view.findViewById(R.id.issue);
            TextView num = (TextView) view.findViewById(R.id.num);
            ImageView vipTag = (ImageView) view.findViewById(R.id.member_tag);
            View history = view.findViewById(R.id.tv_history);
            final Category c = getItem(position);

            // An empty logo URL puts back the default image instead of keeping a recycled row's
            // logo.
            if (!TextUtils.isEmpty(c.logoUrl)) {
                imageLoader.display(c.logoUrl, logo,
                        imageLoader.new DisplayOptions(ImagePost.defaultImageRes, -1, -1, c.logoEtag));
            } else {
                logo.setImageResource(ImagePost.defaultImageRes);
            }
            name.setText(c.name);
            vipTag.setVisibility("1".equals(c.isVip) ? View.VISIBLE : View.GONE);
            // The issue line stays blank when there is no countryIssue, and is formatted with
            // format_issue otherwise.
            issue.setText(TextUtils.isEmpty(c.latest.countryIssue) ? ""
                    : getString(R.string.format_issue, c.latest.countryIssue));
            // An empty number shows the str_daikaijiang text instead of a blank.
            if (!TextUtils.isEmpty(c.latest.num)) {
                num.setText(c.latest.num);
            } else {
                num.setText(R.string.str_daikaijiang);
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A category with no latest chart opens its history, since the viewer would
                    // have nothing to show for it.
                    if (c.latest.images.isEmpty()) {
                        openCategory(c);
                    } else {
                        openImages(c);
                    }
                }
            });
            // The history button always opens the category, whether or not it has a latest chart.
            history.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openCategory(c);
                }
            });
            return view;
        }
    }
}

/*
 * Builds a two-line list of title/value rows from local device and user data plus the developer
 * config JSON, then redraws it when the config reload calls back. onCreate binds a SimpleAdapter
 * to the shared rows list. showRows rebuilds that list in place and notifies the adapter, and the
 * click handler reads the same list by position. The pause and resume hooks pass one tag string to
 * ActivityHelper.
 */
package com.drasatro.plw.act;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.drasatro.common.utils.ActivityHelper;
import com.drasatro.common.utils.ClipboardUtils;
import com.drasatro.common.utils.DeviceUtils;
import com.drasatro.common.utils.ToastUtils;
import com.drasatro.plw.R;
import com.drasatro.plw.biz.AppPrefs;
import com.drasatro.plw.biz.OnlineConfig;
import com.drasatro.plw.biz.UserManager;
import com.drasatro.plw.component.WebPageLauncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Developer entry (开发者信息), opened by tapping the logo on the about screen five times. It lists
 * the app version, this device's id and server-issued device code and the signed-in user, then the
 * developer settings (the online config key a_dev), which it refreshes from the server when it opens.
 * Tapping a row copies its value; a value that is a web address opens in the in-app browser.
 */
public class ActDevEntry extends BaseActivity {
    private static final String KEY_TITLE = "title";
    private static final String KEY_VALUE = "value";

    /**
     * The adapter is built over this exact list object, so showRows must edit it in place and then
     * notify. The click handler indexes it by the adapter position.
     */
    private final List<Map<String, String>> rows = new ArrayList<>();
    private SimpleAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_dev_entry);
        ((TextView) findViewById(R.id.menu_title)).setText(R.string.dev_title);
        findViewById(R.id.btnMenuLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ListView listView = (ListView) findViewById(R.id.lv);
        adapter = new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{KEY_TITLE, KEY_VALUE}, new int[]{android.R.id.text1, android.R.id.text2});
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String value = rows.get(position).get(KEY_VALUE);
                // The config header row is added with an empty value, so tapping it does nothing.
                if (TextUtils.isEmpty(value)) return;
                if (value.startsWith("http://") || value.startsWith("https://")) {
                    WebPageLauncher.openWebPage(ActDevEntry.this, value, rows.get(position).get(KEY_TITLE));
                } else {
                    ClipboardUtils.copyText(value);
                    ToastUtils.showToast(ActDevEntry.this, R.string.dev_copied);
                }
            }
        });

        // The first draw uses whatever dev config is already held, so the screen fills at once;
        // the callback below redraws after the reload.
        showRows();
        // The a_dev key is fetched again; the list is redrawn whether or not that worked.
        OnlineConfig.loadDevConfig(this, new Runnable() {
            @Override
            public void run() {
                // The callback can arrive after the user has left, so the redraw is skipped while
                // finishing.
                if (!isFinishing()) {
                    showRows();
                }
            }
        });
    }

    private void showRows() {
        // Each call rebuilds from scratch, so the second call after the reload does not duplicate
        // rows.
        rows.clear();
        addRow(getString(R.string.dev_version),
                DeviceUtils.getVersionName(getApplication()) + " (" + DeviceUtils.getVersionCode(getApplication()) + ")");
        addRow(getString(R.string.dev_device_id), DeviceUtils.getDeviceId(this));
        addRow(getString(R.string.dev_device_code), AppPrefs.getDeviceCode());
        addRow(getString(R.string.dev_user), UserManager.getUserId());
        JSONObject dev = OnlineConfig.getDevConfig();
        // An empty config adds neither the header row nor any key rows.
        if (dev.length() > 0) {
            addRow(getString(R.string.dev_config), "");
            Iterator<String> keys = dev.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // optString turns non-string values into text, so a number 3 shows as "3" and a
                // nested object as its JSON text.
                addRow(key, dev.optString(key, ""));
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void addRow(String title, String value) {
        Map<String, String> row = new HashMap<>();
        row.put(KEY_TITLE, title);
        // A null value becomes "", so the row shows blank and the click handler treats it as
        // nothing to copy.
        row.put(KEY_VALUE, value == null ? "" : value);
        rows.add(row);
    }

    @Override
    protected void onPause() {
        ActivityHelper.saveLastPauseTime(this, "开发者-ActDevEntry");
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityHelper.showAdIfExpired(this, "开发者-ActDevEntry");
    }
}

/*
 * Shows the suoshui strategies stored as a JSON array in AppPrefs, newest first, and lets the user
 * add, edit, delete or clear them, or open one strategy's results. Each onResume parses the stored
 * text into the items list in reverse order and copies it into the adapter's shownItems. Any
 * change writes the JSON back to AppPrefs before the adapter is refreshed. When nothing is stored
 * at creation, the editor opens for a result, and the list closes unless the editor returns
 * RESULT_OK.
 */
package com.drasatro.plw.act;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drasatro.common.utils.ActivityHelper;
import com.drasatro.common.utils.DialogUtils;
import com.drasatro.common.utils.ToastUtils;
import com.drasatro.plw.R;
import com.drasatro.lottery.bean.SuoshuiStrategy;
import com.drasatro.plw.biz.AppPrefs;
import com.drasatro.plw.biz.NoOpHooks;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 缩水列表
 */
public class ActSuoshuiList extends BaseActivity {

    /**
     * Used only for the editor that openEditorIfEmpty opens; onActivityResult reacts to no other
     * request code.
     */
    private static final int REQUEST_CODE_ADD = 1;
    SuoshuiAdapter adapter;
    /**
     * Display order, which is the reverse of the stored array: with stored [A, B, C] this holds
     * [C, B, A], so index 0 is the last stored entry.
     */
    ArrayList<SuoshuiStrategy> items;
    private int position = 0;

    /**
     * Called once from onCreate. An empty stored array opens ActSuoshui for a result. Text that
     * does not parse only logs and opens nothing.
     */
    private void openEditorIfEmpty() {
        String text = AppPrefs.getSuoshuiStrategy();
        try {
            JSONArray jsonArray = new JSONArray(text);
            if (jsonArray.length() == 0) {
                // 当没有策略列表时, 弹出新增策略界面
                Intent intent = new Intent();
                intent.setClass(this, ActSuoshui.class);
                ActSuoshuiList.this.startActivityForResult(intent, REQUEST_CODE_ADD);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on every onResume, so coming back from the editor or the result screen always shows the
     * current stored list.
     */
    private void loadItems() {
        // 加载缓存
        String text = AppPrefs.getSuoshuiStrategy();

        try {
            JSONArray jsonArray = new JSONArray(text);
            items.clear();
            // Walks the array from its end, so the last stored strategy lands first in items.
            for (int i = jsonArray.length() - 1; i >= 0; i--) {
                items.add(SuoshuiStrategy.fromJson(jsonArray.getString(i)));
            }
            // Saves the text again as the parsed array serializes it.
            AppPrefs.setSuoshuiStrategy(jsonArray.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Also reached after a JSONException; the adapter then gets whatever items holds at that
        // point.
        adapter.updateItems(items);
    }

    /**
     * Reached only through the confirm dialog of the right-hand menu button. With nothing to clear
     * it shows a toast and writes nothing.
     */
    protected void clearAll() {
        if (this.items == null || this.items.isEmpty()) {
            ToastUtils.showToast(this, "没有筛选结果");
            return;
        }

        this.items.clear();
        // An empty list serializes to "[]", so later calls to loadItems and openEditorIfEmpty see
        // an empty array.
        AppPrefs.setSuoshuiStrategy(new JSONArray(items).toString());
        adapter.updateItems(items);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the editor opened automatically on an empty list is started for a result. The add
        // and edit buttons use startActivity, so their results never reach here.
        switch (requestCode) {
            case REQUEST_CODE_ADD:
                // Leaving that first editor without RESULT_OK closes this screen instead of
                // keeping an empty list open.
                if (resultCode != RESULT_OK) {
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actsuoshuilist);
        NoOpHooks.init(this);

        ((TextView) findViewById(R.id.menu_title)).setText(R.string.suoshuilist_title);

        // 设置左上角返回按钮
        findViewById(R.id.btnMenuLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActSuoshuiList.this.finish();
            }
        });

        ((TextView) findViewById(R.id.menu_right5)).setText(R.string.suoshuilist_subtitle);
        // The right-hand button clears every strategy, but only after the user confirms.
        View rightButton = findViewById(R.id.btnMenuRight5);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.showConfirmDialog(ActSuoshuiList.this,
                        R.string.dialog_tips,
                        R.string.suoshuilist_clear_tips,
                        R.string.sure, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                clearAll();
                            }
                        }, R.string.cancel, null);
            }
        });

        ListView lv = (ListView) findViewById(R.id.lv);
        // 底部添加空白区
        View footer = getLayoutInflater().inflate(R.layout.common_empty_footer_view, lv, false);
        lv.addFooterView(footer);

        // The adapter and items must exist before onResume calls loadItems, which uses both.
        adapter = new SuoshuiAdapter();
        items = new ArrayList<SuoshuiStrategy>();
        lv.setAdapter(adapter);
        // The footer does not count here, so the empty view shows whenever there are no
        // strategies.
        lv.setEmptyView(findViewById(R.id.layout_empty));

        findViewById(R.id.btnAdd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ActSuoshuiList.this, ActSuoshui.class);
                // For a new strategy the index is one past the last stored entry: with 3 stored,
                // the index is 3.
                intent.putExtra("index", items.size());
                ActSuoshuiList.this.startActivity(intent);
            }
        });

        // Runs last, after the list and adapter are set up, so the editor opens over a complete
        // screen.
        openEditorIfEmpty();
    }

    @Override
    protected void onPause() {
        ActivityHelper.saveLastPauseTime(this, "缩水列表-ActSuoshuiList");
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityHelper.showAdIfExpired(this, "缩水列表-ActSuoshuiList");

        this.loadItems();
    }

    /**
     * Shows its own copy, shownItems, so changes to items appear only after updateItems is called.
     */
    class SuoshuiAdapter extends BaseAdapter {

        LayoutInflater inflater = null;
        ArrayList<SuoshuiStrategy> shownItems = new ArrayList<SuoshuiStrategy>();

        public SuoshuiAdapter() {
            inflater = LayoutInflater.from(ActSuoshuiList.this);
        }

        /**
         * index is a display position. After the user confirms, the strategy is removed from items
         * and the store is rewritten in stored order.
         */
        protected void confirmDelete(final int index) {
            DialogUtils.showConfirmDialog(ActSuoshuiList.this,
                    R.string.dialog_tips,
                    R.string.sure_to_delete,
                    R.string.delete, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                items.remove(index);
                                JSONArray array = new JSONArray();
                                // Rebuilds the array back to front to undo the display reversal:
                                // items [B, A] after deleting C gives the stored array [A, B].
                                for (int i = items.size() - 1; i >= 0; i--) {
                                    array.put(items.get(i).toJson());
                                }
                                AppPrefs.setSuoshuiStrategy(array.toString());
                                updateItems(items);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, R.string.cancel, null);
        }

        @Override
        public SuoshuiStrategy getItem(int position) {
            try {
                return shownItems.get(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Copies the entries, so later edits to the caller's list do not reach the list view until
         * this is called again.
         */
        public void updateItems(ArrayList<SuoshuiStrategy> list) {
            this.shownItems.clear();
            this.shownItems.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return shownItems == null ? 0 : shownItems.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.suoshuilist_item, parent, false);
                holder = new ViewHolder();
                holder.content = convertView.findViewById(R.id.content);
                holder.tvVal0 = (TextView) convertView.findViewById(R.id.tv_val0);
                holder.tvText1 = (TextView) convertView.findViewById(R.id.tv_text1);
                holder.tvText2 = (TextView) convertView.findViewById(R.id.tv_text2);
                holder.ivDelete = (ImageView) convertView.findViewById(R.id.ivDelete);
                holder.tvEdit = (TextView) convertView.findViewById(R.id.tvEdit);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Rows are recycled, so each click listener reads the row's current position from the
            // view tag at click time rather than capturing it.
            holder.ivDelete.setTag(R.id.common_tag_key, Integer.valueOf(position));
            holder.ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (Integer) v.getTag(R.id.common_tag_key);
                    confirmDelete(position);
                }
            });

            holder.tvEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (Integer) v.getTag(R.id.common_tag_key);
                    Intent intent = new Intent();
                    // Turns the display position back into a stored index: with 3 items, display
                    // position 0 gives index 2.
                    intent.putExtra("index", items.size() - position - 1);
                    intent.putExtra("SuoshuiStrategyBean", shownItems.get(position).toJson());
                    intent.setClass(ActSuoshuiList.this, ActSuoshui.class);
                    ActSuoshuiList.this.startActivity(intent);
                }
            });

            holder.content.setTag(R.id.common_tag_key, Integer.valueOf(position));
            holder.content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int position = (Integer) v.getTag(R.id.common_tag_key);

                    Intent intent = new Intent();
                    intent.setClass(ActSuoshuiList.this, ActSuoshuiResult.class);
                    // Sends the display position; ActSuoshuiResult converts it back to a stored
                    // index the same way.
                    intent.putExtra("position", position);
                    ActSuoshuiList.this.startActivity(intent);

                }
            });

            SuoshuiStrategy item = getItem(position);
            // For example, a count of 120 shows as "120组".
            String kv0 = item.count + "组";
            holder.tvVal0.setText(kv0);

            String label1 = ActSuoshuiList.this.getString(R.string.suoshuilist_label1);
            holder.tvText1.setText(item.desc);
            String label2 = ActSuoshuiList.this.getString(R.string.suoshuilist_label2);
            // label2 is a format string into which the selected numbers are inserted.
            holder.tvText2.setText(String.format(label2, item.selectedNumStr));

            holder.ivDelete.setTag(R.id.common_tag_key, Integer.valueOf(position));
            // tvEdit's tag is set only here, and always before a click can read it.
            holder.tvEdit.setTag(R.id.common_tag_key, Integer.valueOf(position));

            return convertView;
        }
    }

    /**
     * Keeps the row's subviews in the row's tag, so recycled rows skip the findViewById lookups.
     */
    private static class ViewHolder {

        View content;
        TextView tvVal0;
        TextView tvText1;
        TextView tvText2;
        TextView tvEdit;
        ImageView ivDelete;

    }

}

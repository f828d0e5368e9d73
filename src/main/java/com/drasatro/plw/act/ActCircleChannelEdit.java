/*
 * Lets the user choose and reorder channels in a four-column grid with two sections. The first
 * section holds the user's own channels, read from and written back to AppPrefs as a
 * semicolon-joined list of codes; the second holds every other channel in a fixed default order.
 * initChannelList builds one flat list with two header entries (level -1), own channels (level 1)
 * and other channels (level 0), and myChannelCount marks where the sections meet. Clicks and drags
 * change that list in place through ChannelAdapter, and saveMyChannels rewrites the preference
 * from the first section. A picked channel code goes back to the caller as a result extra.
 */
package com.drasatro.plw.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drasatro.common.utils.ActivityHelper;
import com.drasatro.common.utils.StringUtils;
import com.drasatro.plw.R;
import com.drasatro.plw.adapter.BaseListAdapter;
import com.drasatro.lottery.bean.HitTypeLabel;
import com.drasatro.lottery.bean.LotteryConfig;
import com.drasatro.plw.biz.AppPrefs;
import com.drasatro.plw.biz.NoOpHooks;

import java.util.ArrayList;
import java.util.List;

public class ActCircleChannelEdit extends BaseActivity {

    /**
     * Extra key used both to read the current selection from the launching intent and to return a
     * code in the result intent.
     */
    private final String selectedKey = "selected";

    /**
     * Code of the currently selected channel, or -1 when the intent carries none or the selected
     * channel was removed from the first section.
     */
    private int selectedId;

    private ChannelAdapter adapter;
    /**
     * Number of list entries up to and including the own channels, counting the first header: with
     * one header and three own channels it is 4, which is also the adapter position of the second
     * header and the index where a newly added channel is inserted.
     */
    private int myChannelCount = 0;

    /**
     * Activity's copy of the edit flag; the adapter keeps its own copy, which is updated through
     * setEditMode.
     */
    private boolean editMode = false;

    /**
     * Writes the level-1 codes in the first section to AppPrefs, for example "3;1;7", replacing
     * the saved value; drag reorders are only persisted when this next runs.
     */
    private void saveMyChannels() {

        StringBuilder sb = new StringBuilder();

        List<HitTypeLabel> dataList = adapter.getItems();

        // An empty adapter leaves the saved setting untouched rather than clearing it.
        if ((dataList == null || dataList.isEmpty())) {
            return;
        }

        // Scanning only up to myChannelCount keeps second-section items out; the level check skips
        // the header at position 0.
        for (int i = 0; i < myChannelCount; i++) {
            HitTypeLabel data = dataList.get(i);
            if (data.getLevel() == 1) {
                sb.append(data.getCode()).append(";");
            }
        }

        String text = sb.toString();
        // Drops the trailing separator so the stored string splits back into exactly the saved
        // codes.
        if (text.endsWith(";")) {
            text = text.substring(0, text.length() - 1);
        }

        AppPrefs.setCircleChannelSetting(text);
    }

    /**
     * Builds the two-section item list, wires the click handler that moves channels between
     * sections, and attaches drag-to-reorder for the first section. The adapter must exist before
     * the span lookup is first queried.
     */
    private void initChannelList() {

        RecyclerView recyclerView = findViewById(R.id.recyclerView);

        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // section titles take the whole row
                if (adapter.isHeader(position)) {
                    return 4;
                }
                return 1;
            }
        });

        recyclerView.setLayoutManager(layoutManager);

        adapter = new ChannelAdapter();
        adapter.setSelectedId(selectedId);

        int[] list;

        String arrayStr = AppPrefs.getCircleChannelSetting();

        // With no saved setting, the defaults from LotteryConfig.STATUS_CODES become the first
        // section and are immediately saved in the same semicolon format.
        if (StringUtils.isNullOrTrimmedEmpty(arrayStr)) {

            list = LotteryConfig.STATUS_CODES;

            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < list.length; i++) {
                sb.append(list[i]).append(";");
            }

            String text = sb.toString();
            if (text.endsWith(";")) {
                text = text.substring(0, text.length() - 1);
            }

            AppPrefs.setCircleChannelSetting(text);

        } else {
            // Empty or unparseable entries are skipped and leave 0 in their slot of list, so the
            // array length always matches the number of split pieces.
            String[] codes = arrayStr.split(";");
            list = new int[codes.length];
            for (int i = 0, len = codes.length; i < len; i++) {
                if (!StringUtils.isEmpty(codes[i])) {
                    try {
                        list[i] = Integer.parseInt(codes[i]);
                    } catch (Exception ignore) {
                        ignore.printStackTrace();
                    }
                }
            }
        }

        List<HitTypeLabel> headerList = new ArrayList<>();

        HitTypeLabel myHeader = new HitTypeLabel(-1, "我的频道");
        myHeader.setLevel(-1);
        headerList.add(myHeader);

        for (int channelCode : list) {

            // Codes for which fromCode returns null are left out of the first section.
            HitTypeLabel hitTypeLabel = HitTypeLabel.fromCode(this, channelCode);
            if (hitTypeLabel != null) {
                hitTypeLabel.setLevel(1);
                headerList.add(hitTypeLabel);
            }
        }

        // Taken before the second header is added, so it counts the first header plus the own
        // channels.
        myChannelCount = headerList.size();

        HitTypeLabel typeHeader = new HitTypeLabel(-2, "类型频道");
        typeHeader.setLevel(-1);
        headerList.add(typeHeader);

        // Default order of the second section; it is also the reference order used when a removed
        // channel is put back.
        int[] channels = {1, 11, 2, 14, 15, 16, 17, 18, 19, 20, 21, 24, 22, 23, 3, 4, 5, 6, 7, 8, 9, 10, 25, 12, 13};
        for (int code : channels) {
            boolean been = false;
            // Skips any channel already in the first section, so no code appears in both sections.
            for (int code2 : list) {
                if (code == code2) {
                    been = true;
                    break;
                }
            }
            if (!been) {
                HitTypeLabel hitTypeLabel = HitTypeLabel.fromCode(this, code);
                if (hitTypeLabel != null) {
                    hitTypeLabel.setLevel(0);
                    headerList.add(hitTypeLabel);
                }
            }
        }

        adapter.setItemClickListener(new BaseListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, Object obj) {
                // The header's action text toggles edit mode; leaving edit mode saves the current
                // order, including any drag reorders.
                if (view.getId() == R.id.tv_text2) {
                    editMode = !editMode;
                    adapter.setEditMode(editMode);
                    adapter.notifyDataSetChanged();

                    if (!editMode) {
                        saveMyChannels();
                    }

                    return;
                }

                try {
                    // Item clicks deliver the adapter position as an Integer tag; a failed cast or
                    // lookup is caught and printed below.
                    int position = ((Integer) obj).intValue();
                    HitTypeLabel hitTypeLabel = adapter.getItem(position);
                    if (hitTypeLabel.getLevel() == 1) {

                        // Outside edit mode, tapping an own channel returns its code and closes
                        // the screen.
                        if (!editMode) {

                            Intent intent = new Intent();
                            intent.putExtra(selectedKey, hitTypeLabel.getCode());
                            setResult(Activity.RESULT_OK, intent);

                            finish();

                            return;
                        }

                        int code = hitTypeLabel.getCode();
                        // These codes can never be removed from the first section; the item holder
                        // also hides their close icon.
                        if (code == -1 || code == -2 || code == -3 || code == -4) {
                            return;
                        }

                        int removedDefaultIndex = -1;
                        for (int i = 0; i < channels.length; i++) {
                            if (channels[i] == hitTypeLabel.getCode()) {
                                removedDefaultIndex = i;
                                break;
                            }
                        }

                        // Only channels present in the default order can be put back into the
                        // second section.
                        if (removedDefaultIndex < 0) {
                            return;
                        }

                        // put the channel back before the first type channel that comes after it in the default order
                        List<HitTypeLabel> list = adapter.getItems();
                        int tar = -1;
                        int index = -1;
                        for (int i = myChannelCount; i < list.size(); i++) {
                            HitTypeLabel hitTypeLabel2 = list.get(i);
                            for (int j = 0; j < channels.length; j++) {
                                if (channels[j] == hitTypeLabel2.getCode()) {
                                    index = j;
                                    break;
                                }
                            }
                            if (index > removedDefaultIndex) {
                                // i - 1 compensates for removing the clicked item from an earlier
                                // position, which shifts later items left by one. Example: own
                                // channels at 1..3, second header at 4, type channels from 5;
                                // removing position 2 where the first later-ordered channel sits
                                // at 6 gives tar 5, which after the removal is exactly in front of
                                // it.
                                tar = i - 1;
                                break;
                            }
                        }

                        if (tar == -1) {
                            // When no later-ordered channel exists, list.size() - 1 becomes the
                            // last index once the item is removed, so the item is appended.
                            tar = list.size() - 1;
                        }

                        if (tar >= 0) {
                            adapter.notifyItemMoved(position, tar);
                            list.remove(hitTypeLabel);
                            list.add(tar, hitTypeLabel);
                            hitTypeLabel.setLevel(0);
                            // Rebinding the shifted range refreshes the position tags that click
                            // dispatch relies on.
                            adapter.notifyItemRangeChanged(position, Math.abs(tar - position + 1));

                            // The first section shrank by one, so the second header moves up one
                            // position.
                            myChannelCount--;

                            // Removing the selected channel reports -1 as the result without
                            // closing the screen.
                            if (hitTypeLabel.getCode() == selectedId) {
                                selectedId = -1;
                                Intent intent = new Intent();
                                intent.putExtra(selectedKey, selectedId);
                                setResult(Activity.RESULT_OK, intent);
                            }

                            saveMyChannels();
                        }

                        return;
                    }

                    // Tapping a second-section channel moves it to the end of the first section,
                    // in or out of edit mode.
                    if (hitTypeLabel.getLevel() == 0) {

                        adapter.notifyItemMoved(position, myChannelCount);

                        List<HitTypeLabel> list = adapter.getItems();
                        list.remove(hitTypeLabel);
                        // Inserting at myChannelCount after the removal places the item just
                        // before the second header; the later increment then moves the boundary
                        // past it.
                        list.add(myChannelCount, hitTypeLabel);
                        hitTypeLabel.setLevel(1);

                        adapter.notifyItemRangeChanged(myChannelCount, Math.abs(position - myChannelCount + 1));

                        myChannelCount++;

                        saveMyChannels();
                        return;
                    }

                } catch (Exception ignore) {
                    ignore.printStackTrace();
                }
            }
        });

        adapter.setItems(headerList);

        recyclerView.setAdapter(adapter);

        // Drag flags 15 combine UP, DOWN, LEFT and RIGHT; swipe flags 0 disable swiping.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(15, 0) {
            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                if (adapter != null) {

                    int fromPosition = viewHolder.getAdapterPosition();
                    int toPosition = target.getAdapterPosition();

                    // Headers can neither be dragged nor be drop targets.
                    if (adapter.isHeader(fromPosition) || adapter.isHeader(toPosition)) {
                        return false;
                    }

                    if (!editMode) {
                        return false;
                    }

                    HitTypeLabel from = adapter.getItem(fromPosition);
                    HitTypeLabel end = adapter.getItem(toPosition);

                    // Rejecting level-0 items on either side keeps drags inside the first section.
                    if (from.getLevel() == 0 || end.getLevel() == 0) {
                        return false;
                    }

                    if (from.getCode() == -1 || end.getCode() == -1) {
                        return false;
                    }

                    adapter.notifyItemMoved(fromPosition, toPosition);
                    // Read before the list changes, so it is the dragged item.
                    HitTypeLabel item = adapter.getItem(fromPosition);

                    List<HitTypeLabel> itemList = adapter.getItems();

                    // Insert first, then remove, adjusting the removal index for the shift: moving
                    // 3 to 1 inserts at 1 and removes the old copy now at 4; moving 1 to 3 inserts
                    // at 4 and removes at 1, leaving the item at 3.
                    if (fromPosition > toPosition) {
                        itemList.add(toPosition, item);
                        itemList.remove(fromPosition + 1);
                    } else {
                        itemList.add(toPosition + 1, item);
                        itemList.remove(fromPosition);
                    }
                }
                return true;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {

            }

            @Override
            public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
                super.onSelectedChanged(viewHolder, actionState);
                // After a drag ends, a full rebind refreshes the position tags of every moved
                // holder.
                if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
                    adapter.notifyDataSetChanged();
                }
            }
        });

        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_circle_type_edit);

        TextView tvTitle = findViewById(R.id.menu_title);
        tvTitle.setText(R.string.title_edit_circle_type);

        findViewById(R.id.btnMenuLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Read before initChannelList, which hands it to the adapter to highlight the selected
        // channel.
        selectedId = getIntent().getIntExtra(selectedKey, -1);

        initChannelList();

        NoOpHooks.onActivityCreated(this);
    }

    @Override
    protected void onPause() {
        // Both lifecycle hooks pass the same label to ActivityHelper; onPause calls it before
        // super, onResume after super.
        ActivityHelper.saveLastPauseTime(this, "编辑频道-ActCircleTypeEdit");
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityHelper.showAdIfExpired(this, "编辑频道-ActCircleTypeEdit");
    }

    /**
     * Renders header entries (view type -1) with a title row and every other entry as a grid cell,
     * keeping its own edit flag and selected code for binding.
     */
    class ChannelAdapter extends BaseListAdapter<HitTypeLabel> {

        private boolean editMode = false;
        private int selectedId;

        @Override
        @NonNull
        protected ViewHolder<HitTypeLabel> createHolder(@NonNull ViewGroup viewGroup, int viewType) {

            // Headers return -1 from getItemViewType, so this branch inflates the title row.
            if (viewType == -1) {

                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_circle_channel_title, viewGroup, false);

                return new ViewHolder<HitTypeLabel>(view) {

                    TextView titleText;
                    TextView hintText, actionText;

                    @Override
                    protected void initViews(View itemView) {

                        titleText = itemView.findViewById(R.id.tv_text0);
                        hintText = itemView.findViewById(R.id.tv_text1);

                        actionText = itemView.findViewById(R.id.tv_text2);
                        actionText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Sends the view together with its position tag to the activity's
                                // click handler, which recognizes the action text by its view id.
                                dispatchItemClick(v, v.getTag(R.id.common_key));
                            }
                        });
                    }

                    @Override
                    protected View findClickView(View itemView) {
                        // Returning null leaves the title row without a whole-item click target;
                        // only the action text reacts.
                        return null;
                    }

                    @Override
                    protected void bind(HitTypeLabel data, int position) {

                        titleText.setText(data.getName());

                        actionText.setTag(R.id.common_key, position);

                        // Only the first header (code -1) shows the edit/finish action; its hint
                        // changes with edit mode, while the other header always shows the add
                        // hint.
                        actionText.setVisibility(data.getCode() == -1 ? View.VISIBLE : View.GONE);
                        if (data.getCode() == -1) {
                            actionText.setText(editMode ? R.string.step_finish : R.string.str_bianji);
                            hintText.setText(editMode ? R.string.str_drag_and_sort : R.string.str_click_and_enter_channel);
                        } else {
                            hintText.setText(R.string.str_click_and_add_channel);
                        }
                    }
                };
            }

            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_circle_channel_item, viewGroup, false);

            return new ViewHolder<HitTypeLabel>(view) {

                TextView nameText;
                ImageView iconView;

                @Override
                protected void initViews(View itemView) {
                    nameText = itemView.findViewById(R.id.tv_text);
                    iconView = itemView.findViewById(R.id.iv_icon);
                }

                @Override
                protected void onChildClick(View childView, Object data) {
                    dispatchItemClick(childView, data);
                }

                @Override
                protected void bind(HitTypeLabel data, int position) {

                    // Second-section cells always show the add icon; first-section cells show the
                    // close icon only in edit mode and never for the four fixed codes.
                    if (data.getLevel() == 0) {
                        iconView.setVisibility(View.VISIBLE);
                        iconView.setImageResource(R.drawable.menu_add_gray);
                    } else if (data.getLevel() == 1) {

                        int code = data.getCode();
                        if (code == -1 || code == -2 || code == -3 || code == -4 || !editMode) {
                            iconView.setVisibility(View.GONE);
                        } else {
                            iconView.setImageResource(R.drawable.icon_close_grey);
                            iconView.setVisibility(View.VISIBLE);
                        }

                    } else {
                        iconView.setVisibility(View.GONE);
                    }

                    nameText.setText(data.getName());
                    // The selected state follows the adapter's selectedId, which is set once at
                    // startup.
                    nameText.setSelected(data.getCode() == selectedId);

                    iconView.setTag(R.id.common_key, position);

                    // Position tags on the icon and item must be refreshed whenever items shift,
                    // which is why callers notify changed ranges after moves.
                    setItemTag(position);
                }
            };
        }

        /**
         * Returns false for a null item as well as for non-header levels.
         */
        public boolean isHeader(int position) {

            HitTypeLabel hitTypeLabel = getItem(position);
            if (hitTypeLabel != null && hitTypeLabel.getLevel() == -1) {
                return true;
            }
            return false;
        }

        public void setEditMode(boolean b) {
            editMode = b;
            // Rebinds every holder so icons and header texts reflect the new mode.
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {

            HitTypeLabel data = getItem(position);
            if (data != null && data.getLevel() == -1) {
                return -1;
            }
            // Non-header items fall back to the base adapter's view type, which must not be -1 or
            // they would bind as headers.
            return super.getItemViewType(position);
        }

        public void setSelectedId(int code) {
            selectedId = code;
        }
    }
}

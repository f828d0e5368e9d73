/*
 * Renders a RecordDetail inside a scroll view as three parts: a trend chart with a caption, a
 * table of record summaries with each ability's result and return rate, and a history table of
 * per-type counts. The constructors inflate the layout and cache the two table containers. Each
 * setData call clears both containers and rebuilds them, so it can be called repeatedly. Ability
 * names are clickable spans that report to the callback given to setOnConfirmValueCallback. Count
 * cells open ActDashiBangHistory using data stored in tags on the clicked cell, and the b20 and
 * b30 online-config flags decide which extra count columns appear.
 */
package com.drasatro.plw.component.ui.mingrenbang;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drasatro.common.utils.ScreenUtils;
import com.drasatro.common.utils.StringUtils;
import com.drasatro.common.utils.JsonParseUtils;
import com.drasatro.plw.R;
import com.drasatro.plw.act.dashi.ActDashiBangHistory;
import com.drasatro.plw.bean.zhanji.BangStat;
import com.drasatro.plw.bean.zhanji.RecordDetail;
import com.drasatro.plw.bean.zhanji.RecordSummary;
import com.drasatro.plw.biz.OnlineConfig;
import com.drasatro.plw.biz.NoOpHooks;
import com.drasatro.plw.component.LogHelper;
import com.drasatro.plw.component.LinkSpan;
import com.drasatro.plw.component.share.ResultCallback;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 个人战绩自定义View
 */
public class GeRenZhanjiView extends NestedScrollView {
    /**
     * Every constructor calls initViews, so the cached containers are set whichever constructor
     * the inflater picks.
     */
    public GeRenZhanjiView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public GeRenZhanjiView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public GeRenZhanjiView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Builds a 12sp TextView in color c0 with LinearLayout.LayoutParams, which lets callers cast
     * getLayoutParams back to that type. Weight is applied only when width is 0: createCell(0,
     * WRAP_CONTENT, 1) shares the row's leftover width, while createCell(54dp, 30dp, 0) has a
     * fixed size.
     */
    private TextView createCell(int width, int height, int weight) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                width,
                height
        );
        if (weight > 0 && width == 0) {
            params.weight = weight;
        }
        TextView tv = new TextView(getContext());
        tv.setLayoutParams(params);
        tv.setTextSize(12f);
        tv.setTextColor(getResources().getColor(R.color.c0));

        return tv;
    }

    /**
     * recordLayout holds the summary rows and historyLayout holds the history rows; both are
     * assigned once in initViews and refilled by setData.
     */
    private LinearLayout recordLayout, historyLayout;
    private void initViews() {
        // With attachToRoot set to true, the inflated layout becomes this NestedScrollView's
        // child, and NestedScrollView accepts only one direct child.
        android.view.LayoutInflater.from(getContext()).inflate(R.layout.widget_gerenzhanji_view, this, true);

        recordLayout = findViewById(R.id.layout_content0);
        historyLayout = findViewById(R.id.layout_content1);
    }

    /**
     * Null data leaves the view as it was. The caption uses tips_3 when there are more than 20
     * issues and tips_2 otherwise, so 21 issues gives tips_3, while 20 issues or a null list gives
     * tips_2.
     */
    public final void setData(RecordDetail data) {
        if (data != null) {
            ExploitTrendView exploitTrendView = findViewById(R.id.view_trend);
            exploitTrendView.setData(data.issueList);
            TextView trendDesc = findViewById(R.id.trend_desc);
            trendDesc.setText((data.issueList != null && data.issueList.size() > 20) ? R.string.str_zhanji_tips_3 : R.string.str_zhanji_tips_2);

            // Clearing first keeps repeated setData calls from stacking old rows under new ones.
            recordLayout.removeAllViews();
            ArrayList<RecordSummary> list = data.recordList;
            // A null or empty record list shows a single centered 30dp placeholder instead of
            // rows.
            if (list == null || list.isEmpty()) {
                TextView tv = createCell(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ScreenUtils.dpToPx(30),
                        0
                );
                tv.setText(R.string.str_gerenzhanji_empty_desc);
                tv.setGravity(Gravity.CENTER);
                tv.setTextColor(getResources().getColor(R.color.text_color_desc));
                tv.setBackgroundResource(R.drawable.shape_border_gray);
                recordLayout.addView(tv);
            } else {
                // One params object is reused for every row; rows span the full width and wrap
                // their height, but setMinimumHeight keeps them at least 30dp tall.
                final LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                for (RecordSummary r : list) {
                    ArrayList<RecordSummary.AbilityItem> abilities = r.abilityList;
                    // Summaries without abilities add no row, so if every summary is skipped the
                    // container stays empty and no placeholder is shown.
                    if (abilities == null || abilities.isEmpty()) {
                        continue;
                    }

                    LinearLayout line = new LinearLayout(getContext());
                    line.setGravity(Gravity.CENTER_VERTICAL);
                    line.setMinimumHeight(ScreenUtils.dpToPx(30));
                    line.setLayoutParams(rowParams);

                    // Fixed 54dp label cell holding the summary's typeDesc at the start of the
                    // row.
                    TextView tv = createCell(
                            ScreenUtils.dpToPx(54),
                            ScreenUtils.dpToPx(30),
                            0
                    );
                    tv.setGravity(Gravity.CENTER_VERTICAL);
                    tv.setText(r.typeDesc);
                    tv.setPadding(ScreenUtils.dpToPx(10), 0, 0, 0);
                    line.addView(tv);

                    // With more than one ability, names stack in a weighted left column and rates
                    // in a right column, one TextView per ability in each, so the i-th entries
                    // line up. A single ability uses one weighted name cell and a 60dp rate cell
                    // instead.
                    if (r.abilityList.size() > 1) {
                        LinearLayout left = new LinearLayout(getContext());
                        LinearLayout.LayoutParams leftLP = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                        );
                        // The left column's weight of 1 takes the width left after the 54dp label
                        // and the wrap-content right column.
                        leftLP.bottomMargin = leftLP.topMargin = ScreenUtils.dpToPx(8);
                        leftLP.weight = 1;
                        left.setOrientation(LinearLayout.VERTICAL);
                        left.setLayoutParams(leftLP);

                        LinearLayout right = new LinearLayout(getContext());
                        LinearLayout.LayoutParams rightLP = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                        );
                        rightLP.bottomMargin = rightLP.topMargin = ScreenUtils.dpToPx(8);
                        right.setOrientation(LinearLayout.VERTICAL);
                        right.setLayoutParams(rightLP);

                        for (final RecordSummary.AbilityItem ability : r.abilityList) {
                            TextView te = createCell(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                    0
                            );
                            te.setTextSize(12);
                            // Only pos values "18" through "21" qualify for the alternate name
                            // below.
                            boolean needShowEighty = ("18".equals(ability.pos)
                                    || "19".equals(ability.pos)
                                    || "20".equals(ability.pos)
                                    || "21".equals(ability.pos)
                            );

                            // The name defaults to result. It becomes moreResult only when isDashi
                            // is "1", pos qualifies, morePostCount parses to an int of at most 90,
                            // and moreResult is not blank. For example, morePostCount "85" shows
                            // moreResult, while "95" keeps result.
                            String newTextName = ability.result;
                            if ("1".equals(ability.isDashi) && needShowEighty) {
                                try {
                                    int percent = Integer.parseInt(ability.morePostCount);
                                    if (percent <= 90) {
                                        if (!StringUtils.isNullOrTrimmedEmpty(ability.moreResult)) {
                                            newTextName = ability.moreResult;
                                        }
                                    }
                                } catch (Exception e) {
                                    newTextName = ability.result;
                                }
                            }

                            // The text is "name, max", but only the name part gets the blue color
                            // and the click span. For name "abc" and max "5" the text is "abc, 5",
                            // and both spans cover characters 0 to 3, so tapping ", 5" does
                            // nothing.
                            SpannableString spanText = new SpannableString(newTextName + ", " + ability.max);
                            spanText.setSpan(
                                    new ForegroundColorSpan(getResources().getColor(R.color.text_color_blue)),
                                    0,
                                    newTextName.length(),
                                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                            );

                            // A tap hands this row's ability to selectCallback. The field is read
                            // at click time, so a callback set after setData still receives
                            // clicks, and a null callback ignores them.
                            spanText.setSpan(new LinkSpan("", "") {
                                @Override
                                public void onClick(@NonNull View widget) {
                                    if (selectCallback != null) {
                                        selectCallback.onResult(ability);
                                    }
                                }
                            }, 0, newTextName.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                            te.setText(spanText);
                            // Without LinkMovementMethod, the TextView does not deliver taps to
                            // the click span.
                            te.setMovementMethod(LinkMovementMethod.getInstance());
                            left.addView(te);

                            TextView percentView = createCell(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                    0
                            );
                            // Changing the already attached params takes effect at the next layout
                            // and gives the rate a 10dp right margin.
                            LinearLayout.LayoutParams plp = (LinearLayout.LayoutParams) percentView.getLayoutParams();
                            plp.setMargins(0, 0, ScreenUtils.dpToPx(10), 0);
                            // A rate starting with "-" shows a dash in color c2; any other rate is
                            // shown as-is with "%", so "12.5" becomes "12.5%" and "-3" becomes
                            // "—".
                            if (ability.returnRate.startsWith("-")) {
                                percentView.setText("—");
                                percentView.setTextColor(getResources().getColor(R.color.c2));
                            } else {
                                percentView.setText(ability.returnRate + "%");
                            }
                            percentView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                            percentView.setTextSize(12);
                            right.addView(percentView);
                        }

                        line.addView(left);
                        line.addView(right);
                    } else {
                        // Width 0 with weight 1 lets the single name cell fill the space between
                        // the 54dp label and the 60dp rate cell.
                        TextView te = createCell(
                                0,
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                1
                        );
                        te.setTextSize(12);
                        te.setPadding(
                                0,
                                ScreenUtils.dpToPx(8),
                                0,
                                ScreenUtils.dpToPx(8)
                        );

                        final RecordSummary.AbilityItem ability = r.abilityList.get(0);
                        boolean needShowEighty = ("18".equals(ability.pos)
                                || "19".equals(ability.pos)
                                || "20".equals(ability.pos)
                                || "21".equals(ability.pos)
                        );

                        // Same name rule as the multi-ability branch. Because newTextName already
                        // holds result before parsing, a parse failure only logs the stack trace
                        // and keeps result.
                        String newTextName = ability.result;
                        if ("1".equals(ability.isDashi) && needShowEighty) {
                            try {
                                int percent = Integer.parseInt(ability.morePostCount);
                                if (percent <= 90) {
                                    if (!StringUtils.isNullOrTrimmedEmpty(ability.moreResult)) {
                                        newTextName = ability.moreResult;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        SpannableString spanText = new SpannableString(newTextName + ", " + ability.max);
                        spanText.setSpan(
                                new ForegroundColorSpan(getResources().getColor(R.color.text_color_blue)),
                                0,
                                newTextName.length(),
                                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                        );

                        spanText.setSpan(new LinkSpan("", "") {
                            @Override
                            public void onClick(@NonNull View widget) {
                                if (selectCallback != null) {
                                    selectCallback.onResult(ability);
                                }
                            }
                        }, 0, newTextName.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                        te.setText(spanText);
                        te.setMovementMethod(LinkMovementMethod.getInstance());
                        line.addView(te);

                        // A fixed 60dp rate cell keeps the rate column aligned across
                        // single-ability rows.
                        TextView percentView = createCell(
                                ScreenUtils.dpToPx(60),
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                0
                        );
                        percentView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                        LinearLayout.LayoutParams plp = (LinearLayout.LayoutParams) percentView.getLayoutParams();
                        plp.setMargins(0, 0, ScreenUtils.dpToPx(10), 0);

                        if (ability.returnRate.startsWith("-")) {
                            percentView.setText("—");
                            percentView.setTextColor(getResources().getColor(R.color.c2));
                        } else {
                            percentView.setText(ability.returnRate + "%");
                        }
                        percentView.setTextSize(12);
                        line.addView(percentView);
                    }

                    // Rows get the gray border and are appended in list order.
                    line.setBackgroundResource(R.drawable.shape_border_gray);
                    recordLayout.addView(line);
                }
            }

            // The b20 and b30 flags default to "0", and any value other than "1" hides the
            // matching header and count column.
            JSONObject config = OnlineConfig.getMrbConfig();
            String show20QiBang = "0", show30QiBang = "0";
            try {
                show20QiBang = JsonParseUtils.optString(config, "b20", "0");
                show30QiBang = JsonParseUtils.optString(config, "b30", "0");
            } catch (Exception e) {
                show20QiBang = "0";
            }
            // Headers use the same flags as the cells below, so the header and row column counts
            // match.
            findViewById(R.id.tv_20qibang_title).setVisibility("1".equals(show20QiBang) ? VISIBLE : GONE);
            findViewById(R.id.tv_30qibang_title).setVisibility("1".equals(show30QiBang) ? VISIBLE : GONE);

            // The history table is rebuilt from scratch, and a null or empty bangList shows a
            // placeholder.
            historyLayout.removeAllViews();
            final ArrayList<BangStat> bangStats = data.bangList;
            if (bangStats == null || bangStats.isEmpty()) {
                TextView tvEmpty = createCell(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ScreenUtils.dpToPx(30),
                        0
                );
                tvEmpty.setText(R.string.str_lishishangbang_empty_desc);
                tvEmpty.setTextColor(getResources().getColor(R.color.text_color_desc));
                tvEmpty.setGravity(Gravity.CENTER);
                tvEmpty.setBackgroundResource(R.drawable.shape_border_gray);
                historyLayout.addView(tvEmpty);
            } else {
                // Each BangStat gives one 30dp row: a weighted type label, then the total count
                // cell, then the 20 and 30 count cells when their flags allow.
                for(int i = 0, size = bangStats.size(); i < size; i++) {
                    final BangStat bangStat = bangStats.get(i);
                    LinearLayout line = new LinearLayout(getContext());
                    line.setLayoutParams(new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ScreenUtils.dpToPx(30)
                    ));
                    line.setGravity(Gravity.CENTER_VERTICAL);

                    TextView typeDesc = createCell(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
                    typeDesc.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    LinearLayout.LayoutParams lps = (LinearLayout.LayoutParams) typeDesc.getLayoutParams();
                    lps.setMargins(ScreenUtils.dpToPx(10), 0, 0, 0);
                    typeDesc.setText(bangStat.typeDesc);
                    line.addView(typeDesc);

                    // The listener reads everything from the clicked view's tags: the default tag
                    // holds the RecordDetail, tag_data_first the BangStat, and tag_data_second the
                    // column position. Position picks the count that is checked: 1 uses bangCount,
                    // 2 uses twentyBangCount and 3 uses thirtyBangCount.
                    OnClickListener countClick = new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            RecordDetail data = (RecordDetail) v.getTag();
                            BangStat bang = (BangStat) v.getTag(R.id.tag_data_first);
                            // The int unboxing needs tag_data_second on every view using this
                            // listener, and all three cell builders set it.
                            int position = (int) v.getTag(R.id.tag_data_second);
                            if (bang != null) {
                                String bangId = bang.bangCount;
                                if (2 == position) {
                                    bangId = bang.twentyBangCount;
                                } else if (3 == position) {
                                    bangId = bang.thirtyBangCount;
                                }

                                // Navigation happens only when the chosen count is neither "0" nor
                                // empty; otherwise the click just logs.
                                if (!"0".equals(bangId) && !"".equals(bangId)) {
                                    NoOpHooks.onBangTypeClick(getContext(), bang.typeDesc, position);

                                    // The extras name, upk, img and etag carry the RecordDetail's
                                    // typeDesc, type, name and desc. bangType is the position
                                    // followed by "0", so position 2 sends "20" and position 1
                                    // sends "10".
                                    Intent intent = new Intent();
                                    intent.setClass(getContext(), ActDashiBangHistory.class);
                                    intent.putExtra("name", data.typeDesc);
                                    intent.putExtra("upk", data.type);
                                    intent.putExtra("img", data.name);
                                    intent.putExtra("etag", data.desc);
                                    intent.putExtra("type", bang.type);
                                    intent.putExtra("typeDesc", bang.typeDesc);
                                    intent.putExtra("bangType", position + "0");
                                    getContext().startActivity(intent);
                                } else {
                                    LogHelper.log("暂无数据");
                                }
                            }
                        }
                    };

                    // cl1 to cl3 share these params, with width 0 and weight 1, so the visible
                    // count columns split the row equally with the type label.
                    LinearLayout cl1 = new LinearLayout(getContext());
                    LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(
                            0,
                            ViewGroup.LayoutParams.MATCH_PARENT
                    );
                    cellParams.weight = 1;
                    cellParams.gravity = Gravity.CENTER;
                    cl1.setLayoutParams(cellParams);
                    cl1.setGravity(Gravity.CENTER);
                    // These tags are what countClick reads, and data is the RecordDetail passed to
                    // setData.
                    cl1.setTag(data);
                    cl1.setTag(R.id.tag_data_first, bangStat);
                    cl1.setTag(R.id.tag_data_second, 1);
                    cl1.setOnClickListener(countClick);

                    TextView countView = createCell(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            0
                    );
                    countView.setTextColor(getResources().getColor(R.color.text_color_blue));
                    // The count string is shown unparsed with the "次" suffix, so "3" becomes "3次".
                    countView.setText(bangStat.bangCount + "次");
                    cl1.addView(countView);
                    line.addView(cl1);

                    // The 20 column cell is built like cl1 but tagged with position 2 and shows
                    // twentyBangCount.
                    if ("1".equals(show20QiBang)) {
                        LinearLayout cl2 = new LinearLayout(getContext());
                        cl2.setLayoutParams(cellParams);
                        cl2.setGravity(Gravity.CENTER);
                        cl2.setTag(data);
                        cl2.setTag(R.id.tag_data_first, bangStat);
                        cl2.setTag(R.id.tag_data_second, 2);
                        cl2.setOnClickListener(countClick);
                        TextView count20 = createCell(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                0
                        );
                        count20.setTextColor(getResources().getColor(R.color.text_color_blue));
                        count20.setText(bangStat.twentyBangCount + "次");
                        cl2.addView(count20);
                        line.addView(cl2);
                    }

                    // The 30 column cell is tagged with position 3 and shows thirtyBangCount.
                    if ("1".equals(show30QiBang)) {
                        LinearLayout cl3 = new LinearLayout(getContext());
                        cl3.setLayoutParams(cellParams);
                        cl3.setGravity(Gravity.CENTER);
                        cl3.setTag(data);
                        cl3.setTag(R.id.tag_data_first, bangStat);
                        cl3.setTag(R.id.tag_data_second, 3);
                        cl3.setOnClickListener(countClick);
                        TextView count30 = createCell(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                0
                        );
                        count30.setTextColor(getResources().getColor(R.color.text_color_blue));
                        count30.setText(bangStat.thirtyBangCount + "次");
                        cl3.addView(count30);
                        line.addView(cl3);
                    }

                    line.setBackgroundResource(R.drawable.shape_border_gray);
                    historyLayout.addView(line);
                }
            }
        }
    }

    /**
     * Ability-click callback, which may be null, in which case clicks are ignored.
     */
    private ResultCallback<RecordSummary.AbilityItem> selectCallback;

    /**
     * Replaces any earlier callback, and passing null turns off ability clicks.
     */
    public void setOnConfirmValueCallback(ResultCallback<RecordSummary.AbilityItem> onConfirmValueCallback) {
        selectCallback = onConfirmValueCallback;
    }
}

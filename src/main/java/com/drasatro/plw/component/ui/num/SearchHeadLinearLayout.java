/*
 * Builds a horizontal header row in code and reports clicks on its cells to a single
 * ViewBinder<Integer> listener. The row holds a first cell (text with a corner icon), a toggle
 * text, four label cells A to D (each a text with a corner icon) and an exchange cell, added in
 * that order. applyLayout later sizes these children by their index from an ItemSizer and keeps
 * the start x, column width and total width for callers to read. setLabelValues sets each label's
 * text from a code 0 to 5 and then recolors it through setColorByCol, which reads the shared
 * lastValues and colorByCol state.
 */
package com.drasatro.plw.component.ui.num;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import binder.ViewBinder;

import com.drasatro.common.utils.ScreenUtils;
import com.drasatro.plw.R;

/**
 * 用于头部数据显示的线性布局，由于要设置文本不同的颜色等属性，常规的单个TextView+添加span方式，不易实现或者操作复杂。
 */
public class SearchHeadLinearLayout extends LinearLayout {

    private TextView textFirst;
    private ImageView firstIcon;// 首节点icon

    private TextView toggleText;

    /**
     * Label cells for columns A, B, C and D. Their texts come from setLabelText, and setColorByCol
     * recolors their backgrounds, texts and icons.
     */
    private TextView labelView0, labelView1, labelView2, labelView3;
    private ImageView iconView0, iconView1, iconView2, iconView3;


    private TextView exchangeText;

    private int startHeadLeft, headWidth, footWidth;// 开始出号区的x、单列宽度、以及出号区总宽度
    /**
     * The last code array that setLabelValues accepted. The same array reference is kept, so
     * changes the caller makes to it show up at the next recolor. While it is null, the per-type
     * branch of setColorByCol does nothing.
     */
    private int[] lastValues;
    /**
     * Receives (action, clicked view, index): 6 for the first cell, 7 for the toggle, 1 to 4 for
     * labels A to D with index 0 to 3, and 5 for the exchange cell with index 4.
     */
    private ViewBinder<Integer> confirmListener;
    /**
     * Set only by applyLayout. It gates only the first cell's click, so it stays false until
     * applyLayout is first called.
     */
    private boolean clickable;

    /**
     * showIssueDefault is only stored and read back in this class. The other three flags set the
     * initial toggle text, exchange text and label colors.
     */
    private boolean colorByCol = true, exchangeOn = true, showIssueDefault = false, confOn = true;

    public SearchHeadLinearLayout(Context context) {
        super(context);
        init();
    }

    public SearchHeadLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SearchHeadLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The addView order fixes the child indexes: 0 is the first cell, 1 the toggle, 2 to 5 the
     * labels and 6 the exchange cell. applyLayout depends on this through getChildAt, so
     * reordering these blocks would size the wrong views.
     */
    private void init() {
        setOrientation(HORIZONTAL);

        // This 2dp value serves as the row's vertical padding and as the inset of each inner text
        // inside its cell.
        int margin = ScreenUtils.dpToPx(2);
        setPadding(0, margin, 0, margin);

        int textColor = Color.parseColor("#5eb95e");

        RelativeLayout firstLayout = new RelativeLayout(getContext());
        textFirst = new TextView(getContext());
        // The id lets the icon's ALIGN_BOTTOM and ALIGN_RIGHT rules refer to this text, which pins
        // the 14dp icon to the text's bottom-right corner.
        textFirst.setId(R.id.tv_text0);
        textFirst.setTextColor(textColor);
        textFirst.setTextSize(12);
        textFirst.setGravity(Gravity.CENTER);
        textFirst.setText(R.string.search_result_detail_text4);
        RelativeLayout.LayoutParams firstTextParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        firstTextParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        firstTextParams.setMargins(margin, margin, margin, margin);
        firstLayout.addView(textFirst, firstTextParams);
        firstIcon = new ImageView(getContext());
        firstIcon.setBackgroundResource(R.mipmap.icon_search_tag_s);
        RelativeLayout.LayoutParams firstIconParams = new RelativeLayout.LayoutParams(ScreenUtils.dpToPx(14), ScreenUtils.dpToPx(14));
        firstIconParams.addRule(RelativeLayout.ALIGN_BOTTOM, textFirst.getId());
        firstIconParams.addRule(RelativeLayout.ALIGN_RIGHT, textFirst.getId());
        firstLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are dropped until applyLayout passes canClick true. The same flag also
                // hides or shows firstIcon.
                if (!clickable) return;
                if (confirmListener != null) {
                    confirmListener.bind(6, v, 0);
                }
            }
        });
        firstLayout.addView(firstIcon, firstIconParams);
        addView(firstLayout);

        toggleText = new TextView(getContext());
        toggleText.setTextColor(textColor);
        toggleText.setTextSize(12);
        toggleText.setGravity(Gravity.CENTER);
        toggleText.setText(confOn ? R.string.search_conf_val1 : R.string.search_conf_val0);
        toggleText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // confOn flips and the text updates before the listener is told, so isConfOn
                // already returns the new value inside the callback. The flip happens even when no
                // listener is set.
                confOn = !confOn;
                toggleText.setText(confOn ? R.string.search_conf_val1 : R.string.search_conf_val0);
                if (confirmListener != null) {
                    confirmListener.bind(7, v, 0);//通知按钮位置的点击事件
                }
            }
        });
        addView(toggleText);


        RelativeLayout labelLayout0 = new RelativeLayout(getContext());
        labelView0 = new TextView(getContext());
        labelView0.setId(R.id.tv_label0);
        labelView0.setTextColor(Color.parseColor("#75380E"));
        labelView0.setTextSize(12);
        labelView0.setGravity(Gravity.CENTER);
        labelView0.setBackgroundResource(R.drawable.shape_search_text_q_bg);
        // mutate gives this label its own drawable state, so the setColor calls in setColorByCol
        // change only this label and not other views that use the same shape resource.
        labelView0.getBackground().mutate();

        RelativeLayout.LayoutParams labelParams0 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        labelParams0.addRule(RelativeLayout.CENTER_IN_PARENT);
        labelParams0.setMargins(margin, margin, margin, margin);
        labelLayout0.addView(labelView0, labelParams0);
        iconView0 = new ImageView(getContext());
        iconView0.setBackgroundResource(R.mipmap.icon_search_tag_q);
        RelativeLayout.LayoutParams iconParams0 = new RelativeLayout.LayoutParams(ScreenUtils.dpToPx(14), ScreenUtils.dpToPx(14));
        iconParams0.addRule(RelativeLayout.ALIGN_BOTTOM, labelView0.getId());
        iconParams0.addRule(RelativeLayout.ALIGN_RIGHT, labelView0.getId());
        labelLayout0.addView(iconView0, iconParams0);
        labelLayout0.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Label n sends action n+1 with index n; this label sends action 1 with index 0.
                if (confirmListener != null) {
                    confirmListener.bind(1, v, 0);//通知按钮位置的点击事件
                }
            }
        });
        addView(labelLayout0);

        RelativeLayout labelLayout1 = new RelativeLayout(getContext());
        labelView1 = new TextView(getContext());
        labelView1.setId(R.id.tv_label1);
        labelView1.setTextColor(Color.parseColor("#003D7F"));
        labelView1.setTextSize(12);
        labelView1.setGravity(Gravity.CENTER);
        labelView1.setBackgroundResource(R.drawable.shape_search_text_b_bg);
        labelView1.getBackground().mutate();
        RelativeLayout.LayoutParams labelParams1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        labelParams1.addRule(RelativeLayout.CENTER_IN_PARENT);
        labelParams1.setMargins(margin, margin, margin, margin);
        labelLayout1.addView(labelView1, labelParams1);
        iconView1 = new ImageView(getContext());
        iconView1.setBackgroundResource(R.mipmap.icon_search_tag_b);
        RelativeLayout.LayoutParams iconParams1 = new RelativeLayout.LayoutParams(ScreenUtils.dpToPx(14), ScreenUtils.dpToPx(14));
        iconParams1.addRule(RelativeLayout.ALIGN_BOTTOM, labelView1.getId());
        iconParams1.addRule(RelativeLayout.ALIGN_RIGHT, labelView1.getId());
        labelLayout1.addView(iconView1, iconParams1);
        labelLayout1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmListener != null) {
                    confirmListener.bind(2, v, 1);//通知按钮位置的点击事件
                }
            }
        });
        addView(labelLayout1);

        RelativeLayout labelLayout2 = new RelativeLayout(getContext());
        labelView2 = new TextView(getContext());
        labelView2.setId(R.id.tv_label2);
        labelView2.setTextColor(Color.parseColor("#446917"));
        labelView2.setTextSize(12);
        labelView2.setGravity(Gravity.CENTER);
        labelView2.setBackgroundResource(R.drawable.shape_search_text_s_bg);
        labelView2.getBackground().mutate();

        RelativeLayout.LayoutParams labelParams2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        labelParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
        labelParams2.setMargins(margin, margin, margin, margin);
        labelLayout2.addView(labelView2, labelParams2);
        iconView2 = new ImageView(getContext());
        iconView2.setBackgroundResource(R.mipmap.icon_search_tag_s);
        RelativeLayout.LayoutParams iconParams2 = new RelativeLayout.LayoutParams(ScreenUtils.dpToPx(14), ScreenUtils.dpToPx(14));
        iconParams2.addRule(RelativeLayout.ALIGN_BOTTOM, labelView2.getId());
        iconParams2.addRule(RelativeLayout.ALIGN_RIGHT, labelView2.getId());
        labelLayout2.addView(iconView2, iconParams2);
        labelLayout2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmListener != null) {
                    confirmListener.bind(3, v, 2);//通知按钮位置的点击事件
                }
            }
        });
        addView(labelLayout2);

        RelativeLayout labelLayout3 = new RelativeLayout(getContext());
        labelView3 = new TextView(getContext());
        labelView3.setId(R.id.tv_label3);
        labelView3.setTextColor(Color.parseColor("#492EA8"));
        labelView3.setTextSize(12);
        labelView3.setGravity(Gravity.CENTER);
        labelView3.setBackgroundResource(R.drawable.shape_search_text_g_bg);
        labelView3.getBackground().mutate();
        RelativeLayout.LayoutParams labelParams3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        labelParams3.addRule(RelativeLayout.CENTER_IN_PARENT);
        labelParams3.setMargins(margin, margin, margin, margin);
        labelLayout3.addView(labelView3, labelParams3);
        iconView3 = new ImageView(getContext());
        iconView3.setBackgroundResource(R.mipmap.icon_search_tag_g);
        RelativeLayout.LayoutParams iconParams3 = new RelativeLayout.LayoutParams(ScreenUtils.dpToPx(14), ScreenUtils.dpToPx(14));
        iconParams3.addRule(RelativeLayout.ALIGN_BOTTOM, labelView3.getId());
        iconParams3.addRule(RelativeLayout.ALIGN_RIGHT, labelView3.getId());
        labelLayout3.addView(iconView3, iconParams3);
        labelLayout3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmListener != null) {
                    confirmListener.bind(4, v, 3);//通知按钮位置的点击事件
                }
            }
        });
        addView(labelLayout3);

        LinearLayout exchangeLayout = new LinearLayout(getContext());
        exchangeLayout.setGravity(Gravity.CENTER);
        exchangeLayout.setBackgroundResource(R.drawable.shape_search_text_w_bg);
        exchangeText = new TextView(getContext());
        exchangeText.setTextColor(Color.parseColor("#584B00"));
        exchangeText.setTextSize(12);
        exchangeText.setText(exchangeOn ? R.string.search_text23 : R.string.search_text22);
        exchangeLayout.addView(exchangeText);
        ImageView exchangeIcon = new ImageView(getContext());
        exchangeIcon.setBackgroundResource(R.mipmap.icon_search_tag_exchange);
        LinearLayout.LayoutParams exchangeIconParams = new LinearLayout.LayoutParams(ScreenUtils.dpToPx(16), ScreenUtils.dpToPx(16));
        exchangeIconParams.leftMargin = ScreenUtils.dpToPx(6);
        exchangeIcon.setLayoutParams(exchangeIconParams);
        exchangeLayout.addView(exchangeIcon);
        exchangeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the toggle, exchangeOn flips only when a listener is set. With no
                // listener, the click changes nothing.
                if (confirmListener != null) {
                    exchangeOn = !exchangeOn;
                    exchangeText.setText(exchangeOn ? R.string.search_text23 : R.string.search_text22);
                    confirmListener.bind(5, v, 4);//通知按钮位置的点击事件
                }
            }
        });
        addView(exchangeLayout);
    }

    /**
     * Codes outside 0 to 5 leave the label's existing text untouched. Code 0 shows the column
     * letter passed as letter (A to D).
     */
    private void setLabelText(TextView labelView, int code, String letter) {
        // 0:文字  1：大小  2：单双  3：质合、4：大中小 5：012路
        switch (code) {
            case 0:
                labelView.setText(letter);
                break;
            case 1:
                labelView.setText("大小");
                break;
            case 2:
                labelView.setText("单双");
                break;
            case 3:
                labelView.setText("质合");
                break;
            case 4:
                // The line break splits the longer label into two lines inside the narrow cell.
                labelView.setText("大中\n小");
                break;
            case 5:
                labelView.setText("012\n路");
                break;
        }
    }

    /**
     * These three widths are computed in applyLayout and stay 0 until it is called with a non-null
     * spec.
     */
    public int getFootWidth() {
        return footWidth;
    }

    public int getHeadWidth() {
        return headWidth;
    }

    public int getStartHeadLeft() {
        return startHeadLeft;
    }

    /**
     * @param spec      出号区的横坐标与宽度设置
     * @param textValue 0:文字  1：大小  2：单双  3：质合、4：大中小 5：012路
     */
    public final void applyLayout(ItemSizer spec, int[] textValue, boolean canClick) {
        // With a null spec, no sizes or stored widths change. Only the label values and clickable
        // are updated.
        if (spec != null) {
            // The x where the label cells start is the first cell's width plus the toggle's width.
            // For example, itemSize 60 and unitWidth 40 give 100.
            startHeadLeft = spec.getItemSize() + spec.getUnitWidth();
            headWidth = spec.getLineWidth();
            // The exchange area's total width: for example, gapWidth 30 and 5 columns give 150.
            footWidth = spec.getGapWidth() * spec.getColumns();

            int margin = ScreenUtils.dpToPx(2);
            // The children were added without explicit LinearLayout params, so LinearLayout's
            // default LayoutParams were generated for them and the casts here hold.
            View v = getChildAt(0);
            LinearLayout.LayoutParams params = (LayoutParams) v.getLayoutParams();
            params.width = spec.getItemSize();
            params.height = LayoutParams.MATCH_PARENT;
            v.setLayoutParams(params);
            firstIcon.setVisibility(canClick ? VISIBLE : GONE);

            LinearLayout.LayoutParams toggleParams = (LayoutParams) toggleText.getLayoutParams();
            toggleParams.width = spec.getUnitWidth();
            toggleParams.height = LayoutParams.MATCH_PARENT;
            toggleText.setLayoutParams(toggleParams);

            // Children 2 to 5 are the four label cells, and each one gets the single column width.
            v = getChildAt(2);
            params = (LayoutParams) v.getLayoutParams();
            params.width = spec.getLineWidth();
            params.height = LayoutParams.MATCH_PARENT;
            v.setLayoutParams(params);

            v = getChildAt(3);
            params = (LayoutParams) v.getLayoutParams();
            params.width = spec.getLineWidth();
            params.height = LayoutParams.MATCH_PARENT;
            v.setLayoutParams(params);

            v = getChildAt(4);
            params = (LayoutParams) v.getLayoutParams();
            params.width = spec.getLineWidth();
            params.height = LayoutParams.MATCH_PARENT;
            v.setLayoutParams(params);

            v = getChildAt(5);
            params = (LayoutParams) v.getLayoutParams();
            params.width = spec.getLineWidth();
            params.height = LayoutParams.MATCH_PARENT;
            v.setLayoutParams(params);

            v = getChildAt(6);
            params = (LayoutParams) v.getLayoutParams();
            // Subtracting 3 margins balances the left margin (1x) and right margin (2x) set below,
            // so the cell's outer width equals footWidth. For example, margin 6px with 30x5 gives
            // 150 - 18 = 132, and 132 + 6 + 12 = 150.
            params.width = spec.getGapWidth() * spec.getColumns() - 3 * (margin);
            params.height = LayoutParams.MATCH_PARENT;
            params.setMargins(margin, margin, 2 * margin, margin);
            v.setLayoutParams(params);
        }

        // This runs whether or not spec is null. clickable is stored only after the labels are
        // updated.
        setLabelValues(textValue);
        this.clickable = canClick;
    }

    public boolean isColorByCol() {
        return colorByCol;
    }

    public boolean isShowIssueDefault() {
        return showIssueDefault;
    }

    public boolean isExchangeOn() {
        return exchangeOn;
    }

    public boolean isConfOn() {
        return confOn;
    }


    //设置四种方案的文字：0:文字  1：大小  2：单双  3：质合、4：大中小 5：012路
    public final void setLabelValues(int[] textValue) {
        // A null array, or one whose length is not exactly 4, is ignored completely: the texts,
        // lastValues and colors all stay as they were.
        if (textValue != null && textValue.length == 4) {
            this.lastValues = textValue;
            setLabelText(labelView0, textValue[0], "A");
            setLabelText(labelView1, textValue[1], "B");
            setLabelText(labelView2, textValue[2], "C");
            setLabelText(labelView3, textValue[3], "D");
            // Reapplies the current color mode so that, in per-type mode, the colors follow the
            // new codes.
            setColorByCol(colorByCol);
        }
    }

    /**
     * True applies fixed per-column colors. False colors each label by its code through six-entry
     * tables, where code 4 reuses code 1's colors. For example, codes {0,2,5,1} give labels A to D
     * backgrounds FFEDEE, 7BC4FF, 9F84FE and FFCD38.
     */
    public void setColorByCol(boolean iscol) {
        this.colorByCol = iscol;
        // A code outside 0 to 5 throws an index exception in the tables below, and a non-gradient
        // background throws a cast exception. The catch prints the error, and any labels already
        // recolored keep their new colors.
        try {
            if (colorByCol) {// 按列区分的时候
                GradientDrawable gd = (GradientDrawable) labelView0.getBackground();
                gd.setColor(Color.parseColor("#FFCD38"));
                gd = (GradientDrawable) labelView1.getBackground();
                gd.setColor(Color.parseColor("#7BC4FF"));
                gd = (GradientDrawable) labelView2.getBackground();
                gd.setColor(Color.parseColor("#A3DE83"));
                gd = (GradientDrawable) labelView3.getBackground();
                gd.setColor(Color.parseColor("#BB94FF"));

                labelView0.setTextColor(Color.parseColor("#75380E"));
                labelView1.setTextColor(Color.parseColor("#003D7F"));
                labelView2.setTextColor(Color.parseColor("#446917"));
                labelView3.setTextColor(Color.parseColor("#492EA8"));

                iconView0.setBackgroundResource(R.mipmap.icon_search_tag_q);
                iconView1.setBackgroundResource(R.mipmap.icon_search_tag_b);
                iconView2.setBackgroundResource(R.mipmap.icon_search_tag_s);
                iconView3.setBackgroundResource(R.mipmap.icon_search_tag_g);
            } else if (lastValues != null) {// 按照文字或者其他类别划分颜色的时候
                int[] bgColors = new int[6];
                bgColors[0] = Color.parseColor("#FFEDEE");
                bgColors[1] = Color.parseColor("#FFCD38");
                bgColors[2] = Color.parseColor("#7BC4FF");
                bgColors[3] = Color.parseColor("#A3DE83");
                bgColors[4] = bgColors[1];
                bgColors[5] = Color.parseColor("#9F84FE");
                GradientDrawable gd = (GradientDrawable) labelView0.getBackground();
                gd.setColor(bgColors[lastValues[0]]);
                gd = (GradientDrawable) labelView1.getBackground();
                gd.setColor(bgColors[lastValues[1]]);
                gd = (GradientDrawable) labelView2.getBackground();
                gd.setColor(bgColors[lastValues[2]]);
                gd = (GradientDrawable) labelView3.getBackground();
                gd.setColor(bgColors[lastValues[3]]);

                int[] textColors = new int[6];
                // Code 0 (plain column text) takes its text color from a color resource rather
                // than a literal.
                textColors[0] = getResources().getColor(R.color.c5);
                textColors[1] = Color.parseColor("#75380E");
                textColors[2] = Color.parseColor("#003D7F");
                textColors[3] = Color.parseColor("#446917");
                textColors[4] = textColors[1];
                textColors[5] = Color.parseColor("#492EA8");

                labelView0.setTextColor(textColors[lastValues[0]]);
                labelView1.setTextColor(textColors[lastValues[1]]);
                labelView2.setTextColor(textColors[lastValues[2]]);
                labelView3.setTextColor(textColors[lastValues[3]]);

                int[] icons = new int[6];
                icons[0] = R.mipmap.icon_search_tag_0;
                icons[1] = R.mipmap.icon_search_tag_q;
                icons[2] = R.mipmap.icon_search_tag_b;
                icons[3] = R.mipmap.icon_search_tag_s;
                icons[4] = R.mipmap.icon_search_tag_q;
                icons[5] = R.mipmap.icon_search_tag_g;
                iconView0.setBackgroundResource(icons[lastValues[0]]);
                iconView1.setBackgroundResource(icons[lastValues[1]]);
                iconView2.setBackgroundResource(icons[lastValues[2]]);
                iconView3.setBackgroundResource(icons[lastValues[3]]);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Replaces any earlier listener. Setting null stops every callback and also stops the exchange
     * cell from toggling.
     */
    public void setOnConfirmActionListener(ViewBinder<Integer> binder) {
        this.confirmListener = binder;
    }

    public void setShowIssueDefault(boolean showIssueDefault) {
        this.showIssueDefault = showIssueDefault;
    }

}

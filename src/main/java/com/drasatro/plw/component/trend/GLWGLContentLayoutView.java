/*
 * Builds a panel of chips in code for choosing one filter condition: a kind, the positions it
 * looks at, its values, and for some kinds whether the matching numbers are kept or removed.
 * configure sets the number type and picks which kinds are offered. selectKind rebuilds the
 * position bar and value rows and clears the earlier choice. Taps change chosen, positionDigits or
 * pattern, and each change reports hasSelection to confirmValueCallback. lockSelection freezes the
 * choice into a Pending snapshot that createBet hands to NumberFilter.createCellRule;
 * reloadSelection or cancelPendingSelection unlock the panel again.
 */
package com.drasatro.plw.component.trend;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayout;
import com.drasatro.common.utils.ScreenUtils;
import com.drasatro.common.utils.StringUtils;
import com.drasatro.plw.R;
import com.drasatro.plw.act.glw.NumberFilter;
import com.drasatro.plw.component.share.ResultCallback;

import app.content.Section;
import binder.OnConfirmListener;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The condition panel of the filter king: pick a kind of condition (和值, 跨度, 杀码, 胆码, 定位,
 * the ratios, 合值, 对码, 升降, 形态), the positions it looks at, its values and whether the matching
 * numbers are kept or removed. createBet turns the choice into a rule over the filter's numbers
 * through NumberFilter.createCellRule, with the kind as start and the positions as a pattern title
 * ("ABCDE", 'X' for a position left out).
 */
public class GLWGLContentLayoutView extends LinearLayout {

    /**
     * Kind codes, kept in kind and passed unchanged as the start argument of createCellRule;
     * kindName, buildValues and snapshot switch on them.
     */
    private static final int K_DAN = 1;
    private static final int K_KILL = 3;
    private static final int K_SUM = 5;
    private static final int K_TAIL = 6;
    private static final int K_ODD = 8;
    private static final int K_BIG = 9;
    private static final int K_PAIR = 10;
    private static final int K_PRIME = 13;
    private static final int K_ROAD = 14;
    private static final int K_SPAN = 15;
    private static final int K_POS = 19;
    private static final int K_BMS = 20;
    private static final int K_SEQ = 22;
    private static final int K_SHAPE = 23;

    /**
     * Indexed with an offset of 5 minus the pattern length, so shorter numbers use the last names:
     * a 4-long pattern starts at 千.
     */
    private static final String[] POSITION_NAMES = {"万", "千", "百", "十", "个"};
    /**
     * The value stored for a 升降 option is its 1-based index as text, so "1" means 逐位加1.
     */
    private static final String[] SEQ_LABELS = {"逐位加1", "逐位减1", "递增", "递减", "两端大于中间", "两端小于中间"};
    /**
     * Only the first six are offered unless the numbers are five digits long; the value stored is
     * the 1-based index.
     */
    private static final String[] SHAPE_LABELS = {"双重和对数", "双重和2兄弟", "2兄弟和对数", "2兄弟和2兄弟", "任意2组对数",
            "双重和双重", "双重和3兄弟", "三重和2兄弟", "3兄弟和2兄弟", "三重和双重", "三重和对数", "3兄弟和对数"};

    private LinearLayout kindBar;
    private LinearLayout positionBar;
    private LinearLayout optionBar;
    private TextView keepView;
    private TextView removeView;
    private TextView levelView;
    private TextView hintView;
    private LinearLayout valueContainer;

    /**
     * Receives hasSelection after every change of the choice, so the host can enable its confirm
     * action.
     */
    private ResultCallback<Boolean> confirmValueCallback;
    private OnConfirmListener showPcConfListener;
    private OnConfirmListener addConfListener;

    private int dataType;
    /**
     * -2 is the five-digit type, as numberLength shows; initViews also starts with it.
     */
    private int subType = -2;
    /**
     * Never null after configure; for 101 and 102 it is turned into typePatterns.
     */
    private String value = "";
    /**
     * Survives configure when the new type still offers this kind, otherwise it falls back to the
     * first kind offered.
     */
    private int kind = K_SUM;
    private boolean keep = true;
    /**
     * The 胆码 level sent as the rule's number; selectKind and configure do not reset it.
     */
    private int level = 1;
    /**
     * Letters of the positions looked at; 'X' for a position left out. Its length is the length
     * of the numbers.
     */
    private char[] pattern = "ABCDE".toCharArray();
    /**
     * For 三定 and 二定, the X-patterns the numbers come in; one of them is filtered at a time.
     */
    private final List<String> typePatterns = new ArrayList<>();
    /**
     * Keys (option[0]) of the tapped value chips, in tap order and without duplicates; snapshot
     * copies them in this order.
     */
    private final Set<String> chosen = new LinkedHashSet<>();
    /**
     * Digits chosen per position for 定位.
     */
    private final List<Set<String>> positionDigits = new ArrayList<>();
    /**
     * Set by lockSelection; every tap handler returns early while it is true, so the snapshot and
     * the visible choice stay the same.
     */
    private boolean locked;
    /**
     * Snapshot taken by lockSelection, or null; createBet prefers it over the current choice.
     */
    private Pending pending;

    public GLWGLContentLayoutView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public GLWGLContentLayoutView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public GLWGLContentLayoutView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Rows are added in a fixed order: the scrolling kind bar, position bar, option bar, hint line
     * and value container. The final configure call needs all of them, because selectKind writes
     * to each.
     */
    private void initViews() {
        setOrientation(VERTICAL);
        int pad = ScreenUtils.dpToPx(8f);
        setPadding(pad, pad, pad, pad);

        HorizontalScrollView scroll = new HorizontalScrollView(getContext());
        scroll.setHorizontalScrollBarEnabled(false);
        kindBar = new LinearLayout(getContext());
        kindBar.setOrientation(HORIZONTAL);
        scroll.addView(kindBar);
        addView(scroll, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        positionBar = new LinearLayout(getContext());
        positionBar.setOrientation(HORIZONTAL);
        positionBar.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = pad;
        addView(positionBar, lp);

        optionBar = new LinearLayout(getContext());
        optionBar.setOrientation(HORIZONTAL);
        optionBar.setGravity(Gravity.CENTER_VERTICAL);
        // These two chips are shown only for kinds where usesKeep is true; setKeep keeps exactly
        // one of them selected.
        keepView = chip(getContext().getString(R.string.glw_gl_keep));
        removeView = chip(getContext().getString(R.string.glw_gl_remove));
        keepView.setOnClickListener(v -> setKeep(true));
        removeView.setOnClickListener(v -> setKeep(false));
        // The label comes from LevelPickerDialog for the current level; pickLevel changes it.
        levelView = chip(getContext().getString(LevelPickerDialog.labelResId(level)));
        levelView.setOnClickListener(v -> pickLevel());
        optionBar.addView(keepView, chipParams());
        optionBar.addView(removeView, chipParams());
        optionBar.addView(levelView, chipParams());
        TextView pcView = chip(getContext().getString(R.string.glw_pc_label0));
        pcView.setOnClickListener(v -> {
            if (showPcConfListener != null) {
                showPcConfListener.onConfirm();
            }
        });
        optionBar.addView(pcView, chipParams());
        // A copy of lp, so each row gets its own params object with the same top margin.
        addView(optionBar, new LayoutParams(lp));

        hintView = new TextView(getContext());
        hintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        hintView.setTextColor(getResources().getColor(R.color.c2));
        addView(hintView, new LayoutParams(lp));

        valueContainer = new LinearLayout(getContext());
        valueContainer.setOrientation(VERTICAL);
        addView(valueContainer, new LayoutParams(lp));

        // Starts on the five-digit type (-2) with no type value; configure stores the dataType of
        // 6 and does not read the reset flag.
        configure(false, 6, -2, "");
    }

    private TextView chip(String text) {
        TextView tv = new TextView(getContext());
        tv.setText(text);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        tv.setGravity(Gravity.CENTER);
        int h = ScreenUtils.dpToPx(10f);
        int v = ScreenUtils.dpToPx(5f);
        tv.setPadding(h, v, h, v);
        tv.setBackgroundResource(R.drawable.glw_chip_bg);
        tv.setTextColor(getResources().getColorStateList(R.color.glw_chip_text));
        return tv;
    }

    private LayoutParams chipParams() {
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.rightMargin = ScreenUtils.dpToPx(6f);
        return lp;
    }

    private FlexboxLayout.LayoutParams flexParams() {
        FlexboxLayout.LayoutParams lp = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.rightMargin = ScreenUtils.dpToPx(6f);
        lp.topMargin = ScreenUtils.dpToPx(6f);
        return lp;
    }

    /**
     * For 104, 13 and 12 no positions are picked: every position of numberLength counts.
     */
    private boolean isGroupType() {
        return subType == 104 || subType == 13 || subType == 12;
    }

    /**
     * The number length of the type: 5 for 五位, 4 for 四定, 三定, 二定 and 四字现, 3 and 2 for
     * 三字现 and 二字现.
     */
    private int numberLength() {
        if (subType == -2) return 5;
        if (subType == 13) return 3;
        if (subType == 12) return 2;
        return 4;
    }

    /**
     * Group types count all positions; other types count the letters that are not 'X', so "ABXX"
     * gives 2. This count sets the 和值 range and the ratio options.
     */
    private int activeCount() {
        if (isGroupType()) {
            return numberLength();
        }
        int n = 0;
        for (char c : pattern) {
            if (c != 'X') n++;
        }
        return n;
    }

    /**
     * The first entry is always K_SUM, which configure uses as the fallback. Group types leave out
     * 定位, 升降 and 形态, and 101 and 102 leave out 形态 only.
     */
    private int[] kindsOfType() {
        if (isGroupType()) {
            return new int[]{K_SUM, K_SPAN, K_KILL, K_DAN, K_ODD, K_BIG, K_PRIME, K_ROAD, K_BMS, K_TAIL, K_PAIR};
        }
        if (subType == 101 || subType == 102) {
            return new int[]{K_SUM, K_SPAN, K_KILL, K_DAN, K_POS, K_ODD, K_BIG, K_PRIME, K_ROAD, K_BMS, K_TAIL, K_PAIR, K_SEQ};
        }
        return new int[]{K_SUM, K_SPAN, K_KILL, K_DAN, K_POS, K_ODD, K_BIG, K_PRIME, K_ROAD, K_BMS, K_TAIL, K_PAIR, K_SEQ, K_SHAPE};
    }

    private static String kindName(int kind) {
        switch (kind) {
            case K_DAN: return "胆码";
            case K_KILL: return "杀码";
            case K_SUM: return "和值";
            case K_TAIL: return "合值";
            case K_ODD: return "奇偶比";
            case K_BIG: return "大小比";
            case K_PAIR: return "对码";
            case K_PRIME: return "质合比";
            case K_ROAD: return "012路比";
            case K_SPAN: return "跨度";
            case K_POS: return "定位";
            case K_BMS: return "大中小比";
            case K_SEQ: return "升降";
            default: return "形态";
        }
    }

    /**
     * Only these kinds take the keep/remove switch; for the others snapshot fixes the direction.
     */
    private boolean usesKeep() {
        return kind == K_SUM || kind == K_TAIL || kind == K_PAIR || kind == K_SEQ || kind == K_SHAPE;
    }

    /**
     * 定位 has its own digit rows, and 跨度 and 形态 always look at the whole number, so none of them
     * shows position chips.
     */
    private boolean usesPositions() {
        return !isGroupType() && kind != K_SPAN && kind != K_SHAPE && kind != K_POS;
    }

    /**
     * Sets the number type the panel builds conditions for and clears the choice. dataType 11
     * marks the combination types; value holds the position codes of 三定/二定 or the digits of
     * the 字现 types, ','-separated.
     */
    public final void configure(boolean reset, int dataType, int subType, String value) {
        // dataType is only stored. The position codes go through codesToPatternText with ','
        // replaced by ';', and the text returned is split on the full-width comma, with blank
        // pieces dropped.
        this.dataType = dataType;
        this.subType = subType;
        this.value = value == null ? "" : value;
        typePatterns.clear();
        if (subType == 101 || subType == 102) {
            String text = NumberFilter.codesToPatternText(this.value.replace(",", ";"));
            for (String p : text.split("，")) {
                if (!StringUtils.isNullOrTrimmedEmpty(p)) typePatterns.add(p.trim());
            }
            // With no usable pattern, 101 falls back to "ABCX" and 102 to "ABXX".
            if (typePatterns.isEmpty()) typePatterns.add(subType == 101 ? "ABCX" : "ABXX");
            // The first type pattern starts out active; the position bar switches between them.
            pattern = typePatterns.get(0).toCharArray();
        } else if (subType == -2) {
            pattern = "ABCDE".toCharArray();
        } else {
            pattern = "ABCD".toCharArray();
        }
        int[] kinds = kindsOfType();
        boolean known = false;
        for (int k : kinds) {
            if (k == kind) known = true;
        }
        // Keeps the current kind if the new type offers it; for example 形态 on a 101 type falls
        // back to 和值.
        if (!known) kind = kinds[0];
        // A lock or snapshot made for the previous type is dropped.
        locked = false;
        pending = null;
        buildKindBar();
        selectKind(kind);
    }

    private void buildKindBar() {
        kindBar.removeAllViews();
        for (final int k : kindsOfType()) {
            TextView tv = chip(kindName(k));
            tv.setTag(R.id.common_key, k);
            tv.setOnClickListener(v -> {
                if (!locked) selectKind(k);
            });
            kindBar.addView(tv, chipParams());
        }
    }

    /**
     * Every kind change starts from an empty choice. It makes one digit set per pattern position,
     * which buildPositionRows and snapshot index by position, and it always resets the switch to
     * keep.
     */
    private void selectKind(int k) {
        kind = k;
        for (int i = 0; i < kindBar.getChildCount(); i++) {
            View child = kindBar.getChildAt(i);
            // The tag is a boxed int, so it is compared with equals and not by reference.
            child.setSelected(Integer.valueOf(k).equals(child.getTag(R.id.common_key)));
        }
        chosen.clear();
        positionDigits.clear();
        for (int i = 0; i < pattern.length; i++) {
            positionDigits.add(new LinkedHashSet<String>());
        }
        keepView.setVisibility(usesKeep() ? VISIBLE : GONE);
        removeView.setVisibility(usesKeep() ? VISIBLE : GONE);
        levelView.setVisibility(kind == K_DAN ? VISIBLE : GONE);
        setKeep(true);
        buildPositionBar();
        buildValues();
        notifyState();
    }

    private void setKeep(boolean keep) {
        this.keep = keep;
        keepView.setSelected(keep);
        removeView.setSelected(!keep);
    }

    /**
     * The highest level offered is the number of chosen 胆码, clamped to 1 to 4: none gives 1, two
     * give 2 and six give 4.
     */
    private void pickLevel() {
        if (locked) return;
        LevelPickerDialog dialog = new LevelPickerDialog(getContext());
        dialog.setLevel(Math.max(1, Math.min(4, chosen.size())));
        dialog.setSelectedValue(level);
        dialog.setListener(value -> {
            level = value;
            levelView.setText(LevelPickerDialog.labelResId(level));
        });
        dialog.show();
    }

    /**
     * For 101 and 102 the chips are the type's X-patterns; tapping one makes it the pattern and
     * reruns selectKind, which clears the choice. Other types get one chip per position that
     * switches it on or off.
     */
    private void buildPositionBar() {
        positionBar.removeAllViews();
        if (subType == 101 || subType == 102) {
            if (isGroupType() || kind == K_SPAN || kind == K_SHAPE) {
                positionBar.setVisibility(GONE);
                return;
            }
            positionBar.setVisibility(VISIBLE);
            for (final String p : typePatterns) {
                TextView tv = chip(p);
                tv.setSelected(p.equals(new String(pattern)));
                tv.setOnClickListener(v -> {
                    if (locked) return;
                    pattern = p.toCharArray();
                    selectKind(kind);
                });
                positionBar.addView(tv, chipParams());
            }
            return;
        }
        if (!usesPositions()) {
            positionBar.setVisibility(GONE);
            return;
        }
        positionBar.setVisibility(VISIBLE);
        // Five-digit numbers give offset 0; four-digit numbers give offset 1, so index 0 is
        // labelled 千.
        int offset = POSITION_NAMES.length - pattern.length;
        for (int i = 0; i < pattern.length; i++) {
            final int index = i;
            TextView tv = chip(POSITION_NAMES[i + offset]);
            tv.setSelected(pattern[i] != 'X');
            tv.setOnClickListener(v -> {
                if (locked) return;
                // The last active position cannot be switched off, so activeCount stays at least 1
                // and the option lists never go empty.
                if (pattern[index] != 'X' && activeCount() <= 1) return;
                // Switching a position back on restores its own letter: index 2 becomes 'C'.
                pattern[index] = pattern[index] != 'X' ? 'X' : (char) ('A' + index);
                v.setSelected(pattern[index] != 'X');
                // ratios and sums depend on how many positions count
                chosen.clear();
                buildValues();
                notifyState();
            });
            positionBar.addView(tv, chipParams());
        }
    }

    /**
     * Each option is {stored key, label}. The option count depends on activeCount, so any change
     * of positions has to rebuild this.
     */
    private void buildValues() {
        valueContainer.removeAllViews();
        int n = activeCount();
        List<String[]> options = new ArrayList<>();
        String hint;
        switch (kind) {
            case K_SUM:
                // One option for every possible sum of n digits: n = 3 gives 0 to 27, which is 28
                // options.
                for (int s = 0; s <= 9 * n; s++) options.add(new String[]{String.valueOf(s), String.valueOf(s)});
                hint = "按所选位置的数字之和";
                break;
            case K_TAIL:
                digits(options);
                hint = "合值为所选位置之和的个位";
                break;
            case K_SPAN:
                digits(options);
                hint = "保留跨度（最大数字减最小数字）为所选值的号码";
                break;
            case K_KILL:
                digits(options);
                hint = "去掉所选位置含有所选数字的号码";
                break;
            case K_DAN:
                digits(options);
                hint = "保留所选位置含有胆码的号码";
                break;
            case K_ODD:
            case K_BIG:
            case K_PRIME:
                // Two-part ratios from n:0 down to 0:n; n = 3 gives 3:0, 2:1, 1:2 and 0:3.
                for (int a = n; a >= 0; a--) {
                    String v = a + ":" + (n - a);
                    options.add(new String[]{v, v});
                }
                hint = kind == K_ODD ? "去掉所选奇偶比（奇:偶）的号码"
                        : kind == K_BIG ? "去掉所选大小比（大:小，5-9为大）的号码" : "去掉所选质合比（质:合，1、2、3、5、7为质）的号码";
                break;
            case K_ROAD:
            case K_BMS:
                // Every a:b:c with a+b+c = n, which is (n+1)(n+2)/2 options; n = 2 gives 2:0:0,
                // 1:1:0, 1:0:1, 0:2:0, 0:1:1 and 0:0:2.
                for (int a = n; a >= 0; a--) {
                    for (int b = n - a; b >= 0; b--) {
                        String v = a + ":" + b + ":" + (n - a - b);
                        options.add(new String[]{v, v});
                    }
                }
                hint = kind == K_ROAD ? "去掉所选012路比（0路:1路:2路）的号码" : "去掉所选大中小比（大789:中3456:小012）的号码";
                break;
            case K_PAIR:
                for (String v : new String[]{"05", "16", "27", "38", "49"}) options.add(new String[]{v, v});
                hint = "对码：同时含有两个相差5的数字";
                break;
            case K_SEQ:
                for (int i = 0; i < SEQ_LABELS.length; i++) options.add(new String[]{String.valueOf(i + 1), SEQ_LABELS[i]});
                hint = "按所选位置数字的升降形态";
                break;
            case K_SHAPE: {
                // the five-digit shapes 7 to 12 exist only for 五位
                int to = numberLength() == 5 ? SHAPE_LABELS.length : 6;
                for (int i = 0; i < to; i++) options.add(new String[]{String.valueOf(i + 1), SHAPE_LABELS[i]});
                hint = "按号码的组合形态";
                break;
            }
            // Only 定位 reaches here, since every other offered kind has a case. It returns early
            // because its rows fill positionDigits and not chosen.
            default:
                hint = "每个位置选择可出现的数字";
                buildPositionRows();
                hintView.setText(hint);
                return;
        }
        hintView.setText(hint);
        FlexboxLayout flex = new FlexboxLayout(getContext());
        flex.setFlexWrap(FlexWrap.WRAP);
        for (final String[] option : options) {
            TextView tv = chip(option[1]);
            tv.setMinWidth(ScreenUtils.dpToPx(36f));
            // A tap adds or removes the key in chosen and mirrors that in the chip's selected
            // state.
            tv.setOnClickListener(v -> {
                if (locked) return;
                if (chosen.contains(option[0])) {
                    chosen.remove(option[0]);
                    v.setSelected(false);
                } else {
                    chosen.add(option[0]);
                    v.setSelected(true);
                }
                notifyState();
            });
            flex.addView(tv, flexParams());
        }
        valueContainer.addView(flex, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private static void digits(List<String[]> options) {
        for (int d = 0; d <= 9; d++) options.add(new String[]{String.valueOf(d), String.valueOf(d)});
    }

    /**
     * 定位: one row of digits for every position the numbers have (X positions of 三定/二定 left
     * out).
     */
    private void buildPositionRows() {
        // For 101 and 102 this is the active X-pattern, and its X positions get no row. Other
        // types use all positions, whatever the position chips show.
        char[] base = (subType == 101 || subType == 102) ? pattern : (subType == -2 ? "ABCDE" : "ABCD").toCharArray();
        int offset = POSITION_NAMES.length - base.length;
        for (int i = 0; i < base.length; i++) {
            if (base[i] == 'X') continue;
            final int index = i;
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            TextView name = new TextView(getContext());
            name.setText(POSITION_NAMES[i + offset]);
            name.setTextColor(getResources().getColor(R.color.c1));
            row.addView(name, chipParams());
            FlexboxLayout flex = new FlexboxLayout(getContext());
            flex.setFlexWrap(FlexWrap.WRAP);
            for (int d = 0; d <= 9; d++) {
                final String digit = String.valueOf(d);
                TextView tv = chip(digit);
                tv.setOnClickListener(v -> {
                    if (locked) return;
                    // index is the position within the pattern, matching the set that selectKind
                    // made for it.
                    Set<String> set = positionDigits.get(index);
                    if (set.contains(digit)) {
                        set.remove(digit);
                        v.setSelected(false);
                    } else {
                        set.add(digit);
                        v.setSelected(true);
                    }
                    notifyState();
                });
                flex.addView(tv, flexParams());
            }
            row.addView(flex, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            valueContainer.addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * 定位 counts as chosen once any position has a digit; every other kind needs at least one key
     * in chosen.
     */
    private boolean hasSelection() {
        if (kind == K_POS) {
            for (Set<String> set : positionDigits) {
                if (!set.isEmpty()) return true;
            }
            return false;
        }
        return !chosen.isEmpty();
    }

    private void notifyState() {
        if (confirmValueCallback != null) {
            confirmValueCallback.onResult(hasSelection());
        }
    }

    /**
     * Takes the current choice as the one createBet builds, and blocks changes until
     * reloadSelection or cancelPendingSelection.
     */
    public final void lockSelection() {
        // If nothing is chosen, pending stays null and createBet falls back to a fresh snapshot.
        locked = true;
        pending = snapshot();
    }

    public final void cancelPendingSelection() {
        locked = false;
        pending = null;
    }

    /**
     * After a condition was added: clears the chosen values and unblocks the panel.
     */
    public final void reloadSelection() {
        locked = false;
        pending = null;
        // Keeps the kind and pattern but clears the values, through selectKind.
        selectKind(kind);
    }

    /**
     * Returns null when nothing is chosen, so neither lockSelection nor createBet produces a rule
     * without values.
     */
    private Pending snapshot() {
        if (!hasSelection()) {
            return null;
        }
        Pending p = new Pending();
        p.start = kind;
        // number carries the 胆码 level, 1 for 对码 and 0 otherwise. For kinds without the switch,
        // include is false for 胆码 and true for 杀码, 跨度, 定位 and the ratios.
        p.number = kind == K_DAN ? level : (kind == K_PAIR ? 1 : 0);
        // 和值 keeps the chosen sums when include is false (NumberFilter hands it the inverse)
        p.include = kind == K_SUM ? !keep : (usesKeep() ? keep : kind != K_DAN);
        if (kind == K_POS) {
            boolean fixedPattern = subType == 101 || subType == 102;
            // A clone, so turning free positions into 'X' below does not change the panel's
            // pattern.
            char[] title = fixedPattern ? pattern.clone() : (subType == -2 ? "ABCDE" : "ABCD").toCharArray();
            for (int i = 0; i < title.length; i++) {
                StringBuilder sb = new StringBuilder();
                // Digits are joined in tap order, so tapping 7 and then 3 gives "73".
                for (String d : positionDigits.get(i)) sb.append(d);
                if (sb.length() == 0 && title[i] != 'X') {
                    // A free position: left out of the title, except for 三定/二定, whose title must
                    // stay the numbers' own X-pattern so numbers of the other patterns pass untouched.
                    if (fixedPattern) {
                        sb.append("0123456789");
                    } else {
                        title[i] = 'X';
                    }
                }
                // One value per position, including X positions, which get "". Five-digit with
                // only 百 = 5 gives title "XXCXX" and values "", "", "5", "", "". Pattern "ABCX"
                // with only A = 1 gives "1", the full digit string twice, and "".
                p.values.add(sb.toString());
            }
            p.title = new String(title);
        } else {
            p.values.addAll(chosen);
            if (isGroupType()) {
                // The title is as long as the number: ABCD, ABC or AB.
                p.title = numberLength() == 4 ? "ABCD" : (numberLength() == 3 ? "ABC" : "AB");
            } else if (kind == K_SPAN || kind == K_SHAPE) {
                // 跨度 and 形态 cover the whole number, whatever positions were switched off.
                p.title = subType == -2 ? "ABCDE" : "ABCD";
            } else {
                // Positions switched off appear as 'X', so "ABXDE" leaves out 百.
                p.title = new String(pattern);
            }
        }
        return p;
    }

    /**
     * Builds the rule of the locked choice (or of the current one) over the filter's numbers.
     * Returns null when nothing is chosen. Safe to call off the main thread after lockSelection.
     */
    public final Section.Rule createBet(NumberFilter repository) {
        // After lockSelection the frozen choice is used even if the panel state changed; without a
        // lock the current choice is built.
        Pending p = pending != null ? pending : snapshot();
        if (p == null || repository == null) {
            return null;
        }
        // The values are copied into a new list before being handed to the repository.
        return repository.createCellRule(subType, p.start, 0, p.title, p.include, p.number, new ArrayList<>(p.values));
    }

    public void setOnConfirmValueCallback(ResultCallback<Boolean> callback) {
        this.confirmValueCallback = callback;
    }

    public void setShowPcConfListener(OnConfirmListener listener) {
        this.showPcConfListener = listener;
    }

    /**
     * A tap on the hint line under the options adds the current choice at once.
     */
    public void setOnAddConfListener(OnConfirmListener listener) {
        this.addConfListener = listener;
        // The hint line adds the choice only when something is chosen and no lock is in place.
        hintView.setOnClickListener(v -> {
            if (addConfListener != null && hasSelection() && !locked) {
                addConfListener.onConfirm();
            }
        });
    }

    /**
     * The frozen arguments of createCellRule; values holds the chosen keys, or one digit string
     * per position for 定位.
     */
    private static final class Pending {
        int start;
        int number;
        boolean include;
        String title;
        final List<String> values = new ArrayList<>();
    }
}

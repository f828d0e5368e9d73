package com.drasatro.plw.act;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import com.drasatro.common.utils.DisplayUtils;
import com.drasatro.plw.R;
import com.drasatro.lottery.bean.DigitCodeBean;
import com.drasatro.lottery.bean.FanganType;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Lets the user pick main-attack digits (choiceFive) and key-point digits (choiceNine) for each
 * plan, then returns the chosen plans to the caller.
 */
public class ActPostYuceFangan extends BaseActivity {

    /**
     * Holds the main-attack dialog, not an error message; showMainAttackDialog replaces it on
     * every call.
     */
    AlertDialog errorDialog;
    AlertDialog keyPointDialog;

    HashMap<String, DigitCodeBean> savedPlans;
    HashMap<String, DigitCodeBean> basePlans;
    FanganTypeAdapter adapter;
    private View.OnClickListener attackNumberListener;
    private View.OnClickListener clickListenerC;

    /**
     * 确定新投注
     */
    private void collectSelections() {
        // Results follow adapter order, and types without a saved plan are skipped, so the list
        // can be shorter than the adapter.
        ArrayList<DigitCodeBean> newPlans = new ArrayList<DigitCodeBean>();
        for (int pos = 0; pos < adapter.getCount(); pos++) {
            FanganType type = adapter.getItem(pos);
            if (savedPlans.containsKey(type.code)) {
                DigitCodeBean plan = savedPlans.get(type.code);
                newPlans.add(plan);
            }
        }

        // Built separately from newPlans, so the two lists need not match in length or position.
        ArrayList<DigitCodeBean> basePlans_ = new ArrayList<DigitCodeBean>();
        for (int pos = 0; pos < adapter.getCount(); pos++) {
            FanganType type = adapter.getItem(pos);
            if (basePlans.containsKey(type.code)) {
                DigitCodeBean plan = basePlans.get(type.code);
                basePlans_.add(plan);
            }
        }

        // With no saved plan the caller gets RESULT_CANCELED and no data extras.
        if (newPlans.size() == 0) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        } else {
            Intent data = new Intent();
            Bundle b = new Bundle();
            b.putSerializable("data", newPlans);
            b.putSerializable("posteddata", basePlans_);
            data.putExtras(b);
            setResult(Activity.RESULT_OK, data);

            finish();
            finish();
        }
    }

    /**
     * 重点
     */
    private void showKeyPointDialog(final DigitCodeBean data) {
        keyPointDialog = new AlertDialog.Builder(this).create();

        View view = LayoutInflater.from(this).inflate(R.layout.fabiao_dlg_zhu_zhong, null);
        keyPointDialog.show();
        TextView title = (TextView) view.findViewById(R.id.title);
        TextView num1 = (TextView) view.findViewById(R.id.num1);
        TextView num2 = (TextView) view.findViewById(R.id.num2);
        TextView num3 = (TextView) view.findViewById(R.id.num3);
        TextView num4 = (TextView) view.findViewById(R.id.num4);
        TextView num5 = (TextView) view.findViewById(R.id.num5);
        final ArrayList<TextView> textViews = new ArrayList<TextView>();
        textViews.add(num1);
        textViews.add(num2);
        textViews.add(num3);
        textViews.add(num4);
        textViews.add(num5);

        // Taps edit only this copy, and data.choiceNine is replaced from it only when the sure
        // button is pressed, so dismissing the dialog any other way keeps the old key points.
        final HashSet<Integer> tmps = (HashSet<Integer>) data.choiceNine.clone();

        Button btnClear = (Button) view.findViewById(R.id.btn_clear);
        Button btnSure = (Button) view.findViewById(R.id.btn_sure);

        // 初始化
        for (int i = 0; i < textViews.size(); i++) {
            textViews.get(i).setOnClickListener(null);
            textViews.get(i).setText("");
            textViews.get(i).setTextColor(getResources().getColor(R.color.text_color_level_3));
            textViews.get(i).setBackgroundResource(R.drawable.bg_num_normal_selector);
            textViews.get(i).setVisibility(View.GONE);
        }
        // Key points are offered only from the main-attack digits, in ascending order; any digits
        // beyond the fifth get no view, and unused views stay hidden.
        int k = 0;
        for (int i = 0; i <= 9; i++) {
            if (data.choiceFive.contains(i)) {
                TextView textView = textViews.get(k);
                textView.setVisibility(View.VISIBLE);
                textView.setText(i + "");
                textView.setOnClickListener(clickListenerC);
                // The click listener receives the working copy, the digit and the main-attack set
                // through these tags.
                textView.setTag(R.id.tag_data_first, tmps);
                textView.setTag(R.id.tag_data_second, i);
                textView.setTag(data.choiceFive);
                if (data.choiceNine.contains(i)) {
                    textView.setTextColor(getResources().getColor(R.color.text_color_reverse));
                    textView.setBackgroundResource(R.drawable.bg_num_selected);
                } else {
                    textView.setTextColor(getResources().getColor(R.color.text_color_level_3));
                    textView.setBackgroundResource(R.drawable.bg_num_normal_selector);
                }
                k++;
                if (k >= textViews.size()) {
                    break;
                }
            }
        }

        title.setText("千位：选择重点");
        btnClear.setTag(R.id.tag_data_third, tmps);
        btnClear.setTag(R.id.tag_data_second, textViews);
        btnClear.setTag(R.id.tag_data_first, data);
        // Unlike the sure button, clearing writes to data at once, so the key points stay cleared
        // even if the dialog is then dismissed.
        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashSet<Integer> saves = (HashSet<Integer>) v.getTag(R.id.tag_data_third);
                saves.clear();
                ArrayList<TextView> textViews = (ArrayList<TextView>) v.getTag(R.id.tag_data_second);
                DigitCodeBean data = (DigitCodeBean) v.getTag(R.id.tag_data_first);
                data.choiceNine.clear();

                showResult(data);

                for (TextView textView : textViews) {
                    textView.setTextColor(getResources().getColor(R.color.text_color_level_3));
                    textView.setBackgroundResource(R.drawable.bg_num_normal_selector);
                }
            }
        });

        btnSure.setTag(R.id.tag_data_first, data);
        btnSure.setTag(R.id.tag_data_second, tmps);
        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DigitCodeBean data = (DigitCodeBean) v.getTag(R.id.tag_data_first);
                HashSet<Integer> saves = (HashSet<Integer>) v.getTag(R.id.tag_data_second);
                data.choiceNine.clear();
                data.choiceNine.addAll(saves);
                showResult(data);
                // Cancels whichever dialog the field holds when clicked, because the field is
                // reassigned on every call.
                keyPointDialog.cancel();
            }
        });

        Window window = keyPointDialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        // 对话框宽度占满屏幕
        wl.width = DisplayUtils.getScreenSize(this)[0];
        window.setAttributes(wl);
        // This runs after show() because AlertDialog installs its own layout when it is first
        // shown, which would replace a view set earlier.
        window.setContentView(view);
    }

    /**
     * 主攻
     */
    private void showMainAttackDialog(final DigitCodeBean data) {
        errorDialog = new AlertDialog.Builder(this).create();

        View view = LayoutInflater.from(this).inflate(R.layout.fabiao_dlg_zhu_zhong, null);
        errorDialog.show();
        TextView title = (TextView) view.findViewById(R.id.title);
        TextView num1 = (TextView) view.findViewById(R.id.num1);
        TextView num2 = (TextView) view.findViewById(R.id.num2);
        TextView num3 = (TextView) view.findViewById(R.id.num3);
        TextView num4 = (TextView) view.findViewById(R.id.num4);
        TextView num5 = (TextView) view.findViewById(R.id.num5);
        TextView num6 = (TextView) view.findViewById(R.id.num6);
        final ArrayList<TextView> textViews = new ArrayList<TextView>();
        textViews.add(num1);
        textViews.add(num2);
        textViews.add(num3);
        textViews.add(num4);
        textViews.add(num5);
        textViews.add(num6);

        // Taps edit only this copy, and data.choiceFive is replaced from it only when the sure
        // button is pressed.
        final HashSet<Integer> tmps = (HashSet<Integer>) data.choiceFive.clone();

        Button btnClear = (Button) view.findViewById(R.id.btn_clear);
        Button btnSure = (Button) view.findViewById(R.id.btn_sure);

        // 初始化
        for (int i = 0; i < textViews.size(); i++) {
            textViews.get(i).setOnClickListener(null);
            textViews.get(i).setText("");
            textViews.get(i).setTextColor(getResources().getColor(R.color.text_color_level_3));
            textViews.get(i).setBackgroundResource(R.drawable.bg_num_normal_selector);
            textViews.get(i).setVisibility(View.GONE);
        }
        // Main-attack candidates are the thousands digits in ascending order; any digits beyond
        // the sixth get no view.
        int k = 0;
        for (int i = 0; i <= 9; i++) {
            if (data.thousandsDigits.contains(i)) {
                TextView textView = textViews.get(k);
                textView.setVisibility(View.VISIBLE);
                textView.setText(String.valueOf(i));
                textView.setOnClickListener(attackNumberListener);
                textView.setTag(R.id.tag_data_first, tmps);
                textView.setTag(R.id.tag_data_second, i);
                textView.setTag(data.thousandsDigits);
                if (data.choiceFive.contains(i)) {
                    textView.setTextColor(getResources().getColor(R.color.text_color_reverse));
                    textView.setBackgroundResource(R.drawable.bg_num_selected);
                } else {
                    textView.setTextColor(getResources().getColor(R.color.text_color_level_3));
                    textView.setBackgroundResource(R.drawable.bg_num_normal_selector);
                }
                k++;
                if (k >= textViews.size()) {
                    break;
                }
            }
        }

        title.setText("千位：选择主攻");
        btnClear.setTag(R.id.tag_data_third, tmps);
        btnClear.setTag(R.id.tag_data_second, textViews);
        btnClear.setTag(R.id.tag_data_first, data);
        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashSet<Integer> saves = (HashSet<Integer>) v.getTag(R.id.tag_data_third);
                saves.clear();
                final DigitCodeBean data = (DigitCodeBean) v.getTag(R.id.tag_data_first);
                ArrayList<TextView> textViews = (ArrayList<TextView>) v.getTag(R.id.tag_data_second);

                // Key points must lie within the main attack, so clearing the main attack clears
                // them as well, and both changes take effect without pressing the sure button.
                data.choiceNine.clear();
                data.choiceFive.clear();

                showResult(data);

                for (TextView textView : textViews) {
                    textView.setTextColor(getResources().getColor(R.color.text_color_level_3));
                    textView.setBackgroundResource(R.drawable.bg_num_normal_selector);
                }
            }
        });

        btnSure.setTag(R.id.tag_data_first, data);
        btnSure.setTag(R.id.tag_data_second, tmps);
        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DigitCodeBean data = (DigitCodeBean) v.getTag(R.id.tag_data_first);
                HashSet<Integer> saves = (HashSet<Integer>) v.getTag(R.id.tag_data_second);
                data.choiceFive.clear();
                data.choiceFive.addAll(saves);

                // 重点只能从主攻中选，去掉已不在主攻里的重点
                for (int k = 0; k <= 9; k++) {
                    if (data.choiceNine.contains(k)
                            && !data.choiceFive.contains(k)) {
                        // k is boxed to an Integer, so this removes that digit value from the set
                        // rather than an element at a position.
                        data.choiceNine.remove(k);
                    }
                }

                showResult(data);
                // Cancels whichever dialog the field holds when clicked, because the field is
                // reassigned on every call.
                errorDialog.cancel();
            }
        });

        Window window = errorDialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        // 对话框宽度占满屏幕
        wl.width = DisplayUtils.getScreenSize(this)[0];
        window.setAttributes(wl);
        window.setContentView(view);
    }
}

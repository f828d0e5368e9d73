/*
 * Shows a modal dialog that explains the formula syntax as a list of headed rules, with an OK
 * button that dismisses it. The views are built in onCreate, so they are created when the dialog
 * is first shown. The width depends on orientation: landscape uses ScreenUtils.getDialogWidth and
 * gives the list a fixed height, while portrait uses the screen width minus 40 dp.
 */
package com.drasatro.plw.component.trend;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drasatro.common.utils.ScreenUtils;
import com.drasatro.plw.R;
import com.drasatro.plw.adapter.BaseListAdapter;

import java.util.ArrayList;
import java.util.List;

public class FormulaTipDialog extends Dialog {

    public FormulaTipDialog(Context context) {
        super(context, R.style.DialogTransparent);
    }

    private void setupViews() {
        @SuppressLint("InflateParams")
        View view = View.inflate(getContext(), R.layout.dialog_trend_tip, null);
        TextView titleView = view.findViewById(R.id.tv_title);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        titleView.setText("添加公式说明");

        BaseListAdapter adapter = new TrendTipAdapter();
        // Each item is a two-element String array, heading first and body second, handed to
        // TrendTipAdapter through setItems.
        List<Object> list = new ArrayList<>();
        list.add(new String[] {"【组成】", "公式由字母数字问号以及符号组成，例如：A+B=C, A+2>=B+4, A+B+C=D+?, A+B≠C+3, A+2=B+4<=C+6>D-5"});
        list.add(new String[] {"【字母】", "字母仅限A、B、C、D且对应开奖号码第1到第4位(从左到右)，每个公式中至少包含其中一个字母"});
        list.add(new String[] {"【问号】", "每个公式中最多含有一个问号，问号表示可设置多个数字"});
        list.add(new String[] {"【符号】", "符号包含加+、减-、等于=、不等于≠、大于>、小于<、大于等于>=、小于等于<="});
        list.add(new String[] {"【计算规则】", "公式分别运算等于或不等于前后部分的结果的个数位绝对值，例如：A+B+C+D=1 结果0001和2234都符合，A-B=1 结果12XX和21XX都符合"});
        list.add(new String[] {"【符号规则】", "每个符号前后必须是字母、数字或者问号，公式不能以符号开头、结尾"});
        list.add(new String[] {"【数字规则】", "每个公式的数字仅限0-9"});
        list.add(new String[] {"【公式规则】", "每个公式至少含有一个或多个等于、不等于、大于、小于、大于等于、小于等于。 如：多个等于号相当于多个公式规则同时生效"});

        adapter.setItems(list);
        recyclerView.setAdapter(adapter);

        setContentView(view);

        view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            if (ScreenUtils.isLandscape()) {
                layoutParams.width = ScreenUtils.getDialogWidth();
                // In the ScreenUtils.isLandscape() branch the list gets a fixed height. LinearLayout params
                // require the list's parent in dialog_trend_tip to be a LinearLayout.
                LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.dpToPx(200));

                recyclerView.setLayoutParams(listParams);
            } else {
                // At 3 px per dp on a 1080 px screen this gives 1080 - 120 = 960 px.
                layoutParams.width = ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(40);
            }
            // Changes to the object returned by getAttributes take effect only when it is written
            // back through setAttributes.
            window.setAttributes(layoutParams);

            // Clearing the window background leaves only the inflated layout's own background
            // visible.
            window.setBackgroundDrawable(null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dialog calls onCreate once before the first show, so the views and adapter are built
        // once per instance.
        setupViews();
    }
}

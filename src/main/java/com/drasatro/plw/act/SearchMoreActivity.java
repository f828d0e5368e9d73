/*
 * Lets the user pick a search type and, for most types, a position pattern, then numbers from a
 * five-column grid, and opens SearchResultActivity with those choices. The starting type and game
 * come from a URI's query parameters or from the intent extras that launch sets. A type click sets
 * index from the view's tag and reruns applyIndexLayout, which shows or hides the left value
 * column and picks a default value. A value click moves the marker icon through
 * updateIconPosition. Both paths rebuild detailHtml, a template whose X is replaced by the grid
 * selection whenever the adapter reports one.
 */
package com.drasatro.plw.act;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.Nullable;

import com.drasatro.common.components.CommonDialog;
import com.drasatro.common.components.search.SelectCallback;
import com.drasatro.common.utils.ScreenUtils;
import com.drasatro.common.utils.StringUtils;
import com.drasatro.plw.R;
import com.drasatro.plw.adapter.SearchMoreAdapter;

public class SearchMoreActivity extends BaseActivity {
    private TextView detailView;
    private SearchMoreAdapter adapter;
    /**
     * True for the qxc game, false for plw. It picks the title string and becomes type 1 or 2 in
     * the result intent.
     */
    private boolean isQxc;
    /**
     * Search type, 0 to 4, taken from the chosen type view's tag. It sets the layout, the grid
     * limit and the detail text.
     */
    private int index;

    private ImageView iconView;
    /**
     * Eleven value views, tv_val0 to tv_val10. Each is tagged with its array position, which is
     * used as its icon row.
     */
    private TextView[] valueViews;
    private TextView selectedTypeView, selectedValueView;
    private View leftLayout;
    /**
     * Contains a literal X that the adapter callback swaps for the grid selection.
     */
    private String detailHtml;//期望类型的详细说明


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_more);

        readIntentParams();
        initViews();

    }

    /**
     * Resets the left column and the grid for the current index. Types 0 and 1 show all eleven
     * values and select the first. Type 2 hides values 0 and 7 to 10 and selects value 1. Types 3
     * and 4 hide the whole column and the icon, cap the grid at 9 and build the detail with no
     * keyword.
     */
    private void applyIndexLayout() {
        switch (index) {
            case 0://之和
            case 1:
                leftLayout.setVisibility(View.VISIBLE);
                // The icon is hidden first; updateIconPosition shows it again, so only types 3 and
                // 4 leave it gone.
                iconView.setVisibility(View.GONE);
                if (selectedValueView != null) {
                    selectedValueView.setSelected(false);
                }
                selectedValueView = valueViews[0];
                selectedValueView.setSelected(true);
                valueViews[0].setVisibility(View.VISIBLE);
                valueViews[7].setVisibility(View.VISIBLE);
                valueViews[8].setVisibility(View.VISIBLE);
                valueViews[9].setVisibility(View.VISIBLE);
                valueViews[10].setVisibility(View.VISIBLE);
                updateIconPosition(0);
                break;
            case 2:
                leftLayout.setVisibility(View.VISIBLE);
                iconView.setVisibility(View.GONE);
                valueViews[0].setVisibility(View.GONE);
                valueViews[7].setVisibility(View.GONE);
                valueViews[8].setVisibility(View.GONE);
                valueViews[9].setVisibility(View.GONE);
                valueViews[10].setVisibility(View.GONE);
                if (selectedValueView != null) {
                    selectedValueView.setSelected(false);
                }
                selectedValueView = valueViews[1];
                selectedValueView.setSelected(true);
                // Passes 0 for value 1 because type 2 shifts rows up by one; the resulting -1 is
                // clamped back to 0.
                updateIconPosition(0);
                break;
            case 3:
            case 4:
                leftLayout.setVisibility(View.GONE);
                iconView.setVisibility(View.GONE);
                adapter.selectUpTo(9);
                detailHtml = buildDetailHtml("");
                break;
        }

    }

    /**
     * The keyword is the selected value's label with every X removed. Type 0 lets the grid pick up
     * to nine numbers per remaining character, so a label that reduces to AD allows 18. Other
     * types allow 9.
     */
    private void updateIconPosition(int pos) {
        String keyword = selectedValueView.getText().toString();
        keyword = keyword.replaceAll("X", "");
        int length = keyword.length();
        if (index == 0) {
            adapter.selectUpTo(length * 9);
        } else {
            adapter.selectUpTo(9);
        }
        detailHtml = buildDetailHtml(keyword);
        // Value 0 is hidden for type 2, so every row sits one place higher.
        if (index == 2) {
            pos -= 1;
        }
        if (pos < 0) {
            pos = 0;
        }
        // Puts the icon beside row pos at 12dp plus 40dp per row, converted to pixels. For
        // example, row 3 sits about 132dp from the top.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) iconView.getLayoutParams();
        int marginTop = ScreenUtils.dp2px(12f);
        marginTop += pos * ScreenUtils.dp2px(40f);
        params.topMargin = marginTop;
        iconView.setLayoutParams(params);
        iconView.setVisibility(View.VISIBLE);
    }

    /**
     * A click on the type that is already selected is ignored. The tag set in initViews becomes
     * index, so tv_text0 gives 1 and tv_text1 gives 0.
     */
    private final View.OnClickListener typeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (selectedTypeView != v) {
                if (selectedTypeView != null) {
                    selectedTypeView.setSelected(false);
                }
                v.setSelected(true);
                selectedTypeView = (TextView) v;
                Object tag = v.getTag();
                if (tag != null) {
                    index = (int) tag;
                }
                applyIndexLayout();
                // Rebuilds the detail from the value that applyIndexLayout chose. For types 3 and
                // 4, buildDetailHtml drops the keyword, so the text is unchanged.
                detailHtml = buildKeywordDetail();
            }
        }
    };

    /**
     * A click on the current value is ignored. Otherwise the value's tag, its index in valueViews,
     * becomes the icon row.
     */
    private final View.OnClickListener valueClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (selectedValueView != v) {
                if (selectedValueView != null) {
                    selectedValueView.setSelected(false);
                }
                v.setSelected(true);
                selectedValueView = (TextView) v;
                int pos = 0;
                if (v.getTag() != null) {
                    pos = (int) v.getTag();
                }
                updateIconPosition(pos);
            }
        }

    };

    /**
     * Sends the current choices with request code 1; from is always 4, and type is 1 for qxc and 2
     * otherwise. Types 3 and 4 send an empty keyword because their value column is hidden. Other
     * types send the full value label, X characters included.
     */
    private void openResultActivity() {
        Intent intent = new Intent(this, SearchResultActivity.class);
        intent.putExtra("index", index);
        intent.putExtra("name", selectedTypeView.getText().toString());
        if (index == 3 || index == 4) {
            intent.putExtra("keyword", "");
        } else {
            intent.putExtra("keyword", selectedValueView.getText().toString());
        }
        intent.putExtra("value", adapter.getSelectedText());
        intent.putExtra("from", 4);
        intent.putExtra("type", isQxc ? 1 : 2);
        startActivityForResult(intent, 1);
    }

    /**
     * Uses the same keyword as updateIconPosition: the selected value's label with X removed.
     */
    private String buildKeywordDetail() {
        String keyword = selectedValueView.getText().toString();
        keyword = keyword.replaceAll("X", "");
        return buildDetailHtml(keyword);
    }

    /**
     * Keywords ABCD, AD and BC, in any case, get a fixed prefix before the type label, and type 0
     * replaces that label with 之和. For example, index 0 with AD yields 头尾之和. Any other keyword is
     * joined to the type view's own label, and types 3 and 4 use the label alone.
     */
    private String buildDetailHtml(String keyword) {
        String kv;
        String type = selectedTypeView.getText().toString();
        if (index == 0) {//之和
            type = "之和";
        }
        boolean isNumValue = !(index == 3 || index == 4);//3、4 不使用左侧取值
        if (isNumValue && "ABCD".equalsIgnoreCase(keyword)) {
            kv = "芝麻" + type;
        } else if (isNumValue && "AD".equalsIgnoreCase(keyword)) {
            kv = "头尾" + type;
        } else if (isNumValue && "BC".equalsIgnoreCase(keyword)) {
            kv = "中肚" + type;
        } else {
            if (!isNumValue) {
                keyword = "";
            }
            kv = keyword + selectedTypeView.getText();
        }
        String format = getString(R.string.search_more_detail_format);
        // The phrase is wrapped in a red font tag and ends in X, which is filled with the grid
        // selection and rendered with Html.fromHtml.
        return String.format(format, "<font color='#fd3d44'>" + kv + "为X</font>");
    }

    /**
     * A URI, when present, takes precedence over extras. In a URI, only a type parameter equal to
     * 2 means plw, and a missing one means qxc. A non-numeric index becomes 1, while a missing or
     * empty one leaves index at 0. Through extras, both values default to 1.
     */
    private void readIntentParams() {
        Uri data = getIntent().getData();
        if (data != null) {
            String qxc = data.getQueryParameter("type");
            isQxc = !String.valueOf(2).equalsIgnoreCase(qxc);
            String indexParam = data.getQueryParameter("index");
            if (!StringUtils.isEmpty(indexParam)) {
                try {
                    index = Integer.parseInt(indexParam);
                } catch (NumberFormatException e) {
                    index = 1;
                }
            }
        } else {
            isQxc = getIntent().getIntExtra("type", 1) == 1;
            index = getIntent().getIntExtra("index", 1);
        }
    }

    /**
     * Order matters: the adapter, selectedTypeView and selectedValueView must all be set before
     * the final applyIndexLayout, which reads all three.
     */
    private void initViews() {
        findViewById(R.id.btnMenuLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView menuTitle = (TextView) findViewById(R.id.menu_title);
        menuTitle.setText(getString(R.string.search_more_title, getString(isQxc ? R.string.qxc : R.string.plw)));

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        iconView = (ImageView) findViewById(R.id.iv_icon);
        leftLayout = findViewById(R.id.layout_left);
        findViewById(R.id.tv_text0).setOnClickListener(typeClickListener);
        findViewById(R.id.tv_text1).setOnClickListener(typeClickListener);
        findViewById(R.id.tv_text2).setOnClickListener(typeClickListener);
        findViewById(R.id.tv_text3).setOnClickListener(typeClickListener);
        findViewById(R.id.tv_text4).setOnClickListener(typeClickListener);
        // The tags of the first two type views are swapped, so tv_text0 stands for index 1 and
        // tv_text1 for index 0; the switch below mirrors this.
        findViewById(R.id.tv_text0).setTag(1);
        findViewById(R.id.tv_text1).setTag(0);
        findViewById(R.id.tv_text2).setTag(2);
        findViewById(R.id.tv_text3).setTag(3);
        findViewById(R.id.tv_text4).setTag(4);

        //设置默认类型
        switch (index) {
            case 1:
                selectedTypeView = (TextView) findViewById(R.id.tv_text0);
                break;
            case 0:
                selectedTypeView = (TextView) findViewById(R.id.tv_text1);
                break;
            case 2:
                selectedTypeView = (TextView) findViewById(R.id.tv_text2);
                break;
            case 3:
                selectedTypeView = (TextView) findViewById(R.id.tv_text3);
                break;
            case 4:
                selectedTypeView = (TextView) findViewById(R.id.tv_text4);
                break;
        }
        // Only indexes 0 to 4 pick a default type view.
        if (selectedTypeView != null) {
            selectedTypeView.setSelected(true);
        }

        valueViews = new TextView[11];
        valueViews[0] = (TextView) findViewById(R.id.tv_val0);
        // Value 0 starts out selected, so the first applyIndexLayout has a selected value to read.
        selectedValueView = valueViews[0];
        selectedValueView.setSelected(true);
        valueViews[1] = (TextView) findViewById(R.id.tv_val1);
        valueViews[2] = (TextView) findViewById(R.id.tv_val2);
        valueViews[3] = (TextView) findViewById(R.id.tv_val3);
        valueViews[4] = (TextView) findViewById(R.id.tv_val4);
        valueViews[5] = (TextView) findViewById(R.id.tv_val5);
        valueViews[6] = (TextView) findViewById(R.id.tv_val6);
        valueViews[7] = (TextView) findViewById(R.id.tv_val7);
        valueViews[8] = (TextView) findViewById(R.id.tv_val8);
        valueViews[9] = (TextView) findViewById(R.id.tv_val9);
        valueViews[10] = (TextView) findViewById(R.id.tv_val10);
        int pos = 0;
        for (TextView view : valueViews) {
            view.setOnClickListener(valueClickListener);
            // Each tag equals the view's position in valueViews, which valueClickListener uses as
            // the icon row.
            view.setTag(pos);
            pos++;
        }

        adapter = new SearchMoreAdapter();
        GridLayoutManager layoutManager = new GridLayoutManager(this, 5);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Fills detailHtml's X with the selection the adapter reports. A null selection is
        // ignored, and an empty one clears the detail.
        adapter.setSearchListener(new SelectCallback() {
            @Override
            public void onSelect(Object x) {
                if (x == null) {
                    return;
                }
                String selection = x.toString();
                if (StringUtils.isEmpty(selection)) {
                    detailView.setText("");
                } else {
                    String html = detailHtml.replace("X", selection);
                    detailView.setText(Html.fromHtml(html));
                }
            }
        });
        findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When nothing is picked, a prompt dialog opens instead of the search. It has only
                // a confirm label and closes on a touch outside it.
                if (adapter.hasNoSelection()) {
                    Dialog dialog = CommonDialog.createWithTitleAndContentAndCancelAndConfirmText(v.getContext(), v.getContext().getString(R.string.str_tishi), v.getContext().getString(R.string.search_more_detail_tip),
                            v.getContext().getString(R.string.sure), "");
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                } else {
                    openResultActivity();
                }
            }
        });
        detailView = (TextView) findViewById(R.id.tv_detail);
        applyIndexLayout();
    }

    /**
     * context must be an Activity because the result is requested through it. The type extra is 1
     * or 2, matching what readIntentParams reads from extras.
     */
    public static void launch(Context context, int index, boolean isQxc, int requestCode) {
        Intent intent = new Intent(context, SearchMoreActivity.class);
        intent.putExtra("index", index);
        intent.putExtra("type", isQxc ? 1 : 2);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }
}

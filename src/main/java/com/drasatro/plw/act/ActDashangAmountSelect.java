/*
 * Lets the user pick one of seven fixed tip amounts, confirms the choice in a dialog, and starts
 * ActDashang for the recipient with the tier index and the amount. AMOUNTS, checkViews and
 * itemViews are parallel lists, so one value in selectedIndex selects the price, the check mark
 * and the row together. The child screen is started with request code 1, and when it returns
 * RESULT_OK after a payment this screen finishes as well.
 */
package com.drasatro.plw.act;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasatro.common.utils.ActivityHelper;
import com.drasatro.common.utils.DialogUtils;
import com.drasatro.plw.R;
import com.drasatro.plw.biz.NoOpHooks;

import java.util.ArrayList;

/**
 * 金额选择及二次确认
 *
 */
public class ActDashangAmountSelect extends BaseActivity {

    /**
     * Tier prices in yuan; their order must match the rows added to checkViews and itemViews in
     * onCreate, e.g. index 3 is 18.
     */
    static final int[] AMOUNTS = new int[]{2, 6, 8, 18, 66, 88, 188};
    private final int defaultIndex = 1;
    ArrayList<ImageView> checkViews = null;
    ArrayList<View> itemViews = null;
    /**
     * Starts at index 2, so 8 is preselected; both the button text and the Intent extras read this
     * field.
     */
    private int selectedIndex = 2;
    private Button sureButton;
    private String toUpk;
    private String toName;

    /**
     * Resets every mark before the clicked row is set, so only one row shows check_on.
     */
    private void clearCheckedImages() {
        for (int i = 0; i < checkViews.size(); i++) {
            checkViews.get(i).setImageResource(R.drawable.pay_way_not_selected);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the ActDashang launch below; RESULT_OK from it means the tip went
        // through, so this screen closes too.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            finish();
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NoOpHooks.onDashangAmountSelectCreate(this);
        setContentView(R.layout.actdashangamountselect);
        Intent starter = getIntent();
        toUpk = starter.getStringExtra("toUpk");
        toName = starter.getStringExtra("toName");


        // 左上角返回键
        findViewById(R.id.btnMenuLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = (TextView) findViewById(R.id.menu_title);
        title.setText(R.string.str_dashang);

        checkViews = new ArrayList<ImageView>();
        checkViews.add((ImageView) findViewById(R.id.img_2_select));
        checkViews.add((ImageView) findViewById(R.id.img_6_select));
        checkViews.add((ImageView) findViewById(R.id.img_8_select));
        checkViews.add((ImageView) findViewById(R.id.img_18_select));
        checkViews.add((ImageView) findViewById(R.id.img_66_select));
        checkViews.add((ImageView) findViewById(R.id.img_88_select));
        checkViews.add((ImageView) findViewById(R.id.img_188_select));

        itemViews = new ArrayList<View>();
        itemViews.add(findViewById(R.id.item_2));
        itemViews.add(findViewById(R.id.item_6));
        itemViews.add(findViewById(R.id.item_8));
        itemViews.add(findViewById(R.id.item_18));
        itemViews.add(findViewById(R.id.item_66));
        itemViews.add(findViewById(R.id.item_88));
        itemViews.add(findViewById(R.id.item_188));
        for (int i = 0; i < itemViews.size(); i++) {
            // Each row keeps its own index in a tag, so the listener can find the matching mark
            // and price.
            itemViews.get(i).setTag(R.id.tag_data_first, Integer.valueOf(i));

            itemViews.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Integer index = (Integer) v.getTag(R.id.tag_data_first);
                    selectedIndex = index;
                    clearCheckedImages();
                    checkViews.get(index).setImageResource(R.drawable.check_on);

                    String btntxt = (ActDashangAmountSelect.this.getString(R.string.str_dashang)
                            + " ¥" + AMOUNTS[ActDashangAmountSelect.this.selectedIndex] + "元");
                    sureButton.setText(btntxt);
                }
            });
        }
        // Marks the preselected row; a later row click clears it through clearCheckedImages.
        checkViews.get(selectedIndex).setImageResource(R.drawable.check_on);
        sureButton = (Button) this.findViewById(R.id.btn_sure);
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks within 800 ms of the previous one are ignored through the view tag, so a
                // quick double tap opens only one confirm dialog.
                Long lastTime = (Long) v.getTag(R.id.tag_data_last_time);
                if (lastTime != null && System.currentTimeMillis() - lastTime <= 800) {
                    return;
                }
                v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
                DialogUtils.showConfirmDialog(ActDashangAmountSelect.this, R.string.dialog_tips, R.string.str_dashang_second_tips,
                        R.string.str_quedingdashang, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.setClass(ActDashangAmountSelect.this, ActDashang.class);
                                intent.putExtra("toUpk", toUpk);
                                intent.putExtra("toName", toName);
                                // choice is the index as a string and amount is the price, e.g.
                                // selecting 66 sends "4" and 66; ActDashang sends choice to the
                                // server and uses amount for display.
                                intent.putExtra("choice", "" + selectedIndex);
                                intent.putExtra("amount", AMOUNTS[selectedIndex]);
                                ActDashangAmountSelect.this.startActivityForResult(intent, 1);
                            }

                        }, R.string.cancel, null);
            }
        });

        // The initial label is built the same way as in the row listener, giving " ¥8元" after the
        // title for the preselected tier.
        String btntxt = (ActDashangAmountSelect.this.getString(R.string.str_dashang)
                + " ¥" + AMOUNTS[ActDashangAmountSelect.this.selectedIndex] + "元");
        sureButton.setText(btntxt);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ActivityHelper.saveLastPauseTime(this, "选择打赏金额-ActDashangAmountSelect");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with saveLastPauseTime in onPause under the same label.
        ActivityHelper.showAdIfExpired(this, "选择打赏金额-ActDashangAmountSelect");
    }

}

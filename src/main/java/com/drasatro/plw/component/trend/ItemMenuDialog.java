/*
 * Shows an action menu for one Section.Rule and reports the chosen action to a
 * ResultCallback<Integer> as a numeric code. initViews, called from onCreate, wires the row
 * clicks. It then sets rows, icons and labels from grouped, isRequired, isVisible, isLocked and
 * whether the rule's condition starts at 17. With no listener set, the item rows still dismiss the
 * menu but report nothing. The window is sized to the screen width minus 40dp.
 */
package com.drasatro.plw.component.trend;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.content.Section;

import com.drasatro.common.utils.ScreenUtils;
import com.drasatro.plw.R;
import com.drasatro.plw.component.share.ResultCallback;

public class ItemMenuDialog extends Dialog {

    private final Section.Rule item;
    /**
     * Shown as a "position. " prefix in the title only when grouped is false.
     */
    private final int position;

    /**
     * True switches to the grouped layout. item1 is hidden, item0 gets glw_dialog_menu4 and a
     * delete icon, and item2 opens the deleted-numbers dialog instead of reporting a code.
     */
    private final boolean grouped;

    private ResultCallback<Integer> listener;

    public ItemMenuDialog(@NonNull Context context, @NonNull Section.Rule item, int position, boolean grouped) {
        super(context, R.style.DialogTransparent);
        this.item = item;
        this.position = position;
        this.grouped = grouped;
    }

    private void initViews() {
        View view = View.inflate(getContext(), R.layout.dialog_glw_conf_menu, null);

        View layoutItem0 = view.findViewById(R.id.layout_item0);
        View layoutItem1 = view.findViewById(R.id.layout_item1);
        View layoutItem2 = view.findViewById(R.id.layout_item2);

        View line1 = view.findViewById(R.id.line1);
        View line2 = view.findViewById(R.id.line2);

        View layoutTop = view.findViewById(R.id.layout_top);
        // The top area reports 9 but, unlike the item rows, leaves the dialog open.
        layoutTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onResult(9);
                }
            }
        });
        layoutItem0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Sends code 2 for a required rule and 1 otherwise. In the ungrouped layout,
                    // the same isRequired test picks the unlock or lock icon and label for this
                    // row further down.
                    listener.onResult(item.isRequired() ? 2 : 1);
                }
                dismiss();
            }
        });
        layoutItem1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Sends code 4 for a visible rule and 3 otherwise. This matches the no-filter
                    // or filter icon chosen for this row further down.
                    listener.onResult(item.isVisible() ? 4 : 3);
                }
                dismiss();
            }
        });

        TextView tvText0 = view.findViewById(R.id.tv_text0);
        TextView tvText1 = view.findViewById(R.id.tv_text1);

        // Number of tags, or 0 when getTags() returns null. For example, three tags with position
        // 2 and text X give the ungrouped title "2. X(3组)".
        int count = 0;
        if (item.getTags() != null) {
            count += item.getTags().size();
        }
        tvText1.setText(item.getSource());

        ImageView ivIcon1 = view.findViewById(R.id.iv_icon1);
        TextView tvText2 = view.findViewById(R.id.tv_text2);

        if (grouped) {
            tvText2.setText(R.string.glw_dialog_menu4);
            ivIcon1.setBackgroundResource(R.mipmap.delete_black);
            tvText0.setText(item.getText() + "(" + count + "组)");
            layoutItem1.setVisibility(View.GONE);
            // In the grouped layout, item2 appears only for a condition starting at 17. It shows
            // the tag count, hands the rule's tags to DeletedNumbersDialog, shows that dialog,
            // then closes this menu.
            if (item.getCondition().getStart() == 17) {
                layoutItem2.setVisibility(View.VISIBLE);
                line2.setVisibility(View.VISIBLE);

                TextView tvText4 = view.findViewById(R.id.tv_text4);
                tvText4.setText(getContext().getString(R.string.glw_dialog_menu7, count));
                layoutItem2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Dialog dialog = new DeletedNumbersDialog(getContext(), item.getTags());
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.show();
                        dismiss();
                    }
                });
            }
        } else {
            tvText0.setText(position + ". " + item.getText() + "(" + count + "组)");
            // A required rule keeps only item0, with both divider lines hidden, so codes 3, 4 and
            // 5 cannot be sent.
            if (item.isRequired()) {
                layoutItem1.setVisibility(View.GONE);
                line1.setVisibility(View.GONE);
                layoutItem2.setVisibility(View.GONE);
                line2.setVisibility(View.GONE);

                ivIcon1.setBackgroundResource(R.mipmap.icon_unlock_black);
                tvText2.setText(R.string.glw_dialog_menu3);
            } else {
                ivIcon1.setBackgroundResource(R.mipmap.icon_lock_black);
                tvText2.setText(R.string.glw_dialog_menu2);

                ImageView ivIcon2 = view.findViewById(R.id.iv_icon2);
                TextView tvText3 = view.findViewById(R.id.tv_text3);
                if (item.isVisible()) {
                    ivIcon2.setBackgroundResource(R.mipmap.icon_no_filter_black);
                    tvText3.setText(R.string.glw_dialog_menu1);
                } else {
                    ivIcon2.setBackgroundResource(R.mipmap.icon_filter_black);
                    tvText3.setText(R.string.glw_dialog_menu0);
                }
                // Code 5 is wired only here, when the rule is not grouped, not required, its
                // condition starts at 17 and it is locked.
                if (item.getCondition().getStart() == 17) {
                    if (item.isLocked()) {
                        layoutItem2.setVisibility(View.VISIBLE);
                        line2.setVisibility(View.VISIBLE);
                        layoutItem2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (listener != null) {
                                    listener.onResult(5);
                                }
                                dismiss();
                            }
                        });
                    }
                }
            }
        }

        setContentView(view);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = ScreenUtils.getScreenWidth() - ScreenUtils.dp2px(40f);
            window.setAttributes(params);
            window.setBackgroundDrawable(null);
        }
    }

    /**
     * The listener is read at click time, so it can be set before or after show, as long as that
     * happens before a tap.
     */
    public void setListener(ResultCallback<Integer> listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }
}

/*
 * One result row, filled from a PostResultItemEntity's parse data: a title, two tag labels (last
 * info and a hit marker), and either a single content label or up to four packed value labels.
 * bindEntity applies colors through setIsNewIssue and then overrides the title color by hit state.
 * It picks the single-label or multi-label layout and writes the chosen description back with
 * setDesc. Rows are rebound in place, so each bind resets every label it may have set before.
 */
package com.drasatro.common.components;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.drasatro.lottery.bean.PostResultItemEntity;
import com.drasatro.lottery.bean.ResultSpanFactory;
import com.drasatro.plw.R;

public class CircleDataParseItemLayout extends android.widget.LinearLayout {

    private TextView titleLabel;
    private TextView subLabel;
    private TextView hitLabel;
    private TextView contentLabel;

    /**
     * Four value slots filled in order from the qian, bai, shi and ge texts. Empty texts are
     * skipped, so the slots are packed from index 0.
     */
    private TextView[] extraLabels;
    /**
     * First non-empty text shown, handed to entity.setDesc at the end of each bind.
     */
    private String descText;

    public CircleDataParseItemLayout(Context context) {
        super(context);
        initViews();
    }

    public CircleDataParseItemLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CircleDataParseItemLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.widget_circle_data_item, this, true);
        setOrientation(LinearLayout.VERTICAL);


        titleLabel = (TextView) findViewById(R.id.tv_label0);
        subLabel = (TextView) findViewById(R.id.tv_label1);
        hitLabel = (TextView) findViewById(R.id.tv_label2);
        contentLabel = (TextView) findViewById(R.id.tv_label3);
        extraLabels = new TextView[4];
        extraLabels[0] = (TextView) findViewById(R.id.tv_label4);
        extraLabels[1] = (TextView) findViewById(R.id.tv_label5);
        extraLabels[2] = (TextView) findViewById(R.id.tv_label6);
        extraLabels[3] = (TextView) findViewById(R.id.tv_label7);

        titleLabel.setVisibility(View.VISIBLE);
    }

    /**
     * Sets the selected state of the two tag labels. Gives the title, content and value labels the
     * level-1 color for a new issue and the grey color otherwise.
     */
    private void setIsNewIssue(boolean isNewIssue) {
        subLabel.setSelected(isNewIssue);
        hitLabel.setSelected(isNewIssue);

        int textColor;
        if (isNewIssue) {
            textColor = getResources().getColor(R.color.text_color_level_1);
        } else {
            textColor = getResources().getColor(R.color.color_cccccc);
        }
        titleLabel.setTextColor(textColor);
        contentLabel.setTextColor(textColor);
        extraLabels[0].setTextColor(textColor);
        extraLabels[1].setTextColor(textColor);
        extraLabels[2].setTextColor(textColor);
        extraLabels[3].setTextColor(textColor);
    }

    /**
     * True for type codes 1 through 13 inclusive. bindEntity counts these as having content even
     * with no tag label shown, which forces the multi-label layout.
     */
    public static boolean isHighlightType(int type) {
        boolean highlight;
        switch (type) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                highlight = true;
                break;
            default:
                highlight = false;
                break;
        }
        return highlight;
    }

    public void bindEntity(PostResultItemEntity entity, String typeNo, boolean isNewIssue, String selectedTypes,String actionId) {
        // Returns without touching any label, so a row whose entity or parse data is null keeps
        // whatever the previous bind showed.
        if (entity == null || entity.getParseEntity() == null) {
            return;
        }
        final ResultSpanFactory parseEntity = entity.getParseEntity();
        int type = parseEntity.getType();
        setIsNewIssue(isNewIssue);

        int colorHit = getResources().getColor(R.color.main_base_v7);
        int colorNear = getResources().getColor(isNewIssue ? R.color.text_color_level_1 : R.color.color_cccccc);
        // Runs after setIsNewIssue and overrides the title color it set: hit titles use the main
        // base color, others the new-issue or grey color.
        titleLabel.setTextColor(parseEntity.isHit() ? colorHit : colorNear);

        // Bold only on an exact string match: type 3 with selectedTypes "3" is bold, with "3,5" it
        // is not.
        if((Integer.toString(type).equals(selectedTypes)) ){
            titleLabel.getPaint().setFakeBoldText(true);
        }else{
            titleLabel.getPaint().setFakeBoldText(false);
        }

        titleLabel.setText(parseEntity.getTitle());
        subLabel.setVisibility(View.GONE);
        // The tag stored under common_tag_key holds the type, while the plain tag set below holds
        // lastInfo; the two do not overwrite each other.
        subLabel.setTag(R.id.common_tag_key, type);
        hitLabel.setVisibility(View.GONE);

        String lastInfo = parseEntity.getLastInfo();
        subLabel.setTag(lastInfo);
        boolean haveContent = false;
        if (!TextUtils.isEmpty(lastInfo)) {
            subLabel.setText(lastInfo);
            subLabel.setVisibility(View.VISIBLE);
            haveContent = true;
        }
        String lastMatch = parseEntity.getLastMatch();
        // Only the string "1" (case-insensitive) shows the hit marker; any other value, including
        // null, leaves it hidden.
        if ("1".equalsIgnoreCase(lastMatch)) {
            hitLabel.setText(R.string.common_hit);
            hitLabel.setVisibility(View.VISIBLE);
            haveContent = true;
        }
        if (!haveContent) {
            haveContent = isHighlightType(parseEntity.getType());
        }


        CharSequence txtQian = parseEntity.getQianText();
        CharSequence txtBai = parseEntity.getBaiText();
        CharSequence txtShi = parseEntity.getShiText();
        CharSequence txtGe = parseEntity.getGeText();
        boolean qianIsEmpty = TextUtils.isEmpty(txtQian);
        boolean baiIsEmpty = TextUtils.isEmpty(txtBai);
        boolean shiIsEmpty = TextUtils.isEmpty(txtShi);
        boolean geIsEmpty = TextUtils.isEmpty(txtGe);

        int hasValidItemCount = 0;
        if (!qianIsEmpty) {
            hasValidItemCount++;
        }
        if (!baiIsEmpty) {
            hasValidItemCount++;
        }
        if (!shiIsEmpty) {
            hasValidItemCount++;
        }
        if (!geIsEmpty) {
            hasValidItemCount++;
        }

        // Clears all four slots to a space and INVISIBLE, so slots unused by this bind keep their
        // space but show nothing from an earlier bind.
        for (TextView label : extraLabels) {
            label.setText(" ");
            label.setVisibility(View.INVISIBLE);
        }

        // Single-label layout is used only when no tag label or highlight type marks the row and
        // at most one value is non-empty.
        if (!haveContent && hasValidItemCount <= 1) {
            contentLabel.setVisibility(View.VISIBLE);
            contentLabel.setText(txtQian);
            descText = contentLabel.getText().toString();
        }
        else {
            String itemText;
            descText = null;
            contentLabel.setVisibility(View.GONE);
            contentLabel.setText("");
            int index = 0;
            if (!qianIsEmpty) {
                extraLabels[index].setText(txtQian);
                extraLabels[index].setVisibility(View.VISIBLE);
                itemText=extraLabels[index].getText().toString();
                descText = itemText;
                index++;
            }
            if (!baiIsEmpty) {
                extraLabels[index].setText(txtBai);
                extraLabels[index].setVisibility(View.VISIBLE);
                itemText=extraLabels[index].getText().toString();
                // Keeps the first non-empty text as the description: with qian empty, bai "5" and
                // shi "6", slot 0 shows 5, slot 1 shows 6 and descText is "5".
                if (TextUtils.isEmpty(descText)) {
                    descText=itemText;
                }
                index++;
            }
            if (!shiIsEmpty) {
                extraLabels[index].setText(txtShi);
                extraLabels[index].setVisibility(View.VISIBLE);
                itemText=extraLabels[index].getText().toString();
                if (TextUtils.isEmpty(descText)) {
                    descText=itemText;
                }
                index++;
            }
            if (!geIsEmpty) {
                extraLabels[index].setText(txtGe);
                extraLabels[index].setVisibility(View.VISIBLE);
                itemText=extraLabels[index].getText().toString();
                if (TextUtils.isEmpty(descText)) {
                    descText=itemText;
                }
            }
        }


        // Written on every bind past the null check, including null when the multi-label branch
        // found no text.
        entity.setDesc(descText);

    }
}

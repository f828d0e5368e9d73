package com.drasatro.plw.act;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import com.drasatro.plw.R;
import com.drasatro.lottery.bean.DashiType;
import com.drasatro.lottery.bean.DigitCodeBean;

/**
 * 发布预测方案界面
 */
public class ActPostYuceFangan extends BaseActivity {

    /**
     * Shows the picks for the chosen type. A null bean or a blank typeCode returns before anything
     * on screen changes. Codes 1–11 and 14–17 fill the four-position panel, and codes 22 and 23
     * fill only its first row. Any other number shows the bean's plain text instead. Every panel
     * branch hides R.id.result and shows R.id.result2, and the plain-text branch does the reverse,
     * so each call leaves exactly one of the two visible.
     */
    private void showResult(DigitCodeBean resultBean) {
        if (resultBean != null) {
            if (TextUtils.isEmpty(resultBean.typeCode)) {
                return;
            } else {
                // This runs before typeCode is parsed. The submit text therefore updates even when
                // the code goes to the plain-text branch or fails to parse.
                updateSubmitText();
            }
        } else {
            return;
        }

        // A non-numeric typeCode throws NumberFormatException, and nothing here catches it. A sign
        // or leading zeros are accepted: "05" becomes 5, and "-3" becomes -3, which ends in the
        // plain-text branch.
        int number = Integer.parseInt(resultBean.typeCode);
        if (number >= 1 && number <= 11) {
            TextView resultText = (TextView) findViewById(R.id.result);
            resultText.setVisibility(View.GONE);
            findViewById(R.id.result2).setVisibility(View.VISIBLE);
            TextView tv_type_title = (TextView) findViewById(R.id.line1);
            // The lookup key is rebuilt from the parsed int, so typeCode "05" is looked up as "5".
            // The label is used directly, so findByCode must return an entry for every code from 1
            // to 11. A label X is shown as "[X]".
            String line1 = "[" + DashiType.findByCode("" + number).label + "]";
            tv_type_title.setText(line1);
            TextView tv_qian = (TextView) findViewById(R.id.tv_qian);
            TextView tv_bai = (TextView) findViewById(R.id.tv_bai);
            TextView tv_shi = (TextView) findViewById(R.id.tv_shi);
            TextView tv_ge = (TextView) findViewById(R.id.tv_ge);
            TextView qian_btn1 = (TextView) findViewById(R.id.qian_btn1);
            TextView bai_btn1 = (TextView) findViewById(R.id.bai_btn1);
            TextView shi_btn1 = (TextView) findViewById(R.id.shi_btn1);
            TextView ge_btn1 = (TextView) findViewById(R.id.ge_btn1);
            TextView qian_btn2 = (TextView) findViewById(R.id.qian_btn2);
            TextView bai_btn2 = (TextView) findViewById(R.id.bai_btn2);
            TextView shi_btn2 = (TextView) findViewById(R.id.shi_btn2);
            TextView ge_btn2 = (TextView) findViewById(R.id.ge_btn2);
            // Each position's line is built by scanning 0–9 in ascending order. The output order
            // therefore does not depend on the collection's order, and each digit appears at most
            // once. For example, mQian holding 7, 2, 7 gives "千位：27". Only elements equal to a
            // boxed Integer from 0 to 9 are listed. An empty set leaves just the header, "千位：".
            String qstring = "千位：";
            //千位
            for (int i = 0; i < 10; i++) {
                if (resultBean.mQian.contains(i)) {
                    qstring += i;
                }
            }

            String bstring = "百位：";

            for (int i = 0; i < 10; i++) {
                if (resultBean.mBai.contains(i)) {
                    bstring += i;
                }
            }

            String sstring = "十位：";

            for (int i = 0; i < 10; i++) {
                if (resultBean.mShi.contains(i)) {
                    sstring += i;
                }
            }

            String gstring = "个位：";

            for (int i = 0; i < 10; i++) {
                if (resultBean.mGe.contains(i)) {
                    gstring += i;
                }
            }
            tv_qian.setText(qstring);
            tv_bai.setText(bstring);
            tv_shi.setText(sstring);
            tv_ge.setText(gstring);

            // The 主 buttons take their digits from the z sets, not from the m sets listed above.
            String qs = "主";
            for (int i = 0; i < 10; i++) {
                if (resultBean.zQian.contains(i)) {
                    qs += i;
                }
            }

            String bs = "主";
            for (int i = 0; i < 10; i++) {
                if (resultBean.zBai.contains(i)) {
                    bs += i;
                }
            }

            String ss = "主";
            for (int i = 0; i < 10; i++) {
                if (resultBean.zShi.contains(i)) {
                    ss += i;
                }
            }

            String gs = "主";
            for (int i = 0; i < 10; i++) {
                if (resultBean.zGe.contains(i)) {
                    gs += i;
                }
            }
            // A length of 1 means no digit was appended to the one-character prefix. In that case
            // the button shows the placeholder "主攻？" instead of a bare "主".
            if (qs.length() == 1) {
                qs += "攻？";
            }
            if (bs.length() == 1) {
                bs += "攻？";
            }
            if (ss.length() == 1) {
                ss += "攻？";
            }
            if (gs.length() == 1) {
                gs += "攻？";
            }
            qian_btn1.setText(qs);
            bai_btn1.setText(bs);
            shi_btn1.setText(ss);
            ge_btn1.setText(gs);

            // The 重 buttons take their digits from qian1, bai1, shi1 and ge1. Their empty check
            // works the same way because 重 is also a single character.
            String q1s = "重";
            for (int i = 0; i < 10; i++) {
                if (resultBean.qian1.contains(i)) {
                    q1s += i;
                }
            }

            String b1s = "重";
            for (int i = 0; i < 10; i++) {
                if (resultBean.bai1.contains(i)) {
                    b1s += i;
                }
            }

            String s1s = "重";
            for (int i = 0; i < 10; i++) {
                if (resultBean.shi1.contains(i)) {
                    s1s += i;
                }
            }

            String g1s = "重";
            for (int i = 0; i < 10; i++) {
                if (resultBean.ge1.contains(i)) {
                    g1s += i;
                }
            }
            if (q1s.length() == 1) {
                q1s += "点？";
            }
            if (b1s.length() == 1) {
                b1s += "点？";
            }
            if (s1s.length() == 1) {
                s1s += "点？";
            }
            if (g1s.length() == 1) {
                g1s += "点？";
            }
            qian_btn2.setText(q1s);
            bai_btn2.setText(b1s);
            shi_btn2.setText(s1s);
            ge_btn2.setText(g1s);
            // Each listener reads the bean from the view's tag under R.id.tag_data_first rather
            // than using resultBean. Every call re-tags the button and replaces its listener, so a
            // click always acts on the bean from the latest showResult call. The thousands and
            // tens buttons open showMainAttackDialog and showMainAttackDialog2 (row 1) and
            // showKeyPointDialog and showKeyPointDialog2 (row 2). The hundreds and units buttons
            // open their own Attack and Focus dialogs.
            qian_btn1.setTag(R.id.tag_data_first, resultBean);
            qian_btn1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DigitCodeBean mBean = (DigitCodeBean) v.getTag(R.id.tag_data_first);
                    showMainAttackDialog(mBean);
                }
            });
            bai_btn1.setTag(R.id.tag_data_first, resultBean);
            bai_btn1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DigitCodeBean mBean = (DigitCodeBean) v.getTag(R.id.tag_data_first);
                    showHundredsAttackDialog(mBean);
                }
            });
            shi_btn1.setTag(R.id.tag_data_first, resultBean);
            shi_btn1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DigitCodeBean mBean = (DigitCodeBean) v.getTag(R.id.tag_data_first);
                    showMainAttackDialog2(mBean);
                }
            });
            ge_btn1.setTag(R.id.tag_data_first, resultBean);
            ge_btn1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DigitCodeBean mBean = (DigitCodeBean) v.getTag(R.id.tag_data_first);
                    showUnitsAttackDialog(mBean);
                }
            });
            qian_btn2.setTag(R.id.tag_data_first, resultBean);
            qian_btn2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DigitCodeBean mBean = (DigitCodeBean) v.getTag(R.id.tag_data_first);
                    showKeyPointDialog(mBean);
                }
            });
            bai_btn2.setTag(R.id.tag_data_first, resultBean);
            bai_btn2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DigitCodeBean mBean = (DigitCodeBean) v.getTag(R.id.tag_data_first);
                    showHundredsFocusDialog(mBean);
                }
            });
            shi_btn2.setTag(R.id.tag_data_first, resultBean);
            shi_btn2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DigitCodeBean mBean = (DigitCodeBean) v.getTag(R.id.tag_data_first);
                    showKeyPointDialog2(mBean);
                }
            });
            ge_btn2.setTag(R.id.tag_data_first, resultBean);
            ge_btn2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DigitCodeBean mBean = (DigitCodeBean) v.getTag(R.id.tag_data_first);
                    showUnitsFocusDialog(mBean);
                }
            });
            // A 主 button is shown only when that position's m set holds two or more digits, even
            // though its text comes from the z set. One digit or none hides it.
            if (resultBean.mQian.size() > 1) {
                qian_btn1.setVisibility(View.VISIBLE);
            } else {
                qian_btn1.setVisibility(View.GONE);
            }
            if (resultBean.mBai.size() > 1) {
                bai_btn1.setVisibility(View.VISIBLE);
            } else {
                bai_btn1.setVisibility(View.GONE);
            }
            if (resultBean.mShi.size() > 1) {
                shi_btn1.setVisibility(View.VISIBLE);
            } else {
                shi_btn1.setVisibility(View.GONE);
            }
            if (resultBean.mGe.size() > 1) {
                ge_btn1.setVisibility(View.VISIBLE);
            } else {
                ge_btn1.setVisibility(View.GONE);
            }
            // A 重 button is shown only when that position's z set holds two or more digits. Its
            // visibility does not depend on qian1, bai1, shi1 or ge1, which supply its text.
            if (resultBean.zQian.size() > 1) {
                qian_btn2.setVisibility(View.VISIBLE);
            } else {
                qian_btn2.setVisibility(View.GONE);
            }
            if (resultBean.zBai.size() > 1) {
                bai_btn2.setVisibility(View.VISIBLE);
            } else {
                bai_btn2.setVisibility(View.GONE);
            }
            if (resultBean.zShi.size() > 1) {
                shi_btn2.setVisibility(View.VISIBLE);
            } else {
                shi_btn2.setVisibility(View.GONE);
            }
            if (resultBean.zGe.size() > 1) {
                ge_btn2.setVisibility(View.VISIBLE);
            } else {
                ge_btn2.setVisibility(View.GONE);
            }
            View qBtn = findViewById(R.id.qian);
            View bBtn = findViewById(R.id.bai);
            View sBtn = findViewById(R.id.shi);
            View gBtn = findViewById(R.id.ge);

            // All four position views are hidden first, so views left visible by an earlier call
            // with a different code do not stay on. The chain below then turns on only the
            // positions this code uses. Codes 1–6 show two positions, 7–10 show three, and 11
            // shows all four.
            qBtn.setVisibility(View.GONE);
            bBtn.setVisibility(View.GONE);
            sBtn.setVisibility(View.GONE);
            gBtn.setVisibility(View.GONE);
            if (number == 1) {
                qBtn.setVisibility(View.VISIBLE);
                gBtn.setVisibility(View.VISIBLE);
            } else if (number == 2) {
                bBtn.setVisibility(View.VISIBLE);
                sBtn.setVisibility(View.VISIBLE);
            } else if (number == 3) {
                qBtn.setVisibility(View.VISIBLE);
                bBtn.setVisibility(View.VISIBLE);
            } else if (number == 4) {
                qBtn.setVisibility(View.VISIBLE);
                sBtn.setVisibility(View.VISIBLE);
            } else if (number == 5) {
                bBtn.setVisibility(View.VISIBLE);
                gBtn.setVisibility(View.VISIBLE);
            } else if (number == 6) {
                sBtn.setVisibility(View.VISIBLE);
                gBtn.setVisibility(View.VISIBLE);
            } else if (number == 7) {
                qBtn.setVisibility(View.VISIBLE);
                bBtn.setVisibility(View.VISIBLE);
                sBtn.setVisibility(View.VISIBLE);
            } else if (number == 8) {
                qBtn.setVisibility(View.VISIBLE);
                bBtn.setVisibility(View.VISIBLE);
                gBtn.setVisibility(View.VISIBLE);
            } else if (number == 9) {
                qBtn.setVisibility(View.VISIBLE);
                sBtn.setVisibility(View.VISIBLE);
                gBtn.setVisibility(View.VISIBLE);
            } else if (number == 10) {
                bBtn.setVisibility(View.VISIBLE);
                sBtn.setVisibility(View.VISIBLE);
                gBtn.setVisibility(View.VISIBLE);
            } else if (number == 11) {
                qBtn.setVisibility(View.VISIBLE);
                bBtn.setVisibility(View.VISIBLE);
                sBtn.setVisibility(View.VISIBLE);
                gBtn.setVisibility(View.VISIBLE);
            }
            // The bracketed title is shown only for codes 1–11. The other panel branches set a
            // label but keep it hidden.
            tv_type_title.setVisibility(View.VISIBLE);
        } else if (number >= 14 && number <= 17) {
            // Codes 14–17 reuse the same panel with 定 headers. Codes 12 and 13 match neither range
            // and go to the plain-text branch.
            TextView resultText = (TextView) findViewById(R.id.result);
            resultText.setVisibility(View.GONE);
            findViewById(R.id.result2).setVisibility(View.VISIBLE);
            TextView tv_type_title = (TextView) findViewById(R.id.line1);
            // No brackets are added here, and the title is hidden on the next line. The label is
            // still used directly, so findByCode must have entries for 14–17.
            tv_type_title.setText(DashiType.findByCode("" + number).label);
            tv_type_title.setVisibility(View.GONE);
            TextView tv_qian = (TextView) findViewById(R.id.tv_qian);
            TextView tv_bai = (TextView) findViewById(R.id.tv_bai);
            TextView tv_shi = (TextView) findViewById(R.id.tv_shi);
            TextView tv_ge = (TextView) findViewById(R.id.tv_ge);
            TextView qian_btn1 = (TextView) findViewById(R.id.qian_btn1);
            TextView bai_btn1 = (TextView) findViewById(R.id.bai_btn1);
            TextView shi_btn1 = (TextView) findViewById(R.id.shi_btn1);
            TextView ge_btn1 = (TextView) findViewById(R.id.ge_btn1);
            TextView qian_btn2 = (TextView) findViewById(R.id.qian_btn2);
            TextView bai_btn2 = (TextView) findViewById(R.id.bai_btn2);
            TextView shi_btn2 = (TextView) findViewById(R.id.shi_btn2);
            TextView ge_btn2 = (TextView) findViewById(R.id.ge_btn2);
            // These lines use the same ascending 0–9 scan as the 1–11 branch, so the digit order
            // and the empty-set result are the same.
            String qstring = "定头：";
            //千位
            for (int i = 0; i < 10; i++) {
                if (resultBean.mQian.contains(i)) {
                    qstring += i;
                }
            }

            String bstring = "定百：";

            for (int i = 0; i < 10; i++) {
                if (resultBean.mBai.contains(i)) {
                    bstring += i;
                }
            }

            String sstring = "定十：";

            for (int i = 0; i < 10; i++) {
                if (resultBean.mShi.contains(i)) {
                    sstring += i;
                }
            }

            String gstring = "定尾：";

            for (int i = 0; i < 10; i++) {
                if (resultBean.mGe.contains(i)) {
                    gstring += i;
                }
            }
            tv_qian.setText(qstring);
            tv_bai.setText(bstring);
            tv_shi.setText(sstring);
            tv_ge.setText(gstring);

            String qs = "主";
            for (int i = 0; i < 10; i++) {
                if (resultBean.zQian.contains(i)) {
                    qs += i;
                }
            }

            String bs = "主";
            for (int i = 0; i < 10; i++) {
                if (resultBean.zBai.contains(i)) {
                    bs += i;
                }
            }

            String ss = "主";
            for (int i = 0; i < 10; i++) {
                if (resultBean.zShi.contains(i)) {
                    ss += i;
                }
            }

            String gs = "主";
            for (int i = 0; i < 10; i++) {
                if (resultBean.zGe.contains(i)) {
                    gs += i;
                }
            }
            if (qs.length() == 1) {
                qs += "攻？";
            }
            if (bs.length() == 1) {
                bs += "攻？";
            }
            if (ss.length() == 1) {
                ss += "攻？";
            }
            if (gs.length() == 1) {
                gs += "攻？";
            }
            qian_btn1.setText(qs);
            bai_btn1.setText(bs);
            shi_btn1.setText(ss);
            ge_btn1.setText(gs);

            String q1s = "重";
            for (int i = 0; i < 10; i++) {
                if (resultBean.qian1.contains(i)) {
                    q1s += i;
                }
            }

            String b1s = "重";
            for (int i = 0; i < 10; i++) {
                if (resultBean.bai1.contains(i)) {
                    b1s += i;
                }
            }

            String s1s = "重";
            for (int i = 0; i < 10; i++) {
                if (resultBean.shi1.contains(i)) {
                    s1s += i;
                }
            }

            String g1s = "重";
            for (int i = 0; i < 10; i++) {
                if (resultBean.ge1.contains(i)) {
                    g1s += i;
                }
            }
            if (q1s.length() == 1) {
                q1s += "点？";
            }
            if (b1s.length() == 1) {
                b1s += "点？";
            }
            if (s1s.length() == 1) {
                s1s += "点？";
            }
            if (g1s.length() == 1) {
                g1s += "点？";
            }
            qian_btn2.setText(q1s);
            bai_btn2.setText(b1s);
            shi_btn2.setText(s1s);
            ge_btn2.setText(g1s);
            qian_btn1.setTag(R.id.tag_data_first, resultBean);
            qian_btn1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DigitCodeBean mBean = (DigitCodeBean) v.getTag(R.id.tag_data_first);
                    showMainAttackDialog(mBean);
                }
            });
            bai_btn1.setTag(R.id.tag_data_first, resultBean);
            bai_btn1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DigitCodeBean mBean = (DigitCodeBean) v.getTag(R.id.tag_data_first);
                    showHundredsAttackDialog(mBean);
                }
            });
            shi_btn1.setTag(R.id.tag_data_first, resultBean);
            shi_btn1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DigitCodeBean mBean = (DigitCodeBean) v.getTag(R.id.tag_data_first);
                    showMainAttackDialog2(mBean);
                }
            });
            ge_btn1.setTag(R.id.tag_data_first, resultBean);
            ge_btn1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DigitCodeBean mBean = (DigitCodeBean) v.getTag(R.id.tag_data_first);
                    showUnitsAttackDialog(mBean);
                }
            });
            qian_btn2.setTag(R.id.tag_data_first, resultBean);
            qian_btn2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DigitCodeBean mBean = (DigitCodeBean) v.getTag(R.id.tag_data_first);
                    showKeyPointDialog(mBean);
                }
            });
            bai_btn2.setTag(R.id.tag_data_first, resultBean);
            bai_btn2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DigitCodeBean mBean = (DigitCodeBean) v.getTag(R.id.tag_data_first);
                    showHundredsFocusDialog(mBean);
                }
            });
            shi_btn2.setTag(R.id.tag_data_first, resultBean);
            shi_btn2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DigitCodeBean mBean = (DigitCodeBean) v.getTag(R.id.tag_data_first);
                    showKeyPointDialog2(mBean);
                }
            });
            ge_btn2.setTag(R.id.tag_data_first, resultBean);
            ge_btn2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DigitCodeBean mBean = (DigitCodeBean) v.getTag(R.id.tag_data_first);
                    showUnitsFocusDialog(mBean);
                }
            });
            // The button visibility rules are the same as in the 1–11 branch: two or more digits
            // in the m set for 主, and two or more in the z set for 重.
            if (resultBean.mQian.size() > 1) {
                qian_btn1.setVisibility(View.VISIBLE);
            } else {
                qian_btn1.setVisibility(View.GONE);
            }
            if (resultBean.mBai.size() > 1) {
                bai_btn1.setVisibility(View.VISIBLE);
            } else {
                bai_btn1.setVisibility(View.GONE);
            }
            if (resultBean.mShi.size() > 1) {
                shi_btn1.setVisibility(View.VISIBLE);
            } else {
                shi_btn1.setVisibility(View.GONE);
            }
            if (resultBean.mGe.size() > 1) {
                ge_btn1.setVisibility(View.VISIBLE);
            } else {
                ge_btn1.setVisibility(View.GONE);
            }
            if (resultBean.zQian.size() > 1) {
                qian_btn2.setVisibility(View.VISIBLE);
            } else {
                qian_btn2.setVisibility(View.GONE);
            }
            if (resultBean.zBai.size() > 1) {
                bai_btn2.setVisibility(View.VISIBLE);
            } else {
                bai_btn2.setVisibility(View.GONE);
            }
            if (resultBean.zShi.size() > 1) {
                shi_btn2.setVisibility(View.VISIBLE);
            } else {
                shi_btn2.setVisibility(View.GONE);
            }
            if (resultBean.zGe.size() > 1) {
                ge_btn2.setVisibility(View.VISIBLE);
            } else {
                ge_btn2.setVisibility(View.GONE);
            }
            View qBtn = findViewById(R.id.qian);
            View bBtn = findViewById(R.id.bai);
            View sBtn = findViewById(R.id.shi);
            View gBtn = findViewById(R.id.ge);

            // Everything is hidden first, and then exactly one position is shown: 14 shows qian,
            // 15 bai, 16 shi and 17 ge.
            qBtn.setVisibility(View.GONE);
            bBtn.setVisibility(View.GONE);
            sBtn.setVisibility(View.GONE);
            gBtn.setVisibility(View.GONE);
            if (number == 14) {
                qBtn.setVisibility(View.VISIBLE);
            } else if (number == 15) {
                bBtn.setVisibility(View.VISIBLE);
            } else if (number == 16) {
                sBtn.setVisibility(View.VISIBLE);
            } else if (number == 17) {
                gBtn.setVisibility(View.VISIBLE);
            }
        } else if (number == 22) {
            // Code 22 fills only the first row, using the qian views and the 头尾合 header. The bai,
            // shi and ge buttons are not retexted, re-tagged or re-hidden here and keep whatever
            // an earlier call set.
            TextView resultText = (TextView) findViewById(R.id.result);
            resultText.setVisibility(View.GONE);
            findViewById(R.id.result2).setVisibility(View.VISIBLE);
            TextView tv_type_title = (TextView) findViewById(R.id.line1);
            tv_type_title.setText(DashiType.findByCode("" + number).label);
            tv_type_title.setVisibility(View.GONE);
            TextView tv_qian = (TextView) findViewById(R.id.tv_qian);
            TextView qian_btn1 = (TextView) findViewById(R.id.qian_btn1);
            TextView qian_btn2 = (TextView) findViewById(R.id.qian_btn2);
            // The digits come from mQian, zQian and qian1 even though this row is not the
            // thousands position.
            String qstring = "头尾合：";
            //头尾
            for (int i = 0; i < 10; i++) {
                if (resultBean.mQian.contains(i)) {
                    qstring += i;
                }
            }
            tv_qian.setText(qstring);
            String qs = "主";
            for (int i = 0; i < 10; i++) {
                if (resultBean.zQian.contains(i)) {
                    qs += i;
                }
            }
            if (qs.length() == 1) {
                qs += "攻？";
            }
            qian_btn1.setText(qs);
            String q1s = "重";
            for (int i = 0; i < 10; i++) {
                if (resultBean.qian1.contains(i)) {
                    q1s += i;
                }
            }
            if (q1s.length() == 1) {
                q1s += "点？";
            }
            qian_btn2.setText(q1s);
            qian_btn1.setTag(R.id.tag_data_first, resultBean);
            qian_btn1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DigitCodeBean mBean = (DigitCodeBean) v.getTag(R.id.tag_data_first);
                    showMainAttackDialog(mBean);
                }
            });
            qian_btn2.setTag(R.id.tag_data_first, resultBean);
            qian_btn2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DigitCodeBean mBean = (DigitCodeBean) v.getTag(R.id.tag_data_first);
                    showKeyPointDialog(mBean);
                }
            });
            // In this branch one digit is enough to show a button, unlike the two-digit threshold
            // in the four-position branches. The 重 button again depends on the size of zQian, not
            // qian1.
            if (resultBean.mQian.size() > 0) {
                qian_btn1.setVisibility(View.VISIBLE);
            } else {
                qian_btn1.setVisibility(View.GONE);
            }
            if (resultBean.zQian.size() > 0) {
                qian_btn2.setVisibility(View.VISIBLE);
            } else {
                qian_btn2.setVisibility(View.GONE);
            }
            View qBtn = findViewById(R.id.qian);
            View bBtn = findViewById(R.id.bai);
            View sBtn = findViewById(R.id.shi);
            View gBtn = findViewById(R.id.ge);
            // Only the qian view is shown, and the other three position views are hidden.
            qBtn.setVisibility(View.VISIBLE);
            bBtn.setVisibility(View.GONE);
            sBtn.setVisibility(View.GONE);
            gBtn.setVisibility(View.GONE);
        } else if (number == 23) {
            // Code 23 mirrors the 22 branch with the 中肚合 header and the same one-digit threshold.
            // The bai, shi and ge buttons are likewise left untouched.
            TextView resultText = (TextView) findViewById(R.id.result);
            resultText.setVisibility(View.GONE);
            findViewById(R.id.result2).setVisibility(View.VISIBLE);
            TextView tv_type_title = (TextView) findViewById(R.id.line1);
            tv_type_title.setText(DashiType.findByCode("" + number).label);
            tv_type_title.setVisibility(View.GONE);
            TextView tv_qian = (TextView) findViewById(R.id.tv_qian);
            TextView qian_btn1 = (TextView) findViewById(R.id.qian_btn1);
            TextView qian_btn2 = (TextView) findViewById(R.id.qian_btn2);
            String qstring = "中肚合：";
            //中肚
            for (int i = 0; i < 10; i++) {
                if (resultBean.mQian.contains(i)) {
                    qstring += i;
                }
            }
            tv_qian.setText(qstring);
            String qs = "主";
            for (int i = 0; i < 10; i++) {
                if (resultBean.zQian.contains(i)) {
                    qs += i;
                }
            }
            if (qs.length() == 1) {
                qs += "攻？";
            }
            qian_btn1.setText(qs);
            String q1s = "重";
            for (int i = 0; i < 10; i++) {
                if (resultBean.qian1.contains(i)) {
                    q1s += i;
                }
            }
            if (q1s.length() == 1) {
                q1s += "点？";
            }
            qian_btn2.setText(q1s);
            qian_btn1.setTag(R.id.tag_data_first, resultBean);
            qian_btn1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DigitCodeBean mBean = (DigitCodeBean) v.getTag(R.id.tag_data_first);
                    showMainAttackDialog(mBean);
                }
            });
            qian_btn2.setTag(R.id.tag_data_first, resultBean);
            qian_btn2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DigitCodeBean mBean = (DigitCodeBean) v.getTag(R.id.tag_data_first);
                    showKeyPointDialog(mBean);
                }
            });
            if (resultBean.mQian.size() > 0) {
                qian_btn1.setVisibility(View.VISIBLE);
            } else {
                qian_btn1.setVisibility(View.GONE);
            }
            if (resultBean.zQian.size() > 0) {
                qian_btn2.setVisibility(View.VISIBLE);
            } else {
                qian_btn2.setVisibility(View.GONE);
            }
            View qBtn = findViewById(R.id.qian);
            View bBtn = findViewById(R.id.bai);
            View sBtn = findViewById(R.id.shi);
            View gBtn = findViewById(R.id.ge);
            qBtn.setVisibility(View.VISIBLE);
            bBtn.setVisibility(View.GONE);
            sBtn.setVisibility(View.GONE);
            gBtn.setVisibility(View.GONE);
        } else {
            // Every other parsed number ends here: 0, 12, 13, 18–21, 24 and above, and negative
            // values. The bean's toDisplayText(true) is shown in the single result view, and
            // result2 is hidden.
            String mText = resultBean.toDisplayText(true);
            TextView resultText = (TextView) findViewById(R.id.result);
            resultText.setVisibility(View.VISIBLE);
            resultText.setText(mText);
            findViewById(R.id.result2).setVisibility(View.GONE);
        }
    }

}

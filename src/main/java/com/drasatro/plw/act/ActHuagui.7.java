package com.drasatro.plw.act;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.drasatro.common.components.draw.ContentAutoLayer;
import com.drasatro.common.utils.ToastUtils;
import com.drasatro.plw.R;
import java.util.HashSet;

public class ActHuagui extends BaseActivity {

    /**
     * Dialog state for choosing digits, a play mode, a fill style and a position. refreshViews
     * copies all of this state onto the controls every time it runs. Every view is looked up
     * through the dialog field, so that field must be assigned before any toggle or refresh.
     */
    class BetDialog extends Dialog {
        private BetDialog dialog;
        /**
         * Only the strings "0" through "9" are read back, by getSelectedNumbers and refreshViews.
         * Any other string would still count toward the mode's cap.
         */
        private HashSet<String> numbers;
        /**
         * Filled by updateResultTags. It holds at most one of 小, 大, 双 or 单.
         */
        private HashSet<String> resultTags;
        /**
         * Compared against ContentAutoLayer.PosType values through getValue(). This picks the
         * highlighted position button and which preview slots show the result.
         */
        private int position;
        /**
         * Modes 0 and 1 allow six digits, modes 2 and 3 allow two.
         */
        private int mode = 0;  // 2->杀码  3->温码
        /**
         * The previews test only for 0, so any other value draws the filled background. The two
         * fill buttons are selected only for exactly 0 or 1.
         */
        private int fillMode = 1; // 0->空心 1->实心

        /**
         * Toggles one digit and then recomputes tags and views. Deselecting always succeeds.
         * Selecting is capped by mode. When the cap is hit, a toast is shown and the method
         * returns before anything is recomputed, so the views stay as they were.
         */
        private void toggleNumber(String number) {
            // Removal is checked before any cap, so a full selection can always shrink.
            if (numbers.contains(number)) {
                numbers.remove(number);
            } else {
                // Modes 0 and 1 allow up to six digits. The check is size < 6, so the sixth add is
                // accepted and the seventh is refused. A mode outside 0–3 adds nothing but still
                // reaches the refresh below.
                if (mode == 0 || mode == 1) {
                    if (numbers.size() < 6) {
                        numbers.add(number);
                    } else {
                        ToastUtils.showToast(ActHuagui.this, R.string.str_tips_max_6);
                        return;
                    }
                }

                // Modes 2 and 3 share a cap of two digits and the same toast.
                if (mode == 2) {
                    if (numbers.size() < 2) {
                        numbers.add(number);
                    } else {
                        ToastUtils.showToast(ActHuagui.this, R.string.str_tips_max_2);
                        return;
                    }
                }

                if (mode == 3) {
                    if (numbers.size() < 2) {
                        numbers.add(number);
                    } else {
                        ToastUtils.showToast(ActHuagui.this, R.string.str_tips_max_2);
                        return;
                    }
                }
            }

            // Tags must be rebuilt before the refresh, because refreshViews reads resultTags to
            // set the 单/双/大/小 buttons.
            updateResultTags();
            refreshViews();
        }

        /**
         * Rebuilds the result tags from the current digits. Only mode 0 can produce a tag. Every
         * other mode leaves the set empty after the clear.
         */
        private void updateResultTags() {
            // Clearing first matters: after a digit is deselected, a tag matched by the earlier
            // selection must not survive.
            resultTags.clear();
            if (mode == 0) {
                // A tag needs exactly five digits. Four digits or six digits give no tag, even if
                // the six include a whole group. For example {0,1,2,3,4} gives 小, {5,6,7,8,9}
                // gives 大, {0,2,4,6,8} gives 双 and {1,3,5,7,9} gives 单.
                if (numbers.size() == 5) {
                    if (numbers.contains("0") && numbers.contains("1") && numbers.contains("2")
                            && numbers.contains("3") && numbers.contains("4")) {
                        resultTags.clear();
                        resultTags.add("小");
                    } else if (numbers.contains("5") && numbers.contains("6") && numbers.contains("7")
                            && numbers.contains("8") && numbers.contains("9")) {
                        resultTags.clear();
                        resultTags.add("大");
                    } else if (numbers.contains("0") && numbers.contains("2") && numbers.contains("4")
                            && numbers.contains("6") && numbers.contains("8")) {
                        resultTags.clear();
                        resultTags.add("双");
                    }

                    // This check is separate from the else-if chain above. That is harmless
                    // because each group needs five particular digits and the set holds exactly
                    // five, so at most one group can match.
                    if (numbers.contains("1") && numbers.contains("3") && numbers.contains("5")
                            && numbers.contains("7") && numbers.contains("9")) {
                        resultTags.clear();
                        resultTags.add("单");
                    }
                }
            }
        }

        /**
         * @return 按从小到大顺序拼接的已选号码
         */
        private String getSelectedNumbers() {
            // Walks the digits in fixed order so the output does not depend on HashSet iteration
            // order. For example {"7","2","0"} gives "027", and an empty set gives "".
            String result = "";
            if (numbers.contains("0")) {
                result += "0";
            }
            if (numbers.contains("1")) {
                result += "1";
            }
            if (numbers.contains("2")) {
                result += "2";
            }
            if (numbers.contains("3")) {
                result += "3";
            }
            if (numbers.contains("4")) {
                result += "4";
            }
            if (numbers.contains("5")) {
                result += "5";
            }
            if (numbers.contains("6")) {
                result += "6";
            }
            if (numbers.contains("7")) {
                result += "7";
            }
            if (numbers.contains("8")) {
                result += "8";
            }
            if (numbers.contains("9")) {
                result += "9";
            }

            return result;
        }

        /**
         * Syncs every control with the current fields. Each button's selected state is set on both
         * branches, so a refresh never depends on what the previous one left behind.
         */
        private void refreshViews() {
            // findViewById is called on the dialog field with no null check. A missing view id
            // makes the later setSelected calls throw.
            TextView num0 = (TextView) dialog.findViewById(R.id.num0);
            TextView num1 = (TextView) dialog.findViewById(R.id.num1);
            TextView num2 = (TextView) dialog.findViewById(R.id.num2);
            TextView num3 = (TextView) dialog.findViewById(R.id.num3);
            TextView num4 = (TextView) dialog.findViewById(R.id.num4);
            TextView num5 = (TextView) dialog.findViewById(R.id.num5);
            TextView num6 = (TextView) dialog.findViewById(R.id.num6);
            TextView num7 = (TextView) dialog.findViewById(R.id.num7);
            TextView num8 = (TextView) dialog.findViewById(R.id.num8);
            TextView num9 = (TextView) dialog.findViewById(R.id.num9);

            TextView dan = (TextView) dialog.findViewById(R.id.dan);
            TextView shuang = (TextView) dialog.findViewById(R.id.shuang);
            TextView da = (TextView) dialog.findViewById(R.id.da);
            TextView xiao = (TextView) dialog.findViewById(R.id.xiao);
            TextView x = (TextView) dialog.findViewById(R.id.x);

            TextView touwei = (TextView) dialog.findViewById(R.id.touweihe);
            TextView zhongdu = (TextView) dialog.findViewById(R.id.zhongduhe);
            TextView qianbai = (TextView) dialog.findViewById(R.id.qianbaihe);
            TextView qianshi = (TextView) dialog.findViewById(R.id.qianshihe);
            TextView baige = (TextView) dialog.findViewById(R.id.baigehe);
            TextView shige = (TextView) dialog.findViewById(R.id.shigehe);
            TextView sha = (TextView) dialog.findViewById(R.id.sha);
            TextView wenma = (TextView) dialog.findViewById(R.id.wenma);
            ImageView shixing = (ImageView) dialog.findViewById(R.id.img_shixing);
            ImageView kongxin = (ImageView) dialog.findViewById(R.id.img_kongxin);

            View itemWenma = dialog.findViewById(R.id.item_wenma);
            View itemQian = dialog.findViewById(R.id.item_qian);
            View itemBai = dialog.findViewById(R.id.item_bai);
            View itemShi = dialog.findViewById(R.id.item_shi);
            View itemGe = dialog.findViewById(R.id.item_ge);

            TextView tvQian = (TextView) dialog.findViewById(R.id.tv_qian);
            TextView tvBai = (TextView) dialog.findViewById(R.id.tv_bai);
            TextView tvShi = (TextView) dialog.findViewById(R.id.tv_shi);
            TextView tvGe = (TextView) dialog.findViewById(R.id.tv_ge);
            TextView tvWenma = (TextView) dialog.findViewById(R.id.tv_wenma);

            if (numbers.contains("0")) {
                num0.setSelected(true);
            } else {
                num0.setSelected(false);
            }

            if (numbers.contains("1")) {
                num1.setSelected(true);
            } else {
                num1.setSelected(false);
            }

            if (numbers.contains("2")) {
                num2.setSelected(true);
            } else {
                num2.setSelected(false);
            }

            if (numbers.contains("3")) {
                num3.setSelected(true);
            } else {
                num3.setSelected(false);
            }

            if (numbers.contains("4")) {
                num4.setSelected(true);
            } else {
                num4.setSelected(false);
            }

            if (numbers.contains("5")) {
                num5.setSelected(true);
            } else {
                num5.setSelected(false);
            }

            if (numbers.contains("6")) {
                num6.setSelected(true);
            } else {
                num6.setSelected(false);
            }

            if (numbers.contains("7")) {
                num7.setSelected(true);
            } else {
                num7.setSelected(false);
            }

            if (numbers.contains("8")) {
                num8.setSelected(true);
            } else {
                num8.setSelected(false);
            }

            if (numbers.contains("9")) {
                num9.setSelected(true);
            } else {
                num9.setSelected(false);
            }

            if (resultTags.contains("X")) {
                x.setSelected(true);
            } else {
                x.setSelected(false);
            }

            if (resultTags.contains("单")) {
                dan.setSelected(true);
            } else {
                dan.setSelected(false);
            }

            if (resultTags.contains("双")) {
                shuang.setSelected(true);
            } else {
                shuang.setSelected(false);
            }

            if (resultTags.contains("大")) {
                da.setSelected(true);
            } else {
                da.setSelected(false);
            }

            if (resultTags.contains("小")) {
                xiao.setSelected(true);
            } else {
                xiao.setSelected(false);
            }

            // Only the six two-digit positions have a highlighted button here. The single
            // positions and POS_WEN select none of them.
            if (position == ContentAutoLayer.PosType.POS_QIANBAI.getValue()) {
                qianbai.setSelected(true);
            } else {
                qianbai.setSelected(false);
            }

            if (position == ContentAutoLayer.PosType.POS_QIANSHI.getValue()) {
                qianshi.setSelected(true);
            } else {
                qianshi.setSelected(false);
            }

            // POS_QIANGE highlights the touweihe button, not a button named after its own slots.
            if (position == ContentAutoLayer.PosType.POS_QIANGE.getValue()) {
                touwei.setSelected(true);
            } else {
                touwei.setSelected(false);
            }

            // POS_BAISHI highlights the zhongduhe button.
            if (position == ContentAutoLayer.PosType.POS_BAISHI.getValue()) {
                zhongdu.setSelected(true);
            } else {
                zhongdu.setSelected(false);
            }

            if (position == ContentAutoLayer.PosType.POS_BAIGE.getValue()) {
                baige.setSelected(true);
            } else {
                baige.setSelected(false);
            }

            if (position == ContentAutoLayer.PosType.POS_SHIGE.getValue()) {
                shige.setSelected(true);
            } else {
                shige.setSelected(false);
            }

            // The 杀码 and 温码 buttons follow mode, not position. So 温码 can show as selected while a
            // digit-slot position is active.
            if (mode == 2) {
                sha.setSelected(true);
            } else {
                sha.setSelected(false);
            }

            if (mode == 3) {
                wenma.setSelected(true);
            } else {
                wenma.setSelected(false);
            }

            // Hollow and solid are mutually exclusive only while fillMode is 0 or 1.
            if (fillMode == 0) {
                kongxin.setSelected(true);
            } else {
                kongxin.setSelected(false);
            }

            if (fillMode == 1) {
                shixing.setSelected(true);
            } else {
                shixing.setSelected(false);
            }

            // POS_WEN shows the single 温码 preview and hides all four digit slots. The positions
            // below do the reverse.
            if (position == ContentAutoLayer.PosType.POS_WEN.getValue()) {
                itemWenma.setVisibility(View.VISIBLE);
                itemQian.setVisibility(View.GONE);
                itemBai.setVisibility(View.GONE);
                itemShi.setVisibility(View.GONE);
                itemGe.setVisibility(View.GONE);

                // In the preview, the selected state and the background are both switched by
                // fillMode, so the hollow and filled styles stay paired.
                tvWenma.setText(buildResultText());

                if (fillMode == 0) {
                    tvWenma.setSelected(false);
                    tvWenma.setBackgroundResource(R.drawable.bg_huagui_num_selector_preview_0);

                } else {
                    tvWenma.setSelected(true);
                    tvWenma.setBackgroundResource(R.drawable.bg_huagui_num_selector_preview_0_fill);
                }
            }

            // Each two-digit position shows all four slots. The result text goes into the two
            // slots it names, and the other two get empty text and the default background. For
            // example POS_QIANBAI fills 千 and 百 and blanks 十 and 个.
            if (position == ContentAutoLayer.PosType.POS_QIANBAI.getValue()) {
                itemWenma.setVisibility(View.GONE);
                itemQian.setVisibility(View.VISIBLE);
                itemBai.setVisibility(View.VISIBLE);
                itemShi.setVisibility(View.VISIBLE);
                itemGe.setVisibility(View.VISIBLE);

                tvQian.setText(buildResultText());
                tvBai.setText(buildResultText());
                // The unused slots are blanked on every refresh, so text left over from a previous
                // position is cleared.
                tvShi.setText("");
                tvGe.setText("");

                if (fillMode == 0) {
                    tvQian.setSelected(false);
                    tvQian.setBackgroundResource(R.drawable.bg_huagui_num_selector_preview_0);

                    tvBai.setSelected(false);
                    tvBai.setBackgroundResource(R.drawable.bg_huagui_num_selector_preview_0);
                } else {
                    tvQian.setSelected(true);
                    tvQian.setBackgroundResource(R.drawable.bg_huagui_num_selector_preview_0_fill);

                    tvBai.setSelected(true);
                    tvBai.setBackgroundResource(R.drawable.bg_huagui_num_selector_preview_0_fill);
                }

                tvShi.setBackgroundResource(R.drawable.bg_huagui_num_selector_preview_default);
                tvGe.setBackgroundResource(R.drawable.bg_huagui_num_selector_preview_default);
            }

            if (position == ContentAutoLayer.PosType.POS_QIANSHI.getValue()) {
                itemWenma.setVisibility(View.GONE);
                itemQian.setVisibility(View.VISIBLE);
                itemBai.setVisibility(View.VISIBLE);
                itemShi.setVisibility(View.VISIBLE);
                itemGe.setVisibility(View.VISIBLE);

                tvQian.setText(buildResultText());
                tvBai.setText("");
                tvShi.setText(buildResultText());
                tvGe.setText("");

                if (fillMode == 0) {
                    tvQian.setSelected(false);
                    tvQian.setBackgroundResource(R.drawable.bg_huagui_num_selector_preview_0);

                    tvShi.setSelected(false);
                    tvShi.setBackgroundResource(R.drawable.bg_huagui_num_selector_preview_0);
                } else {
                    tvQian.setSelected(true);
                    tvQian.setBackgroundResource(R.drawable.bg_huagui_num_selector_preview_0_fill);

                    tvShi.setSelected(true);
                    tvShi.setBackgroundResource(R.drawable.bg_huagui_num_selector_preview_0_fill);
                }

                tvBai.setBackgroundResource(R.drawable.bg_huagui_num_selector_preview_default);
                tvGe.setBackgroundResource(R.drawable.bg_huagui_num_selector_preview_default);
            }

            if (position == ContentAutoLayer.PosType.POS_QIANGE.getValue()) {
                itemWenma.setVisibility(View.GONE);
                itemQian.setVisibility(View.VISIBLE);
                itemBai.setVisibility(View.VISIBLE);
                itemShi.setVisibility(View.VISIBLE);
                itemGe.setVisibility(View.VISIBLE);

                tvQian.setText(buildResultText());
                tvBai.setText("");
                tvShi.setText("");
                tvGe.setText(buildResultText());

                if (fillMode == 0) {
                    tvQian.setSelected(false);
                    tvQian.setBackgroundResource(R.drawable.bg_huagui_num_selector_preview_0);

                    tvGe.setSelected(false);
                    tvGe.setBackgroundResource(R.drawable.bg_huagui_num_selector_preview_0);
                } else {
                    tvQian.setSelected(true);
                    tvQian.setBackgroundResource(R.drawable.bg_huagui_num_selector_preview_0_fill);

                    tvGe.setSelected(true);
                    tvGe.setBackgroundResource(R.drawable.bg_huagui_num_selector_preview_0_fill);
                }

                tvBai.setBackgroundResource(R.drawable.bg_huagui_num_selector_preview_default);
                tvShi.setBackgroundResource(R.drawable.bg_huagui_num_selector_preview_default);
            }

            if (position == ContentAutoLayer.PosType.POS_BAISHI.getValue()) {
                itemWenma.setVisibility(View.GONE);
                itemQian.setVisibility(View.VISIBLE);
                itemBai.setVisibility(View.VISIBLE);
                itemShi.setVisibility(View.VISIBLE);
                itemGe.setVisibility(View.VISIBLE);

                tvQian.setText("");
                tvBai.setText(buildResultText());
                tvShi.setText(buildResultText());
                tvGe.setText("");

                if (fillMode == 0) {
                    tvBai.setSelected(false);
                    tvBai.setBackgroundResource(R.drawable.bg_huagui_num_selector_preview_0);

                    tvShi.setSelected(false);
                    tvShi.setBackgroundResource(R.drawable.bg_huagui_num_selector_preview_0);
                } else {
                    tvBai.setSelected(true);
                    tvBai.setBackgroundResource(R.drawable.bg_huagui_num_selector_preview_0_fill);

                    tvShi.setSelected(true);
                    tvShi.setBackgroundResource(R.drawable.bg_huagui_num_selector_preview_0_fill);
                }

                tvQian.setBackgroundResource(R.drawable.bg_huagui_num_selector_preview_default);
                tvGe.setBackgroundResource(R.drawable.bg_huagui_num_selector_preview_default);
            }

            if (position == ContentAutoLayer.PosType.POS_BAIGE.getValue()) {
                itemWenma.setVisibility(View.GONE);
                itemQian.setVisibility(View.VISIBLE);
                itemBai.setVisibility(View.VISIBLE);
                itemShi.setVisibility(View.VISIBLE);
                itemGe.setVisibility(View.VISIBLE);

                tvQian.setText("");
                tvBai.setText(buildResultText());
                tvShi.setText("");
                tvGe.setText(buildResultText());

                if (fillMode == 0) {
                    tvBai.setSelected(false);
                    tvBai.setBackgroundResource(R.drawable.bg_huagui_num_selector_preview_0);

                    tvGe.setSelected(false);
                    tvGe.setBackgroundResource(R.drawable.bg_huagui_num_selector_preview_0);
                } else {
                    tvBai.setSelected(true);
                    tvBai.setBackgroundResource(R.drawable.bg_huagui_num_selector_preview_0_fill);

                    tvGe.setSelected(true);
                    tvGe.setBackgroundResource(R.drawable.bg_huagui_num_selector_preview_0_fill);
                }

                tvQian.setBackgroundResource(R.drawable.bg_huagui_num_selector_preview_default);
                tvShi.setBackgroundResource(R.drawable.bg_huagui_num_selector_preview_default);
            }

            if (position == ContentAutoLayer.PosType.POS_SHIGE.getValue()) {
                itemWenma.setVisibility(View.GONE);
                itemQian.setVisibility(View.VISIBLE);
                itemBai.setVisibility(View.VISIBLE);
                itemShi.setVisibility(View.VISIBLE);
                itemGe.setVisibility(View.VISIBLE);

                tvQian.setText("");
                tvBai.setText("");
                tvShi.setText(buildResultText());
                tvGe.setText(buildResultText());

                if (fillMode == 0) {
                    tvShi.setSelected(false);
                    tvShi.setBackgroundResource(R.drawable.bg_huagui_num_selector_preview_0);

                    tvGe.setSelected(false);
                    tvGe.setBackgroundResource(R.drawable.bg_huagui_num_selector_preview_0);
                } else {
                    tvShi.setSelected(true);
                    tvShi.setBackgroundResource(R.drawable.bg_huagui_num_selector_preview_0_fill);

                    tvGe.setSelected(true);
                    tvGe.setBackgroundResource(R.drawable.bg_huagui_num_selector_preview_0_fill);
                }

                tvQian.setBackgroundResource(R.drawable.bg_huagui_num_selector_preview_default);
                tvBai.setBackgroundResource(R.drawable.bg_huagui_num_selector_preview_default);
            }

            // The single positions fill one slot and blank the other three. A position matching
            // none of these blocks leaves the preview visibility and text unchanged.
            if (position == ContentAutoLayer.PosType.POS_QIAN.getValue()) {
                itemWenma.setVisibility(View.GONE);
                itemQian.setVisibility(View.VISIBLE);
                itemBai.setVisibility(View.VISIBLE);
                itemShi.setVisibility(View.VISIBLE);
                itemGe.setVisibility(View.VISIBLE);

                tvQian.setText(buildResultText());
                tvBai.setText("");
                tvShi.setText("");
                tvGe.setText("");

                if (fillMode == 0) {
                    tvQian.setSelected(false);
                    tvQian.setBackgroundResource(R.drawable.bg_huagui_num_selector_preview_0);
                } else {
                    tvQian.setSelected(true);
                    tvQian.setBackgroundResource(R.drawable.bg_huagui_num_selector_preview_0_fill);
                }

                tvBai.setBackgroundResource(R.drawable.bg_huagui_num_selector_preview_default);
                tvShi.setBackgroundResource(R.drawable.bg_huagui_num_selector_preview_default);
                tvGe.setBackgroundResource(R.drawable.bg_huagui_num_selector_preview_default);
            }

            if (position == ContentAutoLayer.PosType.POS_BAI.getValue()) {
                itemWenma.setVisibility(View.GONE);
                itemQian.setVisibility(View.VISIBLE);
                itemBai.setVisibility(View.VISIBLE);
                itemShi.setVisibility(View.VISIBLE);
                itemGe.setVisibility(View.VISIBLE);

                tvQian.setText("");
                tvBai.setText(buildResultText());
                tvShi.setText("");
                tvGe.setText("");

                if (fillMode == 0) {
                    tvBai.setSelected(false);
                    tvBai.setBackgroundResource(R.drawable.bg_huagui_num_selector_preview_0);
                } else {
                    tvBai.setSelected(true);
                    tvBai.setBackgroundResource(R.drawable.bg_huagui_num_selector_preview_0_fill);
                }

                tvQian.setBackgroundResource(R.drawable.bg_huagui_num_selector_preview_default);
                tvShi.setBackgroundResource(R.drawable.bg_huagui_num_selector_preview_default);
                tvGe.setBackgroundResource(R.drawable.bg_huagui_num_selector_preview_default);
            }

            if (position == ContentAutoLayer.PosType.POS_SHI.getValue()) {
                itemWenma.setVisibility(View.GONE);
                itemQian.setVisibility(View.VISIBLE);
                itemBai.setVisibility(View.VISIBLE);
                itemShi.setVisibility(View.VISIBLE);
                itemGe.setVisibility(View.VISIBLE);

                tvQian.setText("");
                tvBai.setText("");
                tvShi.setText(buildResultText());
                tvGe.setText("");

                if (fillMode == 0) {
                    tvShi.setSelected(false);
                    tvShi.setBackgroundResource(R.drawable.bg_huagui_num_selector_preview_0);
                } else {
                    tvShi.setSelected(true);
                    tvShi.setBackgroundResource(R.drawable.bg_huagui_num_selector_preview_0_fill);
                }

                tvQian.setBackgroundResource(R.drawable.bg_huagui_num_selector_preview_default);
                tvBai.setBackgroundResource(R.drawable.bg_huagui_num_selector_preview_default);
                tvGe.setBackgroundResource(R.drawable.bg_huagui_num_selector_preview_default);
            }

            if (position == ContentAutoLayer.PosType.POS_GE.getValue()) {
                itemWenma.setVisibility(View.GONE);
                itemQian.setVisibility(View.VISIBLE);
                itemBai.setVisibility(View.VISIBLE);
                itemShi.setVisibility(View.VISIBLE);
                itemGe.setVisibility(View.VISIBLE);

                tvQian.setText("");
                tvBai.setText("");
                tvShi.setText("");
                tvGe.setText(buildResultText());

                if (fillMode == 0) {
                    tvGe.setSelected(false);
                    tvGe.setBackgroundResource(R.drawable.bg_huagui_num_selector_preview_0);
                } else {
                    tvGe.setSelected(true);
                    tvGe.setBackgroundResource(R.drawable.bg_huagui_num_selector_preview_0_fill);
                }

                tvQian.setBackgroundResource(R.drawable.bg_huagui_num_selector_preview_default);
                tvBai.setBackgroundResource(R.drawable.bg_huagui_num_selector_preview_default);
                tvShi.setBackgroundResource(R.drawable.bg_huagui_num_selector_preview_default);
            }
        }
    }
}

/*
 * Builds a help dialog that explains one number filter, such as sum, span or repeated digits
 * applied to four- or five-digit draw numbers, chosen by an integer mode given at construction.
 * When the dialog is created, onCreate calls setupViews. setupViews inflates a tip layout and
 * fills a fixed title plus three text views with the heading, definition and worked examples for
 * that mode. It also wires a link view that opens a matching web help page and an OK button that
 * dismisses the dialog. The mode field is the only state: it is read while the text is filled and
 * again inside the link's click handler. Text is chosen by a run of independent if blocks, so when
 * several match, the last one to run decides what stays on screen.
 */
package com.drasatro.plw.component.trend;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.drasatro.plw.R;
import com.drasatro.plw.component.WebPageLauncher;

/**
 * Both constructors pass the DialogTransparent style, and the class uses the context only through
 * getContext, for inflating the layout and launching help pages.
 */
public class FilterHelpDialog extends Dialog {

    /**
     * Values with both a text block and a link case are 1, 3, 5 through 23, 25 and 27. Zero
     * matches every text block but no link case. Any other value, such as 2, 4, 24 or 26, matches
     * nothing, so the three text views keep whatever the layout defines and the link does nothing.
     */
    private final int mode;

    /**
     * Mode 0 runs every text block in turn, so what remains displayed is the last block's
     * full-permutation text (mode 27). The link switch has no case for 0, so tapping the link
     * opens nothing.
     */
    public FilterHelpDialog(Context context) {
        super(context, R.style.DialogTransparent);
        this.mode = 0;
    }

    /**
     * The mode is stored as given with no range check. An unmatched value is not rejected; it only
     * leaves the layout's own text and an inert link.
     */
    public FilterHelpDialog(Context context, int mode) {
        super(context, R.style.DialogTransparent);
        this.mode = mode;
    }

    /**
     * Must run after the dialog exists, because it calls setContentView and getWindow; onCreate is
     * its only caller here. All text is set on the inflated view before that view becomes the
     * content view, so nothing is shown half-filled.
     */
    private void setupViews() {
        // Inflated with a null parent, so the view is unattached until setContentView adds it to
        // the dialog below.
        View view = View.inflate(getContext(), R.layout.dialog_trend_tip1, null);
        TextView tvTitle = view.findViewById(R.id.tv_title);
        // The title is the same for all modes, reading "filter condition explanation". Per filter,
        // tv0 carries the bracketed heading, tv1 the definition and tv2 the worked examples.
        tvTitle.setText("过滤条件说明");
        TextView tv0 = view.findViewById(R.id.tv_text0);
        TextView tv1 = view.findViewById(R.id.tv_text1);
        TextView tv2 = view.findViewById(R.id.tv_text2);
        // Held as a plain View because only its click listener is used: it acts as the link to the
        // longer web explanation.
        View tv3 = view.findViewById(R.id.tv_text3);

        // Each case passes a help page address and a page title naming the same filter whose text
        // block is shown. For example, mode 5 fills the sum text below and a tap opens the page
        // titled 和值. Because mode is final, the value read at tap time equals the value used to
        // fill the text.
        tv3.setOnClickListener(
                v -> {
                    // There is no default branch, so a tap under mode 0 or any value without a
                    // case has no effect and opens no page.
                    switch (mode) {
                        case 1:
                            //上奖
                            WebPageLauncher.openWebPage(
                                    getContext(),
                                    "https://static.helpcenter.example/resources/ueditor/content/html/20220428155315068155.html",
                                    "上奖"
                            );
                            break;
                        case 3:
                            //死数
                            WebPageLauncher.openWebPage(
                                    getContext(),
                                    "https://static.helpcenter.example/resources/ueditor/content/html/20220428160253086266.html",
                                    "死数"
                            );
                            break;
                        case 5:
                            //和值
                            WebPageLauncher.openWebPage(
                                    getContext(),
                                    "https://static.helpcenter.example/resources/ueditor/content/html/20220428163956062422.html",
                                    "和值"
                            );
                            break;
                        case 6:
                            //合分
                            WebPageLauncher.openWebPage(
                                    getContext(),
                                    "https://static.helpcenter.example/resources/ueditor/content/html/20220428164309039678.html",
                                    "合分"
                            );
                            break;
                        case 7:
                            //差分
                            WebPageLauncher.openWebPage(
                                    getContext(),
                                    "https://static.helpcenter.example/resources/ueditor/content/html/20220428154201031822.html",
                                    "差分"
                            );
                            break;
                        case 8:
                            //单双
                            WebPageLauncher.openWebPage(
                                    getContext(),
                                    "https://static.helpcenter.example/resources/ueditor/content/html/20220428154645036157.html",
                                    "单双"
                            );
                            break;
                        case 9:
                            //大小
                            WebPageLauncher.openWebPage(
                                    getContext(),
                                    "https://static.helpcenter.example/resources/ueditor/content/html/20220428171054090569.html",
                                    "大小"
                            );
                            break;
                        case 10:
                            //对数
                            WebPageLauncher.openWebPage(
                                    getContext(),
                                    "https://static.helpcenter.example/resources/ueditor/content/html/20220428171052073480.html",
                                    "对数"
                            );
                            break;
                        case 11:
                            //重数
                            WebPageLauncher.openWebPage(
                                    getContext(),
                                    "https://static.helpcenter.example/resources/ueditor/content/html/20220428171050059691.html",
                                    "重数"
                            );
                            break;
                        case 12:
                            //兄弟
                            WebPageLauncher.openWebPage(
                                    getContext(),
                                    "https://static.helpcenter.example/resources/ueditor/content/html/20220428171048025173.html",
                                    "兄弟"
                            );
                            break;
                        case 13:
                            //质合
                            WebPageLauncher.openWebPage(
                                    getContext(),
                                    "https://static.helpcenter.example/resources/ueditor/content/html/20220428161633057304.html",
                                    "质合"
                            );
                            break;
                        case 14:
                            //012路
                            WebPageLauncher.openWebPage(
                                    getContext(),
                                    "https://static.helpcenter.example/resources/ueditor/content/html/20220428160643035578.html",
                                    "012路"
                            );
                            break;
                        case 15:
                            //跨度
                            WebPageLauncher.openWebPage(
                                    getContext(),
                                    "https://static.helpcenter.example/resources/ueditor/content/html/20220427161921089315.html",
                                    "跨度"
                            );
                            break;
                        case 16:
                            //极限
                            WebPageLauncher.openWebPage(
                                    getContext(),
                                    "https://static.helpcenter.example/resources/ueditor/content/html/20220428153451018279.html",
                                    "极限"
                            );
                            break;
                        case 17:
                            //历史开奖号码
                            WebPageLauncher.openWebPage(
                                    getContext(),
                                    "https://static.helpcenter.example/resources/ueditor/content/html/20220706113648045617.html",
                                    "历史开奖号码"
                            );
                            break;
                        case 18:
                            //配组
                            WebPageLauncher.openWebPage(
                                    getContext(),
                                    "https://static.helpcenter.example/resources/ueditor/content/html/20220428161606094601.html",
                                    "配组"
                            );
                            break;
                        case 19:
                            // 选号码
                            WebPageLauncher.openWebPage(
                                    getContext(),
                                    "https://static.helpcenter.example/resources/ueditor/content/html/20220428160658095429.html",
                                    "选号码"
                            );
                            break;
                        case 20:
                            //大中小
                            WebPageLauncher.openWebPage(
                                    getContext(),
                                    "https://static.helpcenter.example/resources/ueditor/content/html/20220428154728034388.html",
                                    "大中小"
                            );
                            break;
                        case 21:
                            //排斥
                            WebPageLauncher.openWebPage(getContext(),
                                    "https://static.helpcenter.example/resources/ueditor/content/html/20220428163230018560.html",
                                    "排斥");
                            break;
                        case 22:
                            //升降凹凸
                            WebPageLauncher.openWebPage(
                                    getContext(),
                                    "https://static.helpcenter.example/resources/ueditor/content/html/20220428162152026057.html",
                                    "升降凹凸"
                            );
                            break;
                        case 23:
                            //对重兄
                            WebPageLauncher.openWebPage(
                                    getContext(),
                                    "https://static.helpcenter.example/resources/ueditor/content/html/20220428142256034393.html",
                                    "对重兄"
                            );
                            break;
                        // This case has no inline label like the others. Its page title 分离 pairs
                        // with the 【分离数】 text block for mode 25.
                        case 25:
                            WebPageLauncher.openWebPage(
                                    getContext(),
                                    "https://static.helpcenter.example/resources/ueditor/content/html/20220705170820077902.html",
                                    "分离"
                            );
                            break;
                        // Pairs with the 【全倒】 block for mode 27. That block is the last in the
                        // chain, which is why its text is the one left visible when mode is 0.
                        case 27:
                            WebPageLauncher.openWebPage(
                                    getContext(),
                                    "https://static.helpcenter.example/resources/ueditor/content/html/20220705171349017480.html",
                                    "全倒"
                            );
                            break;
                    }
                }
        );

        // Each block below tests "mode == 0 or its own value" and overwrites all three text views.
        // The blocks are not joined with else: for mode 0 all 23 blocks run and each replaces the
        // previous text, while any other value matches at most one block.
        if (mode == 0 || mode == 17) {
            tv0.setText("【开奖号码】");
            tv1.setText("在结果中，可以排除指定的历史开奖号码，也可以保留指定的历史开奖号码。\n注：该条件，仅限会员使用。");
            // This filter has no worked example, so tv2 gets a single space. If it were left
            // unset, the layout's own text for that view would show under this heading.
            tv2.setText(" ");
        }

        if (mode == 0 || mode == 1) {
            tv0.setText("【上奖】");
            tv1.setText("上奖就是有数，即表示所选择的号码，在结果中一定会出现。");
            // Explains counting with and without duplicates. Require 518 to appear at least twice:
            // 5523 passes when duplicates count, because 5 appears twice. It fails when they
            // don't, because only the distinct digit 5 of the three is present.
            tv2.setText(
                    "计重： 重复的号码，上奖算多个\n" +
                            "不记重：重复的号码，上奖只算1个\n" +
                            "\n" +
                            "至少出现N个：指大于等于N个\n" +
                            "只出现N个：等于N个\n" +
                            "出现范围：介于两者之间，如：1~3个，指至少出现1个，最多出现3个\n" +
                            "\n" +
                            "举例：要求ABCD上奖518（至少上2个），号码5523在‘计重’和‘不计重’的区别：\n" +
                            "    计重：符合，5出现了两次，符合至少上2个条件（重复的号码，上奖算多个）\n" +
                            "  不计重：不符合，5523只出现了5，虽然出现了两次，但518只算出现了一个号码，其他两个号码并未出现（重复的号码，上奖只算一个）\n" +
                            "\n" +
                            "举例：在四定10000组号码中，要求ABCD上奖518（至少2个），条件：计重\n" +
                            "  0246 不符合，518全部未出现\n" +
                            "  5279 不符合，只出现了5 (只上了1个)\n" +
                            "  8888 符合，出现了8888 (上了4个)\n" +
                            "  5589 符合，出现了558 (上了3个)\n" +
                            "\n" +
                            "举例：在四定10000组号码中，要求ABCD上奖518出现0~1个（不出现或最多只出现1个），条件：不计重\n" +
                            "  0246 符合，518全部未出现\n" +
                            "  5279 符合，出现了5 (上1个)\n" +
                            "  5593 符合，出现了5（不计重，重复只算上1个）\n" +
                            "  5867 不符合，出现了58 (上了2个)"
            );
        }
        // The inverse of 上奖: any chosen digit appearing excludes the number. So 5279 fails on its
        // 5, while 0246 contains none of 5, 1, 8 and passes.
        if (mode == 0 || mode == 3) {
            tv0.setText("【死数】");
            tv1.setText("死数是排除的意思，即表示所选择的号码，在结果中一定不出现。");
            tv2.setText(
                    "举例：在四定10000组号码中，要求ABCD死数518 \n" +
                            " 5279 不符合，出现了5\n" +
                            " 8579 不符合，出现了85 \n" +
                            " 5189 不符合，出现了518\n" +
                            " 0246 符合，518全部未出现"
            );
        }
        // Positional choice: each position A to D has its own allowed set. 2457 passes because 2
        // is in 012, 4 in 34, 5 in 56 and 7 in 789; 5279 fails at A.
        if (mode == 0 || mode == 19) {
            tv0.setText("【选号码】");
            tv1.setText("在结果中，可指定在自己想要的位置上，出现哪些号码。");
            tv2.setText(
                    "举例：在四定10000组号码中，选择A012，B34，C56，D789， 则结果中要求A是012中任意一个，B是34中任意一个，C是56中任意一个，D是789中任意一个。\n" +
                            "\n" +
                            " 5279 不符合，A是5，要求只能是012中任意一个\n" +
                            " 0379 不符合，C是7，要求只能是56中任意一个\n" +
                            " 2457 符合，ABCD都满足要求 \n" +
                            " 0368 符合，ABCD都满足要求"
            );
        }
        // Grouping without fixed positions: each of the four groups must be taken by exactly one
        // position. For example, 4509 maps A to 34, B to 56, C to 012 and D to 789, so all four
        // groups are used once.
        if (mode == 0 || mode == 18) {
            tv0.setText("【配组】");
            tv1.setText("配组就是选择的几组数据，互相配组搭配（不固定位置）\n注：* 代表全部（0~9）");
            tv2.setText(
                    "举例1：在四定10000组号码中，ABCD 共4组， 012配34配56配789  ， 表示A可以是012，也可以是34，56，789。 当A匹配了012时，那么B，C，D就不能再匹配012，只能匹配34，56，789其中一组。同理当B匹配了34时，那么C、D不能再匹配012、34，只能匹配56，789其中一组，4组全部匹配则符合要求。\n" +
                            "\n" +
                            " 0258  不符合，当A匹配了012 ，B不能再匹配012\n" +
                            " 9653  不符合，当B匹配56，C不能再匹配56，组012没有被匹配上\n" +
                            " 0357  符合， A匹配012，B匹配34，C匹配56，D匹配789满足要求\n" +
                            " 4509  符合，A匹配34，B匹配56，C匹配012，D匹配789满足要求\n" +
                            " 9145  符合，A匹配789，B匹配012，C匹配34，D匹配56满足要求"
            );
        }
        // Conditional exclusion: the excluded sets for B, C and D apply only when A is in 012. So
        // 4359 passes because A is 4, while 1325 fails because A is 1 and B is 3, which falls in
        // the excluded 34.
        if (mode == 0 || mode == 21) {
            tv0.setText("【排斥】");
            tv1.setText("排斥，表示条件中有主要条件，也有排斥条件。比如：你可以设置当A出现了1，并且B出现了2时，C一定不要出现3。");
            tv2.setText("举例：在四定10000组号码中，当A是012时，要求B排除 34，C排除为56，D排除789。\n" +
                    "0258  不符合， 当A是0时，C应排除56，D应排除789。\n" +
                    "1325  不符合， 当A是1时，B 应排除34 。\n" +
                    "0542  符合，当A是0时，B CD的号码都满足要求。\n" +
                    "4359  符合， A不是012 ，与BCD不互斥。"
            );
        }
        // Sum of the chosen positions: 1542 gives 1+5+4+2 = 12, which is in the allowed list,
        // while 0258 gives 15, which is not.
        if (mode == 0 || mode == 5) {
            tv0.setText("【和值】");
            tv1.setText("顾名思义，所选择的位置号码之和。\n" +
                    "四数和：指ABCD号码之和 \n" +
                    "三数和：指ABC、ACD、ABD，BCD这四个的任意一个之和\n" +
                    "二数和：表示AB，AC，AD，BC，BD，CD这六个的任意一个之和");
            // The listed sums 12, 13, 14, 25, 26, 36 are the accepted values, so each example's
            // digit total is compared against that set.
            tv2.setText("举例：在四定10000组号码中，ABCD和值 12，13，14，25，26，36\n" +
                    " 0258  不符合， ABCD号码之和15，不满足要求 。\n" +
                    " 1325  不符合， ABCD号码之和11，不满足要求。\n" +
                    " 4359  不符合，ABCD号码之和21，不满足要求。 \n" +
                    " 1542  符合， ABCD号码之和12，满足要求 。\n" +
                    " 9547  符合，ABCD号码之和25，满足要求 。");
        }
        // The tail digit of the sum, that is, the sum modulo 10. For example, 9+9 = 18 gives 8,
        // and 1543 sums to 13, giving 3, which is in the allowed set 1, 3, 6, 7.
        if (mode == 0 || mode == 6) {
            tv0.setText("【合分】");
            tv1.setText("所选位置号码的合分，与和值不同的是，和值是号码之和，合分是号码之和的个位数”，比如：9+9，和值为18，合分为8。\n" +
                    "四数合：表示ABCD号码之合分；\n" +
                    "三数合：指ABC、ACD、ABD，BCD这四个的任意一个之合分\n" +
                    "二数合：表示AB，AC，AD，BC，BD，CD这六个的任意一个之合分 \n" +
                    "大合分：ABCD中最大的两位数之合分 \n" +
                    "小合分：ABCD中最小的两位数之合分 \n" +
                    "中合分：ABCD中最大和最小数之合分");
            tv2.setText("举例：在四定10000组号码中，ABCD合分 1，3，6，7\n" +
                    " 0258  不符合， ABCD号码之合分为5，不满足要求 。\n" +
                    " 0325  不符合， ABCD号码之合分为0，不满足要求 。\n" +
                    " 4369  不符合，ABCD号码之合分为2，不满足要求 。\n" +
                    " 1543  符合， ABCD号码之合分为3，满足要求 。\n" +
                    " 9548  符合，ABCD号码之合分为6，满足要求 。");
        }
        // The absolute difference between two positions: in 9548 the A and D digits 9 and 8 give
        // |9−8| = 1, which is in the accepted list 1, 9.
        if (mode == 0 || mode == 7) {
            tv0.setText("【差分】");
            tv1.setText("差分，与合分（也称：和尾）相对，合分求和，差分求差（绝对值），比如：2XX8，可以说AD差分为6。\n" +
                    "\n" +
                    "二数差：指ABXX，AXCX，AXXD，XBCX，XBXD，XXCD任意一个类型的差分\n" +
                    "\n" +
                    "大差：最大两个数的差分\n" +
                    "小差：最小两个数的差分 \n" +
                    "中差：最大数与最小数的差分");
            tv2.setText("举例：在四定10000组号码中，AXXD差分 19 \n" +
                    "0258  不符合， AXXD差分为8，不满足要求。\n" +
                    "0325  不符合， AXXD差分为5，不满足要求。\n" +
                    "1543  不符合， AXXD差分为2，不满足要求。\n" +
                    "9548  符合，\t AXXD差分为1，满足要求");
        }
        // The odd/even ratio counts odd digits against even ones: 1358 has 1, 3 and 5 odd and 8
        // even, so 3:1, one of the excluded ratios.
        if (mode == 0 || mode == 8) {
            tv0.setText("【单双】");
            tv1.setText("单 13579、双 02468\n" +
                    "单双比：一组号码中‘单’的个数与‘双’的个数之比，比如：5118，其中511为单数，8为双数，那么单双比为3：1（单：双）"
            );
            tv2.setText("举例1：在四定10000组号码中，ABCD去掉 单双单双  \n" +
                    " 1258 ‘单双单双’，将会被排除掉 \n" +
                    " 0325  双单双单’，不会被排除 \n" +
                    " 1543  ‘单单双单’， 不会被排除\n" +
                    " 9548  ‘单单双双’， 不会被排除\n" +
                    "\n" +
                    "举例2：在四定10000组号码中，ABCD单双比排除3:1，2:2，1:3  \n" +
                    " 1258  单双比为 2:2，将会被排除。 \n" +
                    " 1358  单双比为 3:1，将会被排除。 \n" +
                    " 0426  单双比为 0:4，不会被排除 。  \n" +
                    " 1573  单双比为 4:0，不会被排除 "
            );
        }
        // Big digits are 5 to 9 and small are 0 to 4. 6378 has 6, 7 and 8 big and 3 small, giving
        // 3:1 and exclusion, while 8888 at 4:0 is kept.
        if (mode == 0 || mode == 9) {
            tv0.setText("【大小】");
            tv1.setText("大 56789、小01234\n" +
                    "大小比：一组号码中‘大’的个数与‘小’的个数之比，比如：5168，其中568为大，1为小，那么大小比为3：1（大：小）"
            );
            tv2.setText("举例1：在四定10000组号码中，ABCD去掉 大小大小 \n" +
                    " 5283  ‘大小大小’， 将会被排除。 \n" +
                    " 0325  ‘小小小大’， 不会被排除。\n" +
                    " 1547  ‘小大小大’， 不会被排除 。\n" +
                    " 9548  ‘大大小大’， 不会被排除。\n" +
                    "\n" +
                    "举例2：在四定10000组号码中，ABCD大小比排除3:1，2:2，1:3。  \n" +
                    " 1258  大小比为2:2，将会被排除。 \n" +
                    " 6378  大小比为 3:1，将会被排除。 \n" +
                    " 8888  大小比为 4:0，不会被排除。  \n" +
                    " 1234  大小比为 0:4，不会被排除。 "
            );
        }
        // The five complementary pairs each differ by 5. 0516 contains 05 and 16, so it has two
        // pairs and survives the "any two pairs" rule, while 6570 has only 05.
        if (mode == 0 || mode == 10) {
            tv0.setText("【对数】");
            tv1.setText("共5对‘对数’（05、16、27、38、49）\n" +
                    "比如说：本期A预测出0，记得防下对数，就是说A会出0防个5\n" +
                    "\n" +
                    "任意一对：仅出现任意一对‘对数’。如：0526、4190\n" +
                    "任意两对：在ABCD号码中，出现任意两对‘对数’。如：0549、1616\n" +
                    "任意一对半：在ABCD号码中，出现任意一对‘对数’，剩余2个号码包含该‘对数’的其中一个。如：0504、1617"
            );
            tv2.setText("举例1：在四定10000组号码中，选择ABCD去掉 05、16、49对数\n" +
                    "5280  AD号码05，将会被排除。\n" +
                    "4169  AD号码49，BC号码16，将会被排除。\n" +
                    "1547  号码中没有对数05，16，49，不会被排除 。\n" +
                    "9538  号码中没有对数05，16，49，不会被排除 。\n" +
                    "\n" +
                    "举例2：在四定10000组号码中，选择ABCD只要任意两对 \n" +
                    "1258  号码中没有对数，将会被排除\n" +
                    "6570  号码中只有05一对，将会被排除。\n" +
                    "0516  AB对数05，CD对数16，共两对满足要求，不会被排除。\n" +
                    "0459  AC对数05，BD对数49，共两对满足要求，不会被排除。"
            );
        }
        // Repeat shapes use letters for positions: abba means A equals D and B equals C, as in
        // 4554. aabb means A equals B and C equals D, as in 5588.
        if (mode == 0 || mode == 11) {
            tv0.setText("【重数】");
            tv1.setText("有重复出现的数，称之为重数：\n" +
                    " 1）双重：号码中有两个一样的数，称为双重，如：1667、1676、1118\n" +
                    " 2）三重：号码中有三个一样的数，称为三重，如：1666、6166、6666\n" +
                    " 3）四重：号码中有四个一样的数，称为四重，如：6666（既是四重，也是三重、双重）\n" +
                    " 4）双双重：号码中有两对‘双重数’，称为双双重，如：6688，6868、1212、1122等\n" +
                    " 5）五重：号码中有5个一样的数，称为五重，如：88888\n" +
                    " 6）三双重：号码中由一个三重和一个两重组合而成，称为三双重，如：66888、17177\n" +
                    "\n" +
                    "\n" +
                    "重复格式：6889、6898都是双重数，如果想去掉6889，又要保留6898这样的数，就需要用到重复格式，以下为重复格式：\n" +
                    "  aaaa：4个相同的数，如：8888\n" +
                    "  aaab：前三个数（ABC）相同，最后一个数（D）不相同，如：5558\n" +
                    "  abbb：A不相同，BCD相同，如：5888\n" +
                    "  aaba：ABD三个数字相同，C数字不同，如：5585\n" +
                    "  abaa：ACD三个数字相同，B数字不同，如：5855\n" +
                    "  abab：AC相同，BD相同，如：5858、6767\n" +
                    "  aabb：AB相同，CD相同，如：5588、6677\n" +
                    "  abba：AD相同，BC相同，如：5885、6776"
            );
            tv2.setText("举例1：在四定10000组号码中，ABCD去掉双重、双双重 \n" +
                    " 0505  双双重，将会被排除 \n" +
                    " 2245  双重，将会被排除 \n" +
                    " 3334  双重（即是双重也是三重），将会被排除\n" +
                    " 1547  不是双重，也不是双双重，不会被排除 \n" +
                    "\n" +
                    "举例2：在四定10000组号码中，ABCD重复格式只要 aaaa、abab、abba\n" +
                    " 1258 不属于任何重复格式，不满足要求，将会被排除 \n" +
                    " 6566 属于abaa格式，不满足要求， 将会被排除\n" +
                    " 3333 属于aaaa格式，满足条件要求，不会被排除 \n" +
                    " 4554 属于abba格式，满足条件要求，不会被排除"
            );
        }
        // Consecutive digits count regardless of position, and 9 and 0 are treated as neighbours.
        // The note also says a larger run includes the smaller, so a 3-run also counts as a 2-run.
        if (mode == 0 || mode == 12) {
            tv0.setText("【兄弟】");
            tv1.setText(
                    "2兄弟：号码中有两个数字是连续的，称之为2兄弟（不限定位置），如：1269、1629、1723（号码中12连续）\n" +
                            "\n" +
                            "3兄弟：号码中有三个数字是连续的，称之为3兄弟（不限定位置），如：2319、3921（号码中123连续）\n" +
                            "4兄弟，5兄弟同上\n" +
                            "\n" +
                            "双2兄弟：号码中有两组号码是连续的，称之为双2兄弟(两个2兄弟)，如：0134、2516（01/34，12/56）\n" +
                            "\n" +
                            "32兄弟：在排列五的五位号码中，有一组号码是3兄弟，一组号码是2兄弟，称之为32兄弟，如：45896（456是3兄弟，89是2兄弟）\n" +
                            "\n" +
                            "注：\n" +
                            "1、9与0是兄弟数，比如2970是2兄弟\n" +
                            "2、2兄弟包含3兄弟、4兄弟、5兄弟、双2兄弟、32兄弟；同理3兄弟也包含4兄弟以此类推"
            );
            tv2.setText("举例：在四定10000组号码中，ABCD去掉 2兄弟\n" +
                    "0105 号码中有01，属于2兄弟，将会被排除\n" +
                    "0234 号码中有23、34都属于2兄弟，将会被排除\n" +
                    "6347 号码中34，67都属于2兄弟，将会被排除\n" +
                    "1234 号码中12，34都属于2兄弟，将会被排除"
            );
        }
        // Combines the repeat, pair and consecutive rules. 0034 splits into the repeat 00 and the
        // consecutive 34, so it matches "repeat and 2-run"; 1712 leaves 72, which is not
        // consecutive.
        if (mode == 0 || mode == 23) {
            tv0.setText("【对重兄】");
            tv1.setText(
                    "‘对重兄’是‘对数’、‘双重’、‘三重’、‘2兄弟’、‘3兄弟’，这5个条件的联合使用\n" +
                            "，目前该条件仅用于五定、四定、任选四（四字现）。\n" +
                            "\n" +
                            "双重和对数：号码含有双重且含有对数，如0016，1105，1116\n" +
                            " 双重和2兄弟：号码含有双重且含有2兄弟，如0034，0229，0009\n" +
                            " 2兄弟和对数：号码含有2兄弟且含有对数，如0059，0116，0127\n" +
                            " 双重和3兄弟：号码含有双重且含有3兄弟，如：00123，01203\n" +
                            " 三重和2兄弟：号码含有三重且含有2兄弟，如：07080，00078"
            );
            tv2.setText("举例：ABCD 10000组号码中，去掉‘双重和2兄弟’\n" +
                    "\n" +
                    "0034 其中00是双重，剩下的34是2兄弟，满足条件，将会被排除\n" +
                    " 2221 其中22是双重，剩下的21是2兄弟，满足条件，将会被排除\n" +
                    " 1712 其中11是双重，剩下的72不是2兄弟，不会被排除\n" +
                    " 4552 其中55是双重，剩下的42不是2兄弟，不会被排除"
            );
        }
        // Describes the shape of digit changes across positions. 9468 is concave because the
        // middle digits 4 and 6 are both below the ends 9 and 8.
        if (mode == 0 || mode == 22) {
            tv0.setText("【升降凹凸】");
            tv1.setText(
                    "号码之间的增减关系，构成了升降凹凸的多种形态，如下：\n" +
                            "\n" +
                            "上升形：号码从左到右递增（不要求连续+1）。如：1245属于上升形，2588不属于（88没有递增）。\n" +
                            "\n" +
                            "下降形：号码从左到右递减（不要求连续-1）。如：9421属于下降形，9845不属于（45不是递减）。\n" +
                            "\n" +
                            "连续上升：号码从左到右连续递增（连续+1）。如：0123属于连续上升，1245不属于（24中间不连续+1）。‘连续上升’一定属于‘上升形’，但‘上升形’不一定属于‘连续上升’\n" +
                            "\n" +
                            "连续下降：号码从左到右连续递减（连续-1）。如：9876属于连续下降，8764不属于（64中间不连续-1）。‘连续下降’一定属于‘下降形’，但‘下降形’不一定属于‘连续下降’\n" +
                            "注：90不属于下降，也不属于连续下降\n" +
                            "\n" +
                            "凹形：中间的号码比两边的号码都小。如：3012、5112都属于凹形；5132、6233都不属于凹形。\n" +
                            "\n" +
                            "凸形：中间的号码比两边的号码都大。如：1342、5896都属于凸形；5565、1898都不属于凸形"
            );
            // Only the two chosen shapes survive, so 1111, which fits no shape, is excluded along
            // with the descending 8742.
            tv2.setText("举例：在四定10000组号码中，ABCD只要“上升形”、“凹形”\n" +
                    "8742\t属于下降形，不满足要求，将会被排除\n" +
                    "1111\t不属于升降凹凸中的任何形态，将会被排除\n" +
                    "0123\t连续上升属于上升形，满足要求，不会被排除\n" +
                    "9468\t属于凹形，满足要求，不会被排除"
            );
        }
        // The prime set here is listed as 1, 2, 3, 5, 7. 1462 has 1 and 2 in that set and 4 and 6
        // outside it, giving the ratio 2:2 quoted in the text.
        if (mode == 0 || mode == 13) {
            tv0.setText("【质合】");
            tv1.setText(
                    "质 12357、合 04689\n" +
                            "质数，是指在大于1的自然数中，除了1和它本身以外不再有其他因数的自然数。简单说就是指，某个数除了1和自己能除以外，再也没有其他数整除。 比如3、5，能除1和除自己，再也没有其他数能整除。\n" +
                            "\n" +
                            "质合比\n" +
                            " 一组号码中‘质数’的个数与‘合数’的个数之比，比如：1462，其中12为质数，46为合数，那么质合比为2：2（质：合）"
            );
            tv2.setText("举例1：在四定10000组号码中，ABCD去掉‘质合合质’\n" +
                    " 5283  属于‘质合合质’，满足条件，将会被排除。\n" +
                    " 1692  属于‘质合合质’，满足条件，将会被排除。\n" +
                    " 1547  属于‘质质合质’，不满足要求 ，不会被排除。\n" +
                    " 9548  属于‘合质合合’， 不满足要求 ，不会被排除 。\n\n" +
                    "举例2：在四定10000组号码中，ABCD质合比排除3:1，2:2，1:3\n" +
                    " 1258  质合比 3:1，满足条件，将会被排除。\n" +
                    " 6378  质合比 2:2，满足条件，将会被排除。\n" +
                    " 8888  质合比 0:4，不满足要求，不会被排除\n" +
                    " 1235  质合比 4:0，不满足要求，不会被排除"
            );
        }
        // Digits are grouped by remainder on division by 3. In 0158 the remainders are 0, 1, 2, 2,
        // so the ratio is 1:1:2.
        if (mode == 0 || mode == 14) {
            tv0.setText("【012路】");
            tv1.setText("0路：0369 \n" +
                    "1路：147\n" +
                    "2路：258\n" +
                    "012路，是指该号码除3的余数，可以将号码分为三类，便于数据统计于跟踪\n" +
                    "\n" +
                    "012比\n" +
                    "一组号码中‘0路’的个数、‘1路’的个数、‘2路’个数之比，比如：0158，其中0为‘0路’，1为‘1路’，58为‘2路’，那么012比为1:1:2");
            tv2.setText("举例1：在四定10000组号码中，ABCD去掉 0120路\n" +
                    " 3186  属于‘0120’路， 满足条件，将会被排除。\n" +
                    " 6423  属于‘0120’路， 满足条件，将会被排除。\n" +
                    " 1547  属于‘1211’路，不满足要求，不会被排除\n" +
                    " 9548  属于‘0212’路，不满足要求，不会被排除\n" +
                    "\n" +
                    "举例2：在四定10000组号码中，ABCD选择‘012比’排除1:3:0，0:1:3，2:1:1\n" +
                    " 1258  012比为0:1:3，满足条件，将会被排除。 \n" +
                    " 6378  012比为 2:1:1，满足条件，将会被排除。\n" +
                    " 8888  012比为 0:0:4，不满足要求，不会被排除 。\n" +
                    " 1235  012比为 1:1:2，不满足要求，不会被排除 。"
            );
        }
        // Big is 789, middle 3456 and small 012. 5168 has 8 big, 5 and 6 middle and 1 small, so
        // the ratio is 1:2:1.
        if (mode == 0 || mode == 20) {
            tv0.setText("【大中小】");
            tv1.setText("大789 中3456 小012\n" +
                    "\n" +
                    "大中小比\n" +
                    " 一组号码中‘大’的个数、‘中’的个数、‘小’的个数之比，比如：5168，其中8为大，56为中，1为小，那么大中小比为1:2:1（大:中：小）"
            );
            tv2.setText("举例1：在四定10000组号码中，ABCD去掉‘大中中小’、‘小大中大’\n" +
                    " 2768  ABCD号码是‘小大中大’， 满足条件，将会被排除。\n" +
                    " 9450  ABCD号码是‘大中中小’， 满足条件，将会被排除 。\n" +
                    " 1547  ABCD号码是‘小中中大’， 不满足要求，不会被排除 。\n" +
                    " 9548  ABCD号码是‘大中中大’， 不满足要求，不会被排除 。\n" +
                    "\n" +
                    "举例2：在四定10000组号码中，ABCD‘大中小比’排除1:3:0，0:1:3，2:1:1\n" +
                    " 3458  ABCD号码大中小比为 1:3:0，满足条件，将会被排除。\n" +
                    " 6278  ABCD号码大中小比为 2:1:1，满足条件，将会被排除。\n" +
                    " 8888  ABCD号码大中小比为 4:0:0，不满足要求，不会被排除。\n" +
                    " 1235  ABCD号码大中小比为 0:2:2，不满足要求，不会被排除"
            );
        }
        // Span is the largest digit minus the smallest: 2358 gives 8−2 = 6. With accepted spans 1,
        // 2, 4, the number 2546 is kept at 6−2 = 4.
        if (mode == 0 || mode == 15) {
            tv0.setText("【跨度】");
            tv1.setText("跨度是号码中最大值与最小值之差。\n比如：2358的跨度值为6 (8-2) , 8888的跨度值为0 （8-8）");
            tv2.setText("举例1：在四定10000组号码中，跨度124\n" +
                    " 2768  ABCD跨度为6，不满足条件，将会被排除。\n" +
                    " 9450  ABCD跨度为9，不满足条件，将会被排除。\n" +
                    " 2546  ABCD跨度为4，满足条件，不会被排除。\n" +
                    " 3543  ABCD跨度为2，满足条件，不会被排除。"
            );
        }
        // Bounds on the largest or smallest digit. With "max not above 6", 1546 is kept since its
        // max is exactly 6, while 2768 is excluded at 8.
        if (mode == 0 || mode == 16) {
            tv0.setText("【极限】");
            tv1.setText("极限是指号码中的最大值与最小值，可以指定号码中最大值不超过或不低于某数，也可以指定号码中的最小值不超过或不低于某数\n" +
                    "比如：8125，最大值就是8，最小值就是1"
            );
            tv2.setText("举例1：在四定10000组号码中，最大值不超过6（小于等于）\n" +
                    " 2768  ABCD号码最大值为8，将会被排除。\n" +
                    " 9450  ABCD号码最大值为9，将会被排除。\n" +
                    " 1546  ABCD号码最大值为6，不会被排除。\n" +
                    " 3542  符合， ABCD号码最大值为5，满足要求。\n" +
                    "\n" +
                    "举例2：在四定10000组号码中，最小值不低于3（大于等于） \n" +
                    " 3452  ABCD号码最小值为2，将会被排除。\n" +
                    " 6078  ABCD号码最小值为0，将会被排除。\n" +
                    " 8888  ABCD号码最小值为8，不会被排除。\n" +
                    " 1235  ABCD号码最小值为1，将会被排除。"
            );
        }
        // The chosen digits must not all appear together. 4172 contains 1, 4 and 7, so it is
        // excluded, while 1409 lacks 7 and is kept.
        if (mode == 0 || mode == 25) {
            tv0.setText("【分离数】");
            tv1.setText("分离数表示所选择的号码，在结果中不会同时出现");
            tv2.setText("举例1：在四定10000组号码中，分离数 147\n" +
                    "4172  147同时出现，将会被排除。\n" +
                    "1409  147没有同时出现，将会保留。\n" + "" +
                    "4024  147没有同时出现，将会保留。\n\n" +
                    "举例2：在四定10000组号码中，分离数669\n" +
                    "6966：669同时出现，将会被排除\n" +
                    "6908：669没有同时出现，将会保留"
            );
        }
        // Lists every ordering of 1234, which gives 4! = 24 entries. As the final block, this is
        // also the text left visible in mode 0.
        if (mode == 0 || mode == 27) {
            tv0.setText("【全倒】");
            tv1.setText("将一串数字（字现）进行排列组合，得到字定");
            tv2.setText("举例1：在四定中，将1234四个数全倒，会得到如下四定\n" +
                    "1234，1243，1324，1342，1423，1432，2134，2143，2314，2341，2413，2431，3124，3142，3214，3241，3412，3421，4123，4132，4213，4231，4312，4321"
            );
        }

        // Called only after every matching block has run, so the dialog shows the final text
        // values.
        setContentView(view);
        // The OK button is looked up on the inflated view and dismisses this dialog.
        view.findViewById(R.id.btn_ok).setOnClickListener(v -> FilterHelpDialog.this.dismiss());
        // The window reference is checked for null before its background is changed.
        Window window = getWindow();
        if (window != null) {
            // Clearing the window background removes the default fill behind the dialog, so only
            // the layout's own backgrounds are drawn, in line with the transparent style.
            window.setBackgroundDrawable(null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The superclass setup runs first, then setupViews builds the content. A Dialog calls
        // onCreate once, before it is first shown, so the views are built once per instance.
        super.onCreate(savedInstanceState);
        setupViews();
    }

}

package com.drasatro.plw.act;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drasatro.common.components.ControlledIntTask;
import com.drasatro.common.components.DrawingView;
import com.drasatro.common.components.GuideImageView;
import com.drasatro.common.components.ViewActionTask;
import com.drasatro.common.components.ViewRunnable;
import com.drasatro.common.components.draw.ContentAutoLayer;
import com.drasatro.common.components.draw.DirectController;
import com.drasatro.common.components.draw.SpriteParams;
import com.drasatro.common.utils.PreferenceUtils;
import com.drasatro.common.utils.SqliteManager;
import com.drasatro.plw.R;
import com.drasatro.lottery.bean.BoardTheme;
import com.drasatro.lottery.bean.IssueRecord;
import com.drasatro.plw.biz.AppPrefs;
import com.drasatro.plw.biz.PlwRecordLoader;
import java.util.ArrayList;
import java.util.HashSet;

public class ActHuagui extends BaseActivity {
    DrawingView drawingView;
    private GuideImageView guideImage;
    /**
     * 当前面板的配置信息
     */
    private BoardTheme currentConfig;
    private final UiHandler handler = new UiHandler(this);

    /**
     * 查询结果后追加的待开奖空行数
     */
    public static int undoLimit = 6;

    private class QueryTask implements Runnable {
        private int messageCode;
        private int queryIndex;

        QueryTask(int queryIndex, int messageCode) {
            this.queryIndex = queryIndex;
            this.messageCode = messageCode;
        }

        @Override
        public void run() {
            // The row count comes from the current board theme. currentConfig must therefore be
            // set before this task runs.
            String querySql = String.format(getResources().getString(R.string.query_haugui_1), currentConfig.boardRows);

            ArrayList<IssueRecord> queryList = new ArrayList<IssueRecord>();

            Cursor cursor = SqliteManager.getInstance().query(querySql);
            if (cursor != null) {
                int resultCount = cursor.getCount();
                if (resultCount > 0) {
                    cursor.moveToFirst();
                    do {
                        String cissue = cursor.getString(cursor.getColumnIndex("cissue"));
                        String issue = cursor.getString(cursor.getColumnIndex("issue"));
                        String one = cursor.getString(cursor.getColumnIndex("one"));
                        String two = cursor.getString(cursor.getColumnIndex("two"));
                        String three = cursor.getString(cursor.getColumnIndex("three"));
                        String four = cursor.getString(cursor.getColumnIndex("four"));
                        String five = cursor.getString(cursor.getColumnIndex("five"));
                        String sum = cursor.getString(cursor.getColumnIndex("sum"));
                        String pub = cursor.getString(cursor.getColumnIndex("pubtime"));

                        IssueRecord record = new IssueRecord(cissue, issue, sum, one, two, three, four, five, pub);

                        // Each row goes to the front of the list, so the list ends up in the
                        // reverse of cursor order. The last row the query returns becomes element
                        // 0, and the first row it returns ends up just before the appended
                        // placeholder rows.
                        queryList.add(0, record);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }

            int size = queryList.size();
            // Placeholder rows are added only when the query returned at least one record. An
            // empty or null result is still sent to the handler, but as an empty list with no
            // pending rows.
            if (size > 0) {
                IssueRecord lastRecord = queryList.get(queryList.size() - 1);
                // The loop runs exactly undoLimit times. The first extra row carries the next
                // issue from PlwRecordLoader, and the rest are fully blank. With undoLimit 6 and
                // 30 queried records the list holds 36 entries: 30 records, 1 next-issue row and 5
                // blank rows. An undoLimit of 0 or less adds nothing.
                for (int i = 1; i < undoLimit + 1; i++) {
                    if (i == 1) {
                        String nextCIssue = PlwRecordLoader.getNextIssue();
                        String nextIssue = PlwRecordLoader.getNextIssueNumber();
                        queryList.add(new IssueRecord(nextCIssue, nextIssue, "", "", "", "", "", "", ""));
                    } else {
                        queryList.add(new IssueRecord("", "", "", "", "", "", "", "", ""));
                    }
                }
            }

            // The result is delivered through the handler rather than applied here. The receiver
            // tells the load requests apart by messageCode and takes msg.obj as the ArrayList of
            // IssueRecord.
            Message msg = Message.obtain();
            msg.what = messageCode;
            msg.obj = queryList;
            handler.sendMessage(msg);
        }
    }


    /**
     * 拉动DrawingView监听
     */
    class NumberSeekListener extends ControlledIntTask {

        NumberSeekListener(DirectController controller) {
            super(controller);
        }

        @Override
        public void execute(int index) {
            // Scroll events can arrive before the drawing view is available; they are ignored
            // until it exists.
            if (drawingView != null) drawingView.scrollDown(index);
        }
    }

    class DoubleClickCallback extends ViewRunnable {

        protected DoubleClickCallback(View view) {
            super(view);
        }

        @Override
        public void perform() {
            refreshView();
        }
    }

    /**
     * 引导第三步，不执行任何操作
     */
    class GuideStep3Holder extends ViewActionTask {

        protected GuideStep3Holder(View view) {
            super(view);
        }

        @Override
        public void execute() {
        }
    }

    interface DrawListener {
        void onSelect(BoardTheme config);

        void hidePanel();
    }

    class GuidePopup {
        private PopupWindow popup;
        private View guideView;
        private View anchor;

        public GuidePopup(View anchor) {
            this.anchor = anchor;
            initView();
        }

        public void dismissGuide() {
            try {
                // The guide step is recorded in preferences before the popup is closed. A failure
                // while dismissing therefore does not bring the guide back, and any exception here
                // is only printed.
                PreferenceUtils.putSystemString(getResources().getString(R.string.last_huagui_version_key_step_2), getResources().getString(R.string.last_huagui_version_step_2_value));
                // Dismissal is skipped when the popup is not showing, so calling this twice is
                // harmless.
                if (popup != null && popup.isShowing()) {
                    popup.update();
                    popup.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void initView() {
            // The parent container supplies layout parameters only. attachToRoot is false because
            // the view belongs to the PopupWindow, not the activity hierarchy.
            guideView = LayoutInflater.from(ActHuagui.this).inflate(R.layout.huagui_guide_step_2, (ViewGroup) ActHuagui.this.findViewById(R.id.parent_container), false);
            popup = new PopupWindow(guideView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    Animation animation = AnimationUtils.loadAnimation(ActHuagui.this, android.R.anim.fade_out);
                    animation.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                        }
                    });
                }
            });

            popup.setOutsideTouchable(false);
            popup.setFocusable(true);
            // A background drawable is set together with setFocusable(true) so the popup can be
            // closed with the back key. Because touches outside are disabled, tapping the content
            // view is the other way to close it.
            popup.setBackgroundDrawable(new BitmapDrawable());

            guideView.findViewById(R.id.content).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismissGuide();
                }
            });
        }

        public void show() {
            // Showing is skipped while the popup is already visible, so repeated calls do not
            // stack popups.
            if (popup != null && !popup.isShowing()) {
                int location[] = new int[2];
                anchor.getLocationOnScreen(location);
                popup.showAsDropDown(anchor, 0, 0);
                popup.update();
            }
        }
    }

    /**
     * 选号弹出框（0-36及单双大小）
     */
    class NumSelectorDialog extends Dialog {
        private NumSelectorDialog dialog;
        private TextView selectedView = null;
        /**
         * Only one option can be selected at a time. Clicking another option clears the previous
         * one, and clicking the same option keeps it selected.
         */
        View.OnClickListener numberClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedView != null) {
                    selectedView.setSelected(false);
                }
                selectedView = (TextView) v;
                selectedView.setSelected(true);
            }
        };
        private Context context;

        public NumSelectorDialog(Context context) {
            super(context);
            this.context = context;
        }

        public NumSelectorDialog(Context context, int theme) {
            super(context, theme);
            this.context = context;
        }

        /**
         * build creates a separate dialog instance, but the click listener and selectedView belong
         * to the object build is called on. The selection state therefore lives on that builder
         * object, not on the returned dialog.
         */
        NumSelectorDialog build(Context context, final SpriteParams params) {
            dialog = new NumSelectorDialog(context, R.style.dialog);
            dialog.setContentView(R.layout.acthuagui_numselector_popup_0);

            Button clearView = (Button) dialog.findViewById(R.id.btn_clear);
            Button sureView = (Button) dialog.findViewById(R.id.btn_sure);

            TextView dan = (TextView) dialog.findViewById(R.id.dan);
            TextView shuang = (TextView) dialog.findViewById(R.id.shuang);
            TextView da = (TextView) dialog.findViewById(R.id.da);
            TextView xiao = (TextView) dialog.findViewById(R.id.xiao);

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
            TextView num10 = (TextView) dialog.findViewById(R.id.num10);
            TextView num11 = (TextView) dialog.findViewById(R.id.num11);
            TextView num12 = (TextView) dialog.findViewById(R.id.num12);
            TextView num13 = (TextView) dialog.findViewById(R.id.num13);
            TextView num14 = (TextView) dialog.findViewById(R.id.num14);
            TextView num15 = (TextView) dialog.findViewById(R.id.num15);
            TextView num16 = (TextView) dialog.findViewById(R.id.num16);
            TextView num17 = (TextView) dialog.findViewById(R.id.num17);
            TextView num18 = (TextView) dialog.findViewById(R.id.num18);
            TextView num19 = (TextView) dialog.findViewById(R.id.num19);
            TextView num20 = (TextView) dialog.findViewById(R.id.num20);
            TextView num21 = (TextView) dialog.findViewById(R.id.num21);
            TextView num22 = (TextView) dialog.findViewById(R.id.num22);
            TextView num23 = (TextView) dialog.findViewById(R.id.num23);
            TextView num24 = (TextView) dialog.findViewById(R.id.num24);
            TextView num25 = (TextView) dialog.findViewById(R.id.num25);
            TextView num26 = (TextView) dialog.findViewById(R.id.num26);
            TextView num27 = (TextView) dialog.findViewById(R.id.num27);
            TextView num28 = (TextView) dialog.findViewById(R.id.num28);
            TextView num29 = (TextView) dialog.findViewById(R.id.num29);
            TextView num30 = (TextView) dialog.findViewById(R.id.num30);
            TextView num31 = (TextView) dialog.findViewById(R.id.num31);
            TextView num32 = (TextView) dialog.findViewById(R.id.num32);
            TextView num33 = (TextView) dialog.findViewById(R.id.num33);
            TextView num34 = (TextView) dialog.findViewById(R.id.num34);
            TextView num35 = (TextView) dialog.findViewById(R.id.num35);
            TextView num36 = (TextView) dialog.findViewById(R.id.num36);

            num0.setOnClickListener(numberClickListener);
            num1.setOnClickListener(numberClickListener);
            num2.setOnClickListener(numberClickListener);
            num3.setOnClickListener(numberClickListener);
            num4.setOnClickListener(numberClickListener);

            num5.setOnClickListener(numberClickListener);
            num6.setOnClickListener(numberClickListener);
            num7.setOnClickListener(numberClickListener);
            num8.setOnClickListener(numberClickListener);
            num9.setOnClickListener(numberClickListener);

            num10.setOnClickListener(numberClickListener);
            num11.setOnClickListener(numberClickListener);
            num12.setOnClickListener(numberClickListener);
            num13.setOnClickListener(numberClickListener);
            num14.setOnClickListener(numberClickListener);
            num15.setOnClickListener(numberClickListener);
            num16.setOnClickListener(numberClickListener);
            num17.setOnClickListener(numberClickListener);
            num18.setOnClickListener(numberClickListener);
            num19.setOnClickListener(numberClickListener);

            num20.setOnClickListener(numberClickListener);
            num21.setOnClickListener(numberClickListener);
            num22.setOnClickListener(numberClickListener);
            num23.setOnClickListener(numberClickListener);
            num24.setOnClickListener(numberClickListener);
            num25.setOnClickListener(numberClickListener);
            num26.setOnClickListener(numberClickListener);
            num27.setOnClickListener(numberClickListener);
            num28.setOnClickListener(numberClickListener);
            num29.setOnClickListener(numberClickListener);

            num30.setOnClickListener(numberClickListener);
            num31.setOnClickListener(numberClickListener);
            num32.setOnClickListener(numberClickListener);
            num33.setOnClickListener(numberClickListener);
            num34.setOnClickListener(numberClickListener);
            num35.setOnClickListener(numberClickListener);
            num36.setOnClickListener(numberClickListener);

            dan.setOnClickListener(numberClickListener);
            shuang.setOnClickListener(numberClickListener);
            da.setOnClickListener(numberClickListener);
            xiao.setOnClickListener(numberClickListener);

            // Clear does not draw anything and does not reset the selection; it only closes the
            // dialog.
            clearView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            sureView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A number is drawn only if something was selected. Confirming with no
                    // selection simply closes the dialog.
                    if (selectedView != null) {
                        String num = selectedView.getText().toString();
                        drawingView.addOperation(params, num, AppPrefs.getNumSelectorFillType());
                    }
                    dialog.dismiss();
                }
            });

            dialog.setCanceledOnTouchOutside(true);
            return dialog;
        }
    }

    /**
     * 选号框（含X及两码组合选项）
     */
    class NumSelectorWideDialog extends Dialog {

        private NumSelectorWideDialog dialog;
        private TextView selectedView;
        View.OnClickListener numberClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (selectedView != null) {
                    selectedView.setSelected(false);
                }
                selectedView = (TextView) v;
                selectedView.setSelected(true);
            }
        };
        private Context context;

        public NumSelectorWideDialog(Context context) {
            super(context);
            this.context = context;
        }

        public NumSelectorWideDialog(Context context, int theme) {
            super(context, theme);
            this.context = context;
        }

        /**
         * This works the same way as NumSelectorDialog but uses a different layout that adds X and
         * the paired options. The selected view's text is passed to addOperation unchanged.
         */
        NumSelectorWideDialog build(Context context, final SpriteParams params) {
            dialog = new NumSelectorWideDialog(context, R.style.dialog);
            dialog.setContentView(R.layout.acthuagui_numselector_popup_5);

            Button clearView = (Button) dialog.findViewById(R.id.btn_clear);
            Button sureView = (Button) dialog.findViewById(R.id.btn_sure);

            TextView dan = (TextView) dialog.findViewById(R.id.dan);
            TextView shuang = (TextView) dialog.findViewById(R.id.shuang);
            TextView da = (TextView) dialog.findViewById(R.id.da);
            TextView xiao = (TextView) dialog.findViewById(R.id.xiao);
            TextView x = (TextView) dialog.findViewById(R.id.x);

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
            TextView num0o5 = (TextView) dialog.findViewById(R.id.num0o5);
            TextView num1o6 = (TextView) dialog.findViewById(R.id.num1o6);
            TextView num2o7 = (TextView) dialog.findViewById(R.id.num2o7);
            TextView num3o8 = (TextView) dialog.findViewById(R.id.num3o8);
            TextView num4o9 = (TextView) dialog.findViewById(R.id.num4o9);

            num0.setOnClickListener(numberClickListener);
            num1.setOnClickListener(numberClickListener);
            num2.setOnClickListener(numberClickListener);
            num3.setOnClickListener(numberClickListener);
            num4.setOnClickListener(numberClickListener);

            num5.setOnClickListener(numberClickListener);
            num6.setOnClickListener(numberClickListener);
            num7.setOnClickListener(numberClickListener);
            num8.setOnClickListener(numberClickListener);
            num9.setOnClickListener(numberClickListener);

            num0o5.setOnClickListener(numberClickListener);
            num1o6.setOnClickListener(numberClickListener);
            num2o7.setOnClickListener(numberClickListener);
            num3o8.setOnClickListener(numberClickListener);
            num4o9.setOnClickListener(numberClickListener);

            da.setOnClickListener(numberClickListener);
            xiao.setOnClickListener(numberClickListener);
            dan.setOnClickListener(numberClickListener);
            shuang.setOnClickListener(numberClickListener);
            x.setOnClickListener(numberClickListener);

            clearView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            sureView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (selectedView != null) {
                        String num = selectedView.getText().toString();
                        drawingView.addOperation(params, num, AppPrefs.getNumSelectorFillType());
                    }
                    dialog.dismiss();
                }
            });

            dialog.setCanceledOnTouchOutside(true);
            return dialog;
        }
    }

    /**
     * 简易选号框，可切换到复式选号
     */
    class SimpleNumSelectorDialog extends Dialog {
        private SimpleNumSelectorDialog dialog;
        private TextView selectedView;
        View.OnClickListener numberClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (selectedView != null) {
                    selectedView.setSelected(false);
                }
                selectedView = (TextView) v;
                selectedView.setSelected(true);
            }
        };
        private Context context;

        public SimpleNumSelectorDialog(Context context) {
            super(context);
            this.context = context;
        }

        public SimpleNumSelectorDialog(Context context, int theme) {
            super(context, theme);
            this.context = context;
        }

        SimpleNumSelectorDialog build(Context context, final SpriteParams params) {
            dialog = new SimpleNumSelectorDialog(context, R.style.dialog);
            dialog.setContentView(R.layout.acthuagui_numselector_popup_4_simple);

            View complexView = dialog.findViewById(R.id.btn_complex);
            // Switching to the complex selector stores simple type 0 first, so the choice is
            // already saved when showPositionDialog runs. The simple dialog is then closed.
            complexView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppPrefs.setNumSelector4SimpleType(0);
                    showPositionDialog(params);
                    dialog.dismiss();
                }
            });

            Button clearView = (Button) dialog.findViewById(R.id.btn_clear);
            Button sureView = (Button) dialog.findViewById(R.id.btn_sure);

            TextView dan = (TextView) dialog.findViewById(R.id.dan);
            TextView shuang = (TextView) dialog.findViewById(R.id.shuang);
            TextView da = (TextView) dialog.findViewById(R.id.da);
            TextView xiao = (TextView) dialog.findViewById(R.id.xiao);
            TextView x = (TextView) dialog.findViewById(R.id.x);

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
            TextView num0o5 = (TextView) dialog.findViewById(R.id.num0o5);
            TextView num1o6 = (TextView) dialog.findViewById(R.id.num1o6);
            TextView num2o7 = (TextView) dialog.findViewById(R.id.num2o7);
            TextView num3o8 = (TextView) dialog.findViewById(R.id.num3o8);
            TextView num4o9 = (TextView) dialog.findViewById(R.id.num4o9);

            num0.setOnClickListener(numberClickListener);
            num1.setOnClickListener(numberClickListener);
            num2.setOnClickListener(numberClickListener);
            num3.setOnClickListener(numberClickListener);
            num4.setOnClickListener(numberClickListener);

            num5.setOnClickListener(numberClickListener);
            num6.setOnClickListener(numberClickListener);
            num7.setOnClickListener(numberClickListener);
            num8.setOnClickListener(numberClickListener);
            num9.setOnClickListener(numberClickListener);

            num0o5.setOnClickListener(numberClickListener);
            num1o6.setOnClickListener(numberClickListener);
            num2o7.setOnClickListener(numberClickListener);
            num3o8.setOnClickListener(numberClickListener);
            num4o9.setOnClickListener(numberClickListener);

            da.setOnClickListener(numberClickListener);
            xiao.setOnClickListener(numberClickListener);
            dan.setOnClickListener(numberClickListener);
            shuang.setOnClickListener(numberClickListener);
            x.setOnClickListener(numberClickListener);

            clearView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            sureView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (selectedView != null) {
                        String num = selectedView.getText().toString();
                        // This changes the caller's SpriteParams in place, so the 10-unit shift
                        // stays on that object after the dialog closes. Confirming again with the
                        // same params shifts it again: a startX of 100 becomes 110 on the first
                        // confirm and 120 on the second.
                        params.startX += 10;
                        drawingView.addOperation(params, num, AppPrefs.getNumSelectorFillType());
                    }
                    dialog.dismiss();
                }
            });

            dialog.setCanceledOnTouchOutside(true);
            return dialog;
        }
    }

    /**
     * 投注提示框
     */
    class BetDialog extends Dialog {
        private BetDialog dialog;

        /**
         * 选中的号码
         */
        private HashSet<String> numbers;

        /**
         * 标记：X、单、双、大、小
         */
        private HashSet<String> resultTags;

        /**
         * 位置类型，取值见ContentAutoLayer.PosType
         */
        private int position;

        /**
         * 为2时显示杀号
         */
        private int mode = 0;

        /**
         * This value is not read anywhere in the methods shown.
         */
        private int fillMode = 1;
        private Context context;

        public BetDialog(Context context) {
            super(context);
            this.context = context;
        }

        public BetDialog(Context context, int theme) {
            super(context, theme);
            this.context = context;
        }

        /**
         * 生成显示文本，超过3位的号码分两行显示
         */
        private String buildResultText() {
            if (position == ContentAutoLayer.PosType.POS_WEN.getValue()) {
                return (numbers.size() > 0) ? "稳上一码：" + getSelectedNumbers() : "";
            } else if (position == ContentAutoLayer.PosType.POS_QIANBAI.getValue()) {
                if (numbers.size() > 0) {
                    String content = "" + getSelectedNumbers();
                    return "千百合\n" + (content.length() > 3 ? content.substring(0, 3) + "\n" + content.substring(3) : content);
                }
                return "";
            } else if (position == ContentAutoLayer.PosType.POS_QIANSHI.getValue()) {
                if (numbers.size() > 0) {
                    String content = "" + getSelectedNumbers();
                    return "千十合\n" + (content.length() > 3 ? content.substring(0, 3) + "\n" + content.substring(3) : content);
                }
                return "";
            } else if (position == ContentAutoLayer.PosType.POS_QIANGE.getValue()) {
                if (numbers.size() > 0) {
                    String content = "" + getSelectedNumbers();
                    return "头尾合\n" + (content.length() > 3 ? content.substring(0, 3) + "\n" + content.substring(3) : content);
                }
                return "";
            } else if (position == ContentAutoLayer.PosType.POS_BAISHI.getValue()) {
                if (numbers.size() > 0) {
                    String content = "" + getSelectedNumbers();
                    return "中肚合\n" + (content.length() > 3 ? content.substring(0, 3) + "\n" + content.substring(3) : content);
                }
                return "";
            } else if (position == ContentAutoLayer.PosType.POS_BAIGE.getValue()) {
                if (numbers.size() > 0) {
                    String content = "" + getSelectedNumbers();
                    return "百个合\n" + (content.length() > 3 ? content.substring(0, 3) + "\n" + content.substring(3) : content);
                }
                return "";
            } else if (position == ContentAutoLayer.PosType.POS_SHIGE.getValue()) {
                if (numbers.size() > 0) {
                    String content = "" + getSelectedNumbers();
                    return "十个合\n" + (content.length() > 3 ? content.substring(0, 3) + "\n" + content.substring(3) : content);
                }
                return "";
            } else {
                // Outside the named position types, mode 2 takes precedence over every tag. It
                // yields the kill text, or an empty string when no number is selected.
                if (mode == 2) { // 杀
                    return (numbers.size() > 0) ? "杀\n" + getSelectedNumbers() : "";
                } else {
                    // X overrides everything else and hides the selected numbers. The remaining
                    // tags are checked in the fixed order 单, 双, 大, 小, and only the first match is
                    // shown. A tag with no numbers still returns the tag followed by a newline.
                    if (resultTags.contains("X")) {
                        return "X";
                    } else {
                        String content = getSelectedNumbers();
                        if (resultTags.contains("单")) {
                            String temp = "单";
                            if (content.length() > 3) {
                                temp += "\n" + content.substring(0, 3) + "\n" + content.substring(3);
                            } else {
                                temp += "\n" + content;
                            }
                            return temp;
                        } else if (resultTags.contains("双")) {
                            String temp = "双";
                            if (content.length() > 3) {
                                temp += "\n" + content.substring(0, 3) + "\n" + content.substring(3);
                            } else {
                                temp += "\n" + content;
                            }
                            return temp;
                        } else if (resultTags.contains("大")) {
                            String temp = "大";
                            if (content.length() > 3) {
                                temp += "\n" + content.substring(0, 3) + "\n" + content.substring(3);
                            } else {
                                temp += "\n" + content;
                            }
                            return temp;
                        } else if (resultTags.contains("小")) {
                            String temp = "小";
                            if (content.length() > 3) {
                                temp += "\n" + content.substring(0, 3) + "\n" + content.substring(3);
                            } else {
                                temp += "\n" + content;
                            }
                            return temp;
                        }
                        // With no tag, the numbers are returned alone, using the same 3-character
                        // line split.
                        if (content.length() > 3) {
                            return content.substring(0, 3) + "\n" + content.substring(3);
                        } else {
                            return content;
                        }
                    }
                }
            }
        }
    }
}

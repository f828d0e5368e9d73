package com.drasatro.plw.act;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.drasatro.common.components.DrawingView;
import com.drasatro.common.components.GuideImageView;
import com.drasatro.common.components.ViewActionRunnable;
import com.drasatro.common.components.ViewActionTask;
import com.drasatro.common.components.ViewRunnable;
import com.drasatro.common.components.draw.ContentAutoLayer;
import com.drasatro.common.components.draw.SpriteParams;
import com.drasatro.common.utils.DisplayUtils;
import com.drasatro.common.utils.PreferenceUtils;
import com.drasatro.common.utils.ToastUtils;
import com.drasatro.plw.R;
import com.drasatro.plw.biz.AppPrefs;
import java.util.HashSet;

public class ActHuagui extends BaseActivity{
    DrawingView drawingView;
    private GuideImageView guideImage;

    private boolean isInitialized = false;

    private boolean guideShowing = false;

    /**
     * Digit picker for one drawn position. _mode and _position are written into the sprite params
     * on confirm.
     */
    class BetDialog extends Dialog {
        private android.content.Context _context;
        private BetDialog _dialog;

        /**
         * Chosen digits, stored as the strings "0" to "9".
         */
        private HashSet<String> _numbers;
        /**
         * Preset label. Each preset handler clears this before adding, so presets leave at most
         * one label.
         */
        private HashSet<String> _textLabels;
        // 选号模式：0 普通，1 和值，2 杀码，3 稳码
        private int _mode = 0;
        // 1 实心，0 空心
        private int _fillType = 1;
        /**
         * A position code from ContentAutoLayer.PosType: params.endX by default, or a pair or
         * POS_WEN code in sum or steady mode.
         */
        private int _position = 0;

        BetDialog createDialog(android.content.Context context, SpriteParams params) {
            // The listeners below read and write the selection fields of the instance createDialog
            // is called on, while _dialog is only the window being shown.
            _dialog = new BetDialog(context, R.style.dialog);     //创建dialog实例

            _dialog.setContentView(R.layout.acthuagui_numselector_popup_4);//设置要显示的对话框的布局
            // This switches to the position dialog and closes this one. The simple type is stored
            // before the switch.
            _dialog.findViewById(R.id.btn_simple).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppPrefs.setNumSelector4SimpleType(1);
                    showPositionDialog(params);
                    _dialog.dismiss();
                }
            });

            Button btnClear;
            Button btnSure;

            // Every dialog starts in mode 0 at the sprite's position with nothing selected. Only
            // the fill type carries over, from preferences.
            _mode = 0;
            _position = params.endX;
            _fillType = AppPrefs.getNumSelectorFillType();

            _textLabels = new HashSet<>();
            _numbers = new HashSet<>();

            btnClear = (Button)_dialog.findViewById(R.id.btn_clear);
            btnSure = (Button)_dialog.findViewById(R.id.btn_sure);


            TextView dan, shuang, da, xiao, xx;
            TextView num0, num1, num2, num3, num4;
            TextView num5, num6, num7, num8, num9;

            TextView touweihe, zhongduhe, qianbaihe, qianshihe, baigehe, shigehe;
            TextView sha, wenma;

            dan = (TextView)_dialog.findViewById(R.id.dan);
            shuang = (TextView)_dialog.findViewById(R.id.shuang);
            da = (TextView)_dialog.findViewById(R.id.da);
            xiao = (TextView)_dialog.findViewById(R.id.xiao);
            xx = (TextView)_dialog.findViewById(R.id.x);

            num0 = (TextView)_dialog.findViewById(R.id.num0);
            num1 = (TextView)_dialog.findViewById(R.id.num1);
            num2 = (TextView)_dialog.findViewById(R.id.num2);
            num3 = (TextView)_dialog.findViewById(R.id.num3);
            num4 = (TextView)_dialog.findViewById(R.id.num4);
            num5 = (TextView)_dialog.findViewById(R.id.num5);
            num6 = (TextView)_dialog.findViewById(R.id.num6);
            num7 = (TextView)_dialog.findViewById(R.id.num7);
            num8 = (TextView)_dialog.findViewById(R.id.num8);
            num9 = (TextView)_dialog.findViewById(R.id.num9);

            touweihe = (TextView)_dialog.findViewById(R.id.touweihe);
            zhongduhe = (TextView)_dialog.findViewById(R.id.zhongduhe);
            qianbaihe = (TextView)_dialog.findViewById(R.id.qianbaihe);
            qianshihe = (TextView)_dialog.findViewById(R.id.qianshihe);
            baigehe = (TextView)_dialog.findViewById(R.id.baigehe);
            shigehe = (TextView)_dialog.findViewById(R.id.shigehe);
            sha = (TextView)_dialog.findViewById(R.id.sha);
            wenma = (TextView)_dialog.findViewById(R.id.wenma);

            View itemShixin = _dialog.findViewById(R.id.item_shixin);
            View itemKongxin = _dialog.findViewById(R.id.item_kongxin);
            ImageView imgShixin = (ImageView)_dialog.findViewById(R.id.img_shixing);
            ImageView imgKongxin = (ImageView)_dialog.findViewById(R.id.img_kongxin);

            // For fill type 0 or 1, exactly one icon is selected. Any other value selects neither.
            if (_fillType == 0) {
                imgKongxin.setSelected(true);
            } else {
                imgKongxin.setSelected(false);
            }
            if (_fillType == 1) {
                imgShixin.setSelected(true);
            } else {
                imgShixin.setSelected(false);
            }

            // Only sum buttons whose pair includes the current position are shown. For example,
            // POS_QIAN shows touweihe, qianbaihe and qianshihe. If endX matches none of the four
            // positions, the layout's own visibility is kept.
            if (params.endX == ContentAutoLayer.PosType.POS_QIAN.getValue()) {
                touweihe.setVisibility(View.VISIBLE);
                zhongduhe.setVisibility(View.GONE);
                qianbaihe.setVisibility(View.VISIBLE);
                qianshihe.setVisibility(View.VISIBLE);
                baigehe.setVisibility(View.GONE);
                shigehe.setVisibility(View.GONE);
            }
            if (params.endX == ContentAutoLayer.PosType.POS_BAI.getValue()) {
                touweihe.setVisibility(View.GONE);
                zhongduhe.setVisibility(View.VISIBLE);
                qianbaihe.setVisibility(View.VISIBLE);
                qianshihe.setVisibility(View.GONE);
                baigehe.setVisibility(View.VISIBLE);
                shigehe.setVisibility(View.GONE);
            }
            if (params.endX == ContentAutoLayer.PosType.POS_SHI.getValue()) {
                touweihe.setVisibility(View.GONE);
                zhongduhe.setVisibility(View.VISIBLE);
                qianbaihe.setVisibility(View.GONE);
                qianshihe.setVisibility(View.VISIBLE);
                baigehe.setVisibility(View.GONE);
                shigehe.setVisibility(View.VISIBLE);
            }
            if (params.endX == ContentAutoLayer.PosType.POS_GE.getValue()) {
                touweihe.setVisibility(View.VISIBLE);
                zhongduhe.setVisibility(View.GONE);
                qianbaihe.setVisibility(View.GONE);
                qianshihe.setVisibility(View.GONE);
                baigehe.setVisibility(View.VISIBLE);
                shigehe.setVisibility(View.VISIBLE);
            }

            num0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleNumber("0");
                }
            });
            num1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleNumber("1");
                }
            });
            num2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleNumber("2");
                }
            });
            num3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleNumber("3");
                }
            });
            num4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleNumber("4");
                }
            });
            num5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleNumber("5");
                }
            });
            num6.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleNumber("6");
                }
            });
            num7.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleNumber("7");
                }
            });
            num8.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleNumber("8");
                }
            });
            num9.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleNumber("9");
                }
            });

            // Presets work as toggles. Tapping the active label removes only the label and leaves
            // its digits selected. Tapping a new label replaces the digits and the label and
            // resets to mode 0 at the original position. Odd selects 1, 3, 5, 7, 9.
            dan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (_textLabels.contains("单")) {
                        _textLabels.remove("单");
                    } else {
                        _numbers.clear();
                        _numbers.add("1");
                        _numbers.add("3");
                        _numbers.add("5");
                        _numbers.add("7");
                        _numbers.add("9");
                        _mode = 0;
                        _position = params.endX;
                        _textLabels.clear();
                        _textLabels.add("单");
                    }
                    refreshViews();
                }
            });
            // Even selects 0, 2, 4, 6, 8.
            shuang.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (_textLabels.contains("双")) {
                        _textLabels.remove("双");
                    } else {
                        _numbers.clear();
                        _numbers.add("0");
                        _numbers.add("2");
                        _numbers.add("4");
                        _numbers.add("6");
                        _numbers.add("8");
                        _mode = 0;
                        _position = params.endX;
                        _textLabels.clear();
                        _textLabels.add("双");
                    }
                    refreshViews();
                }
            });
            // Big selects 5 to 9.
            da.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (_textLabels.contains("大")) {
                        _textLabels.remove("大");
                    } else {
                        _numbers.clear();
                        _numbers.add("5");
                        _numbers.add("6");
                        _numbers.add("7");
                        _numbers.add("8");
                        _numbers.add("9");
                        _mode = 0;
                        _position = params.endX;
                        _textLabels.clear();
                        _textLabels.add("大");
                    }
                    refreshViews();
                }
            });
            // Small selects 0 to 4.
            xiao.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (_textLabels.contains("小")) {
                        _textLabels.remove("小");
                    } else {
                        _numbers.clear();
                        _numbers.add("0");
                        _numbers.add("1");
                        _numbers.add("2");
                        _numbers.add("3");
                        _numbers.add("4");
                        _mode = 0;
                        _position = params.endX;
                        _textLabels.clear();
                        _textLabels.add("小");
                    }
                    refreshViews();
                }
            });
            // X clears every digit and keeps only the label.
            xx.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (_textLabels.contains("X")) {
                        _textLabels.remove("X");
                    } else {
                        _numbers.clear();
                        _mode = 0;
                        _position = params.endX;
                        _textLabels.clear();
                        _textLabels.add("X");
                    }
                    refreshViews();
                }
            });

            // Sum buttons toggle on _position, not _mode. Tapping the active sum returns to mode 0
            // at params.endX. Any other state switches to mode 1 at the pair position and drops
            // the preset label while keeping the chosen digits.
            touweihe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (_position == ContentAutoLayer.PosType.POS_QIANGE.getValue()) {
                        _mode = 0;
                        _position = params.endX;
                    } else {
                        _mode = 1;
                        _position = ContentAutoLayer.PosType.POS_QIANGE.getValue();
                        _textLabels.clear();
                    }
                    refreshViews();
                }
            });
            zhongduhe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (_position == ContentAutoLayer.PosType.POS_BAISHI.getValue()) {
                        _mode = 0;
                        _position = params.endX;
                    } else {
                        _mode = 1;
                        _position = ContentAutoLayer.PosType.POS_BAISHI.getValue();
                        _textLabels.clear();
                    }
                    refreshViews();
                }
            });
            qianbaihe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (_position == ContentAutoLayer.PosType.POS_QIANBAI.getValue()) {
                        _mode = 0;
                        _position = params.endX;
                    } else {
                        _mode = 1;
                        _position = ContentAutoLayer.PosType.POS_QIANBAI.getValue();
                        _textLabels.clear();
                    }
                    refreshViews();
                }
            });
            qianshihe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (_position == ContentAutoLayer.PosType.POS_QIANSHI.getValue()) {
                        _mode = 0;
                        _position = params.endX;
                    } else {
                        _mode = 1;
                        _position = ContentAutoLayer.PosType.POS_QIANSHI.getValue();
                        _textLabels.clear();
                    }
                    refreshViews();
                }
            });
            baigehe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (_position == ContentAutoLayer.PosType.POS_BAIGE.getValue()) {
                        _mode = 0;
                        _position = params.endX;
                    } else {
                        _mode = 1;
                        _position = ContentAutoLayer.PosType.POS_BAIGE.getValue();
                        _textLabels.clear();
                    }
                    refreshViews();
                }
            });
            shigehe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (_position == ContentAutoLayer.PosType.POS_SHIGE.getValue()) {
                        _mode = 0;
                        _position = params.endX;
                    } else {
                        _mode = 1;
                        _position = ContentAutoLayer.PosType.POS_SHIGE.getValue();
                        _textLabels.clear();
                    }
                    refreshViews();
                }
            });

            // Kill mode stays on params.endX and keeps a selection of up to two digits. Three or
            // more digits are cleared on entry.
            sha.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (_mode == 2) {
                        _mode = 0;
                        _position = params.endX;
                    } else {
                        _mode = 2;
                        _position = params.endX;
                        _textLabels.clear();
                        if (_numbers.size() > 2) {
                            _numbers.clear();
                        }
                    }
                    refreshViews();
                }
            });

            // Steady mode is the only mode that moves _position to POS_WEN. Like kill mode, it
            // keeps at most two carried-over digits.
            wenma.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (_mode == 3) {
                        _mode = 0;
                        _position = params.endX;
                    } else {
                        _mode = 3;
                        _position = ContentAutoLayer.PosType.POS_WEN.getValue();
                        _textLabels.clear();
                        if (_numbers.size() > 2) {
                            _numbers.clear();
                        }
                    }
                    refreshViews();
                }
            });

            // The fill type is saved as soon as it is tapped, so it persists even if the dialog is
            // then closed without confirming.
            itemShixin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    _fillType = 1;
                    AppPrefs.setNumSelectorFillType(_fillType);
                    refreshViews();
                }
            });
            itemKongxin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    _fillType = 0;
                    AppPrefs.setNumSelectorFillType(_fillType);
                    refreshViews();
                }
            });

            // params is also the output: startX takes the mode and endX the chosen position, so
            // after a confirm endX no longer holds the original position. With an empty result
            // params stays untouched and the dialog stays open.
            btnSure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String result = buildResultText();
                    if (result.length() > 0) {
                        params.startX = _mode;
                        params.endX = _position;
                        getOuterActivity().drawingView.addOperation(params, result, _fillType);
                        _dialog.dismiss();
                    } else {
                        ToastUtils.showToast(ActHuagui.this, R.string.num_select_at_least_one);
                    }
                }
            });

            // Renders the initial state before any tap.
            refreshViews();

            // Closes without adding anything, so params is left as it was.
            btnClear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    _dialog.dismiss();
                }
            });
            // Tapping outside closes the dialog the same way as btn_clear.
            _dialog.setCanceledOnTouchOutside(true);
            return _dialog;
        }

        /**
         * Lets the listeners reach the activity's drawingView.
         */
        final ActHuagui getOuterActivity() {
            return ActHuagui.this;
        }
    }

    class ItemActionHolder extends ViewActionTask {

        protected ItemActionHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void perform() {
            toggleViewMode();
        }
    }

    class PrimaryActionHolder extends ViewRunnable {

        protected PrimaryActionHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void perform() {
            refreshView();
        }
    }

    class SecondaryActionHolder extends ViewActionRunnable {

        protected SecondaryActionHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void perform() {
            toggleViewMode();
        }
    }

    private class GuideLayout extends ConstraintLayout {
        private View item0View;
        private View item1View;
        private View iconView;

        public GuideLayout(Context context) {
            super(context);
            initViews();
        }

        public GuideLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
            initViews();
        }

        public GuideLayout(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            initViews();
        }

        /**
         * Removes the overlay, stores the guide version value under its key, and clears
         * guideShowing.
         */
        private void dismissGuide() {
            ViewGroup parent = (ViewGroup)getParent();
            // The parent is null once the view is detached, so a second dismiss skips the removal.
            if (parent != null) {
                parent.removeView(this);
            }
            PreferenceUtils.putSystemString(
                    getResources().getString(R.string.last_huagui_version_key),
                    getResources().getString(R.string.last_huagui_version_value));
            guideShowing = false;
        }

        private void initViews() {
            // Attaching to this layout makes the inflated children its own, so the findViewById
            // calls below find them.
            getLayoutInflater().inflate(R.layout.huagui_guide, this, true);

            item0View = findViewById(R.id.view_item0);
            item1View = findViewById(R.id.view_item1);
            iconView = findViewById(R.id.iv_icon);

            View textView = findViewById(R.id.tv_text);
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissGuide();
                }
            });
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 拦截点击，避免穿透到引导层下方的视图
                }
            });
        }

        /**
         * Sizes item0View's height and item1View's width to the caller's values, then plays the
         * icon animation once.
         */
        public void layoutAndAnimate(int item0Height, int item1Width) {
            ConstraintLayout.LayoutParams layoutParams =
                (ConstraintLayout.LayoutParams)item0View.getLayoutParams();
            layoutParams.height = item0Height;
            item0View.setLayoutParams(layoutParams);
            layoutParams = (ConstraintLayout.LayoutParams)item1View.getLayoutParams();
            layoutParams.width = item1Width;
            item1View.setLayoutParams(layoutParams);
            // The icon moves in a triangle wave over one 2000 ms run: 0 up to +offset at 0.25,
            // back to 0 at 0.5, down to -offset at 0.75, and back to 0 at 1, so it ends where it
            // started. With offset 160 px, a value of 0.125 gives 160 * 0.125 * 4 = 80 px.
            final int offset = (int)DisplayUtils.dpToPx(getContext(), 80.0F);
            ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // The cast holds because the animator was created with ofFloat.
                    float value = (float)animation.getAnimatedValue();
                    if (value <= 0.25F) {
                        iconView.setTranslationY(offset * value * 4);
                    } else if (value <= 1.0F/2.0F) {
                        // At 0.25 this gives offset * 0.25 * 4 = offset, matching the first
                        // branch, so the motion has no jump where the branches meet.
                        iconView.setTranslationY(offset * ((1.0F / 2.0F - value) * 4));
                    } else if (value <= 3.0F/4.0F) {
                        iconView.setTranslationY(-offset * (value - 1.0F / 2.0F) * 4);
                    } else {
                        iconView.setTranslationY(-offset * (1.0F - value) * 4);
                    }
                }
            });
            animator.setDuration(2000);
            animator.start();
        }
    }
}

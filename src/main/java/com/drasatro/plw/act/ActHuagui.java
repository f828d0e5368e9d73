package com.drasatro.plw.act;

import android.app.AlertDialog;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import androidx.core.content.res.ResourcesCompat;

import com.drasatro.common.components.DrawingView;
import com.drasatro.common.components.GuideImageView;
import com.drasatro.common.utils.DisplayUtils;
import com.drasatro.plw.R;
import com.drasatro.lottery.bean.BoardTheme;
import com.drasatro.lottery.bean.IssueRecord;
import com.drasatro.plw.biz.AppPrefs;
import com.drasatro.plw.component.ShareHelper;
import java.util.ArrayList;

/**
 * Drawing screen that hosts a DrawingView and tool buttons for color, pen size and drawing mode.
 * At most one DrawListener panel is tracked as current at a time.
 */
public class ActHuagui extends BaseActivity {
    private static final int DEFAULT_STATE = 1;
    private int[] colorResIds = {
            R.drawable.shape_circle_color_1,
            R.drawable.shape_circle_color_2,
            R.drawable.shape_circle_color_3,
            R.drawable.shape_circle_color_4,
            R.drawable.shape_circle_color_5,
            R.drawable.shape_circle_color_6,
            R.drawable.shape_circle_color_7,
            R.drawable.shape_circle_color_8,
            R.drawable.shape_circle_color_9,
            R.drawable.shape_circle_color_10,
            R.drawable.shape_circle_color_11,
            R.drawable.shape_circle_color_12,
            R.drawable.shape_circle_color_13,
            R.drawable.shape_circle_color_14,
            R.drawable.shape_circle_color_15,
            R.drawable.shape_circle_color_16,
    };
    private int[] penSizeIcons = {
            R.drawable.icon_huagui_pen_size_big,
            R.drawable.icon_huagui_pen_size_medium,
            R.drawable.icon_huagui_pen_size_small,
    };
    public static int undoLimit = 6;
    ArrayList<IssueRecord> drawItems = new ArrayList<>();
    private DisplayMetrics displayMetrics;
    private Configuration configuration;
    AlertDialog dialog;
    private GuideImageView guideImage;
    private Typeface contentTypeface;
    private boolean isFilled = false;
    private boolean isLocked = false;
    private boolean isErasing = false;
    private boolean guideShowing = false;

    private int toolMode = 0;


    private DrawState penSettings;
    private boolean isDirty = false;
    private BoardTheme currentConfig;
    private boolean isInitialized = false;
    boolean isFirstShow = true;

    private ShareHelper shareHelper;
    private final UiHandler handler = new UiHandler(this);

    /**
     * Builds the main tool button: the oval background fills the bounds, and the color circle and
     * pen-size icon are both centered at 30dp. setLayerWidth, setLayerHeight and setLayerGravity
     * need API 23 or later.
     */
    private Drawable buildSizeColorDrawable(int color, int pen) {
        Drawable bg = ResourcesCompat.getDrawable(getResources(), R.drawable.bg_huagui_clicker_oval, null);
        // The modulo keeps any non-negative index inside the 16 colors, so 17 maps to 1
        // (shape_circle_color_2). A negative index stays negative and throws.
        Drawable colorDrawable = ResourcesCompat.getDrawable(getResources(), colorResIds[color % colorResIds.length], null);
        // Same wrapping over the 3 pen icons: 4 maps to 1, the medium icon.
        Drawable penIcon = ResourcesCompat.getDrawable(getResources(), penSizeIcons[pen % penSizeIcons.length], null);
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{bg, colorDrawable, penIcon});
        layerDrawable.setLayerWidth(1, (int) DisplayUtils.dpToPx(this, 30.0F));
        layerDrawable.setLayerWidth(2, (int) DisplayUtils.dpToPx(this, 30.0F));
        layerDrawable.setLayerHeight(1, (int) DisplayUtils.dpToPx(this, 30.0F));
        layerDrawable.setLayerHeight(2, (int) DisplayUtils.dpToPx(this, 30.0F));
        layerDrawable.setLayerGravity(1, Gravity.CENTER);
        layerDrawable.setLayerGravity(2, Gravity.CENTER);
        return layerDrawable;
    }

    /**
     * Shortcut button for the previous color: a 30dp color circle with a 16dp refresh icon
     * centered over it.
     */
    private Drawable buildSecondColorDrawable(int color) {
        Drawable colorDrawable = ResourcesCompat.getDrawable(getResources(), colorResIds[color % colorResIds.length], null);
        Drawable penIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_refresh, null);
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{colorDrawable, penIcon});
        layerDrawable.setLayerWidth(0, (int) DisplayUtils.dpToPx(this, 30.0F));
        layerDrawable.setLayerHeight(0, (int) DisplayUtils.dpToPx(this, 30.0F));
        layerDrawable.setLayerGravity(0, Gravity.CENTER);
        layerDrawable.setLayerWidth(1, (int) DisplayUtils.dpToPx(this, 16.0F));
        layerDrawable.setLayerHeight(1, (int) DisplayUtils.dpToPx(this, 16.0F));
        layerDrawable.setLayerGravity(1, Gravity.CENTER);
        return layerDrawable;
    }

    private void bindColorButtons() {
        View btnColor1 = findViewById(R.id.btn_color_1_clicker);
        View btnColor2 = findViewById(R.id.btn_color_2_clicker);
        View btnColor3 = findViewById(R.id.btn_color_3_clicker);
        View btnColor4 = findViewById(R.id.btn_color_4_clicker);
        View btnColor5 = findViewById(R.id.btn_color_5_clicker);
        View btnColor6 = findViewById(R.id.btn_color_6_clicker);
        View btnColor7 = findViewById(R.id.btn_color_7_clicker);
        View btnColor8 = findViewById(R.id.btn_color_8_clicker);
        View btnColor9 = findViewById(R.id.btn_color_9_clicker);
        View btnColor10 = findViewById(R.id.btn_color_10_clicker);
        View btnColor11 = findViewById(R.id.btn_color_11_clicker);
        View btnColor12 = findViewById(R.id.btn_color_12_clicker);
        View btnColor13 = findViewById(R.id.btn_color_13_clicker);
        View btnColor14 = findViewById(R.id.btn_color_14_clicker);
        View btnColor15 = findViewById(R.id.btn_color_15_clicker);
        View btnColor16 = findViewById(R.id.btn_color_16_clicker);
        // Tags 0 to 15 follow the order of colorResIds. colorClickListener unboxes them as
        // Integer, so every color button must carry one.
        btnColor1.setTag(0);
        btnColor2.setTag(1);
        btnColor3.setTag(2);
        btnColor4.setTag(3);
        btnColor5.setTag(4);
        btnColor6.setTag(5);
        btnColor7.setTag(6);
        btnColor8.setTag(7);
        btnColor9.setTag(8);
        btnColor10.setTag(9);
        btnColor11.setTag(10);
        btnColor12.setTag(11);
        btnColor13.setTag(12);
        btnColor14.setTag(13);
        btnColor15.setTag(14);
        btnColor16.setTag(15);
        btnColor1.setOnClickListener(this.colorClickListener);
        btnColor2.setOnClickListener(this.colorClickListener);
        btnColor3.setOnClickListener(this.colorClickListener);
        btnColor4.setOnClickListener(this.colorClickListener);
        btnColor5.setOnClickListener(this.colorClickListener);
        btnColor6.setOnClickListener(this.colorClickListener);
        btnColor7.setOnClickListener(this.colorClickListener);
        btnColor8.setOnClickListener(this.colorClickListener);
        btnColor9.setOnClickListener(this.colorClickListener);
        btnColor10.setOnClickListener(this.colorClickListener);
        btnColor11.setOnClickListener(this.colorClickListener);
        btnColor12.setOnClickListener(this.colorClickListener);
        btnColor13.setOnClickListener(this.colorClickListener);
        btnColor14.setOnClickListener(this.colorClickListener);
        btnColor15.setOnClickListener(this.colorClickListener);
        btnColor16.setOnClickListener(this.colorClickListener);
        ScrollView scrollView = findViewById(R.id.color_scroller);
        // ScrollView clamps scrollTo to its largest scroll offset, so MAX_VALUE means "scroll to
        // the bottom".
        scrollView.scrollTo(0, Integer.MAX_VALUE);
    }

    /**
     * Reads the DrawingView size, so it must run after layout. Before that both are 0 and the
     * computed offsets go negative.
     */
    private void positionLockButton() {
        int width = drawingView.getWidth();
        int height = drawingView.getHeight();
        LinearLayout viewLockClicker = findViewById(R.id.btn_lock_clicker);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) viewLockClicker.getLayoutParams();

        // Centers the 40dp button horizontally. For example, width 1080 at density 3 gives (1080 -
        // 120) / 2 = 480.
        int left = (width - (int) DisplayUtils.dpToPx(this, 40.0F)) / 2;
        // Places the button 55dp above the bottom edge, e.g. height 1500 at density 3 gives 1500 -
        // 165 = 1335.
        int top = (height - (int) DisplayUtils.dpToPx(this, 55.0F));
        // The centered values are passed to AppPrefs, and whatever it returns becomes the margins.
        layoutParams.setMargins(AppPrefs.getLockLeft(left), AppPrefs.getLockTop(top), 0, 0);
        viewLockClicker.setLayoutParams(layoutParams);
    }

    private void updateSecondSizeButton() {
        ImageView btnSizeColorSecond = findViewById(R.id.btn_size_color_second);
        // -1 means there is no previous color, so the shortcut button is hidden.
        if (-1 == previousColor) {
            btnSizeColorSecond.setVisibility(View.GONE);
        } else {
            btnSizeColorSecond.setVisibility(View.VISIBLE);
            btnSizeColorSecond.setImageDrawable(buildSecondColorDrawable(previousColor));
        }
    }

    private void updateSizeColorButton() {
        ImageView btnSizeColor = findViewById(R.id.btn_size_color);
        btnSizeColor.setImageDrawable(buildSizeColorDrawable(AppPrefs.getColor(), AppPrefs.getSizeSetting()));
    }

    /**
     * A null theme returns before any listener below is bound, leaving those buttons without click
     * handlers.
     */
    private void bindSettings(BoardTheme theme) {
        int barTheme;
        if (theme == null) {
            return;
        }
        applyTopColor(theme.borderColor);
        // Kinds 6 and 8 use top bar theme 1. Every other kind uses 0.
        if (6 == theme.kind || 8 == theme.kind) {
            barTheme = 1;
        } else {
            barTheme = 0;
        }
        applyTopBarTheme(barTheme);
        if (null != drawingView) {
            drawingView.setSettings(theme);
            // Grid values come from the same prefs that DrawState.load reads as countIndex,
            // colorIndex2 and colorIndex.
            drawingView.setGridSize(AppPrefs.getZhinengxianBishu(), AppPrefs.getZhinengxianJiange(), AppPrefs.getZhinengxianMulColor());
            refreshDrawing();
        }
        findViewById(R.id.intercept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != ActHuagui.this.currentListener) {
                    ActHuagui.this.currentListener.hidePanel();
                    ActHuagui.this.updateHandShape(ActHuagui.this.currentConfig);
                }
            }
        });
        findViewById(R.id.btn_size_color_clicker).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the button whose panel is current hides it. Tapping it while another
                // panel is current switches to this one. The captured theme is passed, not
                // currentConfig.
                if (ActHuagui.this.pageListener != ActHuagui.this.currentListener) {
                    ActHuagui.this.currentListener = ActHuagui.this.pageListener;
                    ActHuagui.this.currentListener.onSelect(theme);
                } else {
                    ActHuagui.this.currentListener.hidePanel();
                }
            }
        });
        findViewById(R.id.btn_size_color_second).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Guard for the -1 "no previous color" value.
                if (-1 != ActHuagui.this.previousColor) {
                    ActHuagui.this.setColorIndex(ActHuagui.this.previousColor);
                }
            }
        });
        findViewById(R.id.btn_hand_shape_clicker).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same toggle as the size/color button. Hiding here also refreshes the hand-shape
                // icon from the captured theme.
                if (ActHuagui.this.changeListener != ActHuagui.this.currentListener) {
                    ActHuagui.this.currentListener = ActHuagui.this.changeListener;
                    ActHuagui.this.currentListener.onSelect(theme);
                } else {
                    ActHuagui.this.currentListener.hidePanel();
                    ActHuagui.this.updateHandShape(theme);
                }
            }
        });
    }

    /**
     * Mirror of five AppPrefs values. Field names do not match pref names: alphaValue is Type,
     * countIndex is Bishu, colorIndex2 is Jiange, colorIndex is MulColor, enabledFlag is ShowDrag.
     * Keep load and save in step when adding a field.
     */
    public static class DrawState {
        public boolean enabledFlag;
        public int colorIndex;
        public int colorIndex2;
        public int countIndex;
        public int alphaValue;

        public void load() {
            this.alphaValue = AppPrefs.getZhinengxianType();
            this.countIndex = AppPrefs.getZhinengxianBishu();
            this.colorIndex2 = AppPrefs.getZhinengxianJiange();
            this.colorIndex = AppPrefs.getZhinengxianMulColor();
            this.enabledFlag = AppPrefs.isZhinengxianShowDrag();
        }

        public void save() {
            AppPrefs.setZhinengxianShowDrag(enabledFlag);
            AppPrefs.setZhinengxianJiange(colorIndex2);
            AppPrefs.setZhinengxianBishu(countIndex);
            AppPrefs.setZhinengxianMulColor(colorIndex);
            AppPrefs.setZhinengxianType(alphaValue);
        }
    }

    /**
     * 点击工具按钮时候的回调接口
     */
    interface DrawListener {
        /**
         * 选中事件
         */
        void onSelect(BoardTheme boardTheme);

        /**
         * 隐藏选中面板
         */
        void hidePanel();
    }

    int currentPage = 0;
    /**
     * Null until a tool button is first tapped, which is why every handler checks it before
     * calling hidePanel.
     */
    DrawListener currentListener;
    PageListener pageListener = new PageListener();
    ChangeListener changeListener = new ChangeListener();


    /**
     * -1 means no previous color. updateSecondSizeButton and the shortcut click both test for it.
     */
    int previousColor = -1;


    /**
     * 画笔粗细
     */
    View.OnClickListener penSizeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag must be an Integer. A missing tag fails on unboxing, and any other type
            // throws ClassCastException.
            Object obj = view.getTag();
            int index = (Integer) obj;
            setPenShape(index);
            if (currentListener != null) {
                currentListener.hidePanel();
            }
        }
    };
    /**
     * 画笔颜色
     */
    View.OnClickListener colorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Object obj = view.getTag();
            int index = (Integer) obj;
            setColorIndex(index);
            if (currentListener != null) {
                currentListener.hidePanel();
            }
        }
    };

    DrawingView drawingView;

    /**
     * 折线
     */
    private View.OnClickListener kinkedLineClickListener = new View.OnClickListener() {
        // Mode is stored in currentConfig.animationSpeed: 30 polyline, 20 text, 10 pen, 0 line, 1
        // to 4 shapes. It is set before applyModeSettings so the view reads the new mode.
        @Override
        public void onClick(View view) {
            if (currentListener != null) {
                currentListener.hidePanel();
            }
            if (currentConfig != null) {
                currentConfig.animationSpeed = 30;
            }
            ((ImageView) findViewById(R.id.btn_hand_shape)).setImageResource(R.drawable.item_huagui_kinked_line);
            if (drawingView != null) {
                drawingView.applyModeSettings(currentConfig);
            }
            // The polyline mode is the one listener here that reveals the hand-shape settings
            // button.
            findViewById(R.id.btn_hand_shape_clicker_setting).setVisibility(View.VISIBLE);
        }
    };
    /**
     * 文本模式
     */
    View.OnClickListener textClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (currentListener != null) {
                currentListener.hidePanel();
            }
            if (currentConfig != null) {
                currentConfig.animationSpeed = 20;
            }
            ((ImageView) findViewById(R.id.btn_hand_shape)).setImageResource(R.drawable.item_huagui_draw_btn_text);
            if (drawingView != null) {
                drawingView.applyModeSettings(currentConfig);
            }
        }
    };
    /**
     * 画笔
     */
    View.OnClickListener penClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (currentListener != null) {
                currentListener.hidePanel();
            }
            if (currentConfig != null) {
                currentConfig.animationSpeed = 10;
            }
            ((ImageView) findViewById(R.id.btn_hand_shape)).setImageResource(R.drawable.item_huagui_draw_btn_pen);
            if (drawingView != null) {
                drawingView.applyModeSettings(currentConfig);
            }
        }
    };
    /**
     * 直线
     */
    View.OnClickListener lineClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (currentListener != null) {
                currentListener.hidePanel();
            }
            if (currentConfig != null) {
                currentConfig.animationSpeed = 0;
            }
            ((ImageView) findViewById(R.id.btn_hand_shape)).setImageResource(R.drawable.item_huagui_draw_btn_line);
            if (drawingView != null) {
                drawingView.applyModeSettings(currentConfig);
            }
        }
    };
    /**
     * 图形
     */
    View.OnClickListener shape4ClickListener = new View.OnClickListener() {
        // Shape listeners 1 to 4 differ only in the mode code and icon. The code equals the shape
        // number.
        @Override
        public void onClick(View view) {
            if (currentListener != null) {
                currentListener.hidePanel();
            }
            if (currentConfig != null) {
                currentConfig.animationSpeed = 4;
            }
            ((ImageView) findViewById(R.id.btn_hand_shape)).setImageResource(R.drawable.item_huagui_draw_sub_shape_4);
            if (drawingView != null) {
                drawingView.applyModeSettings(currentConfig);
            }
        }
    };
    View.OnClickListener shape3ClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (currentListener != null) {
                currentListener.hidePanel();
            }
            if (currentConfig != null) {
                currentConfig.animationSpeed = 3;
            }
            ((ImageView) findViewById(R.id.btn_hand_shape)).setImageResource(R.drawable.item_huagui_draw_sub_shape_3);
            if (drawingView != null) {
                drawingView.applyModeSettings(currentConfig);
            }
        }
    };
    View.OnClickListener shape2ClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (currentListener != null) {
                currentListener.hidePanel();
            }
            if (currentConfig != null) {
                currentConfig.animationSpeed = 2;
            }
            ((ImageView) findViewById(R.id.btn_hand_shape)).setImageResource(R.drawable.item_huagui_draw_sub_shape_2);
            if (drawingView != null) {
                drawingView.applyModeSettings(currentConfig);
            }
        }
    };
    View.OnClickListener shape1ClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (currentListener != null) {
                currentListener.hidePanel();
            }
            if (currentConfig != null) {
                currentConfig.animationSpeed = 1;
            }
            ((ImageView) findViewById(R.id.btn_hand_shape)).setImageResource(R.drawable.item_huagui_draw_sub_shape_1);
            if (drawingView != null) {
                drawingView.applyModeSettings(currentConfig);
            }
        }
    };

}

/*
 * Renders a scrollable, zoomable board of issue records as a stack of layers, and routes touches
 * to drawing tools that add shapes, strokes, cell marks and text to those layers. layoutView
 * builds the layers from pageList and a BoardTheme, drawContent paints them in a fixed order under
 * offsetX2 and scale, and saveImage and renderToBitmap repaint the same layers into an export
 * bitmap whose width is designWidth. onTouchEvent sends events to FlingTouchHandler when locked
 * and to MultiTouchHandler otherwise; the latter calls begin, move and onRelease on activeTool,
 * currentMode2 and currentTool2, which the use* methods and applyModeSettings select. Each
 * finished edit appends its layer to operations, which undo pops and which saveLayers and
 * loadOperations persist by layer name. Layout has to run before touches, saving or loading take
 * effect, because onTouchEvent ignores input until then and the save, load and tool code read the
 * layer fields.
 */
package com.drasatro.common.components;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Scroller;

import com.drasatro.common.components.draw.BoxLayer;
import com.drasatro.common.components.draw.CanvasDelegate;
import com.drasatro.common.components.draw.ContentAutoLayer;
import com.drasatro.common.components.draw.ContentLayer;
import com.drasatro.common.components.draw.DrawPath;
import com.drasatro.common.components.draw.HandDrawLayer;
import com.drasatro.common.components.draw.KinkedLineLayer;
import com.drasatro.common.components.draw.Layer;
import com.drasatro.common.components.draw.LineAutoLayer;
import com.drasatro.common.components.draw.SegmentBarSprite;
import com.drasatro.common.components.draw.SpriteBase;
import com.drasatro.common.components.draw.SpriteParams;
import com.drasatro.common.components.draw.TextController;
import com.drasatro.common.components.draw.TextLayer;
import com.drasatro.common.components.draw.TextSprite;
import com.drasatro.common.components.draw.WatermarkSprite;
import com.drasatro.common.utils.DisplayUtils;
import com.drasatro.common.utils.FileUtils;
import com.drasatro.common.utils.img.ImageSaver;
import com.drasatro.plw.R;
import com.drasatro.plw.act.ActHuagui;
import com.drasatro.plw.biz.AppPrefs;
import com.drasatro.lottery.bean.BoardTheme;
import com.drasatro.lottery.bean.IssueRecord;
import com.drasatro.plw.biz.OnlineConfig;
import com.drasatro.plw.biz.UserManager;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Custom view that draws lottery issue rows, drawing tools and an optional share card beneath the
 * content. It keeps one DrawTool instance per interaction mode.
 */
public class DrawingView extends View {
    /**
     * Window metrics cached on first use by measureItemsHeight and replaced by initLayout.
     * applyPaintStyle reads its density and falls back to 1 while this is still null, so paints
     * built before initLayout use unscaled stroke widths.
     */
    private DisplayMetrics displayMetrics;

    /**
     * Every constructor creates the Scroller, the shared shapeMessage and all tool instances. The
     * layer fields stay null until layoutView runs with a non-null pageList, so the view draws
     * nothing and ignores touches before that.
     */
    public DrawingView(Context context) {
        super(context);

        this.scroller = new Scroller(context);
        this.shapeMessage = new SpriteParams();
        createTools();
    }

    /**
     * Constructor used when inflating from XML; it performs the same setup as the single-argument
     * constructor.
     */
    public DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.scroller = new Scroller(context);
        this.shapeMessage = new SpriteParams();
        createTools();
    }

    /**
     * Constructor with a default style; the setup matches the other two constructors, so tools
     * exist whichever one the framework calls.
     */
    public DrawingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.scroller = new Scroller(context);
        this.shapeMessage = new SpriteParams();
        createTools();
    }

    /**
     * Row height as a fraction of screen width: a 1080 px wide screen gives 167.4 px per record
     * row. The stroke tools repeat the literal 0.155 when they step stacked strokes up by whole
     * rows, so changing this constant alone does not move them.
     */
    private static final float LINE_RATIO = 0.155f;
    private static float maxScale = 4.0f;
    private TextController textController;
    private Bitmap cacheBitmap;
    /**
     * Issue records passed to initLayout. measureItemsHeight and layoutView read its first entry,
     * findCombination reads runs of five consecutive records, and the cell tools compare row
     * numbers against its size, so it has to hold records before layout runs.
     */
    private ArrayList<IssueRecord> pageList;
    private int contentHeight;
    private int pageIndex;
    private int selectedIndex;
    /**
     * Recomputed by setScale and layoutView; scrollUp, scrollDown, scrollToRatio and settleScroll
     * all clamp the scroll offset into 0..maxScrollY.
     */
    private float maxScrollY;//最大滚动距离
    /**
     * setScale checks this for null before sending message 28, while the cell tools send message
     * 72 to it directly and setHandler forwards it to strokeFactory.
     */
    private Handler handler;// 工具消息通知
    private float lastX;
    private float lastY;
    private Paint linePaint;
    private Paint textPaint;
    private Paint fillPaint;
    private Paint borderPaint;
    private Paint bitmapPaint;
    /**
     * Both values come from onMeasure. A measuredHeight of 0 before the first measure makes
     * setScale and layoutView use screenHeight as the visible height instead.
     */
    private int measuredWidth;
    /**
     * Set by setGridSize2. Multi-layer stroke tools place their copies (cellWidth + 1) rows apart
     * at six cells per row, so cellWidth 2 shifts each copy 18 cell indices up and 3 * 0.155 *
     * viewWidth pixels up.
     */
    private int cellWidth;
    private int measuredHeight;
    private int screenHeight;
    /**
     * Board size in unscaled content pixels, set by layoutView. viewHeight is the full board
     * height from measureItemsHeight, which exceeds the visible height whenever scrolling is
     * possible.
     */
    private int viewWidth;
    private int viewHeight;
    private float minMoveDistance = 30.0f;
    private boolean initialized = false;
    private final int pageCount = 3;
    private Typeface typeface = null;
    /**
     * Copied from the display metrics inside layoutView's pageList branch, so it stays 1 until
     * layers are built. drawCard and drawWatermark multiply their dp sizes by it.
     */
    private float density = 1.0f;
    /**
     * Current zoom, kept in (0, 1] by setScale. Every tool converts a touch to content coordinates
     * as (x - offsetX2) / scale and (scrollY + y) / scale.
     */
    private float scale = 1.0f;
    private float savedScrollY = 0.0f;
    /**
     * Becomes true once layoutView has built the layers; until then onTouchEvent consumes every
     * event without acting.
     */
    private boolean drawing = false;
    private WatermarkSprite watermarkSprite = null;
    private CanvasDelegate canvasDelegate = null;
    private RectTool rectTool = null;
    private TextLayer textLayer = null;
    /**
     * Share card height in dp. drawCard multiplies it by density and paints below viewHeight, and
     * renderToBitmap adds the same 150 dp to its bitmap height so the card fits.
     */
    private final int CARD_HEIGHT = 150;
    /**
     * Values for currentMode. The use* methods store numeric literals rather than these names,
     * e.g. useLineTool stores 12, the value of MODE_RECT; only MODE_NONE, MODE_ONE and MODE_TWO
     * are referred to by name in this class.
     */
    private final int MODE_NONE = -1;
    private final int MODE_IDLE = 0;
    private final int MODE_ONE = 1;
    private final int MODE_TWO = 2;
    private final int MODE_LINE = 10;
    private final int MODE_CIRCLE = 11;
    private final int MODE_RECT = 12;
    private final int MODE_ARROW = 13;
    private final int MODE_ERASER = 14;
    private final int MODE_MARKER = 15;
    private final int MODE_POLYLINE = 16;
    private final int MODE_TEXT = 17;
    private final int MODE_MOVE = 18;
    private int currentMode = MODE_NONE;
    private float startDistance = 0.0f;
    private boolean showCard = false;
    private float downX = 0.0f;
    private float downY = 0.0f;
    private final int lineWidthDp = 2;
    private final int pointRadiusDp = 5;
    private final float hitRadius = 15.0f;
    private float scrollOffset = 0.0f;
    private boolean moved = false;
    /**
     * One SpriteParams object reused for every message 72; each tool overwrites its fields and
     * posts the same instance as message.obj.
     */
    private SpriteParams shapeMessage = null;
    Rect tempRect = new Rect();
    RectF tempRectF = new RectF();
    private int lineColor = 0xFF5B5B5B;
    /**
     * Export scale is designWidth / viewWidth, so a 720 px board exports at 1.5x and a 1080 px
     * board at 1x.
     */
    private float designWidth = 1080.0f; //导出图片的宽度
    /**
     * Runs the settle and fling animations started by FlingTouchHandler.settleScroll;
     * computeScroll applies its position on each frame.
     */
    Scroller scroller;

    /**
     * Watermark tilt in degrees for drawWatermark; at 30 the tangent is about 0.577, the
     * horizontal shift per pixel of row height used there.
     */
    private float defaultSize = 30.0f;
    /**
     * Set by setShowForgroundWaterMark; drawContent paints the watermark sprite on screen only
     * while this is true, independent of the export setting.
     */
    private boolean dragging = false;

    //工具
    ArcTool diamondShapeTool;
    /**
     * One instance per tool. changeTool, findToolAt, toolForType and the stroke tools compare
     * these fields by reference, so the field a tool is stored in decides how it is treated, e.g.
     * circleTool holds the PenTool that draws filled circle marks and arrowTool holds the TextTool
     * that draws outlined squares.
     */
    PenTool circleTool;
    RectTool ovalTool;
    CircleTool circleTool2;
    TextTool arrowTool;
    EraseTool freeKinkedLineTool;
    HighlighterTool curvedLineTool;
    ArrowTool straightLineTool;
    FreehandTool2 textDragTool;
    FreehandTool handTool;
    LineTool rectShapeTool;
    EraserTool circleShapeTool;
    PanTool lineTool;
    EraserMode triangleShapeTool;
    SelectTool selectTool;

    /**
     * Tool picked by findToolAt when a press lands on a text sprite or on the animating last
     * stroke. While non-null it receives every single-finger event instead of currentMode2, and
     * MultiTouchHandler clears it only when its onRelease returns 0.
     */
    DrawTool activeTool;
    /**
     * Holds one of circleTool, ovalTool, circleTool2 or arrowTool, chosen by applyModeSettings
     * from boardColumns. It gets begin and onRelease alongside currentMode2, and the stroke tools
     * read it to decide which mark shape to place at a stroke's ends.
     */
    DrawTool currentTool2;// 当前选中的绘制工具
    /**
     * Main tool of the selected mode. changeTool compares it with the incoming tool to decide
     * which clean-up to run, and MultiTouchHandler forwards single-finger events to it.
     */
    DrawTool currentMode2;
    /**
     * Snapshot of the tool selection taken by MultiTouchHandler.saveState when a pinch starts and
     * written back on ACTION_UP, because stopAllTools clears the live fields for the duration of
     * the pinch.
     */
    private DrawTool savedMode2;
    private DrawTool savedTool2;
    private int savedMode;

    //自定义的图层
    private SegmentBarSprite backgroundLayer;
    /**
     * Drawn on screen only while dragging is true, and into exports only when
     * AppPrefs.isShowWatermark2 returns true; setWatermarkUserName changes its text.
     */
    private WatermarkSprite watermark;
    /**
     * Connectors drawn by PanTool. After each new cell mark the tap tools call snapPoints so
     * connector ends follow the marks.
     */
    private LineAutoLayer lineLayer;
    /**
     * Rectangles, circles, triangles and diamonds dragged out by LineTool, EraserTool, EraserMode
     * and ArcTool.
     */
    private CanvasDelegate shapeLayer;
    /**
     * Curved, kinked and straight strokes from HighlighterTool, EraseTool and ArrowTool.
     * layoutView wires it to shapeDrawer and contentAutoLayer, and while its last stroke is
     * animating, a press on one of its sprites lets the stroke tools drag that sprite.
     */
    private KinkedLineLayer strokeFactory;
    /**
     * Per-cell marks keyed by cell index at six cells per row. The tap tools toggle marks here and
     * the stroke tools draw or update marks at stroke ends.
     */
    private BoxLayer shapeDrawer;
    /**
     * Smoothed freehand paths from FreehandTool; built without size arguments, unlike the other
     * layers.
     */
    private HandDrawLayer handDrawLayer;
    /**
     * Text sprites added and edited by SelectTool and FreehandTool2. Its current sprite is drawn
     * once more at the end of drawContent so the selection is on top.
     */
    private TextLayer textSpriteLayer;
    /// 内容层
    private ContentLayer hitTester;
    /**
     * Handles cells in the last ActHuagui.undoLimit rows. Tools consult isOccupied before posting
     * messages for those rows, and addOperation feeds it hit data.
     */
    private ContentAutoLayer contentAutoLayer;

    //容器
    private ArrayList<Layer> operations;
    /**
     * The undo list in operations just above has one entry per finished edit, naming the layer
     * whose own undo reverses that edit. editing becomes true at the end of layoutView; until then
     * onDraw runs layoutView and the scroll helpers return false without moving.
     */
    private boolean editing;

    private float savedScale; // 双指缩放开始时的缩放倍数
    /**
     * Left margin that centres content narrower than the view when scale < 1; drawContent fills
     * this margin on both sides with hintColor.
     */
    private float offsetX2; //定义偏移量

    private int hintColor;//提示背景色

    //自定义的画笔
    private Paint paint;
    /**
     * paint, just above, and these four paints are rebuilt by applyPaintStyle from palette colours
     * 0 to 4. paint is the default brush; the other four colour the upper copies of multi-layer
     * strokes when colorMode is 1.
     */
    private Paint secondPaint;
    private Paint thirdPaint;
    private Paint fourthPaint;
    private Paint fifthPaint;

    /**
     * Mark insets and the text size floor, set in layoutView from density: baseRadius 2 dp applies
     * to column 0 and smallRadius 5 dp to columns 1 to 5, each subtracted from half the cell's
     * shorter side, and minGap 15 dp is the smallest text box while resizing. Density 3 gives 6,
     * 15 and 45 px.
     */
    private float baseRadius, smallRadius, minGap;
    /**
     * 1 gives each stacked stroke its own palette paint; any other value draws every copy with
     * paint.
     */
    private int colorMode;
    /**
     * layerCount, at least 1 after setGridSize2, is how many stacked stroke copies the stroke
     * tools create per gesture.
     */
    private int screenWidth, layerCount;
    /**
     * onTouchEvent routes events to viewTouchHandler while this is true and to editTouchHandler
     * otherwise.
     */
    private boolean locked;// true，表示当前View为展示模式，false，表示当前View为编辑模式

    /**
     * Movement threshold in screen pixels shared by every tool. It is static, so the value
     * layoutView raises it to is seen by every instance, and no code ever lowers it.
     */
    private static float TOUCH_SLOP2 = 4.0F;

    /**
     * Key of the layer-name list in the operation cache; saveLayers writes the same literal.
     */
    private static final String JSON_LAYERS = "operList";

    /**
     * Both handlers are inner classes that read and change this view's fields directly;
     * editTouchHandler serves edit mode and viewTouchHandler serves locked mode.
     */
    private MultiTouchHandler editTouchHandler;
    private FlingTouchHandler viewTouchHandler;

    /**
     * Creates the tools and the two touch handlers. The tool fields are compared by identity, so
     * each is made once per view.
     */
    private void createTools() {
        handTool = new FreehandTool();
        rectShapeTool = new LineTool();
        circleShapeTool = new EraserTool();
        lineTool = new PanTool();
        triangleShapeTool = new EraserMode();
        diamondShapeTool = new ArcTool();
        selectTool = new SelectTool();
        circleTool = new PenTool();
        ovalTool = new RectTool();
        circleTool2 = new CircleTool();
        arrowTool = new TextTool();
        freeKinkedLineTool = new EraseTool();
        curvedLineTool = new HighlighterTool();
        straightLineTool = new ArrowTool();
        textDragTool = new FreehandTool2();
        // Handlers are created last; they hold no tool references of their own and read the tool
        // fields at event time.
        editTouchHandler = new MultiTouchHandler();
        viewTouchHandler = new FlingTouchHandler();
    }

    /**
     * 计算列表的总高度
     */
    private int measureItemsHeight() {
        // The context is cast to Activity to read the window's display, so this only works inside
        // an Activity.
        if (null == displayMetrics) {
            DisplayMetrics metrics = new DisplayMetrics();
            ((Activity) this.getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
            displayMetrics = metrics;
        }
        float parcentSpacing = 0.009375f;//表样的中间间距与屏宽的比值
        float spacing = displayMetrics.widthPixels * parcentSpacing;
        // Every record gets one row of LINE_RATIO * screen width, and spacing is added once per
        // group of four rows.
        float itemHeight = displayMetrics.widthPixels * LINE_RATIO;
        // first is the first issue number's position in a cycle of four, 1 to 4, with remainder 0
        // mapped to 4. sub counts full groups of four plus one when the leftover rows and first
        // together reach 5. Example: 10 records, first remainder 3, width 1080: sub 2, leftover 2,
        // 2 + 3 = 5 so sub 3, height 167.4 * 10 + 3 * 10.125 = 1704.375, returned as 1704.
        int first = Integer.parseInt(pageList.get(0).issue) % 4;
        first = 0 == first ? 4 : first;
        int sub = pageList.size() / 4;
        boolean sum = 0 < pageList.size() % 4;
        boolean add = sum && (pageList.size() % 4 + first >= 5);
        sub = add ? sub + 1 : sub;
        return (int) (itemHeight * pageList.size() + sub * spacing);
    }

    /**
     * 两指触碰或移动
     */
    private boolean isNotPinching() {
        return MODE_TWO != currentMode;
    }

    /**
     * 两指间距离
     */
    private float pointerDistance(MotionEvent event) {
        // Straight-line distance between pointers 0 and 1, so the event must carry at least two
        // pointers.
        return (float) Math.sqrt(
                (event.getX(0) - event.getX(1)) * (event.getX(0) - event.getX(1))
                        + (event.getY(0) - event.getY(1)) * (event.getY(0) - event.getY(1)));
    }

    /**
     * 单指触碰或抬起
     */
    private boolean isNotDragging() {
        // True unless currentMode is MODE_ONE, which enterIdleMode sets; MultiTouchHandler zooms
        // only while this holds.
        return MODE_ONE != currentMode;
    }

    // draw card
    private void drawCard(Canvas canvas, Bitmap icon, Bitmap userHeadPhoto, BoardTheme bean) {
        // Both branches start with identical background, trapezoid, white panel and shadowed icon;
        // only the text column to the right of the icon differs.
        if (!UserManager.isLoggedIn()) {
            // background
            Paint paint = new Paint();
            paint.setColor(0XFF589DFF);
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(0, viewHeight, viewWidth, viewHeight + CARD_HEIGHT * density, paint);

            // arrowWidth (10 dp) doubles as the inset of the white panel, and arrowHeight (12 dp)
            // is the height of the trapezoid along the card's bottom edge.
            float arrowWidth = 10 * density;
            float arrowHeight = 12 * density;
            paint.setColor(0XFFF5F6F8);
            Path path = new Path();

            // Trapezoid whose bottom edge spans the full width and whose top edge is inset by
            // arrowWidth on both sides and raised by arrowHeight.
            path.moveTo(0, viewHeight + CARD_HEIGHT * density);
            path.lineTo(arrowWidth, viewHeight + CARD_HEIGHT * density - arrowHeight);
            path.lineTo(viewWidth - arrowWidth, viewHeight + CARD_HEIGHT * density - arrowHeight);
            path.lineTo(viewWidth, viewHeight + CARD_HEIGHT * density);
            path.lineTo(0, viewHeight + CARD_HEIGHT * density);
            path.close();
            canvas.drawPath(path, paint);


            // White rounded panel inset 10 dp on every side; the corner radius 5 is in raw pixels,
            // not scaled by density.
            paint.setColor(0xFFFFFFFF);
            RectF rectF = new RectF();
            rectF.left = arrowWidth;
            rectF.right = viewWidth - arrowWidth;
            rectF.top = viewHeight + arrowWidth;
            rectF.bottom = viewHeight + CARD_HEIGHT * density - arrowWidth;
            canvas.drawRoundRect(rectF, 5, 5, paint);

            // icon shadow
            float shadowWidth = 3 * density;
            float iconMargin = 20 * density;
            float iconTopMargin = 30 * density;
            float iconRectWidth = 90 * density;

            // Icon square of 90 dp at 20 dp from the left and 30 dp below the card top. The
            // translucent shadow is the same square shifted 3 dp right and down, drawn first so
            // the icon covers all but its offset edge.
            RectF rect = new RectF();
            rect.left = iconMargin;
            rect.right = rect.left + iconRectWidth;
            rect.top = viewHeight + iconTopMargin;
            rect.bottom = rect.top + iconRectWidth;
            paint.setColor(0x1A000000);

            canvas.drawRect(rect.left + shadowWidth, rect.top + shadowWidth, rect.right + shadowWidth, rect.bottom + shadowWidth, paint);
            // A null source rectangle draws the whole icon scaled into rect.
            canvas.drawBitmap(icon, null, rect, null);

            float textLeft = 130 * density;


            Rect rectText = new Rect();

            // draw app name

            paint.setColor(0xff000000);
            paint.setTextSize(16 * density);
            // The measured text height is added to the icon top to give the title's baseline, so
            // the title's top aligns roughly with the icon's top.
            paint.getTextBounds("画规神器", 0, 4, rectText);
            float y = viewHeight + iconTopMargin + rectText.bottom - rectText.top;
            canvas.drawText("画规神器", textLeft, y, paint);

            // draw app text
            paint.setColor(0xff000000);
            paint.setTextSize(14 * density);
            String appNameText = "长按识别二维码，看更多精选规";
            paint.getTextBounds(appNameText, 0, appNameText.length(), rectText);
            // The next caption sits one text height plus two arrowWidth (20 dp) below the title
            // baseline.
            float textY = y + rectText.bottom - rectText.top + arrowWidth + arrowWidth;
            canvas.drawText(appNameText, textLeft, textY, paint);

            paint.setColor(0xFF159BFF);
            paint.setTextSize(14 * density);
            // Bottom line joins the app name resource with the share domain from OnlineConfig, in
            // a blue colour, one text height plus 3 dp below the caption.
            String appNameText2 = getResources().getString(R.string.app_name) + "  "
                    + OnlineConfig.getShareBottomDomain();
            paint.getTextBounds(appNameText2, 0, appNameText2.length(), rectText);
            canvas.drawText(appNameText2, textLeft,
                    textY + rectText.bottom - rectText.top + shadowWidth, paint);
        } else {
            // background
            Paint paint = new Paint();
            // Logged-in card: same background, trapezoid, panel and icon as above; the text column
            // holds the avatar, nickname and two caption lines.
            paint.setColor(0XFF589DFF);
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(0, viewHeight, viewWidth, viewHeight + CARD_HEIGHT * density, paint);

            float arrowWidth = 10 * density;
            float arrowHeight = 12 * density;
            paint.setColor(0XFFF5F6F8);
            Path path = new Path();

            path.moveTo(0, viewHeight + CARD_HEIGHT * density);
            path.lineTo(arrowWidth, viewHeight + CARD_HEIGHT * density - arrowHeight);
            path.lineTo(viewWidth - arrowWidth, viewHeight + CARD_HEIGHT * density - arrowHeight);
            path.lineTo(viewWidth, viewHeight + CARD_HEIGHT * density);
            path.lineTo(0, viewHeight + CARD_HEIGHT * density);
            path.close();
            canvas.drawPath(path, paint);

            paint.setColor(0xFFFFFFFF);
            RectF rectF = new RectF();
            rectF.left = arrowWidth;
            rectF.right = viewWidth - arrowWidth;
            rectF.top = viewHeight + arrowWidth;
            rectF.bottom = viewHeight + CARD_HEIGHT * density - arrowWidth;
            canvas.drawRoundRect(rectF, 5, 5, paint);

            float shadowWidth = 3 * density;
            float iconMargin = 20 * density;
            float iconTopMargin = 30 * density;
            float iconRectWidth = 90 * density;

            RectF rect = new RectF();
            rect.left = iconMargin;
            rect.right = rect.left + iconRectWidth;
            rect.top = viewHeight + iconTopMargin;
            rect.bottom = rect.top + iconRectWidth;
            paint.setColor(0x1A000000);

            canvas.drawRect(rect.left + shadowWidth, rect.top + shadowWidth, rect.right + shadowWidth, rect.bottom + shadowWidth, paint);
            canvas.drawBitmap(icon, null, rect, null);

            float textLeft = 130 * density;
            // heighMargin is the 40 dp avatar size, textTopMargin places the nickname's vertical
            // centre and textMargin is the gap between avatar and nickname.
            float heighMargin = 40 * density;
            float textTopMargin = 50 * density;
            float textMargin = 15 * density;


            Rect rectText = new Rect();

            // draw nickname
            if (null != userHeadPhoto) {

                // Round avatar: saveLayer isolates a 40 dp square, the photo is drawn into it,
                // then a bitmap holding a white circle inset 2 dp is drawn with DST_IN, which
                // keeps photo pixels only under the circle. restoreToCount composites the clipped
                // result back, leaving a round avatar with a transparent 2 dp rim.
                PorterDuffXfermode porterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
                Paint localPaint = new Paint();
                localPaint.setFilterBitmap(false);
                localPaint.setXfermode(porterDuffXfermode);
                Drawable drawable = new BitmapDrawable(getResources(), userHeadPhoto);
                int saved = canvas.saveLayer(textLeft, viewHeight + iconTopMargin, textLeft + heighMargin, viewHeight + iconTopMargin + heighMargin, null, Canvas.ALL_SAVE_FLAG);
                drawable.setBounds((int) textLeft, (int) (viewHeight + iconTopMargin), (int) (textLeft + heighMargin), (int) (viewHeight + iconTopMargin + heighMargin));
                drawable.draw(canvas);
                float strokeWidth = 2 * density;
                Bitmap bitmap = Bitmap.createBitmap((int) heighMargin, (int) heighMargin, Bitmap.Config.ARGB_8888);
                Canvas canvasHead = new Canvas(bitmap);

                Paint paint1 = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint1.setColor(Color.WHITE);
                canvasHead.drawOval(new RectF(strokeWidth, strokeWidth, heighMargin - strokeWidth, heighMargin - strokeWidth), paint1);
                canvas.drawBitmap(bitmap, textLeft, viewHeight + iconTopMargin, localPaint);
                canvas.restoreToCount(saved);
                // This branch runs only after UserManager.isLoggedIn returned true, and reads the
                // nickname from the current user.
                String nickName = UserManager.getCurrentUser().name;

                // VIP users get an orange nickname and a 16 dp badge at 154 dp from the left and
                // 54 dp below the card top; other users get black text.
                if ("1".equals(UserManager.getCurrentUser().isVIP)) {
                    paint.setColor(0XFFFFA000);
                    float vipWidth = 154 * density;
                    float vipHeight = 54 * density;
                    float vipRectWidth = 16 * density;

                    Drawable vip = getResources().getDrawable(R.drawable.vip_0);
                    vip.setBounds((int) vipWidth, (int) (viewHeight + vipHeight), (int) (vipWidth + vipRectWidth), (int) (viewHeight + vipHeight + vipRectWidth));
                    vip.draw(canvas);
                } else {
                    paint.setColor(0xff000000);
                }
                paint.setTextSize(16 * density);
                paint.getTextBounds(nickName, 0, nickName.length(), rectText);
                float startX = textLeft + heighMargin + textMargin;
                // Baseline sits 50 dp below the card top plus half the text height.
                float startY = viewHeight + textTopMargin + ((rectText
                        .bottom - rectText.top) / 2);
                canvas.drawText(nickName, startX, startY, paint);
            } else {
                // Same masking with the default head drawable; only this path turns on
                // anti-aliasing for the mask paint.
                PorterDuffXfermode porterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
                Paint localPaint = new Paint();
                localPaint.setAntiAlias(true);
                localPaint.setFilterBitmap(false);
                localPaint.setXfermode(porterDuffXfermode);
                Drawable drawable = getResources().getDrawable(R.drawable.default_head);
                int saved = canvas.saveLayer(textLeft, viewHeight + iconTopMargin, textLeft + heighMargin, viewHeight + iconTopMargin + heighMargin, null, Canvas.ALL_SAVE_FLAG);
                drawable.setBounds((int) textLeft, (int) (viewHeight + iconTopMargin), (int) (textLeft + heighMargin), (int) (viewHeight + iconTopMargin + heighMargin));
                drawable.draw(canvas);

                float strokeWidth = 2 * density;
                Bitmap bitmap = Bitmap.createBitmap((int) heighMargin, (int) heighMargin, Bitmap.Config.ARGB_8888);
                Canvas canvasHead = new Canvas(bitmap);

                Paint paint1 = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint1.setColor(Color.WHITE);
                canvasHead.drawOval(new RectF(strokeWidth, strokeWidth, heighMargin - strokeWidth, heighMargin - strokeWidth), paint1);
                canvas.drawBitmap(bitmap, textLeft, viewHeight + iconTopMargin, localPaint);
                canvas.restoreToCount(saved);

                String nickName = UserManager.getCurrentUser().name;


                if ("1".equals(UserManager.getCurrentUser().isVIP)) {
                    paint.setColor(0XFFFFA000);
                    float vipWidth = 154 * density;
                    float vipHeight = 54 * density;
                    float vipRectWidth = 16 * density;

                    Drawable vip = getResources().getDrawable(R.drawable.vip_0);
                    vip.setBounds((int) vipWidth, (int) (viewHeight + vipHeight), (int) (vipWidth + vipRectWidth), (int) (viewHeight + vipHeight + vipRectWidth));
                    vip.draw(canvas);
                } else {
                    paint.setColor(0xff000000);
                }
                paint.setTextSize(16 * density);
                paint.getTextBounds(nickName, 0, nickName.length(), rectText);
                float startX = textLeft + heighMargin + textMargin;
                float startY = viewHeight + textTopMargin + ((rectText
                        .bottom - rectText.top) / 2);
                canvas.drawText(nickName, startX, startY, paint);
            }

            // draw app text

            paint.setColor(0xFF159BFF);

            paint.setTextSize(14 * density);
            String appNameText2 = getResources().getString(R.string.app_name) + "  "
                    + OnlineConfig.getShareBottomDomain();
            paint.getTextBounds(appNameText2, 0, appNameText2.length(), rectText);
            // Logged-in captions start under the avatar: 20 + 40 + 15 dp below the card top plus
            // the text height.
            float startY = viewHeight + iconMargin + heighMargin + textMargin + rectText.bottom - rectText.top;
            canvas.drawText(appNameText2, textLeft, startY, paint);

            paint.setColor(0xff000000);

            paint.setTextSize(14 * density);
            String appNameText = "长按识别二维码，下载关注我";
            // Bounds cover the first 13 characters, which is the whole caption.
            paint.getTextBounds(appNameText, 0, 13, rectText);
            canvas.drawText(appNameText, textLeft,
                    startY + rectText.bottom - rectText.top + shadowWidth, paint);
        }


    }

    /**
     * Tiles three strings over the board under a rotation of -defaultSize degrees, alternating a
     * left pair (implementation above type) and a right pair (bundle above type). Rows advance by
     * the combined text height plus 120 dp after a left pair and 20 dp after a right pair, and
     * stop at viewHeight. Each x is shifted left by tan(defaultSize) * y, with the
     * degree-to-radian factor pi / 180, e.g. about 57.7 px at y = 100 for 30 degrees.
     */
    private void drawWatermark(Canvas canvas, String type, String implementation, String bundle, BoardTheme boardType) {
        Paint paint = new Paint();
        paint.setColor(boardType.dimColor);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.SQUARE);
        paint.setFakeBoldText(true);
        paint.setTextSize(DisplayUtils.dpToPx(getContext(), 16));
        Rect rect = new Rect();
        Rect rect2 = new Rect();
        Rect rect3 = new Rect();
        paint.getTextBounds(type, 0, type.length(), rect);
        paint.getTextBounds(bundle, 0, bundle.length(), rect2);
        paint.getTextBounds(implementation, 0, implementation.length(), rect3);
        // i, the height of type plus that of implementation, is the row step before the extra
        // spacing is added.
        int i = (rect.bottom - rect.top) + (rect3.bottom - rect3.top);
        float dpToPx = DisplayUtils.dpToPx(getContext(), 102);
        float f = i;
        float f2 = f;
        // The rotation is undone at the end with the opposite angle, so the caller's canvas matrix
        // is the same afterwards.
        canvas.rotate(-defaultSize, 0.0f, 0.0f);
        // 沿倾斜方向左右交错平铺水印文字
        while (f2 < ((float) this.viewHeight)) {
            double d = f2;
            // The upper line is offset by half the difference between its bounds and those of type
            // so it sits centred over it, and raised by its own height.
            canvas.drawText(implementation, (int) (-Math.tan(defaultSize * 0.017453292519943295d) * d) + dpToPx + ((rect.left + rect.right) - rect3.right + rect3.left) / 2, f2 - (rect3.bottom - rect3.top), paint);
            canvas.drawText(type, (int) (-Math.tan(defaultSize * 0.017453292519943295d) * d) + dpToPx, f2, paint);
            f2 = f2 + f + 120.0f * this.density;
            // Ends the pass when the left pair already pushed the next row past the bottom, so no
            // right pair is drawn below the board.
            if (f2 > viewHeight) {
                break;
            }
            double d2 = f2;
            // Right pair is anchored 25 dp past viewWidth minus the width of type, then pulled
            // left by the same tangent term.
            canvas.drawText(bundle, (int) (-Math.tan(defaultSize * 0.017453292519943295d) * d2) + ((float) viewWidth) + (25 * this.density) - (rect.right - rect.left) + ((rect.left + rect.right) - rect2.right + rect2.left) / 2, f2 - (rect2.bottom - rect2.top), paint);
            canvas.drawText(type, (int) (-Math.tan(defaultSize * 0.017453292519943295d) * d2) + ((float) viewWidth) + (25 * this.density) - (rect.right - rect.left), f2, paint);
            f2 = f2 + f + 20.0f * this.density;
        }
        canvas.rotate(defaultSize, 0.0f, 0.0f);

    }

    /**
     * Picks a tool that takes over the whole gesture: textDragTool when a text sprite lies under
     * the point and the select tool is not the current mode, else freeKinkedLineTool when the last
     * stroke is animating and one of its sprites lies under the point, otherwise null so the event
     * goes to currentMode2.
     */
    private DrawTool findToolAt(float x, float y) {
        // Screen to content coordinates, the same conversion every tool uses: x 300, offsetX2 60
        // and scale 0.8 give 300.
        float contentX = (x - this.offsetX2) / this.scale;
        float contentY = (((float) getScrollY()) + y) / this.scale;
        if (this.textSpriteLayer != null) {
            TextLayer start = textSpriteLayer;
            if (start.findSpriteAtPoint(contentX, contentY) != null) {
                if (this.currentMode2 != this.selectTool) {
                    return this.textDragTool;
                }
            }
        }
        if (this.strokeFactory != null) {
            KinkedLineLayer start2 = strokeFactory;
            if (start2.isLastAnimating() && strokeFactory.findSpriteAt(contentX, contentY) != null) {
                return this.freeKinkedLineTool;
            }
        }
        return null;
    }

    /**
     * Finds the topmost content y over the drawing layers and maps it to the top of a cell a few
     * rows higher, so exports can crop empty rows above the first drawing. Returns 0 when that y
     * lies outside 0..viewHeight or when the adjusted index falls below 0.
     */
    private float getImgMinTop() {
        float top = this.lineLayer.getMinTop();
        // This also catches NaN and MAX_VALUE from the line layer, so the minimum over all layers
        // starts from a valid value.
        if (!(Float.MAX_VALUE > top)) {
            top = Float.MAX_VALUE;
        }
        // Each following layer lowers top only when its own minimum is smaller; the six layers are
        // read without null checks, so layers must exist.
        float minTop = strokeFactory.getMinTop();
        if (top > minTop) {
            top = minTop;
        }
        minTop = shapeLayer.getMinTop();
        if (top > minTop) {
            top = minTop;
        }
        minTop = shapeDrawer.getMinTop();
        if (top > minTop) {
            top = minTop;
        }
        minTop = handDrawLayer.getMinTop();
        if (top > minTop) {
            top = minTop;
        }
        minTop = textSpriteLayer.getMinTop();
        if (top > minTop) {
            top = minTop;
        }
        float result = 0.0f;
        if (!(top > ((float) this.viewHeight)) && !(top < 0.0f)) {
            // The hit test runs at the board's horizontal centre to find the cell on that row, and
            // 18 cell indices are subtracted, three rows at six cells per row, so the crop keeps
            // some rows above the first drawing.
            int index = this.hitTester.hitTest(this.viewWidth / 2, top, null) - 18;
            if (index >= 0) {
                RectF bounds = new RectF();
                bounds.top = 0.0f;
                // getCellBounds fills the passed rectangle, and its top becomes the crop offset.
                this.hitTester.getCellBounds(index, bounds);
                result = bounds.top;
            }
        }
        return result;
    }

    /**
     * Maps boardColumns 0 to 3 to the four cell-mark tools; any other value falls back to
     * circleTool, the same as 0.
     */
    private DrawTool toolForType(BoardTheme boardType) {
        switch (boardType.boardColumns) {
            case 0:
                return this.circleTool;
            case 1:
                return this.ovalTool;
            case 2:
                return this.circleTool2;
            case 3:
                return this.arrowTool;
            default:
                return this.circleTool;
        }
    }

    /**
     * The spec size is taken for AT_MOST and EXACTLY; UNSPECIFIED yields 500 px.
     */
    private int measureWidth(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        if (mode == MeasureSpec.AT_MOST || mode == MeasureSpec.EXACTLY) {
            return size;
        }
        return 500;
    }

    private int measureHeight(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        if (mode == MeasureSpec.AT_MOST || mode == MeasureSpec.EXACTLY) {
            return size;
        }
        return 500;
    }

    /**
     * Midpoint of the first two pointers, stored into pointF and used as the zoom focus.
     */
    private void midpointOf(PointF pointF, MotionEvent motionEvent) {
        pointF.set((motionEvent.getX(0) + motionEvent.getX(1)) / 2.0f, (motionEvent.getY(0) + motionEvent.getY(1)) / 2.0f);
    }


    /**
     * Chooses a stroke tool from pieceCount: 0 gives EraseTool (kinked lines), 1 HighlighterTool
     * (curved lines) and 2 ArrowTool (straight lines); other values leave the selection untouched.
     * changeTool runs before currentMode2 is replaced so it can still clean up the outgoing tool.
     */
    private void setKinkedMode(BoardTheme boardType) {
        switch (boardType.pieceCount) {
            case 0:
                changeTool(this.freeKinkedLineTool);
                this.currentMode = 16;
                this.currentMode2 = this.freeKinkedLineTool;
                return;
            case 1:
                changeTool(this.curvedLineTool);
                this.currentMode = 17;
                this.currentMode2 = this.curvedLineTool;
                return;
            case 2:
                changeTool(this.straightLineTool);
                this.currentMode = 18;
                this.currentMode2 = this.straightLineTool;
                return;
            default:
                return;
        }
    }


    /**
     * Zoom never goes above 1. Below 1 it is clamped to measuredHeight / viewHeight and the content is
     * centred horizontally. Example: viewWidth 1080, newScale 0.5 gives offsetX2 (1 - 0.5) * 1080 / 2 =
     * 270. Values of zero or less are ignored.
     */
    private void setScale(float newScale) {
        if (newScale <= 0.0f) {
            return;
        }
        if (newScale < 1.0f) {
            // Lower limit: the whole board fits the visible height, so measuredHeight 1800 with
            // viewHeight 3600 clamps any smaller zoom to 0.5.
            if (newScale < (((float) this.measuredHeight) * 1.0f) / ((float) this.viewHeight)) {
                newScale = (this.measuredHeight * 1.0f) / this.viewHeight;
            }
            this.offsetX2 = ((1.0f - newScale) * this.viewWidth) / 2.0f;
            this.scale = newScale;
        } else {
            this.offsetX2 = 0.0f;
            if (newScale > 1.0f) {
                newScale = 1.0f;
            }
            this.scale = newScale;
        }
        int visibleHeight = this.measuredHeight == 0 ? this.screenHeight : this.measuredHeight;
        // This is the scroll limit for the scaled content, never negative. When measuredHeight is 0,
        // screenHeight is used as the visible height.
        this.maxScrollY = (this.viewHeight * newScale) - visibleHeight;
        if (this.maxScrollY < 0.0f) {
            this.maxScrollY = 0.0f;
        }
        // Message 28 carries arg1 2, arg2 = 1 + the screen x of a point 18.933% across the scaled
        // content, and obj = 1 + offsetX2 boxed as an Integer. At scale 1 and width 1080: arg2 = 1
        // + 204 = 205 and obj = 1.
        if (this.handler != null) {
            Message message = Message.obtain();
            message.what = 28;
            message.arg1 = 2;
            message.arg2 = 1 + ((int) ((viewWidth * 0.18933f * scale) + offsetX2));
            message.obj = 1 + ((int) offsetX2);
            this.handler.sendMessage(message);
        }
    }

    /**
     * Draw order sets the z-order, with the background first and textSpriteLayer last among the
     * layers.
     */
    private void drawContent(Canvas canvas) {
        // Offset and zoom apply only inside this save and restore, so layers draw in unscaled
        // content pixels.
        canvas.save();
        canvas.translate(this.offsetX2, 0.0f);
        canvas.scale(this.scale, this.scale);
        if (this.backgroundLayer != null) {
            this.backgroundLayer.draw(canvas);
        }
        if (this.shapeLayer != null) {
            shapeLayer.draw(canvas);
        }
        if (this.lineLayer != null) {
            lineLayer.drawAll(canvas);
        }
        if (this.strokeFactory != null) {
            strokeFactory.draw(canvas);
        }
        if (this.shapeDrawer != null) {
            shapeDrawer.draw(canvas);
        }
        if (this.handDrawLayer != null) {
            handDrawLayer.draw(canvas);
        }
        if (this.hitTester != null) {
            hitTester.drawCells(canvas);
        }
        if (this.contentAutoLayer != null) {
            contentAutoLayer.draw(canvas);
        }
        if (this.textSpriteLayer != null) {
            textSpriteLayer.drawAll(canvas);
        }
        if (this.watermark != null) {
            WatermarkSprite watermark = this.watermark;
            if (this.dragging) {
                watermark.drawWatermark(canvas);
            }
        }
        canvas.restore();
        // Side bars of width offsetX2 on both sides cover anything the layers drew outside the
        // centred content; at scale 1 both have zero width.
        RectF rect = new RectF(0.0f, 0.0f, this.offsetX2, (float) this.viewHeight);
        RectF rect2 = new RectF(((float) this.viewWidth) - this.offsetX2, 0.0f, (float) this.viewWidth, (float) this.viewHeight);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(this.hintColor);
        canvas.drawRect(rect, paint);
        canvas.drawRect(rect2, paint);
        // The current text sprite is drawn again under the same transform, after the side bars, so
        // the sprite being edited stays on top of everything.
        canvas.save();
        canvas.translate(this.offsetX2, 0.0f);
        canvas.scale(this.scale, this.scale);
        if (this.textSpriteLayer != null && this.textSpriteLayer.hasCurrent()) {
            this.textSpriteLayer.drawCurrent(canvas);
        }
        canvas.restore();
    }


    /**
     * 以焦点为中心缩放画板
     */
    private void zoomAt(float baseScale, float ratio, float baseScrollY,
                        PointF focus) {
        // focusY is the content y under the pinch midpoint at the scale in effect before this
        // step.
        float focusY = (getScrollY() + focus.y) / scale; //获取缩放的焦点
        setScale(ratio * baseScale);
        // Passes the scale after setScale's clamping, so once zoom is pinned at 1 the scroll
        // offset stops changing.
        scrollToRatio(baseScale, scale, baseScrollY, focusY);
    }


    /**
     * 改变画笔
     *
     */
    private void changeTool(final DrawTool drawTool) {
        // Clean-up only: it ends the outgoing tool's pending work and never assigns currentMode2,
        // which callers set afterwards. It returns early when no tool is selected or the same tool
        // is chosen again, so a null currentMode2 also skips the textDragTool clean-up further
        // down.
        if (currentMode2 == null || currentMode2 == drawTool) return;
        // Leaving a stroke tool finishes the last stroke in strokeFactory.
        if (currentMode2 == freeKinkedLineTool ||
                currentMode2 == curvedLineTool || currentMode2 == straightLineTool) {
            if (strokeFactory != null)
                strokeFactory.finishLast();
        }
        // Leaving the select tool stops editing the selected sprite, deselects it and removes any
        // open editor; text typed into that editor is not applied here.
        if (currentMode2 == selectTool) {
            if (selectTool.selectedItem != null)
                selectTool.selectedItem.stopEditing();
            if (textSpriteLayer != null)
                textSpriteLayer.setCurrentSprite(null);
            if (textController != null) textController.removeAllViews();
            selectTool.editingText = false;
            selectTool.tapCount = 0;
            selectTool.selectedItem = null;
        }
        // textDragTool is detected through activeTool, not currentMode2, and activeTool is cleared
        // so the next press asks findToolAt again.
        if (activeTool == textDragTool) {
            if (textDragTool.activeItem != null)
                textDragTool.activeItem.stopEditing();
            if (textSpriteLayer != null)
                textSpriteLayer.setCurrentSprite(null);
            if (textController != null) textController.removeAllViews();
            textDragTool.editing = false;
            textDragTool.moveCount = 0;
            textDragTool.activeItem = null;
            activeTool = null;
        }
    }

    /**
     * 清空各图层及操作记录
     */
    private void clearLayers() {
        // Every layer is cleared or reset in place; the layer objects and their wiring from
        // layoutView stay, and contentAutoLayer is only re-laid out.
        if (lineLayer != null)
            lineLayer.clear();
        if (strokeFactory != null)
            strokeFactory.clear();
        if (shapeLayer != null)
            shapeLayer.clear();
        if (shapeDrawer != null)
            shapeDrawer.clear();
        // Cells lose only their selection, and contentAutoLayer is re-laid out rather than emptied.
        if (hitTester != null)
            hitTester.clearAllSelections();
        if (handDrawLayer != null)
            handDrawLayer.reset();
        if (contentAutoLayer != null)
            contentAutoLayer.layoutRects();
        if (textSpriteLayer != null)
            textSpriteLayer.clearAll();
        // Removes any floating text editor, then empties the undo list so undo has nothing left to
        // pop.
        if (textController != null) textController.removeAllViews();
        if (operations != null)
            operations.clear();
    }

    /**
     * 将画板导出为JPEG图片：0成功，-1存储不可用，1/2写入失败，3未取得Uri
     */
    public int saveImage(String str, Bitmap bitmap, Bitmap bitmap2, BoardTheme boardType) {
        if (FileUtils.isExternalStorageMounted() == false)
            return -1;
        int result;
        // Locks on the view like layoutView does, so the layer fields cannot be replaced while
        // they are drawn into the export.
        synchronized (this) {
            float minTop = getImgMinTop();
            if (minTop > viewHeight || minTop < 0)
                minTop = 0.0f;
            float height = 0.0f;
            // Output width is always designWidth. Example: viewWidth 720, viewHeight 3000, minTop
            // 600 give ratio 1.5 and a 1080 x 3600 bitmap.
            float ratio = designWidth / viewWidth;
            height += (viewHeight - minTop) * ratio;
            Bitmap output = Bitmap.createBitmap((int) (viewWidth * ratio),
                    (int) height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output); //获取画布
            canvas.scale(ratio, ratio);
            // Shifting the canvas up by minTop crops the rows above the first drawing.
            canvas.translate(0, -minTop);

            // The layers use the on-screen z-order, but without offset, zoom or side bars. Only
            // text sprites are drawn from textSpriteLayer, not its current selection.
            if (this.backgroundLayer != null)
                this.backgroundLayer.draw(canvas);
            if (this.shapeLayer != null)
                this.shapeLayer.draw(canvas);
            if (this.lineLayer != null)
                this.lineLayer.drawAll(canvas);
            if (this.strokeFactory != null)
                this.strokeFactory.draw(canvas);
            if (this.shapeDrawer != null)
                this.shapeDrawer.draw(canvas);
            if (this.handDrawLayer != null)
                this.handDrawLayer.draw(canvas);
            if (this.hitTester != null)
                this.hitTester.drawCells(canvas);
            if (this.contentAutoLayer != null)
                this.contentAutoLayer.draw(canvas);
            if (this.textSpriteLayer != null)
                this.textSpriteLayer.drawTextSprites(canvas);
            if (AppPrefs.isShowWatermark2()) {
                watermark.drawWatermark(canvas);
            }
            try {
                // A null Uri leads to result 3; only a non-null Uri reaches the write and the scan
                // broadcasts.
                Uri uri = ImageSaver.insertJpeg(getContext(), str,
                        getResources().getString(R.string.save_img_dir_name));
                if (uri != null) {
                    OutputStream stream = getContext().getContentResolver().openOutputStream(uri);
                    if (stream != null) {
                        try {
                            // JPEG at quality 80. close sits in finally so the stream is released
                            // even when compress or flush throws; a null stream still counts as
                            // success.
                            output.compress(Bitmap.CompressFormat.JPEG, 80, stream);
                            stream.flush();
                        } finally {
                            stream.close();
                        }
                    }
                    // Two scan broadcasts: one for the content Uri and one for the file path under
                    // the public Pictures directory, the save folder name and str.
                    getContext().sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri));
                    getContext().sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE",
                            Uri.parse("file://" + Environment.getExternalStoragePublicDirectory
                                    (Environment.DIRECTORY_PICTURES).getPath() +
                                    "/" + getResources().getString(R.string.save_img_dir_name) +
                                    "/" + str)));
                    result = 0;
                } else {
                    result = 3;
                }
            } catch (FileNotFoundException fe) {
                result = 1;
                fe.printStackTrace();
            } catch (IOException ioe) {
                result = 2;
                ioe.printStackTrace();
            } finally {
                // The export bitmap is recycled on every path, including failures, so it is never
                // handed to the caller.
                if (output != null) output.recycle();
            }
        }
        return result;
    }

    /**
     * 保存各图层及操作列表
     */
    public void saveLayers(String str) {
        // Each layer stores its own content under key str. The JSON below records only the order
        // of operations by layer name, which loadOperations maps back to layer objects.
        lineLayer.save(str);
        strokeFactory.save(str);
        shapeLayer.save(str);
        hitTester.save(str);
        shapeDrawer.save(str);
        contentAutoLayer.save(str);
        handDrawLayer.save(str);
        textSpriteLayer.save(str);
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < operations.size(); i++) {
                jsonArray.put(operations.get(i).getName());
            }
            // Same literal as JSON_LAYERS, which loadOperations reads.
            jsonObject.put("operList", jsonArray);
            AppPrefs.cacheIssueData(str, "operList", jsonObject.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 切换到橡皮工具
     */
    public void useEraserBrush() {
        // circleShapeTool is the EraserTool that drags circles into shapeLayer. As in every use*
        // method, changeTool runs before currentMode2 changes so it still sees the outgoing tool.
        changeTool(circleShapeTool);
        currentMode = 11;
        currentMode2 = circleShapeTool;
    }


    /**
     * 切换到画笔工具
     */
    public void useBrushTool() {
        // rectShapeTool is the LineTool that drags rectangles into shapeLayer.
        changeTool(rectShapeTool);
        currentMode = 10;
        currentMode2 = rectShapeTool;
    }

    /// <summary>
    /// 停止所有工具
    /// </summary>
    public void stopAllTools() {
        // changeTool(null) still cleans up the outgoing tool, because null differs from any
        // selected tool. Afterwards every selection is null, so the next press reaches only a tool
        // returned by findToolAt.
        changeTool(null);

        currentMode = MODE_NONE;
        currentMode2 = null;
        currentTool2 = null;
        activeTool = null;
    }

    /**
     * 切换到手绘工具
     */
    public void useHandTool() {
        // handTool is the FreehandTool that draws smoothed paths into handDrawLayer.
        changeTool(handTool);
        currentMode = 0;
        currentMode2 = handTool;
    }

    /**
     * 切換到直线工具
     */
    public void useLineTool() {
        // lineTool is the PanTool that draws connectors into lineLayer, with ends snapped to cell
        // centres.
        changeTool(lineTool);
        currentMode = 12;
        currentMode2 = lineTool;
    }

    /**
     * 切換到弧线工具
     */
    public void useArcTool() {
        // diamondShapeTool is the ArcTool that drags diamonds into shapeLayer.
        changeTool(diamondShapeTool);
        currentMode = 14;
        currentMode2 = diamondShapeTool;
    }

    /**
     * 切换到画笔橡皮擦工具
     */
    public void useEraserMode() {
        // triangleShapeTool is the EraserMode that drags triangles into shapeLayer.
        changeTool(triangleShapeTool);
        currentMode = 15;
        currentMode2 = triangleShapeTool;
    }


    /**
     * 切换到空闲的模式
     * */
    public void enterIdleMode() {
        // MODE_ONE makes isNotDragging false, so MultiTouchHandler stops zooming; with
        // currentMode2 null, single-finger events reach only a tool from findToolAt.
        changeTool(null);
        currentMode = MODE_ONE;
        currentMode2 = null;
    }
    /**
     * 切换到选择的模式
     */
    public void useSelectTool() {
        // While selectTool is the current mode, findToolAt no longer hands text hits to
        // textDragTool, so presses on text go to this tool.
        changeTool(selectTool);
        currentMode = 13;
        currentMode2 = selectTool;
    }

   /**
     * 切换到编辑模式
     */
    public void enterEditMode() {
        // MultiTouchHandler calls this when a pinch starts zooming; MODE_TWO keeps isNotDragging
        // true so zooming continues.
        changeTool(null);
        currentMode = MODE_TWO;
        currentMode2 = null;
    }


    /**
     * 撤销最近的操作
     */
    public void undo() {
        // Pops entries from the end, calling each layer's undo, until one returns a positive value
        // or the first entry has been popped. Example: [A, B, C] where C.undo returns 0 and B
        // returns 1: C and B are removed and A stays. The redraw is requested only when something
        // was popped.
        if (operations != null && operations.size() > 0) {
            int removeIndex;
            int undone;
            do {

                removeIndex = operations.size() - 1;
                undone = operations.get(removeIndex).undo();
                operations.remove(removeIndex);
            } while (undone <= 0 && removeIndex > 0);
            invalidate();
        }
    }

    /**
     * Applies an external hit to contentAutoLayer when the latest operation came from shapeDrawer
     * or strokeFactory; any other last entry, an empty list or a missing contentAutoLayer does
     * nothing. The row is startY / 6 and the packed value (row << 4) + endX, so startY 20 and endX
     * 3 give row 3 and 51; the display density is added to scaleX.
     */
    public void addOperation(SpriteParams params, String docId, int itemType) {
        if (contentAutoLayer != null) {
            int index = params.startY / 6;
            int lastIndex = operations.size() - 1;
            // When the last entry is a BoxLayer, undo() pops it first and contentAutoLayer takes its
            // place in the list. The KinkedLineLayer branch below updates contentAutoLayer without
            // adding it to the list.
            if (lastIndex >= 0 && (operations.get(lastIndex) instanceof BoxLayer)) {
                DisplayMetrics dm = new DisplayMetrics();
                // Layout previews skip the window lookup, so density comes from an unfilled
                // DisplayMetrics.
                if (!isInEditMode())
                    ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
                undo();
                contentAutoLayer.onHit(params.startX, (index << 4) + params.endX, params.endY, params.scaleX + dm.density,
                        params.scaleY, docId, itemType);
                operations.add(contentAutoLayer);
                invalidate();
            } else if (lastIndex >= 0 && (operations.get(lastIndex) instanceof KinkedLineLayer)) {
                // A positive flags value also tells shapeDrawer that content was added; the stroke
                // is then flagged as ending on content either way.
                if (params.flags > 0) {
                    shapeDrawer.onContentAdded();
                }
                strokeFactory.setLastEndWithContent(true);
                DisplayMetrics dm = new DisplayMetrics();
                if (!isInEditMode())
                    ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
                contentAutoLayer.onHit(params.startX, (index << 4) + params.endX, params.endY, params.scaleX + dm.density,
                        params.scaleY, docId, itemType);
                invalidate();
            }
        }
    }


    public boolean scrollToRatio(float baseScale, float newScale, float scrollY, float focusY) {
        // Scrolling happens only in editing mode. The offset is clamped to 0..maxScrollY. Example:
        // focusY 200, baseScale 1, newScale 1.5, scrollY 0 scrolls to 100.
        if (!editing) {
            return false;
        }
        scrollY = focusY * (newScale - baseScale) + scrollY;
        if (scrollY < 0) {
            scrollY = 0;
        }
        // The cast truncates toward zero, so a target of 99.7 scrolls to 99.
        scrollTo(0, (int) (maxScrollY < scrollY ? maxScrollY : scrollY));
        return true;
    }

    /**
     * Re-lays out the background and the cells for theme.styleType, then requests a redraw; layers
     * that do not exist yet are skipped.
     */
    public void applyTextSettings(BoardTheme theme) {
        if (backgroundLayer != null) {
            backgroundLayer.setMode(theme.styleType);
        }
        if (hitTester != null) {
            hitTester.relayout(theme.styleType);
        }
        invalidate();
    }

    /**
     * Rebuilds five stroke paints that share width theme.lineWidth * density and differ only in
     * colour; lineWidth 2 at density 3 strokes 6 px wide.
     */
    public void applyPaintStyle(BoardTheme theme) {
        // Falls back to 1 until displayMetrics is set by initLayout or measureItemsHeight.
        float density = 1F;
        if (displayMetrics != null) {
            density = displayMetrics.density;

        }

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(theme.lineWidth * density);
        paint.setColor(theme.paletteColor0);

        secondPaint = new Paint();
        secondPaint.setAntiAlias(true);
        secondPaint.setStyle(Paint.Style.STROKE);
        secondPaint.setStrokeJoin(Paint.Join.ROUND);
        secondPaint.setStrokeCap(Paint.Cap.ROUND);
        secondPaint.setStrokeWidth(theme.lineWidth * density);
        secondPaint.setColor(theme.paletteColor1);

        thirdPaint = new Paint();
        thirdPaint.setAntiAlias(true);
        thirdPaint.setStyle(Paint.Style.STROKE);
        thirdPaint.setStrokeJoin(Paint.Join.ROUND);
        thirdPaint.setStrokeCap(Paint.Cap.ROUND);
        thirdPaint.setStrokeWidth(theme.lineWidth * density);
        thirdPaint.setColor(theme.paletteColor2);

        fourthPaint = new Paint();
        fourthPaint.setAntiAlias(true);
        fourthPaint.setStyle(Paint.Style.STROKE);
        fourthPaint.setStrokeJoin(Paint.Join.ROUND);
        fourthPaint.setStrokeCap(Paint.Cap.ROUND);
        fourthPaint.setStrokeWidth(theme.lineWidth * density);
        fourthPaint.setColor(theme.paletteColor3);

        fifthPaint = new Paint();
        fifthPaint.setAntiAlias(true);
        fifthPaint.setStyle(Paint.Style.STROKE);
        fifthPaint.setStrokeJoin(Paint.Join.ROUND);
        fifthPaint.setStrokeCap(Paint.Cap.ROUND);
        fifthPaint.setStrokeWidth(density * theme.lineWidth);
        fifthPaint.setColor(theme.paletteColor4);

        // Only while the select or text drag tool is active, the current text sprite is recoloured
        // to the first palette colour.
        if ((currentMode2 != null && currentMode2 == selectTool) || activeTool == textDragTool) {
            if (textSpriteLayer != null) {
                com.drasatro.common.components.draw.TextSprite sprite = (com.drasatro.common.components.draw.TextSprite) textSpriteLayer.getCurrentSprite();
                if (sprite != null) {
                    sprite.setColor(theme.paletteColor0);
                    invalidate();
                }

            }
        }

    }

    /**
     * Maps animationSpeed to a main tool and pairs it with the cell-mark tool from toolForType. 20
     * selects text editing and clears currentTool2, 30 picks a stroke tool from pieceCount, and
     * unknown values select the line tool while keeping the previous currentTool2.
     */
    public void applyModeSettings(BoardTheme theme) {
        switch (theme.animationSpeed) {
        case 0:
            useLineTool();
            currentTool2=toolForType(theme);
            break;
        case 1:
            useBrushTool();
            currentTool2=toolForType(theme);
            break;
        case 2:
            useEraserBrush();
            currentTool2=toolForType(theme);
            break;
        case 3:
            useEraserMode();
            currentTool2=toolForType(theme);
            break;
        case 4:
            useArcTool();
            currentTool2=toolForType(theme);
            break;

        case 10:
            useHandTool();
            currentTool2=toolForType(theme);
            break;
        case 20:
            useSelectTool();
            currentTool2=null;
            break;
        case 30:
            setKinkedMode(theme);
            currentTool2=toolForType(theme);
            break;
        default:
            useLineTool();
            break;
        }
    }

    /**
     * Stores the stacking parameters the stroke tools read on their next gesture; a count below 1
     * becomes 1, so every gesture creates at least one stroke.
     */
    public void setGridSize2(int count, int width, int mode) {
        this.layerCount = count < 1 ? 1 : count;
        this.cellWidth = width;
        this.colorMode = mode;
    }

    @Override
    public void computeScroll() {
        // Called by the framework while drawing. While the Scroller runs, each frame scrolls to
        // its current y and requests another frame; the target is not clamped here because
        // settleScroll already limits it.
        if (this.scroller.computeScrollOffset()) {
            this.scrollTo(0, this.scroller.getCurrY());
            this.postInvalidate();
        }
    }

    /**
     * True when a press at this event would land on something a tool can grab: any text sprite,
     * the selected text's buttons or body under the select tool, or a sprite of the animating last
     * stroke. It runs the same checks as findToolAt plus the selection check.
     */
    public boolean hitTest(MotionEvent sourceEvent) {
        float throughPointX = (sourceEvent.getX() - offsetX2) / scale;
        float throughPointY = (this.getScrollY() + sourceEvent.getY()) / scale;

        if (textSpriteLayer != null && textSpriteLayer.findSpriteAtPoint(throughPointX, throughPointY) != null) {
            return true;
        }

        if (currentMode2 == selectTool && selectTool.selectedItem != null) {
            if (selectTool.selectedItem.isOverRightButton(throughPointX, throughPointY)) {
                return true;
            } else if (selectTool.selectedItem.isOverLeftButton(throughPointX, throughPointY)) {
                return true;
            } else if (selectTool.selectedItem.containsPoint(throughPointX, throughPointY)) {
                return true;
            }
        }

        return strokeFactory != null && strokeFactory.isLastAnimating()
                && strokeFactory.findSpriteAt(throughPointX, throughPointY) != null;
    }

    /**
     * Clears every layer's content and the undo list, keeping the layer objects and the layout.
     */
    public void refresh() {
        clearLayers();
        this.invalidate();
    }

    /**
     * Frees the bitmap returned by renderToBitmap; a caller still holding that bitmap must not
     * draw it afterwards.
     */
    public void recycleCache() {
        if (cacheBitmap != null && !cacheBitmap.isRecycled()) {
            cacheBitmap.recycle();
        }
        cacheBitmap = null;
    }

    /**
     * Entry point for a new record list: reads the window metrics (the context must be an
     * Activity), sizes the board from the records, builds the layers and applies the theme.
     * Returns the board height so the caller can size the view.
     */
    public int initLayout(ArrayList<IssueRecord> pageList,
                          BoardTheme theme) {
        this.pageList = pageList;

        displayMetrics = new DisplayMetrics();
        WindowManager wm = ((Activity) this.getContext()).getWindowManager();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        int heightForWidth = measureItemsHeight();
        layoutView(displayMetrics.widthPixels, heightForWidth, theme);
        setSettings(theme);
        return heightForWidth;
    }

    /**
     * Builds up to countLimit groups of 25 digits from runs of five consecutive records, then
     * searches four ascending positions among 0 to 20 whose digit sum modulo 10 equals one of each
     * group's last four digits. Any non-numeric digit field makes Integer.parseInt throw.
     */
    public int[] findCombination(int countLimit) {
        int counter = 0, size = pageList.size();
        ArrayList<ArrayList<Integer>> resultList = new ArrayList<>();
        // Each group holds 25 digits: records i-3 to i+1, each as num1..num5, so record i-3 fills
        // indices 0-4, record i fills 15-19 and record i+1 fills 20-24; groups start at size-8 and
        // step back 4, e.g. size 20 gives records 9-13, 5-9 and 1-5, and the last six records are
        // never read.
        for (int i = size - 8; i >= 3 && counter == 0; i -= 4) {
            ArrayList<Integer> lx = new ArrayList<>();

            lx.add(0,
                    Integer.parseInt(pageList.get(i + 1).five));
            lx.add(0,
                    Integer.parseInt(pageList.get(i + 1).four));
            lx.add(0,
                    Integer.parseInt(pageList.get(i + 1).three));
            lx.add(0,
                    Integer.parseInt(pageList.get(i + 1).two));
            lx.add(0,
                    Integer.parseInt(pageList.get(i + 1).one));

            lx.add(0,
                    Integer.parseInt(pageList.get(i).five));
            lx.add(0,
                    Integer.parseInt( pageList.get(i).four));
            lx.add(0,
                    Integer.parseInt(  pageList.get(i).three));
            lx.add(0,
                    Integer.parseInt(  pageList.get(i).two));
            lx.add(0,
                    Integer.parseInt(  pageList.get(i).one));

            lx.add(0,
                    Integer.parseInt(  pageList.get(i - 1).five));
            lx.add(0,
                    Integer.parseInt(  pageList.get(i - 1).four));
            lx.add(0,
                    Integer.parseInt(  pageList.get(i - 1).three));
            lx.add(0,
                    Integer.parseInt(  pageList.get(i - 1).two));
            lx.add(0,
                    Integer.parseInt(  pageList.get(i - 1).one));

            lx.add(0,
                    Integer.parseInt(  pageList.get(i - 2).five));
            lx.add(0,
                    Integer.parseInt(  pageList.get(i - 2).four));
            lx.add(0,
                    Integer.parseInt(  pageList.get(i - 2).three));
            lx.add(0,
                    Integer.parseInt(  pageList.get(i - 2).two));
            lx.add(0,
                    Integer.parseInt(  pageList.get(i - 2).one));

            lx.add(0,
                    Integer.parseInt(  pageList.get(i - 3).five));
            lx.add(0,
                    Integer.parseInt( pageList.get(i - 3).four));
            lx.add(0,
                    Integer.parseInt(  pageList.get(i - 3).three));
            lx.add(0,
                    Integer.parseInt(  pageList.get(i - 3).two));
            lx.add(0,
                    Integer.parseInt( pageList.get(i - 3).one));

            // Inserting at the front while the loop walks backwards leaves the groups in ascending
            // record order.
            resultList.add(0, lx);
            // countLimit caps the number of groups; with 0 or less the size never equals it, so
            // every available group is used.
            if (resultList.size() == countLimit) {
                counter = 1;
            }
        }

        // Search four positions whose digit sum mod 10 equals one of entries 21..24 in every group;
        // the loop updates leave each returned index one past the match.
        int d1 = 0, d2 = 0, d3 = 0, d4 = 0;
        boolean flag = false;
        for (d1 = 0; d1 <= 17 && flag == false; d1++) {
            for (d2 = d1 + 1; d2 <= 18 && flag == false; d2++) {
                for (d3 = d2 + 1; d3 <= 19 && flag == false; d3++) {
                    for (d4 = d3 + 1; d4 <= 20 && flag == false; d4++) {
                        flag = true;
                        for (int j = 0; j < resultList.size(); j++) {
                            ArrayList<Integer> temp = resultList.get(j);
                            // A candidate must match in every group; the first failing group
                            // rejects it.
                            int sum = temp.get(d1) + temp.get(d2) + temp.get(d3) + temp.get(d4);
                            int k = sum % 10;
                            if (k != temp.get(21) && k != temp.get(22)
                                    && k != temp.get(23) && k != temp.get(24)) {
                                flag = false;
                                break;
                            }
                        }
                    }
                }
            }
        }

        // Without a match the loops run out and the values are 18, 19, 20 and 21. With no groups
        // at all, fewer than 11 records, the first candidate passes trivially and 1, 2, 3, 4 is
        // returned.
        return new int[]{d1, d2, d3, d4};
    }

    /**
     * Scrolls by dx content pixels converted to screen pixels, clamped to 0..maxScrollY; steps
     * smaller than TOUCH_SLOP2 are ignored. resetScroll passes maxScrollY to land on the bottom.
     */
    public boolean scrollUp(float dx) {
        if (!editing) return false;
        if (Math.abs(dx) < TOUCH_SLOP2) {
            return false;
        }
        dx *= scale;
        float toDistance = this.getScrollY() + dx;
        if (toDistance < 0) {
            toDistance = 0;
        }

        if (maxScrollY < toDistance) {
            toDistance = maxScrollY;
        }

        this.scrollTo(0, (int) toDistance);
        return true;
    }

    /**
     * Relative scroll for drag deltas from FlingTouchHandler, with no slop check; dy is trimmed so
     * the result stays within 0..maxScrollY. Example: scrollY 100 and dy -150 at scale 1 become
     * -100, ending at 0.
     */
    public boolean scrollDown(float dy) {
        if (!editing) return false;

        dy *= scale;
        if (this.getScrollY() + dy < 0) {
            dy = 0 - this.getScrollY();
        }

        if (maxScrollY < this.getScrollY() + dy) {
            dy = maxScrollY - this.getScrollY();
        }

        this.scrollBy(0, (int) dy);
        return true;
    }

    /**
     * Builds the share image with the same crop and export scale as saveImage plus 150 dp for the
     * card, drawing the layers, the optional watermark and the card. The bitmap is kept in
     * cacheBitmap and returned, and the previous one is recycled first, so a caller has to be done
     * with an earlier result before calling again.
     */
    public Bitmap renderToBitmap(Bitmap foreBg, Bitmap backBg, BoardTheme theme) {
        Bitmap resultBitmap;

        float exportScale = designWidth / viewWidth;
        if (cacheBitmap != null && !cacheBitmap.isRecycled()) {
            cacheBitmap.recycle();
            cacheBitmap = null;
        }

        float startTop = getImgMinTop();
        if (startTop > this.viewHeight || startTop < 0) {
            startTop = 0;
        }
        // Example: viewWidth 1080, viewHeight 3000, startTop 0, density 3 give a 1080 x 3450
        // bitmap.
        this.cacheBitmap = Bitmap.createBitmap(
                (int) (viewWidth * exportScale),
                (int) ((viewHeight - startTop) * exportScale + density * 150.0F * exportScale),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cacheBitmap);
        canvas.scale(exportScale, exportScale);
        canvas.translate(0, -startTop);

        // This draws lineLayer and strokeFactory before shapeLayer, while drawContent and
        // saveImage draw shapeLayer first.
        if (backgroundLayer != null) backgroundLayer.draw(canvas);

        if (lineLayer != null) lineLayer.drawAll(canvas);
        
        if (strokeFactory != null) strokeFactory.draw(canvas);
        
        if (shapeLayer != null) shapeLayer.draw(canvas);
        
        if (shapeDrawer != null) shapeDrawer.draw(canvas);

        if (handDrawLayer != null) handDrawLayer.draw(canvas);

        if (hitTester != null) hitTester.drawCells(canvas);

        if (contentAutoLayer != null) {
            contentAutoLayer.draw(canvas);
        }
        if (textSpriteLayer != null) {
            textSpriteLayer.drawTextSprites(canvas);
        }

        if (AppPrefs.isShowWatermark2()) {
            watermark.drawWatermark(canvas);
        }
        // The card is painted from viewHeight down; after the shift by -startTop that lands in the
        // extra strip directly under the cropped content.
        this.drawCard(canvas, foreBg, backBg, theme);
        resultBitmap = cacheBitmap;
        return resultBitmap;
    }

    /**
     * Resets the view for a board of width x height: zoom 1, radii from density, new layers when
     * pageList is set, an empty undo list and scrolling at the bottom. Replacing the layers drops
     * everything drawn on the old ones.
     */
    public void layoutView(int width, int height, BoardTheme theme) {
        synchronized (this) {
            viewWidth = width;
            viewHeight = height;
            // setScale(1) already uses the new viewHeight for maxScrollY, which is computed again
            // below once layout values are final.
            this.setScale(1);

            DisplayMetrics dm = new DisplayMetrics();
            // In edit mode the window metrics are not read, so screenHeight and screenWidth keep
            // their earlier values.
            if (!this.isInEditMode()) {
                WindowManager wm = ((Activity) this.getContext()).getWindowManager();
                wm.getDefaultDisplay().getMetrics(dm);
                screenHeight = dm.heightPixels;
                screenWidth = dm.widthPixels;
            }

            // Density 3 gives insets of 6 and 15 px and a text floor of 45 px.
            this.baseRadius = dm.density * 2.0F;
            this.smallRadius = dm.density * 5.0F;
            this.minGap = 15 * dm.density;

            if (pageList != null) {
                // 背景布局
                int bgWidth = this.viewWidth;
                int bgHeight = this.viewHeight;
                float density = dm.density;
                // mode is the first issue's position in a cycle of four, the same phase
                // measureItemsHeight uses. lastIssue reads the record undoLimit places before the
                // end and adds undoLimit back; sequential issues ending at 1050 with undoLimit 2
                // give 1048 + 2 = 1050.
                int mode = Integer.parseInt(pageList.get(0).issue) % 4;
                int lastIssue = Integer.parseInt(pageList.get(pageList.size() - 1 - ActHuagui.undoLimit).issue);
                lastIssue += ActHuagui.undoLimit;
                int rowCount = pageList.size();
                backgroundLayer = new com.drasatro.common.components.draw.SegmentBarSprite(bgWidth, bgHeight, density, mode,
                        lastIssue, rowCount, theme);

                // 水印布局
                bgWidth = this.viewWidth;
                bgHeight = this.viewHeight;
                density = dm.density;
                watermark = new WatermarkSprite(bgWidth, bgHeight, density, theme);

                bgWidth = this.viewWidth;
                bgHeight = this.viewHeight;
                density = dm.density;
                lineLayer = new com.drasatro.common.components.draw.LineAutoLayer(bgWidth, bgHeight, density);

                bgWidth = this.viewWidth;
                bgHeight = this.viewHeight;
                density = dm.density;
                shapeLayer = new com.drasatro.common.components.draw.CanvasDelegate(bgWidth, bgHeight, density);

                bgWidth = this.viewWidth;
                bgHeight = this.viewHeight;
                density = dm.density;
                strokeFactory = new com.drasatro.common.components.draw.KinkedLineLayer(bgWidth, bgHeight, density);

                bgWidth = this.viewWidth;
                bgHeight = this.viewHeight;
                density = dm.density;
                // Receives the typeface held by the view, so setContentLayerTypeface reaches the
                // cells whether it is called before or after layout.
                hitTester = new com.drasatro.common.components.draw.ContentLayer(bgWidth, bgHeight, density, pageList, theme, ActHuagui.undoLimit);
                hitTester.setTypeface(typeface);

                bgWidth = this.viewWidth;
                bgHeight = this.viewHeight;
                density = dm.density;
                shapeDrawer = new com.drasatro.common.components.draw.BoxLayer(bgWidth, bgHeight, density);
                // shapeDrawer is linked to the cells and the background before any mark exists.
                shapeDrawer.attachLabels(hitTester);
                shapeDrawer.setBackgroundLayer(backgroundLayer);

                bgWidth = this.viewWidth;
                bgHeight = this.viewHeight;
                density = dm.density;
                contentAutoLayer = new com.drasatro.common.components.draw.ContentAutoLayer(bgWidth, bgHeight, density, baseRadius, smallRadius);
                contentAutoLayer.setTypeface(typeface);
                contentAutoLayer.setDrawer(backgroundLayer);

                // Wiring is done only after shapeDrawer and contentAutoLayer exist.
                strokeFactory.setBoxLayer(shapeDrawer);
                strokeFactory.setContentAutoLayer(contentAutoLayer);

                handDrawLayer = new com.drasatro.common.components.draw.HandDrawLayer();

                density = dm.density;
                // Takes the width and height arguments, which equal viewWidth and viewHeight here.
                textSpriteLayer = new TextLayer(width, height, density);

                this.density = dm.density;
                this.drawing = true;
                // The slop becomes 4 dp but only grows: density 3 raises it from 4 to 12 px, and a
                // later layout at density 2 keeps 12.
                float TOUCH_SLOP = this.density * 4.0F;
                TOUCH_SLOP2 = TOUCH_SLOP < TOUCH_SLOP2 ? TOUCH_SLOP2 : TOUCH_SLOP;
            }
            
            operations = new ArrayList<>();
            // Before the first measure measuredHeight is 0, so the screen height is used instead; e.g.
            // content 3000 px in an 1800 px view gives maxScrollY 1200, and content shorter than
            // the view clamps to 0.
            maxScrollY = height - (measuredHeight != 0 ? measuredHeight : screenHeight);
            if (maxScrollY  < 0) {
                maxScrollY = 0;
            }

            // Paints are created here only if applyPaintStyle has not run; setSettings replaces
            // them with themed ones.
            if (paint == null) {
                paint = new Paint();
            }

            if (secondPaint == null) {
                secondPaint = new Paint();
            }

            if (thirdPaint == null) {
                thirdPaint = new Paint();
            }

            if (fourthPaint == null) {
                fourthPaint = new Paint();
            }
            if (fifthPaint == null) {
                fifthPaint = new Paint();
            }
            // New boards open scrolled to the bottom, showing the last rows.
            this.scrollTo(0, (int) maxScrollY);
            // Marks layout as done so onDraw stops calling layoutView and the scroll helpers start
            // working.
            editing = true;
        }
    }



    /**
     * True when undo has something to pop.
     */
    public boolean hasOverlays() {
        return operations != null && operations.size() > 0;
    }
    
    @Override
    public void onDraw(Canvas canvas) {
        // Until layout has run, drawing lays out from the measured size with
        // BoardTheme.applyTheme(null, 0); that sets editing, so it happens once. With no pageList,
        // no layers are built and nothing is drawn.
        if (!editing) {
            this.layoutView(measuredWidth, measuredHeight, BoardTheme.applyTheme(null, 0));
        }

        this.drawContent(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // measuredHeight takes the value computed from the height spec and is passed as the measured
        // height; measuredWidth comes from the width spec.
        measuredHeight = measureWidth(heightMeasureSpec);
        measuredWidth = measureHeight(widthMeasureSpec);
        this.setMeasuredDimension(measuredWidth, measuredHeight);
    }



    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are consumed but ignored until layoutView has built layers from a pageList.
        if (!this.drawing) {
            return true;
        }
        // Only locked decides the handler, so after setViewMode the next event already goes to the
        // other handler.
        if (this.locked)
            return this.viewTouchHandler.onTouchEvent(event);
        else
            return this.editTouchHandler.onTouchEvent(event);
    }

    /**
     * True when every drawing layer is empty; hitTester and backgroundLayer are not checked.
     */
    public boolean isReady() {
        return lineLayer.isEmpty() && shapeLayer.isEmpty() && strokeFactory.isEmpty()
                && shapeDrawer.isEmpty() && contentAutoLayer.isEmpty() && handDrawLayer.isEmpty()
                && textSpriteLayer.isEmpty();
    }

    /**
     * Stored so that layers created later in layoutView get it as well.
     */
    public void setContentLayerTypeface(Typeface tf) {
        typeface = tf;
        if (hitTester != null) hitTester.setTypeface(tf);
        if (contentAutoLayer != null) contentAutoLayer.setTypeface(this.typeface);
    }

    /**
     * Forwarded only to an existing strokeFactory; layoutView does not forward it to the
     * strokeFactory it creates, so for strokes to receive it this has to be called after layout.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
        if (strokeFactory != null) strokeFactory.setHandler(handler);
    }

    /**
     * A null theme is ignored. Mode settings run before paint settings, so applyPaintStyle sees
     * the newly selected tool when deciding whether to recolour the current text sprite.
     */
    public void setSettings(BoardTheme theme) {
        if (theme == null) return;

        if (backgroundLayer != null) {
            backgroundLayer.setColors(theme);
        }

        if (hitTester != null) {
            hitTester.applyStyle(theme);
        }

        if (contentAutoLayer != null) {
            contentAutoLayer.setLayerStyle(theme);
        }

        if (watermark != null) {
            watermark.loadStyle(theme);
        }

        this.applyModeSettings(theme);
        this.applyPaintStyle(theme);
    }

    public void setShowForgroundWaterMark(boolean show) {
        dragging = show;
    }

    public void setTextInputLayout(TextController textInputLayout) {
        textController = textInputLayout;
    }

    /**
     * Entering view mode runs changeTool(null) to close editors and finish strokes, but keeps
     * currentMode2 so editing resumes with the same tool.
     */
    public void setViewMode(boolean flag) {
        locked = flag;
        if (flag) {
            changeTool(null);
        }
    }

    public void setWatermarkUserName(String name) {
        if (watermark != null) {
            watermark.setText(name);
        }
    }

    public void resetScroll() {

        // Returns zoom to 1, then scrolls to the bottom through scrollUp, which moves only in
        // editing mode.
        this.setScale(1);
        this.scrollUp(maxScrollY);

    }

    public void release() {
    }

    /**
     * 从缓存加载各图层及操作顺序
     */
    public void loadOperations(String pageId) {
        // clear layers
        clearLayers();
        // load each layer from config
        lineLayer.load(pageId);
        strokeFactory.load(pageId);
        shapeLayer.load(pageId);
        hitTester.load(pageId);
        contentAutoLayer.load(pageId);
        shapeDrawer.load(pageId);
        handDrawLayer.load(pageId);
        textSpriteLayer.load(pageId);

        // self: parse layer list, rebuild operations order
        try{
            // Rebuilds operations from the stored names by comparing each with every layer's name;
            // unknown names are skipped and repeated names add the same layer again. clearLayers
            // already emptied the list, so a failure leaves only the entries matched before it.
            String data = AppPrefs.getCacheData(pageId, JSON_LAYERS);
            JSONObject jsonObject = new JSONObject(data);
            operations.clear();
            if (jsonObject.has(JSON_LAYERS)) {
                JSONArray array = jsonObject.getJSONArray(JSON_LAYERS);
                for (int i = 0; i < array.length(); ++i) {
                    String id = array.getString(i);
                    if (lineLayer.getName().equals(id)) {
                        operations.add(lineLayer);
                    } else if (strokeFactory.getName().equals(id)) {
                        operations.add(strokeFactory);
                    } else if (shapeLayer.getName().equals(id)) {
                        operations.add(shapeLayer);
                    } else if (hitTester.getName().equals(id)) {
                        operations.add(hitTester);
                    } else if (contentAutoLayer.getName().equals(id)) {
                        operations.add(contentAutoLayer);
                    } else if (shapeDrawer.getName().equals(id)) {
                        operations.add(shapeDrawer);
                    } else if (handDrawLayer.getName().equals(id)) {
                        operations.add(handDrawLayer);
                    } else if (textSpriteLayer.getName().equals(id)) {
                        operations.add(textSpriteLayer);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    // ==================== 画笔工具 ====================
    // move 返回 1 表示图形有变化
    abstract class DrawTool {
        /**
         * Contract for every tool: begin on press, move on each drag event returning 1 when
         * something changed, onRelease on lift, and reset(true) to cancel an unfinished edit when
         * a second finger arrives. All coordinates arrive in screen pixels and each tool converts
         * them itself.
         */
        abstract void begin(float x, float y);
        abstract int move(float x, float y);
        abstract int onRelease(float x, float y);
        abstract int reset(boolean flg);
    }

    /**
     * 手绘
     */
    class FreehandTool extends DrawTool {
        private float startX, startY;
        private float downX, downY;
        private boolean moved = false;
        
        /**
         * Cancels a stroke still being drawn by removing it from handDrawLayer; reset(false) does
         * nothing.
         */
        @Override
        int reset(boolean flg) {
            if(flg == true){
                if(handDrawLayer.getCurrent() != null){
                    handDrawLayer.removeLast();
                    handDrawLayer.clearCurrent();
                }
            }
            return 0;
        }
        
        @Override
        void begin(float x, float y) {
            // startX and startY hold the last path point in content coordinates; the path opens
            // only after the finger passes the slop, so taps add nothing.
            downX = x;
            downY = y;
            startX = (x - offsetX2) / scale;
            startY = (getScrollY() + y) / scale;
            moved = false;
        }
        
        @Override
        int move(float x, float y) {
            if (handDrawLayer == null) {
                return 0;
            }
            boolean distanceEnough = TOUCH_SLOP2 < Math.abs(downX - x) || TOUCH_SLOP2 < Math.abs(downY - y);
            if(!moved && distanceEnough) {
                // The first move past the slop opens the path at the press point, not at the
                // current finger position.
                handDrawLayer.beginSprite(paint).moveTo(startX, startY);
                moved = true;
            }
            float curX = (x - offsetX2) / scale;
            float curY = (getScrollY() + y) / scale;
            float dx = Math.abs(curX - startX);
            float dy = Math.abs(startY - curY);

            DrawPath mCurPath = handDrawLayer.getCurrent();
            if(mCurPath == null) { // 此时未选中
                return 0;
            }
            // Midpoint smoothing: the previous point is the control point and the midpoint is the
            // end, so a move from (0,0) to (10,0) ends the curve at (5,0) and corners are rounded.
            if (dx >= TOUCH_SLOP2 || dy >= TOUCH_SLOP2) {
                // beziers
                mCurPath.quadTo(startX, startY, (curX + startX) / 2, (curY + startY) / 2);
                startX = curX;
                startY = curY;
                return 1;
            }
            return 0;
        }
        
        @Override
        int onRelease(float x, float y) {
            DrawPath mCurPath = handDrawLayer.getCurrent();
            if(mCurPath == null) {
                return 0;
            }
            // A straight segment to the last control point closes the gap the midpoint scheme
            // leaves before the finger.
            mCurPath.lineTo(startX, startY);
            handDrawLayer.clearCurrent();
            // Taps never create a current path, so only real strokes are added to operations.
            operations.add(handDrawLayer);
            return 0;
        }
    }

    /**
     * Draws into shapeLayer. The tools below differ only in which begin* call creates the sprite.
     */
    class LineTool extends DrawTool {
        private float startX, startY;
        private float downX, downY;
        SpriteBase shape;
        
        @Override
        int reset(boolean flg) {
            if(flg == true){
                if(shapeLayer.getCurrent() != null){
                    shape = null;
                    shapeLayer.removeLast();
                    shapeLayer.clearCurrent();
                }
            }
            return 0;
        }
        
        @Override
        void begin(float x, float y) {
            downX = x;
            downY = y;
            startX = (x - offsetX2) / scale;
            startY = (getScrollY() + y) / scale;
        }
        
        @Override
        int move(float x, float y) {
            if (shapeLayer == null) {
                return 0;
            }
            float curX = (x - offsetX2) / scale;
            float curY = (getScrollY() + y) / scale;
            // The threshold compares screen pixels from the press, so zoom does not change how far
            // the finger must travel.
            float dx = Math.abs(downX - x);
            float dy = Math.abs(downY - y);
            boolean distanceEnough = TOUCH_SLOP2 <= dx || TOUCH_SLOP2 <= dy;
            if(distanceEnough) {
                // The first move past the slop creates the rectangle, and later moves reshape that
                // sprite from the press point to the finger.
                shape = shapeLayer.getCurrent();
                if(shape == null){
                    shape = shapeLayer.createRect(paint);
                }
                shape.setRect(startX, startY, curX, curY);
                return 1;
            }
            return 0;
        }
        
        @Override
        int onRelease(float x, float y) {
            // Only a gesture that created a shape is recorded for undo; clearCurrent detaches the
            // sprite so the next press starts a new one.
            if(shape != null){
                operations.add(shapeLayer);
            }
            shape = null;
            shapeLayer.clearCurrent();
            return 0;
        }
    }

    /**
     * Same gesture as LineTool, but the sprite comes from createCircle.
     */
    class EraserTool extends DrawTool {
        private float startX, startY;
        private float downX, downY;
        SpriteBase shape;
        
        @Override
        int reset(boolean flg) {
            if(flg == true){
                if(shapeLayer.getCurrent() != null){
                    shape = null;
                    shapeLayer.removeLast();
                    shapeLayer.clearCurrent();
                }
            }
            return 0;
        }
        
        @Override
        void begin(float x, float y) {
            downX = x;
            downY = y;
            startX = (x - offsetX2) / scale;
            startY = (getScrollY() + y) / scale;
        }
        
        @Override
        int move(float x, float y) {
            if (shapeLayer == null) {
                return 0;
            }
            float curX = (x - offsetX2) / scale;
            float curY = (getScrollY() + y) / scale;
            float dx = Math.abs(downX - x);
            float dy = Math.abs(downY - y);
            boolean distanceEnough = TOUCH_SLOP2 <= dx || TOUCH_SLOP2 <= dy;
            if(distanceEnough) {
                shape = shapeLayer.getCurrent();
                if(shape == null){
                    shape = shapeLayer.createCircle(paint);
                }
                shape.setRect(startX, startY, curX, curY);
                return 1;
            }
            return 0;
        }
        
        @Override
        int onRelease(float x, float y) {
            if(shape != null){
                operations.add(shapeLayer);
            }
            shape = null;
            shapeLayer.clearCurrent();
            return 0;
        }
    }
    
    /**
     * Draws a connector into lineLayer. Each end snaps to the centre of the box found by
     * hitTester.
     */
    class PanTool extends DrawTool {
        private float startX, startY;
        private float downX, downY;

        /**
         * Set once the connector exists; begin resets it for each gesture.
         */
        boolean started = false;

        private float currentX, currentY;
        SpriteBase shape;
        
        RectF bounds = new RectF();
        
        @Override
        int reset(boolean flg) {
            if(flg == true){
                if(lineLayer.getSelected() != null){
                    shape = null;
                    lineLayer.removeLast();
                    lineLayer.clearSelection();
                }
            }
            return 0;
        }
        
        @Override
        void begin(float x, float y) {
            downX = x;
            downY = y;
            startX = (x - offsetX2) / scale;
            startY = (getScrollY() + y) / scale;
            currentX = startX;
            currentY = startY;
            started = false;
        }
        
        @Override
        int move(float x, float y) {
            if (lineLayer == null) {
                return 0;
            }
            boolean distanceEnough = TOUCH_SLOP2 < Math.abs(downX - x) || TOUCH_SLOP2 < Math.abs(downY - y);
            if(!started && distanceEnough) {
                shape = lineLayer.addLine(paint);
                // pos -1 means the press point lies in no cell, and then the raw press point
                // becomes the start.
                int pos = hitTester.hitTest(startX, startY, bounds);
                if(pos == -1 || shapeDrawer == null) {
                    shape.setStartPoint(startX, startY);
                } else {
                    float midX = (bounds.right + bounds.left) / 2;
                    float midY = (bounds.top + bounds.bottom) / 2;
                    shape.setStartPoint(midX, midY);
                }
                started = true;
            }
            currentX = (x - offsetX2) / scale;
            currentY = (getScrollY() + y) / scale;
            // The connector is read back from lineLayer's selection on each move, so with no
            // selection nothing is updated and 0 is returned.
            shape = lineLayer.getSelected();
            if(shape == null){
                return 0;
            }
            shape.setEndPoint(currentX, currentY);
            return 1;
        }
        
        @Override
        int onRelease(float x, float y) {
            shape = lineLayer.getSelected();
            if(shape != null){
                // The end snaps to the cell under the last move point, not the lift point; outside
                // cells it stays where the finger last was.
                int pos = hitTester.hitTest(currentX, currentY, bounds);
                if(pos == -1 || shapeDrawer == null) {
                } else {
                    float midX = (bounds.right + bounds.left) / 2;
                    float midY = (bounds.top + bounds.bottom) / 2;
                    shape.setEndPoint(midX, midY);
                }
                // Recorded whenever a connector exists, whether or not either end snapped.
                operations.add(lineLayer);
            }
            lineLayer.clearSelection();
            return 0;
        }
    }

    /**
     * Same gesture as LineTool, but the sprite comes from createTriangle.
     */
    class EraserMode extends DrawTool {
        private float startX, startY;
        private float downX, downY;
        SpriteBase shape;
        
        @Override
        int reset(boolean flg) {
            if(flg == true){
                if(shapeLayer.getCurrent() != null){
                    shape = null;
                    shapeLayer.removeLast();
                    shapeLayer.clearCurrent();
                }
            }
            return 0;
        }
        
        @Override
        void begin(float x, float y) {
            downX = x;
            downY = y;
            startX = (x - offsetX2) / scale;
            startY = (getScrollY() + y) / scale;
        }
        
        @Override
        int move(float x, float y) {
            if (shapeLayer == null) {
                return 0;
            }
            float curX = (x - offsetX2) / scale;
            float curY = (getScrollY() + y) / scale;
            float dx = Math.abs(downX - x);
            float dy = Math.abs(downY - y);
            boolean distanceEnough = TOUCH_SLOP2 <= dx || TOUCH_SLOP2 <= dy;
            if(distanceEnough) {
                shape = shapeLayer.getCurrent();
                if(shape == null){
                    shape = shapeLayer.createTriangle(paint);
                }
                shape.setRect(startX, startY, curX, curY);
                return 1;
            }
            return 0;
        }
        
        @Override
        int onRelease(float x, float y) {
            if(shape != null){
                operations.add(shapeLayer);
            }
            shape = null;
            shapeLayer.clearCurrent();
            return 0;
        }
    }
    
    /**
     * Same gesture as LineTool, but the sprite comes from createDiamond.
     */
    class ArcTool extends DrawTool {
        private float startX, startY;
        private float downX, downY;
        SpriteBase shape;
        
        @Override
        int reset(boolean flg) {
            if(flg == true){
                if(shapeLayer.getCurrent() != null){
                    shape = null;
                    shapeLayer.removeLast();
                    shapeLayer.clearCurrent();
                }
            }
            return 0;
        }
        
        @Override
        void begin(float x, float y) {
            downX = x;
            downY = y;
            startX = (x - offsetX2) / scale;
            startY = (getScrollY() + y) / scale;
        }
        
        @Override
        int move(float x, float y) {
            if (shapeLayer == null) {
                return 0;
            }
            float curX = (x - offsetX2) / scale;
            float curY = (getScrollY() + y) / scale;
            float dx = Math.abs(downX - x);
            float dy = Math.abs(downY - y);
            boolean distanceEnough = TOUCH_SLOP2 <= dx || TOUCH_SLOP2 <= dy;
            if(distanceEnough) {
                shape = shapeLayer.getCurrent();
                if(shape == null){
                    shape = shapeLayer.createDiamond(paint);
                }
                shape.setRect(startX, startY, curX, curY);
                return 1;
            }
            return 0;
        }

        @Override
        int onRelease(float x, float y) {
            if(shape != null){
                operations.add(shapeLayer);
            }
            shape = null;
            shapeLayer.clearCurrent();
            return 0;
        }
    }

    // ====================选择工具=======================
    class SelectTool extends DrawTool {
        /**
         * state: IDLE waits for a tap on empty space, MOVE drags selectedItem, RESIZE drags its
         * right button, and ROTATE toggles its background on release.
         */
        private static final int STATE_IDLE = 0;
        private static final int STATE_MOVE = 1;
        private static final int STATE_RESIZE = 2;
        private static final int STATE_ROTATE = 3;

        // 按下点的画布坐标
        private float downX;
        private float downY;

        private EditText editText;
        private TextSprite selectedItem;

        private float startX;
        private float startY;
        /**
         * True while the floating editor is open; the next press commits or discards the editor
         * text instead of selecting.
         */
        private boolean editingText = false;

        private int state = STATE_IDLE;

        /**
         * Part of the drag already applied to the sprite, so each move adds only the new delta.
         */
        private float dragDy = 0, dragDx = 0;

        /**
         * 2 marks a second tap on the selected text, which opens the editor on release if the
         * finger did not move.
         */
        private int tapCount = 0;
        private int moveCount = 0;
        private boolean pendingTextEdit = false;

        /**
         * Sprite rectangle at press time, handed to pushMoveUndo so a move can be undone.
         */
        private RectF selectionBounds = new RectF();

        @Override
        int reset(boolean ignoreTouch) {
            if (ignoreTouch) {// 取消
                if (state == STATE_MOVE && moveCount > 0) {
                    if (selectedItem != null) {
                        textSpriteLayer.pushMoveUndo(selectedItem,selectionBounds.left,selectionBounds.top,selectionBounds.right,selectionBounds.bottom);
                        textSpriteLayer.undo();
                    }
                }
                moveCount = 0;
                state = STATE_IDLE;
                pendingTextEdit = false;
                editingText = false;

                tapCount = 0;

                if(null != selectedItem) {
                    selectedItem.stopEditing();
                }
                textSpriteLayer.setCurrentSprite(null);

                editText = null;
                textController.removeAllViews();
            }
            return 0;
        }

        @Override
        void begin(float touchX, float touchY) {
            // Float.MIN_VALUE is the smallest positive float, not a negative value; these fields
            // are overwritten whenever a sprite is selected.
            selectionBounds.left = Float.MIN_VALUE;
            selectionBounds.right =  Float.MIN_VALUE;
            selectionBounds.top =  Float.MIN_VALUE;
            selectionBounds.bottom =  Float.MIN_VALUE;
            pendingTextEdit = false;
            startX = touchX;
            startY = touchY;

            float px = (touchX - offsetX2) / scale;
            float py = (getScrollY() + touchY) / scale;

            dragDx = 0;
            dragDy = 0;
            if (textSpriteLayer == null) {
                return;
            }
            TextSprite sprite;
            // Three cases: nothing selected and no editor, an open editor to commit, or a sprite
            // already selected (the final branch, where selectedItem is non-null).
            if (!editingText && selectedItem == null) {
                sprite = textSpriteLayer.findSpriteAtPoint(px, py);
                if (null != sprite) {
                    // 点中已有文字
                    sprite.startEditing();
                    textSpriteLayer.setCurrentSprite(sprite);
                    selectedItem = sprite;

                    selectionBounds.left = sprite.getLeft();
                    selectionBounds.right = selectedItem.getRight();
                    selectionBounds.top = selectedItem.getTop();
                    selectionBounds.bottom = selectedItem.getBottom();

                    state = STATE_MOVE;
                } else {
                    // 空白处 → 新建文本
                    // 如果点在 View 宽度范围内，则准备拉出文本框
                    if (px < 0 || px > viewWidth) {
                        return;
                    }
                    // The blank editor opens on release, and only if the finger did not move.
                    pendingTextEdit = true;

                    state = STATE_IDLE;
                }
                tapCount = 1;
            } else if (editingText) {

                // A new sprite is created when nothing was selected and the trimmed text is
                // non-empty. It is placed at downX and downY, which still hold the press of the
                // tap that opened the editor, because this press updates them only at the end of
                // begin.
                if (selectedItem == null && null != editText && !TextUtils
                        .isEmpty(editText.getText().toString().trim())) {
                    float startX = downX;
                    float startY = downY;
                    float width = editText.getWidth();
                    float height = editText.getHeight();
                    // Negative positions move to 12 px, and a box that would pass the bottom is
                    // lifted to end 12 px above viewHeight.
                    if (startX > 0) {
                        startX = startX;
                    } else {
                        startX = 12;
                    }
                    if (startY >= 0) {
                        startY = startY;
                    } else {
                        startY = 12;
                    }
                    if ((startY + height) > viewHeight) {
                        startY = viewHeight - 12 - height;
                    }
                    // 新建文字
                    sprite = textSpriteLayer
                            .addTextSprite(editText.getText().toString(), paint, startX, startY, width,
                                    height);
                    sprite.fitWidth();
                    // After fitWidth a box past the right edge is shifted left to end 12 px
                    // inside: a right edge of 1100 on a 1080 px board moves left by 32.
                    if (sprite.getRight() > (viewWidth - 12)) {
                        sprite.setRect(sprite.getLeft() - (sprite.getRight() - viewWidth + 12),sprite.getTop(),
                                sprite.getRight() - (sprite.getRight() - viewWidth + 12),sprite.getBottom());
                    }
                    operations.add(textSpriteLayer);
                } else if (selectedItem != null) {
                    // 编辑已有文字
                    if (null != editText) {
                        // Existing text: non-empty text replaces it after pushDeleteUndo records
                        // the old state, an empty field deletes the sprite, and whitespace-only
                        // text leaves it unchanged.
                        if (!TextUtils.isEmpty(editText.getText().toString())) {
                            if (!TextUtils.isEmpty(editText.getText().toString().trim())) {
                                textSpriteLayer.pushDeleteUndo(selectedItem);
                                selectedItem.setText(editText.getText().toString());
                                selectedItem.fitWidth();
                            }
                        } else {
                            textSpriteLayer.removeSprite(selectedItem);
                        }
                    }
                }

                if (null != textController) {
                    textController.removeAllViews();
                }
                // The press that commits never starts a new selection; the next press does.
                editingText = false;
                selectedItem = null;
                state = STATE_IDLE;
            } else {
                // 检查右下角控制按钮（缩放）
                if (selectedItem.isOverRightButton(px, py)) {
                    // The right button starts a resize, the left button a background toggle, and
                    // the body counts a second tap that can open the editor.
                    state = STATE_RESIZE;
                } else if (selectedItem.isOverLeftButton(px, py)) {
                    state = STATE_ROTATE;
                } else if (selectedItem.containsPoint(px, py)) {
                    // 点中文字
                    tapCount = 2;
                    selectionBounds.left = selectedItem.getLeft();
                    selectionBounds.right = selectedItem.getRight();
                    selectionBounds.top = selectedItem.getTop();
                    selectionBounds.bottom = selectedItem.getBottom();
                } else {

                    // Outside the selected sprite: empty space deselects, another sprite becomes
                    // the selection in MOVE state, and the same sprite (found through overlap)
                    // counts as a second tap.
                    sprite = textSpriteLayer.findSpriteAtPoint(px, py);
                    // 点在空白处，取消选中
                    if (null == sprite) {
                        selectedItem.stopEditing();
                        textSpriteLayer.setCurrentSprite(null);
                        selectedItem = null;
                        state = STATE_IDLE;
                    } else {
                        if (selectedItem != sprite) {

                            selectedItem.stopEditing();
                            // 选中新对象
                            sprite.startEditing();
                            textSpriteLayer.setCurrentSprite(sprite);

                            selectedItem = sprite;
                            state = STATE_MOVE;
                            tapCount = 1;
                        } else {
                            tapCount = 2;
                        }
                        selectionBounds.left = selectedItem.getLeft();
                        selectionBounds.right = selectedItem.getRight();
                        selectionBounds.top = selectedItem.getTop();
                        selectionBounds.bottom = selectedItem.getBottom();
                    }
                }


            }
            // downX and downY keep this press in content coordinates; move measures drags from
            // them and the next commit places new text there.
            moveCount = 0;
            downX = px;
            downY = py;
        }


        @Override
        int move(float touchX, float touchY) {
            // dx and dy are the change since the last applied move in content pixels, while the
            // slop test uses screen pixels from startX and startY.
            float px = (touchX - offsetX2) / scale;
            float py = (getScrollY() + touchY) / scale;
            float totalDy = py - downY;
            float dy = totalDy - dragDy;
            float totalDx = px - downX;
            float dx = totalDx - dragDx;
            // In IDLE a drag only counts movement, which stops onRelease from opening a blank
            // editor.
            if (state == STATE_IDLE) {
                if (TOUCH_SLOP2 < Math.abs(startX - touchX) || TOUCH_SLOP2 < Math.abs(startY - touchY)) {
                    moveCount++;
                    return 1;
                }
                return 0;
            }
            if (STATE_MOVE == state && null != selectedItem) {
                if (TOUCH_SLOP2 < Math.abs(startX - touchX) || TOUCH_SLOP2 < Math.abs(startY - touchY)) {
                    float itemLeft = selectedItem.getLeft();
                    float itemTop = selectedItem.getTop();
                    float itemRight = selectedItem.getRight();
                    float itemBottom = selectedItem.getBottom();
                    itemLeft += dx;
                    itemRight += dx;
                    itemTop += dy;
                    itemBottom += dy;
                    // Each clamp keeps the box 12 px inside the board while preserving its size:
                    // left 5 with width 100 becomes 12 to 112.
                    if (itemLeft < 12) {
                        itemLeft = 12;
                        itemRight = selectedItem.getRight() + 12 - selectedItem.getLeft();
                    }
                    if (itemRight > (viewWidth - 12)) {
                        itemRight = (viewWidth - 12);
                        itemLeft = itemRight - selectedItem.getRight() + selectedItem.getLeft();
                    }
                    if (itemTop < 12) {
                        itemTop = 12;
                        itemBottom = selectedItem.getBottom() + 12 - selectedItem.getTop();
                    }
                    if (itemBottom > viewHeight - 12) {
                        itemBottom = (viewHeight - 12);
                        itemTop = itemBottom - selectedItem.getBottom() + selectedItem.getTop();
                    }
                    selectedItem.setRect(itemLeft, itemTop, itemRight, itemBottom);
                    dragDx = totalDx;
                    dragDy = totalDy;
                    moveCount++;
                    return 1;
                }
                return 0;
            } else if (STATE_RESIZE == state && null != selectedItem) {
                if (TOUCH_SLOP2 < Math.abs(startX - touchX) || TOUCH_SLOP2 < Math.abs(startY - touchY)) {
                    // Resize keeps left and top fixed; the corner stays at least minGap from them
                    // and 12 px inside the right and bottom edges.
                    if ((selectedItem.getLeft() + minGap) > px) {
                        px = selectedItem.getLeft() + minGap;
                    }
                    if ((selectedItem.getTop() + minGap) > py) {
                        py = selectedItem.getTop() + minGap;
                    }
                    if (px > (viewWidth - 12)) {
                        px = (viewWidth - 12);
                    }
                    if (py > (viewHeight - 12)) {
                        py = (viewHeight - 12);
                    }
                    selectedItem.setRect(selectedItem.getLeft(), selectedItem.getTop(), px, py);
                    selectedItem.onLoaded();
                    return 1;
                }
                return 0;
            } else if (STATE_ROTATE == state) {
                return 1;
            }
            return 0;
        }


        @Override
        int onRelease(float touchX, float touchY) {

            // The order of checks matters: a clean tap on empty space opens a blank editor at the
            // finger, a resize ends by fitting width, a real move records undo, the left button
            // toggles the background, and a clean second tap opens the editor over the text.
            if (state == STATE_IDLE && pendingTextEdit && moveCount == 0) {
                editText = textController.showEditor(null, touchX, touchY,textSpriteLayer.getTextSize(),
                        paint.getColor());
                editingText = true;
                return 0;
            } else if (STATE_RESIZE == state) {
                if (null != selectedItem) {
                    selectedItem.fitWidth();
                }
                state = STATE_MOVE;

                return 1;
            } else if (STATE_MOVE == state && moveCount > 0) {
                // 移动操作
                if (null != selectedItem) {
                    textSpriteLayer.pushMoveUndo(selectedItem,selectionBounds.left,selectionBounds.top,selectionBounds.right,selectionBounds.bottom);
                    operations.add(textSpriteLayer);
                }
                return 1;

            } else if (STATE_ROTATE == state) {
                selectedItem.toggleBackground();
                state = STATE_MOVE;
                return 1;
            } else if (tapCount > 1 && moveCount == 0 && null != selectedItem && null != textSpriteLayer && null != textController) {
                // 双击编辑现有文字
                selectedItem.stopEditing();
                textSpriteLayer.setCurrentSprite(null);

                // The editor position maps content back to screen: left * scale + offsetX2 and top
                // * scale - scrollY.
                editText = textController.showEditor(selectedItem.getText(),
                        selectedItem.getLeft() * scale + offsetX2, selectedItem.getTop() * scale - getScrollY(),
                        textSpriteLayer.getTextSize(), paint.getColor());
                editingText = true;
                state = STATE_IDLE;
                return 1;
            }
            return 0;
        }
    }

    // ================= 圆工具=============

    class PenTool extends DrawTool {

        private float downCanvasX, downCanvasY;
        private float downScreenX, downScreenY;

        /**
         * Set by reset(true) when a pinch starts, so the release of that gesture places no mark.
         */
        private boolean ignoreTouch;

        @Override
        int reset(boolean ignoreTouch) {
            this.ignoreTouch = ignoreTouch;
            return 0;
        }

        @Override
        void begin(float touchX, float touchY) {
            ignoreTouch = false;
            // 记录工具点击点
            downScreenX = touchX;
            downScreenY = touchY;

            // 转换成画布坐标，用于查找被点击的卡片
            downCanvasX = (touchX - offsetX2) / scale;
            downCanvasY = (getScrollY() + touchY) / scale;
        }

        @Override
        int move(float touchX, float touchY) {
            return 0;
        }

        @Override
        int onRelease(float touchX, float touchY) {
            if (null == shapeDrawer) {
                return 0;
            }
            // 如果移动距离太大，视为拖动画布，不做点击处理
            if (TOUCH_SLOP2 < Math.abs(downScreenX - touchX) || TOUCH_SLOP2 < Math.abs(downScreenY - touchY)) {
                return 0;
            }
            if (ignoreTouch) {
                return 0;
            }
            float px = (touchX - offsetX2) / scale;
            float py = (getScrollY() + touchY) / scale;
            if (hitTester != null) {
                RectF rect = new RectF();

                int index = hitTester.hitTest(px, py, rect);
                if (index == -1) {
                    // 再试一次用按下点（容错）
                    index = hitTester.hitTest(downCanvasX, downCanvasY, rect);
                }
                if (index == -1) {
                    // 用户点击不在任何卡片上
                    return 0;
                }
                // Mark radius is half the cell's shorter side minus the inset: a 60 x 50 px cell
                // in column 2 with smallRadius 15 gives 10.
                float radius = baseRadius;
                int k = index % 6;
                if (k >= 1 && k <= 5) {
                    radius = smallRadius;
                }
                float cx = (rect.left + rect.right) / 2f;
                float cy = (rect.top + rect.bottom) / 2f;
                radius = Math.min(rect.right - rect.left, rect.bottom - rect.top) / 2f
                        - radius;
                // The last ActHuagui.undoLimit rows go through contentAutoLayer first. With 30
                // pages and an undoLimit of 2, rows 28 and 29 qualify.
                if ((index / 6) >= pageList.size() - ActHuagui.undoLimit) {
                    // Cells that contentAutoLayer reports as occupied go to tryMerge instead, and
                    // are recorded only when it returns true.
                    if (contentAutoLayer.isOccupied(index)) {
                        if (contentAutoLayer.tryMerge(index)) {
                            operations.add(contentAutoLayer);
                        }
                    } else {
                        // Tapping a marked cell removes its mark, recorded when removeShape
                        // returns a positive count; an unmarked cell gets a filled circle in the
                        // current colour.
                        if (shapeDrawer.hasShape(index)) {
                            int i = shapeDrawer.removeShape(cx, cy, radius, index);
                            if (i > 0) {
                                operations.add(shapeDrawer);
                            }
                        } else {
                            shapeDrawer.drawFilledCircle(paint.getColor(), cx, cy, radius, index);
                            operations.add(shapeDrawer);
                            // Connectors and strokes are re-snapped after every new mark so their
                            // ends follow it.
                            if (null != lineLayer) {
                                lineLayer.snapPoints(hitTester, shapeDrawer);
                            }
                            if (null != strokeFactory) {
                                strokeFactory.remapPoints(hitTester, shapeDrawer);
                            }
                            // 通知处理器新增的标记
                            shapeMessage.startX = 3;
                            // startX 3 is the value the stroke tools also send for circleTool;
                            // startY holds the cell, endX the column, endY the colour, and scaleX
                            // and scaleY the cell top and bottom.
                            shapeMessage.startY = index;
                            shapeMessage.endX = k;
                            shapeMessage.endY = paint.getColor();
                            shapeMessage.scaleY = rect.bottom;
                            shapeMessage.scaleX = rect.top;
                            Message message = Message.obtain();
                            message.what = 72;
                            message.obj = shapeMessage;
                            handler.sendMessage(message);
                        }
                    }
                } else {
                    // Earlier rows toggle the mark the same way but post no message.
                    if (shapeDrawer.hasShape(index)) {
                        int i = shapeDrawer.removeShape(cx, cy, radius, index);
                        if (i > 0) {
                            operations.add(shapeDrawer);
                        }
                    } else {
                        shapeDrawer.drawFilledCircle(paint.getColor(), cx, cy, radius, index);
                        operations.add(shapeDrawer);
                        if (null != lineLayer) {
                            lineLayer.snapPoints(hitTester, shapeDrawer);
                        }
                        if (null != strokeFactory) {
                            strokeFactory.remapPoints(hitTester, shapeDrawer);
                        }
                    }
                }
            }
            return 0;
        }
    }

    // =====================椭圆工具======================

    class RectTool extends DrawTool {

        private float downCanvasX, downCanvasY;
        private float downScreenX, downScreenY;

        private boolean ignoreTouch = false;

        @Override
        int reset(boolean ignoreTouch) {
            this.ignoreTouch = ignoreTouch;
            return 0;
        }

        @Override
        void begin(float touchX, float touchY) {
            ignoreTouch = false;
            // 记录工具点击点
            downScreenX = touchX;
            downScreenY = touchY;

            // 转换成画布坐标，用于查找被点击的卡片
            downCanvasX = (touchX - offsetX2) / scale;
            downCanvasY = (getScrollY() + touchY) / scale;
        }

        @Override
        int move(float touchX, float touchY) {
            return 0;
        }

        @Override
        int onRelease(float touchX, float touchY) {
            if (null == shapeDrawer) {
                return 0;
            }
            // 如果移动距离太大，视为拖动画布，不做点击处理
            if (TOUCH_SLOP2 < Math.abs(downScreenX - touchX) || TOUCH_SLOP2 < Math.abs(downScreenY - touchY)) {
                return 0;
            }
            if (ignoreTouch) {
                return 0;
            }
            float px = (touchX - offsetX2) / scale;
            float py = (getScrollY() + touchY) / scale;
            if (hitTester != null) {
                RectF rect = new RectF();
                int index = hitTester.hitTest(px, py, rect);
                if (index == -1) {
                    // 再试一次用按下点（容错）
                    index = hitTester.hitTest(downCanvasX, downCanvasY, rect);
                }
                if (index == -1) {
                    // 用户点击不在任何卡片上
                    return 0;
                }
                float radius = baseRadius;
                int k = index % 6;
                if (k >= 1 && k <= 5) {
                    radius = smallRadius;
                }
                float cx = (rect.left + rect.right) / 2f;
                float cy = (rect.top + rect.bottom) / 2f;
                radius = Math.min(rect.right - rect.left, rect.bottom - rect.top) / 2f
                        - radius;
                if ((index / 6) >= pageList.size() - ActHuagui.undoLimit) {
                    if (contentAutoLayer.isOccupied(index)) {
                        if (contentAutoLayer.tryMerge(index)) {
                            operations.add(contentAutoLayer);
                        }
                    } else {
                        if (shapeDrawer.hasShape(index)) {
                            int i = shapeDrawer.removeShape(cx, cy, radius, index);
                            if (i > 0) {
                                operations.add(shapeDrawer);
                            }
                        } else {
                            // Same flow as PenTool, but the mark is an outlined circle and the
                            // message uses startX 4, the value the stroke tools send for ovalTool.
                            shapeDrawer.drawCircle(paint.getColor(), cx, cy, radius, index);
                            operations.add(shapeDrawer);
                            if (null != lineLayer) {
                                lineLayer.snapPoints(hitTester, shapeDrawer);
                            }
                            if (null != strokeFactory) {
                                strokeFactory.remapPoints(hitTester, shapeDrawer);
                            }
                            // 通知处理器新增的标记
                            shapeMessage.startX = 4;
                            shapeMessage.startY = index;
                            shapeMessage.endX = k;
                            shapeMessage.endY = paint.getColor();
                            shapeMessage.scaleY = rect.bottom;
                            shapeMessage.scaleX = rect.top;
                            Message message = Message.obtain();
                            message.what = 72;
                            message.obj = shapeMessage;
                            handler.sendMessage(message);
                        }
                    }
                } else {
                    if (shapeDrawer.hasShape(index)) {
                        int i = shapeDrawer.removeShape(cx, cy, radius, index);
                        if (i > 0) {
                            operations.add(shapeDrawer);
                        }
                    } else {
                        shapeDrawer.drawCircle(paint.getColor(), cx, cy, radius, index);
                        operations.add(shapeDrawer);
                        if (null != lineLayer) {
                            lineLayer.snapPoints(hitTester, shapeDrawer);
                        }
                        if (null != strokeFactory) {
                            strokeFactory.remapPoints(hitTester, shapeDrawer);
                        }
                    }
                }
            }
            return 0;
        }
    }

    /**画圆圈*/
    class CircleTool extends DrawTool {
        private float worldStartX;
        private float worldStartY;
        private float downX;
        private float downY;
        /**
         * Shadows the view's locked field; reset(true) sets it so the tap in progress places
         * nothing.
         */
        private boolean locked;

        CircleTool() {
            super();
        }

        @Override
        int reset(boolean clear) {
            locked=clear;
            return 0;
        }

        @Override
        void begin(float x, float y) {
            locked=false;
            downX=x;
            downY=y;
            worldStartX = (x - offsetX2) / scale;
            worldStartY = (y + getScrollY()) / scale;
        }

        @Override
        int move(float x, float y) {
            return 0;
        }

        @Override
        int onRelease(float x, float y) {//画圈

            if(shapeDrawer==null)
                return 0;

            // only a tap (no drag) places a shape
            if (!(TOUCH_SLOP2 < Math.abs(downX - x)) && !(TOUCH_SLOP2 < Math.abs(downY - y))) {
                if (locked)
                    return 0;

                float tx = (x - offsetX2) / scale;
                float ty = (y + getScrollY()) / scale;
                if (hitTester != null) {
                    RectF hitrct=new RectF();
                    int cellIndex =hitTester.hitTest(tx,ty,hitrct);
                    if(cellIndex==-1){
                        cellIndex =hitTester.hitTest(worldStartX,worldStartY,hitrct);
                    }
                    if(cellIndex==-1)
                        return 0;

                    float rad = baseRadius;

                    int num=cellIndex %6;
                    if(num>=1 &&num<=5)
                        rad = smallRadius;

                    float cx2 = (hitrct.left+hitrct.right)/2;
                    float cy2 = (hitrct.top+hitrct.bottom)/2;
                    float minDim = Math.min(hitrct.right-hitrct.left, hitrct.bottom-hitrct.top);
                    float radius = minDim/2-rad;

                    int rowIndex=cellIndex/6;
                    // Rows from pageList.size() - ActHuagui.undoLimit onward first go through
                    // contentAutoLayer. Only those rows can report a new shape to the handler.
                    if (rowIndex>= pageList.size()-ActHuagui.undoLimit) {
                            if(contentAutoLayer.isOccupied(cellIndex)){
                                if(contentAutoLayer.tryMerge(cellIndex)){
                                    operations.add(contentAutoLayer);
                                }
                            }else {

                                if(shapeDrawer.hasShape(cellIndex)){//判断有，则数据更新
                                    int rtn=shapeDrawer.removeShape(cx2,cy2,radius,cellIndex);
                                    if(rtn>0)
                                        operations.add(shapeDrawer);
                                }else {//判断无绘制

                                    // Filled square mark; the message uses startX 1, the value the
                                    // stroke tools send for circleTool2.
                                    shapeDrawer.drawFilledSquare(paint.getColor(), cx2, cy2, radius, cellIndex);
                                    operations.add(shapeDrawer);
                                    if(lineLayer!=null)
                                        lineLayer.snapPoints(hitTester,shapeDrawer);
                                    if(strokeFactory!=null)
                                        strokeFactory.remapPoints(hitTester,shapeDrawer);

                                    // report the placed shape to the handler
                                    shapeMessage.startX=1;
                                    shapeMessage.startY=cellIndex;
                                    shapeMessage.endX=num;
                                    shapeMessage.endY=paint.getColor();
                                    shapeMessage.scaleY=hitrct.bottom;
                                    shapeMessage.scaleX=hitrct.top;
                                    Message msg=Message.obtain();
                                    msg.what=72;
                                    msg.obj=shapeMessage;
                                    handler.sendMessage(msg);

                                }
                            }
                    } else{
                        // Rows before that range skip contentAutoLayer and never notify the handler.
                        if(shapeDrawer.hasShape(cellIndex)){//判断有，则数据更新
                            int rtn=shapeDrawer.removeShape(cx2,cy2,radius,cellIndex);
                            if(rtn>0)
                                operations.add(shapeDrawer);
                        }else {//判断无绘制

                            shapeDrawer.drawFilledSquare(paint.getColor(), cx2, cy2, radius, cellIndex);
                            operations.add(shapeDrawer);
                            if(lineLayer!=null)
                                lineLayer.snapPoints(hitTester,shapeDrawer);
                            if(strokeFactory!=null)
                                strokeFactory.remapPoints(hitTester,shapeDrawer);

                        }
                    }

                }
            }
            return 0;
        }
    }

    /**
     * Tap tool like CircleTool, placing outlined squares and sending startX 2 for cells in the
     * last rows.
     */
    class TextTool extends DrawTool {
        private float worldStartX;
        private float worldStartY;
        private float downX;
        private float downY;
        private boolean locked;

        TextTool() {
            super();
        }

        @Override
        int reset(boolean clear) {
            locked=clear;
            return 0;
        }

        @Override
        void begin(float x, float y) {
            locked=false;
            downX=x;
            downY=y;
            worldStartX = (x - offsetX2) / scale;
            worldStartY = (y + getScrollY()) / scale;
        }

        @Override
        int move(float x, float y) {
            return 0;
        }

        @Override
        int onRelease(float x, float y) {

            if(shapeDrawer==null)
                return 0;

            // only a tap (no drag) places a shape
            if (!(TOUCH_SLOP2 < Math.abs(downX - x)) && !(TOUCH_SLOP2 < Math.abs(downY - y))) {

                if (locked)
                    return 0;
                float tx = (x - offsetX2) / scale;
                float ty = (y + getScrollY()) / scale;
                if (hitTester != null) {
                    RectF hitrct=new RectF();
                    int cellIndex =hitTester.hitTest(tx,ty,hitrct);
                    if(cellIndex==-1){
                        cellIndex =hitTester.hitTest(worldStartX,worldStartY,hitrct);
                    }
                    if(cellIndex==-1)
                        return 0;

                    float rad = baseRadius;
                    int num=cellIndex %6;
                    if(num>=1 &&num<=5)
                        rad = smallRadius;
                    float cx2 = (hitrct.left+hitrct.right)/2;
                    float cy2 = (hitrct.top+hitrct.bottom)/2;
                    float minDim = Math.min(hitrct.right-hitrct.left, hitrct.bottom-hitrct.top);
                    float radius = minDim/2-rad;

                    int rowIndex=cellIndex/6;
                    if (rowIndex>= pageList.size()-ActHuagui.undoLimit) {
                            if(contentAutoLayer.isOccupied(cellIndex)){
                                if(contentAutoLayer.tryMerge(cellIndex)){
                                    operations.add(contentAutoLayer);
                                }
                            }else {

                                if(shapeDrawer.hasShape(cellIndex)){//判断有，则数据更新
                                    int rtn=shapeDrawer.removeShape(cx2,cy2,radius,cellIndex);
                                    if(rtn>0)
                                        operations.add(shapeDrawer);
                                }else {//判断无绘制

                                    shapeDrawer.drawSquare(paint.getColor(), cx2, cy2, radius, cellIndex);
                                    operations.add(shapeDrawer);
                                    if(lineLayer!=null)
                                        lineLayer.snapPoints(hitTester,shapeDrawer);
                                    if(strokeFactory!=null)
                                        strokeFactory.remapPoints(hitTester,shapeDrawer);

                                    // report the placed shape to the handler
                                    shapeMessage.startX=2;
                                    shapeMessage.startY=cellIndex;
                                    shapeMessage.endX=num;
                                    shapeMessage.endY=paint.getColor();
                                    shapeMessage.scaleY=hitrct.bottom;
                                    shapeMessage.scaleX=hitrct.top;
                                    Message msg=Message.obtain();
                                    msg.what=72;
                                    msg.obj=shapeMessage;
                                    handler.sendMessage(msg);

                                }

                            }

                    } else{
                        if(shapeDrawer.hasShape(cellIndex)){//判断有，则数据更新
                            int rtn=shapeDrawer.removeShape(cx2,cy2,radius,cellIndex);
                            if(rtn>0)
                                operations.add(shapeDrawer);
                        }else {//判断无绘制

                            shapeDrawer.drawSquare(paint.getColor(), cx2, cy2, radius, cellIndex);
                            operations.add(shapeDrawer);
                            if(lineLayer!=null)
                                lineLayer.snapPoints(hitTester,shapeDrawer);
                            if(strokeFactory!=null)
                                strokeFactory.remapPoints(hitTester,shapeDrawer);

                        }
                    }


                }
            }

            return 0;
        }


    }

    /**
     * Curved-line stroke tool. With layerCount 1 it draws one stroke whose ends snap to cells and
     * receive the currentTool2 mark; with more layers it draws a stack of strokes, each (cellWidth
     * + 1) rows above the next, marking each covered cell. A press on a sprite of the animating
     * last stroke drags that sprite instead.
     */
    class HighlighterTool extends DrawTool {
        SpriteBase activeStroke;
        /**
         * Stack for multi-layer mode with the topmost copy first; itemPaints holds the paint used
         * for each entry at the same index.
         */
        ArrayList<SpriteBase> strokes = new ArrayList<>();
        ArrayList<Paint> itemPaints = new ArrayList<>();

        private float anchorX;
        private float anchorY;

        boolean moved = false;
        RectF bounds = new RectF();
        /**
         * True when begin found an existing sprite to drag; move then drags it and onRelease does
         * nothing.
         */
        boolean handled = false;
        RectF tempBounds = new RectF();
        private float centerY;
        private float centerX;
        private float rawX;
        private float rawY;

        HighlighterTool() {
            super();
        }

        @Override
        int reset(boolean clearResource) {
            // Cancel removes a stroke still being drawn and clears the stack, so the pinch that
            // triggered it leaves no partial strokes.
            if (clearResource) {
                SpriteBase current = strokeFactory.getCurrentSprite();
                if (current != null) {
                    activeStroke = null;
                    strokeFactory.removeLastStroke();
                    strokeFactory.endEdit();
                }
                strokes.clear();
                itemPaints.clear();
            }
            return 0;
        }

        @Override
        void begin(float x, float y) {
            rawX = x;
            rawY = y;
            anchorX = (x - offsetX2) / scale;
            anchorY = (getScrollY() + y) / scale;
            centerX = anchorX;
            centerY = anchorY;

            moved = false;
            handled = false;
            // Multi-layer mode never grabs an existing sprite; it starts from an empty stack
            // instead.
            if (layerCount == 1) {
                if (strokeFactory.isLastAnimating()) {
                    activeStroke = strokeFactory.findSpriteAt(anchorX, anchorY);
                    if (activeStroke != null) handled = true;
                }
            } else {
                strokes.clear();
                itemPaints.clear();
            }
        }

        /**
         * Drawn on DrawingView.8's API (onDown/onMove/onUp): the stroke follows the finger, one
         * stroke per layer, and its start snaps to the touched cell.
         */
        @Override
        int move(float x, float y) {
            return onMove(x, y);
        }

        int onMove(float x, float y) {
            if (DrawingView.this.strokeFactory == null) {
                return 0;
            }
            if (DrawingView.this.layerCount == 1) {
                // A press that picked up an existing sprite (handled) never creates a stroke here; it
                // drags that sprite.
                if (!handled && !moved && (DrawingView.TOUCH_SLOP2 < Math.abs(rawX - x) || DrawingView.TOUCH_SLOP2 < Math.abs(rawY - y))) {
                    activeStroke = DrawingView.this.strokeFactory.addCurvedLine(DrawingView.this.paint, DrawingView.this.viewWidth);
                    // Returns -1 when the start point lies in no cell; otherwise bounds is
                    // filled with that cell's bounds.
                    int cell = DrawingView.this.hitTester.hitTest(anchorX, anchorY, bounds);
                    snap: {
                        if (cell != -1 && DrawingView.this.shapeDrawer != null) {
                            // 起点吸附到所在格子的中心
                            SpriteBase first = activeStroke;
                            RectF rect = bounds;
                            first.setStartPoint((rect.right + rect.left) / 2.0F, (rect.top + rect.bottom) / 2.0F);
                            RectF cellBox = bounds;
                            float centerX = (cellBox.left + cellBox.right) / 2.0F;
                            float centerY = (cellBox.top + cellBox.bottom) / 2.0F;
                            float inset = DrawingView.this.baseRadius;
                            int column = cell % 6;
                            float margin = column >= 1 && column <= 5 ? DrawingView.this.smallRadius : inset;
                            RectF box = bounds;
                            float radius = Math.min(box.right - box.left, box.bottom - box.top) / 2.0F - margin;
                            // An unmarked start cell gets the currentTool2 shape and the stroke's
                            // relation count rises; a marked cell is updated and counts only when
                            // the update reports a change.
                            if (!DrawingView.this.shapeDrawer.hasShape(cell)) {
                                DrawingView view = DrawingView.this;
                                DrawTool tool = view.currentTool2;
                                if (tool == view.circleTool) {
                                    view.shapeDrawer.drawFilledCircle(DrawingView.this.paint.getColor(), centerX, centerY, radius, cell);
                                } else if (tool == view.ovalTool) {
                                    view.shapeDrawer.drawCircle(DrawingView.this.paint.getColor(), centerX, centerY, radius, cell);
                                } else if (tool == view.circleTool2) {
                                    view.shapeDrawer.drawFilledSquare(DrawingView.this.paint.getColor(), centerX, centerY, radius, cell);
                                } else if (tool == view.arrowTool) {
                                    view.shapeDrawer.drawSquare(DrawingView.this.paint.getColor(), centerX, centerY, radius, cell);
                                }
                                activeStroke.incrementRelCount();
                            } else {
                                DrawingView view = DrawingView.this;
                                DrawTool tool = view.currentTool2;
                                int result;
                                if (tool == view.circleTool) {
                                    result = view.shapeDrawer.updateFilledCircle(DrawingView.this.paint.getColor(), centerX, centerY, radius, cell);
                                } else if (tool == view.ovalTool) {
                                    result = view.shapeDrawer.updateCircle(DrawingView.this.paint.getColor(), centerX, centerY, radius, cell);
                                } else if (tool == view.circleTool2) {
                                    result = view.shapeDrawer.updateFilledSquare(DrawingView.this.paint.getColor(), centerX, centerY, radius, cell);
                                } else {
                                    if (tool != view.arrowTool) {
                                        // For other tools the stroke is not marked snapped, but
                                        // moved is still set below.
                                        break snap;
                                    }
                                    result = view.shapeDrawer.updateSquare(DrawingView.this.paint.getColor(), centerX, centerY, radius, cell);
                                }
                                if (result > 0) {
                                    activeStroke.incrementRelCount();
                                }
                            }
                        } else {
                            // Outside every cell the stroke starts at the raw press point.
                            activeStroke.setStartPoint(anchorX, anchorY);
                        }
                    }
                    moved = true;
                }
                // Screen to content coordinates. X removes offsetX2 and Y adds the scroll, then
                // both divide by scale; x = 200, offsetX2 = 20, scale = 2 gives 90.
                centerX = (x - DrawingView.this.offsetX2) / DrawingView.this.scale;
                float scaledY = (DrawingView.this.getScrollY() + y) / DrawingView.this.scale;
                centerY = scaledY;
                if (handled) {
                    SpriteBase current = activeStroke;
                    float pointX = centerX;
                    // A grabbed sprite follows the finger as a 60 px box centred on it.
                    current.setRect(pointX - 30.0F, scaledY - 30.0F, pointX + 30.0F, scaledY + 30.0F);
                } else {
                    // The stroke end tracks the finger; if strokeFactory has no current sprite
                    // nothing is updated and 0 is returned.
                    SpriteBase latest = DrawingView.this.strokeFactory.getCurrentSprite();
                    activeStroke = latest;
                    if (latest == null) {
                        return 0;
                    }
                    latest.setEndPoint(centerX, centerY);
                }
            } else {
                // Copies are created from the highest layer down, so the topmost copy comes first:
                // layerCount 3 with colorMode 1 gives thirdPaint, secondPaint, paint.
                if (!handled && !moved && (DrawingView.TOUCH_SLOP2 < Math.abs(rawX - x) || DrawingView.TOUCH_SLOP2 < Math.abs(rawY - y))) {
                    // 按层数为每一层各建一条笔画，最上层先加入
                    if (DrawingView.this.layerCount >= 5) {
                        if (DrawingView.this.colorMode == 1) {
                            strokes.add(DrawingView.this.strokeFactory.addCurvedLine(DrawingView.this.fifthPaint, DrawingView.this.viewWidth));
                            itemPaints.add(DrawingView.this.fifthPaint);
                        } else {
                            strokes.add(DrawingView.this.strokeFactory.addCurvedLine(DrawingView.this.paint, DrawingView.this.viewWidth));
                            itemPaints.add(DrawingView.this.paint);
                        }
                    }
                    if (DrawingView.this.layerCount >= 4) {
                        if (DrawingView.this.colorMode == 1) {
                            strokes.add(DrawingView.this.strokeFactory.addCurvedLine(DrawingView.this.fourthPaint, DrawingView.this.viewWidth));
                            itemPaints.add(DrawingView.this.fourthPaint);
                        } else {
                            strokes.add(DrawingView.this.strokeFactory.addCurvedLine(DrawingView.this.paint, DrawingView.this.viewWidth));
                            itemPaints.add(DrawingView.this.paint);
                        }
                    }
                    if (DrawingView.this.layerCount >= 3) {
                        if (DrawingView.this.colorMode == 1) {
                            strokes.add(DrawingView.this.strokeFactory.addCurvedLine(DrawingView.this.thirdPaint, DrawingView.this.viewWidth));
                            itemPaints.add(DrawingView.this.thirdPaint);
                        } else {
                            strokes.add(DrawingView.this.strokeFactory.addCurvedLine(DrawingView.this.paint, DrawingView.this.viewWidth));
                            itemPaints.add(DrawingView.this.paint);
                        }
                    }
                    if (DrawingView.this.layerCount >= 2) {
                        if (DrawingView.this.colorMode == 1) {
                            strokes.add(DrawingView.this.strokeFactory.addCurvedLine(DrawingView.this.secondPaint, DrawingView.this.viewWidth));
                            itemPaints.add(DrawingView.this.secondPaint);
                        } else {
                            strokes.add(DrawingView.this.strokeFactory.addCurvedLine(DrawingView.this.paint, DrawingView.this.viewWidth));
                            itemPaints.add(DrawingView.this.paint);
                        }
                    }
                    if (DrawingView.this.layerCount >= 1) {
                        strokes.add(DrawingView.this.strokeFactory.addCurvedLine(DrawingView.this.paint, DrawingView.this.viewWidth));
                        itemPaints.add(DrawingView.this.paint);
                    }
                    int last = strokes.size() - 1;
                    // Every stroke except index 0 is flagged setHasNext(true).
                    for (int index = last; index > 0; index--) {
                        strokes.get(index).setHasNext(true);
                    }
                    // The press cell belongs to the bottom stroke (index last); the copies above
                    // take cells further up.
                    int cell = DrawingView.this.hitTester.hitTest(anchorX, anchorY, bounds);
                    if (cell >= 0 && DrawingView.this.shapeDrawer != null) {
                        // Copying keeps bounds intact while tempBounds is walked upward.
                        RectF target = tempBounds;
                        RectF source = bounds;
                        target.left = source.left;
                        target.right = source.right;
                        target.top = source.top;
                        target.bottom = source.bottom;
                        float margin = DrawingView.this.baseRadius;
                        int column = cell % 6;
                        if (column >= 1 && column <= 5) {
                            margin = DrawingView.this.smallRadius;
                        }
                        // Goes from the touched layer (last) up to the top (index 0), moving
                        // tempBounds one layer up per pass.
                        for (; last >= 0; last--) {
                            SpriteBase current = strokes.get(last);
                            RectF rect = tempBounds;
                            current.setStartPoint((rect.right + rect.left) / 2.0F, (rect.top + rect.bottom) / 2.0F);
                            RectF layerBox = tempBounds;
                            float left = layerBox.left;
                            float right = layerBox.right;
                            float centerX = (left + right) / 2.0F;
                            float top = layerBox.top;
                            float bottom = layerBox.bottom;
                            float centerY = (top + bottom) / 2.0F;
                            float radius = Math.min(right - left, bottom - top) / 2.0F - margin;
                            layer: {
                                // cell drops by one block on each pass, so copies that land above
                                // the first row skip marking; the labelled block lets tools other
                                // than the four cell tools skip marking too.
                                if (cell >= 0 && DrawingView.this.shapeDrawer != null) {
                                    if (!DrawingView.this.shapeDrawer.hasShape(cell)) {
                                        DrawingView view = DrawingView.this;
                                        DrawTool tool = view.currentTool2;
                                        if (tool == view.circleTool) {
                                            view.shapeDrawer.drawFilledCircle(itemPaints.get(last).getColor(), centerX, centerY, radius, cell);
                                        } else if (tool == view.ovalTool) {
                                            view.shapeDrawer.drawCircle(itemPaints.get(last).getColor(), centerX, centerY, radius, cell);
                                        } else if (tool == view.circleTool2) {
                                            view.shapeDrawer.drawFilledSquare(itemPaints.get(last).getColor(), centerX, centerY, radius, cell);
                                        } else if (tool == view.arrowTool) {
                                            view.shapeDrawer.drawSquare(itemPaints.get(last).getColor(), centerX, centerY, radius, cell);
                                        }
                                        strokes.get(last).incrementRelCount();
                                    } else {
                                        DrawingView view = DrawingView.this;
                                        DrawTool tool = view.currentTool2;
                                        int result;
                                        if (tool == view.circleTool) {
                                            result = view.shapeDrawer.updateFilledCircle(itemPaints.get(last).getColor(), centerX, centerY, radius, cell);
                                        } else if (tool == view.ovalTool) {
                                            result = view.shapeDrawer.updateCircle(itemPaints.get(last).getColor(), centerX, centerY, radius, cell);
                                        } else if (tool == view.circleTool2) {
                                            result = view.shapeDrawer.updateFilledSquare(itemPaints.get(last).getColor(), centerX, centerY, radius, cell);
                                        } else {
                                            if (tool != view.arrowTool) {
                                                break layer;
                                            }
                                            result = view.shapeDrawer.updateSquare(itemPaints.get(last).getColor(), centerX, centerY, radius, cell);
                                        }
                                        if (result > 0) {
                                            strokes.get(last).incrementRelCount();
                                        }
                                    }
                                }
                            }
                            // 每行 6 格，上一层相隔 cellWidth + 1 行
                            cell -= (DrawingView.this.cellWidth + 1) * 6;
                            if (cell >= 0) {
                                DrawingView.this.hitTester.getCellBounds(cell, tempBounds);
                            } else {
                                // Above the first row there are no cells, so the rectangle moves
                                // up by (cellWidth + 1) row heights of viewWidth * 0.155:
                                // cellWidth 1 at 1080 px moves it 334.8 px.
                                tempBounds.top -= (DrawingView.this.cellWidth + 1) * (DrawingView.this.viewWidth * 0.155F);
                                tempBounds.bottom -= (DrawingView.this.cellWidth + 1) * (DrawingView.this.viewWidth * 0.155F);
                            }
                        }
                    } else {
                        float pointX = anchorX;
                        float pointY = anchorY;
                        for (; last >= 0; last--) {
                            strokes.get(last).setStartPoint(pointX, pointY);
                            pointY -= (DrawingView.this.cellWidth + 1) * (DrawingView.this.viewWidth * 0.155F);
                        }
                    }
                    moved = true;
                }
                centerX = (x - DrawingView.this.offsetX2) / DrawingView.this.scale;
                float scaledY = (DrawingView.this.getScrollY() + y) / DrawingView.this.scale;
                centerY = scaledY;
                float pointX = centerX;
                // End points stack the same way: index last at the finger and each earlier one
                // (cellWidth + 1) rows higher.
                for (int index = strokes.size() - 1; index >= 0; index--) {
                    strokes.get(index).setEndPoint(pointX, scaledY);
                    scaledY -= (DrawingView.this.cellWidth + 1) * (DrawingView.this.viewWidth * 0.155F);
                }
            }
            return 1;
        }

        @Override
        int onRelease(float x, float y) {
            // Single stroke: the end snaps to the cell under the last move point and receives a
            // mark; cells in the last undoLimit rows also notify the handler.
            if (layerCount == 1) {
                if (!handled) {
                    activeStroke = strokeFactory.getCurrentSprite();
                    if (activeStroke != null) {
                        int cell = hitTester.hitTest(centerX, centerY, bounds);
                        if (cell != -1 && shapeDrawer != null) {
                            centerX = (bounds.right + bounds.left) / 2;
                            centerY = (bounds.top + bounds.bottom) / 2;
                            activeStroke.setEndPoint(centerX, centerY);

                            // six cells per row; columns 1 to 5 use the smaller inset
                            float markRadius = baseRadius;

                            int col = cell % 6;
                            if (col >= 1 && col <= 5) {
                                markRadius = smallRadius;
                            }

                            float radius = Math.min(bounds.right - bounds.left, bounds.bottom - bounds.top) / 2 - markRadius;
                            if (cell / 6 >= pageList.size() - ActHuagui.undoLimit) {
                                int r = 0;
                                if (!shapeDrawer.hasShape(cell)) {
                                    if (currentTool2 == circleTool) {
                                        shapeDrawer.drawFilledCircle(paint.getColor(), centerX, centerY, radius, cell);
                                    } else if (currentTool2 == ovalTool) {
                                        shapeDrawer.drawCircle(paint.getColor(), centerX, centerY, radius, cell);
                                    } else if (currentTool2 == circleTool2) {
                                        shapeDrawer.drawFilledSquare(paint.getColor(), centerX, centerY, radius, cell);
                                    }else if (currentTool2 == arrowTool) {
                                        shapeDrawer.drawSquare(paint.getColor(), centerX, centerY, radius, cell);
                                    }
                                    r = 1;
                                    activeStroke.incrementRelCount();
                                } else {
                                    if (currentTool2 == circleTool) {
                                        r = shapeDrawer.updateFilledCircle(paint.getColor(), centerX, centerY, radius, cell);
                                    } else if (currentTool2 == ovalTool) {
                                        r = shapeDrawer.updateCircle(paint.getColor(), centerX, centerY, radius, cell);
                                    } else if (currentTool2 == circleTool2) {
                                        r = shapeDrawer.updateFilledSquare(paint.getColor(), centerX, centerY, radius, cell);
                                    }else if (currentTool2 == arrowTool) {
                                        r = shapeDrawer.updateSquare(paint.getColor(), centerX, centerY, radius, cell);
                                    }
                                    if (r > 0) {
                                        activeStroke.incrementRelCount();
                                    }
                                }

                                if (currentTool2 == circleTool) {
                                    shapeMessage.startX = 3;
                                } else if (currentTool2 == ovalTool) {
                                    shapeMessage.startX = 4;
                                } else if (currentTool2 == circleTool2) {
                                    shapeMessage.startX = 1;
                                }else if (currentTool2 == arrowTool) {
                                    shapeMessage.startX = 2;
                                }
                                shapeMessage.startY = cell;
                                shapeMessage.endX = col;
                                shapeMessage.endY = paint.getColor();
                                shapeMessage.scaleY = bounds.bottom;
                                shapeMessage.scaleX = bounds.top;
                                // flags is 1 for a new mark, otherwise the update result, so 0
                                // reports an unchanged cell.
                                shapeMessage.flags = r;

                                // The same shapeMessage object is sent every time, so the handler
                                // has to read it before the next release refills its fields.
                                // Message 72 goes out only when contentAutoLayer.isOccupied rejects the
                                // cell.
                                if (!contentAutoLayer.isOccupied(shapeMessage.startY)) {
                                    Message msg = Message.obtain();
                                    msg.what = 72;
                                    msg.obj = shapeMessage;
                                    handler.sendMessage(msg);
                                }
                            } else {
                                if (!shapeDrawer.hasShape(cell)) {
                                    if (currentTool2 == circleTool) {
                                        shapeDrawer.drawFilledCircle(paint.getColor(), centerX, centerY, radius, cell);
                                    } else if (currentTool2 == ovalTool) {
                                        shapeDrawer.drawCircle(paint.getColor(), centerX, centerY, radius, cell);
                                    } else if (currentTool2 == circleTool2) {
                                        shapeDrawer.drawFilledSquare(paint.getColor(), centerX, centerY, radius, cell);
                                    }else if (currentTool2 == arrowTool) {
                                        shapeDrawer.drawSquare(paint.getColor(), centerX, centerY, radius, cell);
                                    }
                                    activeStroke.incrementRelCount();
                                } else {
                                    int r = 0;
                                    if (currentTool2 == circleTool) {
                                        r = shapeDrawer.updateFilledCircle(paint.getColor(), centerX, centerY, radius, cell);
                                    } else if (currentTool2 == ovalTool) {
                                        r = shapeDrawer.updateCircle(paint.getColor(), centerX, centerY, radius, cell);
                                    } else if (currentTool2 == circleTool2) {
                                        r = shapeDrawer.updateFilledSquare(paint.getColor(), centerX, centerY, radius, cell);
                                    }else if (currentTool2 == arrowTool) {
                                        r = shapeDrawer.updateSquare(paint.getColor(), centerX, centerY, radius, cell);
                                    }
                                    if (r > 0) {
                                        activeStroke.incrementRelCount();
                                    }
                                }
                            }
                        } else {
                            activeStroke.setEndPoint(centerX, centerY);
                        }
                        // Recorded for any stroke that exists, snapped or not.
                        operations.add(strokeFactory);
                    }

                    // Runs after every press that did not grab a sprite, whether or not a stroke
                    // was created.
                    strokeFactory.endEdit();
                }


            } else {
                // Multi-layer release: only the bottom stroke (i == lastIndex) is checked against
                // the last rows and can post a message; the others only mark their cells.
                if (strokes.size() > 0) {
                    int cell = hitTester.hitTest(centerX, centerY, bounds);

                    int lastIndex = strokes.size() - 1;
                    float endX = centerX;
                    float endY = centerY;

                    if (cell >= 0 && shapeDrawer != null) {
                        tempBounds.left = bounds.left;
                        tempBounds.top = bounds.top;
                        tempBounds.right = bounds.right;
                        tempBounds.bottom = bounds.bottom;

                        float markRadius = baseRadius;

                        int col = cell % 6;
                        if (col >= 1 && col <= 5) {
                            markRadius = smallRadius;
                        }

                        for (int i = 0; i <= lastIndex; i++) {
                            // copies are stacked (cellWidth + 1) rows apart, the last one at the released cell
                            int j = lastIndex - i;
                            // j counts blocks above the released cell: with 3 strokes, cell 100
                            // and cellWidth 1, strokes 0, 1 and 2 end in cells 76, 88 and 100.
                            int cellIndex = cell - j * 6 * (cellWidth + 1);
                            if (cellIndex >= 0) {
                                hitTester.getCellBounds(cellIndex, tempBounds);
                            } else {
                                tempBounds.top = bounds.top - (cellWidth + 1) * j * (viewWidth * 0.155f);
                                tempBounds.bottom = bounds.bottom - j * (cellWidth + 1) * (viewWidth * 0.155f);
                            }
                            float cx = (tempBounds.right + tempBounds.left) / 2;
                            float cy = (tempBounds.top + tempBounds.bottom) / 2;
                            strokes.get(i).setEndPoint(cx, cy);

                            float radius = Math.min(tempBounds.right - tempBounds.left, tempBounds.bottom - tempBounds.top) / 2 - markRadius;
                            if (cellIndex >= 0 && shapeDrawer != null) {
                                // hasShape is asked about cell, which equals cellIndex in this
                                // branch because j is 0 for the last stroke.
                                if (i == lastIndex && cell / 6 >= pageList.size() - ActHuagui.undoLimit) {
                                    int r = 0;
                                    if (!shapeDrawer.hasShape(cell)) {
                                        if (currentTool2 == circleTool) {
                                            shapeDrawer.drawFilledCircle(itemPaints.get(i).getColor(), cx, cy, radius, cellIndex);
                                        } else if (currentTool2 == ovalTool) {
                                            shapeDrawer.drawCircle(itemPaints.get(i).getColor(), cx, cy, radius, cellIndex);
                                        } else if (currentTool2 == circleTool2) {
                                            shapeDrawer.drawFilledSquare(itemPaints.get(i).getColor(), cx, cy, radius, cellIndex);
                                        }else if (currentTool2 == arrowTool) {
                                            shapeDrawer.drawSquare(itemPaints.get(i).getColor(), cx, cy, radius, cellIndex);
                                        }
                                        r = 1;
                                        strokes.get(i).incrementRelCount();
                                    } else {
                                        if (currentTool2 == circleTool) {
                                            r = shapeDrawer.updateFilledCircle(itemPaints.get(i).getColor(), cx, cy, radius, cellIndex);
                                        } else if (currentTool2 == ovalTool) {
                                            r = shapeDrawer.updateCircle(itemPaints.get(i).getColor(), cx, cy, radius, cellIndex);
                                        } else if (currentTool2 == circleTool2) {
                                            r = shapeDrawer.updateFilledSquare(itemPaints.get(i).getColor(), cx, cy, radius, cellIndex);
                                        }else if (currentTool2 == arrowTool) {
                                            r = shapeDrawer.updateSquare(itemPaints.get(i).getColor(), cx, cy, radius, cellIndex);
                                        }
                                        if (r > 0) {
                                            strokes.get(i).incrementRelCount();
                                        }
                                    }

                                    if (currentTool2 == circleTool) {
                                        shapeMessage.startX = 3;
                                    } else if (currentTool2 == ovalTool) {
                                        shapeMessage.startX = 4;
                                    } else if (currentTool2 == circleTool2) {
                                        shapeMessage.startX = 1;
                                    }else if (currentTool2 == arrowTool) {
                                        shapeMessage.startX = 2;
                                    }
                                    shapeMessage.startY = cell;
                                    shapeMessage.endX = col;
                                    shapeMessage.endY = paint.getColor();
                                    shapeMessage.scaleY = bounds.bottom;
                                    shapeMessage.scaleX = bounds.top;
                                    shapeMessage.flags = r;

                                    if (!contentAutoLayer.isOccupied(shapeMessage.startY)) {
                                        Message msg = Message.obtain();
                                        msg.what = 72;
                                        msg.obj = shapeMessage;
                                        handler.sendMessage(msg);
                                    }
                                } else {
                                    if (!shapeDrawer.hasShape(cellIndex)) {
                                        if (currentTool2 == circleTool) {
                                            shapeDrawer.drawFilledCircle(itemPaints.get(i).getColor(), cx, cy, radius, cellIndex);
                                        } else if (currentTool2 == ovalTool) {
                                            shapeDrawer.drawCircle(itemPaints.get(i).getColor(), cx, cy, radius, cellIndex);
                                        } else if (currentTool2 == circleTool2) {
                                            shapeDrawer.drawFilledSquare(itemPaints.get(i).getColor(), cx, cy, radius, cellIndex);
                                        }else if (currentTool2 == arrowTool) {
                                            shapeDrawer.drawSquare(itemPaints.get(i).getColor(), cx, cy, radius, cellIndex);
                                        }
                                        strokes.get(i).incrementRelCount();
                                    } else {
                                        int r = 0;
                                        if (currentTool2 == circleTool) {
                                            r = shapeDrawer.updateFilledCircle(itemPaints.get(i).getColor(), cx, cy, radius, cellIndex);
                                        } else if (currentTool2 == ovalTool) {
                                            r = shapeDrawer.updateCircle(itemPaints.get(i).getColor(), cx, cy, radius, cellIndex);
                                        } else if (currentTool2 == circleTool2) {
                                            r = shapeDrawer.updateFilledSquare(itemPaints.get(i).getColor(), cx, cy, radius, cellIndex);
                                        }else if (currentTool2 == arrowTool) {
                                            r = shapeDrawer.updateSquare(itemPaints.get(i).getColor(), cx, cy, radius, cellIndex);
                                        }
                                        if (r > 0) {
                                            strokes.get(i).incrementRelCount();
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        for (int i = lastIndex; i >= 0; i--) {
                            strokes.get(i).setEndPoint(endX, endY);
                            endY -= (cellWidth + 1) * (viewWidth * 0.155f);
                        }
                    }

                    // Recorded once for the whole stack, so one undo step covers every copy.
                    operations.add(strokeFactory);

                    // Every stroke is deselected before the timed edit ends.
                    for (int i = lastIndex; i >= 0; i--) {
                        strokes.get(i).onSelectChanged(false);
                    }
                    strokeFactory.endEditTimed(false);
                }

            }

            return 0;
        }
    }

    /**
     * Kinked-line version of HighlighterTool, creating strokes with addFreeKinkedLine; the
     * snapping, marking, stacking and message logic follow the same steps, and its message code
     * 0x48 equals 72.
     */
    class EraseTool extends DrawTool {
        private float worldX;
        private float worldY;
        private float centerX;
        private float centerY;
        private float rawDownX;
        private float rawDownY;
        SpriteBase activeStroke;
        ArrayList<SpriteBase> strokes = new ArrayList<>();
        ArrayList<Paint> strokePaints = new ArrayList<>();
        boolean done = false;
        RectF hitRect = new RectF();
        RectF tempRect = new RectF();
        /**
         * True when begin grabbed a sprite of the animating last stroke; move then drags it and
         * onRelease does nothing.
         */
        boolean hitSelected = false;

        @Override
        void begin(float x, float y) {
            rawDownX = x;
            rawDownY = y;

            worldX = (x - offsetX2) / scale;
            worldY = (y + getScrollY()) / scale;
            centerX = worldX;
            centerY = worldY;

            done = false;
            hitSelected = false;
            // layerCount 1 draws a single stroke and may pick up the last animating sprite at the
            // start point. Other modes start from empty stroke and colour lists.
            if(layerCount==1){
                if(strokeFactory.isLastAnimating()){
                    activeStroke=strokeFactory.findSpriteAt(worldX,worldY);

                    if(activeStroke!=null)
                        hitSelected=true;
                }
            }else{
                strokes.clear();
                strokePaints.clear();
            }
        }

        @Override
        int move(float x, float y) {
            if(strokeFactory==null)return 0;
            if(layerCount==1){
                // The first move past the slop creates the stroke; done stops a second one in the
                // same gesture.
                if(!hitSelected&&!done&&(TOUCH_SLOP2 < Math.abs(rawDownX - x) || TOUCH_SLOP2 < Math.abs(rawDownY - y))) {
                    activeStroke=strokeFactory.addFreeKinkedLine(paint,viewWidth);

                    int cellIndex =hitTester.hitTest(worldX,worldY,hitRect);
                    if(cellIndex!=-1 && shapeDrawer!=null){
                        activeStroke.setStartPoint((hitRect.right+hitRect.left)/2,(hitRect.top+hitRect.bottom)/2);
                        float cx2 = (hitRect.left+hitRect.right)/2;
                        float cy2 = (hitRect.top+hitRect.bottom)/2;
                        float rad = baseRadius;

                        int num=cellIndex %6;

                        if(num>=1 &&num<=5)
                        {
                            rad = smallRadius;
                        }

                        float minDim = Math.min(hitRect.right-hitRect.left, hitRect.bottom-hitRect.top);
                        float radius = minDim/2-rad;

                        if(!shapeDrawer.hasShape(cellIndex)) {
                            if (currentTool2 == circleTool)
                                shapeDrawer.drawFilledCircle(paint.getColor(), cx2, cy2, radius, cellIndex);
                            else if (currentTool2 == ovalTool)
                                shapeDrawer.drawCircle(paint.getColor(), cx2, cy2, radius, cellIndex);
                            else if (currentTool2 == circleTool2)
                                shapeDrawer.drawFilledSquare(paint.getColor(), cx2, cy2, radius, cellIndex);
                            else if (currentTool2 == arrowTool)
                                shapeDrawer.drawSquare(paint.getColor(), cx2, cy2, radius, cellIndex);

                            activeStroke.incrementRelCount();
                        }else {
                            int rtn=0;
                            if (currentTool2 == circleTool)
                                rtn = shapeDrawer.updateFilledCircle(paint.getColor(), cx2, cy2, radius, cellIndex);
                            else if (currentTool2 == ovalTool)
                                rtn = shapeDrawer.updateCircle(paint.getColor(), cx2, cy2, radius, cellIndex);
                            else if (currentTool2 == circleTool2)
                                rtn = shapeDrawer.updateFilledSquare(paint.getColor(), cx2, cy2, radius, cellIndex);
                            else if (currentTool2 == arrowTool)
                                rtn = shapeDrawer.updateSquare(paint.getColor(), cx2, cy2, radius, cellIndex);
                            if(rtn>0)
                                activeStroke.incrementRelCount();
                        }
                    }else{
                        activeStroke.setStartPoint(worldX,worldY);
                    }

                    done = true;
                }

                centerX = (x - offsetX2) / scale;
                centerY = (y + getScrollY()) / scale;
                // A grabbed sprite follows the finger as a 60 px box centred on it.
                if (hitSelected)
                    activeStroke.setRect(centerX - 30, centerY - 30, centerX + 30, centerY + 30);
                else{
                    activeStroke=strokeFactory.getCurrentSprite();
                    if(activeStroke==null)return 0;
                    activeStroke.setEndPoint(centerX,centerY);
                }


            }else {

                if (!hitSelected && !done && (TOUCH_SLOP2 < Math.abs(rawDownX - x) || TOUCH_SLOP2 < Math.abs(rawDownY - y))) {
                    // The checks run from highest to lowest, so strokes[0] gets the fifth colour
                    // and the last stroke always gets paint. layerCount 3 with colorMode 1 yields
                    // [thirdPaint, secondPaint, paint]. A layerCount above 5 acts as 5, and one
                    // below 1 creates no strokes.
                    if (layerCount >= 5){
                        if(colorMode==1) {strokes.add(strokeFactory.addFreeKinkedLine(fifthPaint, viewWidth));strokePaints.add(fifthPaint);}
                        else{strokes.add(strokeFactory.addFreeKinkedLine(paint, viewWidth));strokePaints.add(paint);}
                    }
                    if (layerCount >= 4){
                        if(colorMode==1) {strokes.add(strokeFactory.addFreeKinkedLine(fourthPaint, viewWidth)); strokePaints.add(fourthPaint);}
                        else {strokes.add(strokeFactory.addFreeKinkedLine(paint, viewWidth));strokePaints.add(paint);}
                    }
                    if (layerCount >= 3) {
                        if(colorMode==1) {strokes.add(strokeFactory.addFreeKinkedLine(thirdPaint, viewWidth)); strokePaints.add(thirdPaint);}
                        else{ strokes.add(strokeFactory.addFreeKinkedLine(paint, viewWidth));strokePaints.add(paint);}
                    }
                    if (layerCount >= 2) {
                        if(colorMode==1){strokes.add(strokeFactory.addFreeKinkedLine(secondPaint, viewWidth));strokePaints.add(secondPaint);}
                        else {strokes.add(strokeFactory.addFreeKinkedLine(paint, viewWidth));strokePaints.add(paint);}
                    }
                    if (layerCount >= 1) {
                        strokes.add(strokeFactory.addFreeKinkedLine(paint, viewWidth));strokePaints.add(paint);
                    }

                    int len2=strokes.size()-1;
                    for(int i= len2;i>0;i--)
                        strokes.get(i).setHasNext(true);

                    // cellIndexTemp walks up one block per stroke while cellIndex keeps the press
                    // cell.
                    int cellIndex =hitTester.hitTest(worldX,worldY,hitRect);
                    int cellIndexTemp=cellIndex;
                    if(cellIndex>=0 && shapeDrawer!=null){
                        tempRect.left=hitRect.left;
                        tempRect.right=hitRect.right;
                        tempRect.top=hitRect.top;
                        tempRect.bottom=hitRect.bottom;

                            float rad = baseRadius;
                            int num= cellIndexTemp%6;
                            if(num>=1 &&num<=5)
                                rad = smallRadius;

                        // one stroke per row, each placed on the cell one block above the previous
                        for(int i= len2;i>=0;i--) {
                            strokes.get(i).setStartPoint((tempRect.right + tempRect.left) / 2, (tempRect.top + tempRect.bottom) / 2);
                            float cx2 = (tempRect.left + tempRect.right) / 2;
                            float cy2 = (tempRect.top + tempRect.bottom) / 2;
                            float minDim = Math.min(tempRect.right - tempRect.left, tempRect.bottom - tempRect.top);
                            float radius = minDim / 2 - rad;

                            if (cellIndexTemp >= 0 && shapeDrawer != null) {
                                if(!shapeDrawer.hasShape(cellIndexTemp)) {
                                    if (currentTool2 == circleTool)
                                        shapeDrawer.drawFilledCircle(strokePaints.get(i).getColor(), cx2, cy2, radius, cellIndexTemp);
                                    else if (currentTool2 == ovalTool)
                                        shapeDrawer.drawCircle(strokePaints.get(i).getColor(), cx2, cy2, radius, cellIndexTemp);
                                    else if (currentTool2 == circleTool2)
                                        shapeDrawer.drawFilledSquare(strokePaints.get(i).getColor(), cx2, cy2, radius, cellIndexTemp);
                                    else if (currentTool2 == arrowTool)
                                        shapeDrawer.drawSquare(strokePaints.get(i).getColor(), cx2, cy2, radius, cellIndexTemp);

                                    strokes.get(i).incrementRelCount();
                                }else {
                                    int rtn=0;
                                    if (currentTool2 == circleTool)
                                        rtn = shapeDrawer.updateFilledCircle(strokePaints.get(i).getColor(), cx2, cy2, radius, cellIndexTemp);
                                    else if (currentTool2 == ovalTool)
                                        rtn = shapeDrawer.updateCircle(strokePaints.get(i).getColor(), cx2, cy2, radius, cellIndexTemp);
                                    else if (currentTool2 == circleTool2)
                                        rtn = shapeDrawer.updateFilledSquare(strokePaints.get(i).getColor(), cx2, cy2, radius, cellIndexTemp);
                                    else if (currentTool2 == arrowTool)
                                        rtn = shapeDrawer.updateSquare(strokePaints.get(i).getColor(), cx2, cy2, radius, cellIndexTemp);
                                    if(rtn>0)
                                        strokes.get(i).incrementRelCount();
                                }
                            }

                            // One block is (cellWidth + 1) rows of six cells: cellWidth 0 steps 6
                            // cells, exactly one row.
                            cellIndexTemp-=  6* (cellWidth + 1);

                            if(cellIndexTemp>=0)
                                hitTester.getCellBounds(cellIndexTemp, tempRect);
                            else {
                                tempRect.top -= (cellWidth + 1) * (viewWidth * 0.155f);
                                tempRect.bottom -= (cellWidth + 1) * (viewWidth * 0.155f);
                            }

                        }

                    }else{
                        float ty=worldY;
                        float tx=worldX;
                        for(int i= len2;i>=0;i--) {
                            strokes.get(i).setStartPoint(tx, ty);
                            ty-=(cellWidth+1)*(viewWidth*0.155f);
                        }
                    }


                    done=true;
                }

                centerX = (x - offsetX2) / scale;
                centerY = (y + getScrollY()) / scale;
                float tx=centerX;
                float ty=centerY;
                int len=strokes.size()-1;
                for(int i=len;i>=0;i--) {
                    strokes.get(i).setEndPoint(tx, ty);
                    ty-=(cellWidth+1)*(viewWidth*0.155f);
                }
            }
            return 1;
        }
        @Override
        int reset(boolean force) {
            if(force) {
                if(strokeFactory.getCurrentSprite()!=null){
                    activeStroke=null;
                    strokeFactory.removeLastStroke();
                    strokeFactory.endEdit();
                }
                strokes.clear();
                strokePaints.clear();
            }
            return 0;
        }

        @Override
        int onRelease(float x, float y) {
            if (layerCount == 1) {
                if(!hitSelected){
                    activeStroke = strokeFactory.getCurrentSprite();
                    if (activeStroke != null) {
                        int hit = hitTester.hitTest(centerX, centerY, hitRect);
                        if (hit != -1 && shapeDrawer != null) {
                            // snap the stroke to the centre of the hit cell
                            centerX = (hitRect.right + hitRect.left) / 2f;
                            centerY = (hitRect.top + hitRect.bottom) / 2f;
                            activeStroke.setEndPoint(centerX, centerY);
                            float rCenter = baseRadius;
                            // a row holds 6 cells; columns 1..5 use the smaller radius
                            int col = hit % 6;
                            if (col >= 1 && col <= 5) {
                                rCenter = smallRadius;
                            }
                            float r = Math.min(hitRect.right - hitRect.left, hitRect.bottom - hitRect.top) / 2 - rCenter;
                            int idxBase = hit;
                            // Last undoLimit rows: the mark is placed or updated, then message
                            // 0x48 is posted with dtStart as flags unless contentAutoLayer reports
                            // the cell as occupied.
                            if (idxBase / 6 >= (pageList.size() - ActHuagui.undoLimit)) {
                                int dtStart = 0;
                                if (!shapeDrawer.hasShape(idxBase)) {
                                    if (currentTool2 == circleTool) {
                                        shapeDrawer.drawFilledCircle(paint.getColor(), centerX, centerY, r, idxBase);
                                    } else if (currentTool2 == ovalTool) {
                                        shapeDrawer.drawCircle(paint.getColor(), centerX, centerY, r, idxBase);
                                    } else if (currentTool2 == circleTool2) {
                                        shapeDrawer.drawFilledSquare(paint.getColor(), centerX, centerY, r, idxBase);
                                    } else if (currentTool2 == arrowTool) {
                                        shapeDrawer.drawSquare(paint.getColor(), centerX, centerY, r, idxBase);
                                    }
                                    activeStroke.incrementRelCount();
                                    dtStart = 1;
                                } else {
                                    int dt = 0;
                                    if (currentTool2 == circleTool) {
                                        dt = shapeDrawer.updateFilledCircle(paint.getColor(), centerX, centerY, r, idxBase);
                                    } else if (currentTool2 == ovalTool) {
                                        dt = shapeDrawer.updateCircle(paint.getColor(), centerX, centerY, r, idxBase);
                                    } else if (currentTool2 == circleTool2) {
                                        dt = shapeDrawer.updateFilledSquare(paint.getColor(), centerX, centerY, r, idxBase);
                                    } else if (currentTool2 == arrowTool) {
                                        dt = shapeDrawer.updateSquare(paint.getColor(), centerX, centerY, r, idxBase);
                                    }
                                    dtStart = dt;
                                    if (dt > 0) activeStroke.incrementRelCount();
                                }
                                SpriteParams m = shapeMessage;
                                if (currentTool2 == circleTool) {
                                    m.startX = 3;
                                } else if (currentTool2 == ovalTool) {
                                    m.startX = 4;
                                } else if (currentTool2 == circleTool2) {
                                    m.startX = 1;
                                } else if (currentTool2 == arrowTool) {
                                    m.startX = 2;
                                }
                                m.startY = idxBase;
                                m.endX = col;
                                m.endY = paint.getColor();
                                m.scaleY = hitRect.bottom;
                                m.scaleX = hitRect.top;
                                m.flags = dtStart;
                                // Nothing is posted when contentAutoLayer reports this cell index as
                                // already handled.
                                if (!contentAutoLayer.isOccupied(shapeMessage.startY)) {
                                    Message msg = Message.obtain();
                                    msg.what = 0x48;
                                    msg.obj = shapeMessage;
                                    handler.sendMessage(msg);
                                }
                            } else {
                                if (!shapeDrawer.hasShape(idxBase)) {
                                    if (currentTool2 == circleTool) {
                                        shapeDrawer.drawFilledCircle(paint.getColor(), centerX, centerY, r, idxBase);
                                    } else if (currentTool2 == ovalTool) {
                                        shapeDrawer.drawCircle(paint.getColor(), centerX, centerY, r, idxBase);
                                    } else if (currentTool2 == circleTool2) {
                                        shapeDrawer.drawFilledSquare(paint.getColor(), centerX, centerY, r, idxBase);
                                    } else if (currentTool2 == arrowTool) {
                                        shapeDrawer.drawSquare(paint.getColor(), centerX, centerY, r, idxBase);
                                    }
                                    activeStroke.incrementRelCount();
                                } else {
                                    int dt = 0;
                                    if (currentTool2 == circleTool) {
                                        dt = shapeDrawer.updateFilledCircle(paint.getColor(), centerX, centerY, r, idxBase);
                                    } else if (currentTool2 == ovalTool) {
                                        dt = shapeDrawer.updateCircle(paint.getColor(), centerX, centerY, r, idxBase);
                                    } else if (currentTool2 == circleTool2) {
                                        dt = shapeDrawer.updateFilledSquare(paint.getColor(), centerX, centerY, r, idxBase);
                                    } else if (currentTool2 == arrowTool) {
                                        dt = shapeDrawer.updateSquare(paint.getColor(), centerX, centerY, r, idxBase);
                                    }
                                    if (dt > 0) activeStroke.incrementRelCount();
                                }
                            }
                        } else {
                            activeStroke.setEndPoint(centerX, centerY);
                        }
                        operations.add(strokeFactory);
                    }
                    strokeFactory.endEdit();
                }
            } else {
                if (strokes.size() > 0) {
                    int hit = hitTester.hitTest(centerX, centerY, hitRect);
                    float markedX = centerX;
                    float markedY = centerY;
                    int dtStart = 0;
                    int last = strokes.size() - 1;
                    if (hit >= 0 && shapeDrawer != null) {
                        tempRect.left = hitRect.left;
                        tempRect.top = hitRect.top;
                        tempRect.right = hitRect.right;
                        tempRect.bottom = hitRect.bottom;

                        float rCenter = baseRadius;
                        int col = hit % 6;
                        if (col >= 1 && col <= 5) {
                            rCenter = smallRadius;
                        }

                        // strokes are stacked upwards, one block of rows per stroke, ending at the hit cell
                        for (int i = 0; i <= last; i++) {
                            // Stroke i ends at the hit cell when i is last and one block higher
                            // for each earlier index; a negative idx lies above the first row,
                            // where the rectangle is shifted arithmetically and no mark is drawn.
                            int idx = hit - (last - i) * 6 * (cellWidth + 1);
                            if(idx>=0) {
                                hitTester.getCellBounds(idx, tempRect);
                            }
                            else{
                                tempRect.top = hitRect.top - (cellWidth + 1)*(last-i)*(viewWidth * 0.155f);
                                tempRect.bottom = hitRect.bottom - (cellWidth+ 1)*(last-i)*(viewWidth * 0.155f);
                            }
                            float cellX = (tempRect.right + tempRect.left) / 2f;
                            float cellY = (tempRect.top + tempRect.bottom) / 2f;
                            strokes.get(i).setEndPoint(cellX, cellY);

                            float r = Math.min(tempRect.right - tempRect.left, tempRect.bottom - tempRect.top) / 2 - rCenter;

                            int idxBase = idx;
                            if(idxBase >= 0) {
                                if (shapeDrawer != null) {
                                    if(i == last && idxBase / 6 >= (pageList.size() - ActHuagui.undoLimit)) {

                                        if (!shapeDrawer.hasShape(idxBase)) {
                                            if (currentTool2 == circleTool) {
                                                shapeDrawer.drawFilledCircle(strokePaints.get(i).getColor(), cellX, cellY, r, idxBase);
                                            } else if (currentTool2 == ovalTool) {
                                                shapeDrawer.drawCircle(strokePaints.get(i).getColor(), cellX, cellY, r, idxBase);
                                            } else if (currentTool2 == circleTool2) {
                                                shapeDrawer.drawFilledSquare(strokePaints.get(i).getColor(), cellX, cellY, r, idxBase);
                                            } else if (currentTool2 == arrowTool) {
                                                shapeDrawer.drawSquare(strokePaints.get(i).getColor(), cellX, cellY, r, idxBase);
                                            }
                                            strokes.get(i).incrementRelCount();
                                            dtStart = 1;
                                        } else {
                                            int dt = 0;
                                            if (currentTool2 == circleTool) {
                                                dt = shapeDrawer.updateFilledCircle(strokePaints.get(i).getColor(), cellX, cellY, r, idxBase);
                                            } else if (currentTool2 == ovalTool) {
                                                dt = shapeDrawer.updateCircle(strokePaints.get(i).getColor(), cellX, cellY, r, idxBase);
                                            } else if (currentTool2 == circleTool2) {
                                                dt = shapeDrawer.updateFilledSquare(strokePaints.get(i).getColor(), cellX, cellY, r, idxBase);
                                            } else if (currentTool2 == arrowTool) {
                                                dt = shapeDrawer.updateSquare(strokePaints.get(i).getColor(), cellX, cellY, r, idxBase);
                                            }
                                            dtStart = dt;
                                            if (dt > 0) strokes.get(i).incrementRelCount();
                                        }
                                        SpriteParams m = shapeMessage;
                                        if (currentTool2 == circleTool) {
                                            m.startX = 3;
                                        } else if (currentTool2 == ovalTool) {
                                            m.startX = 4;
                                        } else if (currentTool2 == circleTool2) {
                                            m.startX = 1;
                                        } else if (currentTool2 == arrowTool) {
                                            m.startX = 2;
                                        }
                                        m.startY = idxBase;
                                        m.endX = col;
                                        m.endY = paint.getColor();
                                        m.scaleY = hitRect.bottom;
                                        m.scaleX = hitRect.top;
                                        m.flags = dtStart;
                                        if (!contentAutoLayer.isOccupied(shapeMessage.startY)) {
                                            Message msg = Message.obtain();
                                            msg.what = 0x48;
                                            msg.obj = shapeMessage;
                                            handler.sendMessage(msg);
                                        }
                                    } else {
                                        if (!shapeDrawer.hasShape(idxBase)) {
                                            if (currentTool2 == circleTool) {
                                                shapeDrawer.drawFilledCircle(strokePaints.get(i).getColor(), cellX, cellY, r, idxBase);
                                            } else if (currentTool2 == ovalTool) {
                                                shapeDrawer.drawCircle(strokePaints.get(i).getColor(), cellX, cellY, r, idxBase);
                                            } else if (currentTool2 == circleTool2) {
                                                shapeDrawer.drawFilledSquare(strokePaints.get(i).getColor(), cellX, cellY, r, idxBase);
                                            } else if (currentTool2 == arrowTool) {
                                                shapeDrawer.drawSquare(strokePaints.get(i).getColor(), cellX, cellY, r, idxBase);
                                            }
                                            strokes.get(i).incrementRelCount();
                                        } else {
                                            int dt = 0;
                                            if (currentTool2 == circleTool) {
                                                dt = shapeDrawer.updateFilledCircle(strokePaints.get(i).getColor(), cellX, cellY, r, idxBase);
                                            } else if (currentTool2 == ovalTool) {
                                                dt = shapeDrawer.updateCircle(strokePaints.get(i).getColor(), cellX, cellY, r, idxBase);
                                            } else if (currentTool2 == circleTool2) {
                                                dt = shapeDrawer.updateFilledSquare(strokePaints.get(i).getColor(), cellX, cellY, r, idxBase);
                                            } else if (currentTool2 == arrowTool) {
                                                dt = shapeDrawer.updateSquare(strokePaints.get(i).getColor(), cellX, cellY, r, idxBase);
                                            }
                                            if (dt > 0) strokes.get(i).incrementRelCount();
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // A lift outside every cell stacks the end points upward from the finger
                        // by one block height each.
                        for (int i = last; i >= 0; i--) {
                            strokes.get(i).setEndPoint(markedX, markedY);
                            markedY -= (cellWidth + 1) * (viewWidth * 0.155f);
                        }
                    }
                    operations.add(strokeFactory);
                    for(int i = last; i>=0; i--) {
                        strokes.get(i).onSelectChanged(false);
                    }
                    strokeFactory.endEditTimed(false);
                }
            }
            return 0;
        }
    }

    /**
     * Straight-line version of the same stroke tool, creating strokes with addStraightLine; the
     * grab, snap, stack and message steps match HighlighterTool.
     */
    class ArrowTool extends DrawTool {
        SpriteBase current;
        ArrayList<SpriteBase> items = new ArrayList<>();
        ArrayList<Paint> colors = new ArrayList<>();
        boolean moved = false;
        private float startX, startY, anchorX, anchorY;
        /**
         * Press position in screen pixels, used only for the slop test.
         */
        private float lastTouchX, lastTouchY;

        RectF bounds = new RectF();
        RectF scratch = new RectF();
        /**
         * Same role as HighlighterTool.handled: a grabbed sprite is dragged and no line is drawn.
         */
        boolean busy = false;

        ArrowTool() {
            super();
        }

        @Override
        int reset(boolean full) {
            if (full) {
                if (DrawingView.this.strokeFactory.getCurrentSprite() != null) {
                    current = null;
                    DrawingView.this.strokeFactory.removeLastStroke();
                    DrawingView.this.strokeFactory.endEdit();
                }
                items.clear();
                colors.clear();
            }
            return 0;
        }

        @Override
        void begin(float x, float y) {
            lastTouchX = x;
            lastTouchY = y;
            startX = (x - offsetX2) / scale;
            startY = (y + getScrollY()) / scale;
            anchorX = startX;
            anchorY = startY;
            moved = false;
            busy = false;

            if (layerCount == 1) {
                if (DrawingView.this.strokeFactory.isLastAnimating()) {
                    current = DrawingView.this.strokeFactory.findSpriteAt(startX, startY);
                    if (current != null) {
                        busy = true;
                    }
                }
            } else {
                items.clear();
                colors.clear();
            }
        }

        @Override
        int move(float x, float y)
        {
            if (strokeFactory == null)
            {
                return 0;
            }
            if (layerCount==1) {
                if (!busy&&!moved)
                {
                    if (TOUCH_SLOP2 < Math.abs(lastTouchX - x)
                            || TOUCH_SLOP2 < Math.abs(lastTouchY - y)) {
                        current = strokeFactory.addStraightLine(paint,viewWidth);
                        // occupied is the press cell, or -1 when the press lies outside every
                        // cell.
                        int occupied=hitTester.hitTest(startX, startY, bounds);
                        if(occupied!=-1&&shapeDrawer!=null){//画图形
                            current.setStartPoint((bounds.right+bounds.left)/2,(bounds.top+bounds.bottom)/2);
                            float centerX = (bounds.left+bounds.right)/2;
                            float centerY = (bounds.top+bounds.bottom)/2;
                            float shapeRadius=baseRadius;
                            int m=occupied%6;
                            if(m>=1&&m<=5){shapeRadius=smallRadius;}
                            float radius=Math.min(bounds.right-bounds.left, bounds.bottom-bounds.top)/2-shapeRadius;
                            if(!shapeDrawer.hasShape(occupied)){
                                if(currentTool2==circleTool){
                                    shapeDrawer.drawFilledCircle(paint.getColor(),centerX,centerY,radius,occupied);
                                }else if(currentTool2==ovalTool){
                                    shapeDrawer.drawCircle(paint.getColor(),centerX,centerY,radius,occupied);
                                }else if(currentTool2==circleTool2){
                                    shapeDrawer.drawFilledSquare(paint.getColor(),centerX,centerY,radius,occupied);
                                }else if(currentTool2==arrowTool){
                                    shapeDrawer.drawSquare(paint.getColor(),centerX,centerY,radius,occupied);
                                }
                                current.incrementRelCount();
                            }else{
                                int filterCount=0;
                                if(currentTool2==circleTool){
                                    filterCount=shapeDrawer.updateFilledCircle(paint.getColor(),centerX,centerY,radius,occupied);
                                }else if(currentTool2==ovalTool){
                                    filterCount=shapeDrawer.updateCircle(paint.getColor(),centerX,centerY,radius,occupied);
                                }else if(currentTool2==circleTool2){
                                    filterCount=shapeDrawer.updateFilledSquare(paint.getColor(),centerX,centerY,radius,occupied);
                                }else if(currentTool2==arrowTool){
                                    filterCount=shapeDrawer.updateSquare(paint.getColor(),centerX,centerY,radius,occupied);
                                }
                                if(filterCount>0){
                                    current.incrementRelCount();
                                }
                            }

                        }else{
                            current.setStartPoint(startX,startY);
                        }
                        moved = true;
                    }
                }
                // anchorX and anchorY track the finger in content coordinates and are what
                // onRelease snaps.
                anchorX = (x - offsetX2)/scale;
                anchorY = (getScrollY()+y)/scale;
                if (busy)
                {
                    current.setRect(anchorX - 30, anchorY - 30, anchorX + 30, anchorY + 30);
                }
                else
                {
                    current = strokeFactory.getCurrentSprite();
                    if (current == null)
                    {
                        return 0;
                    }
                    current.setEndPoint(anchorX, anchorY);
                }
            }else{
                if (!busy&&!moved)
                {
                    if (TOUCH_SLOP2 < Math.abs(lastTouchX - x)
                            || TOUCH_SLOP2 < Math.abs(lastTouchY - y)) {
                        if(layerCount>=5) {
                            if(colorMode==1){
                                items.add(strokeFactory.addStraightLine(fifthPaint, viewWidth));
                                colors.add(fifthPaint);

                            }else{
                                items.add(strokeFactory.addStraightLine(paint, viewWidth));
                                colors.add(paint);
                            }

                        }
                        if(layerCount>=4) {
                            if(colorMode==1){
                                items.add(strokeFactory.addStraightLine(fourthPaint, viewWidth));
                                colors.add(fourthPaint);
                            }else{
                                items.add(strokeFactory.addStraightLine(paint, viewWidth));
                                colors.add(paint);
                            }
                        }
                        if(layerCount>=3) {
                            if(colorMode==1){
                                items.add(strokeFactory.addStraightLine(thirdPaint, viewWidth));
                                colors.add(thirdPaint);
                            }else{
                                items.add(strokeFactory.addStraightLine(paint, viewWidth));
                                colors.add(paint);
                            }
                        }
                        if(layerCount>=2) {
                            if(colorMode==1){
                                items.add(strokeFactory.addStraightLine(secondPaint, viewWidth));
                                colors.add(secondPaint);
                            }else{
                                items.add(strokeFactory.addStraightLine(paint, viewWidth));
                                colors.add(paint);
                            }
                        }
                        if(layerCount>=1){
                            items.add(strokeFactory.addStraightLine(paint,viewWidth));
                            colors.add(paint);
                        }
                        int i=items.size()-1;
                        for(;i>0;i--){
                            items.get(i).setHasNext(true);
                        }
                        // The press cell belongs to the bottom copy; scratch walks upward from it
                        // one block per copy.
                        int occupied=hitTester.hitTest(startX, startY, bounds);
                        if(occupied>=0&&shapeDrawer!=null){//画图形
                            scratch.left=bounds.left;
                            scratch.right=bounds.right;
                            scratch.top=bounds.top;
                            scratch.bottom=bounds.bottom;
                            float shapeRadius=baseRadius;
                            int m=occupied%6;
                            if(m>=1&&m<=5){shapeRadius=smallRadius;}
                            for(i=items.size()-1;i>=0;i--) {
                                items.get(i).setStartPoint((scratch.right + scratch.left) / 2, (scratch.top + scratch.bottom) / 2);
                                float centerX = (scratch.left + scratch.right)/2;
                                float centerY = (scratch.top + scratch.bottom)/2;
                                float radius=Math.min(scratch.right-scratch.left,scratch.bottom-scratch.top)/2-shapeRadius;
                                if(occupied>=0&&shapeDrawer!=null){
                                    if(!shapeDrawer.hasShape(occupied)){
                                        if(currentTool2==circleTool){
                                            shapeDrawer.drawFilledCircle(colors.get(i).getColor(),centerX,centerY,radius,occupied);
                                        }else if(currentTool2==ovalTool){
                                            shapeDrawer.drawCircle(colors.get(i).getColor(),centerX,centerY,radius,occupied);
                                        }else if(currentTool2==circleTool2){
                                            shapeDrawer.drawFilledSquare(colors.get(i).getColor(),centerX,centerY,radius,occupied);
                                        }else if(currentTool2==arrowTool){
                                            shapeDrawer.drawSquare(colors.get(i).getColor(),centerX,centerY,radius,occupied);
                                        }
                                        items.get(i).incrementRelCount();
                                    }else{
                                        int filterCount=0;
                                        if(currentTool2==circleTool){
                                            filterCount=shapeDrawer.updateFilledCircle(colors.get(i).getColor(),centerX,centerY,radius,occupied);
                                        }else if(currentTool2==ovalTool){
                                            filterCount=shapeDrawer.updateCircle(colors.get(i).getColor(),centerX,centerY,radius,occupied);
                                        }else if(currentTool2==circleTool2){
                                            filterCount=shapeDrawer.updateFilledSquare(colors.get(i).getColor(),centerX,centerY,radius,occupied);
                                        }else if(currentTool2==arrowTool){
                                            filterCount=shapeDrawer.updateSquare(colors.get(i).getColor(),centerX,centerY,radius,occupied);
                                        }
                                        if(filterCount>0){
                                            items.get(i).incrementRelCount();
                                        }
                                    }
                                }
                                // 下一层向上移一个区块
                                occupied-=((cellWidth+1)*6);
                                if(occupied>=0){
                                    hitTester.getCellBounds(occupied,scratch);
                                }else{
                                    scratch.top-=(cellWidth+1)*(viewWidth*0.155f);
                                    scratch.bottom-=(cellWidth+1)*(viewWidth*0.155f);
                                }
                            }
                        }else{//画线条
                            float tempStartX=startX;
                            float tempStartY=startY;
                            for(i=items.size()-1;i>=0;i--){
                                items.get(i).setStartPoint(tempStartX, tempStartY);
                                tempStartY-=(cellWidth + 1)*(viewWidth*0.155f);
                            }
                        }
                        moved = true;
                    }
                }
                anchorX = (x - offsetX2)/scale;
                float tempEndY=(getScrollY()+y)/scale;
                anchorY = tempEndY;
                for(int i=items.size()-1;i>=0;i--) {
                    items.get(i).setEndPoint(anchorX, tempEndY);
                    tempEndY-=(cellWidth + 1)*(viewWidth*0.155f);
                }
            }

            return 1;
        }

        @Override
        int onRelease(float x, float y) {

            if (layerCount == 1) {
                if (!busy) {
                    current = strokeFactory.getCurrentSprite();

                    if (current != null) {
                        // The snap uses anchorX and anchorY from the last move, not the lift
                        // point.
                        int cellIndex = hitTester.hitTest(anchorX, anchorY, bounds);
                        if (cellIndex != -1 && shapeDrawer != null) {//如果是某个容器中,且shapeDrawer存在

                            anchorX = (bounds.right + bounds.left) / 2.0f;
                            anchorY = (bounds.top + bounds.bottom) / 2.0f;
                            current.setEndPoint(anchorX, anchorY);

                            float radius = baseRadius;
                            // row decides whether a message is posted, and column picks the inset.
                            int row = cellIndex / 6;
                            int column = cellIndex % 6;
                            if (column >= 1 && column <= 5) {
                                radius = smallRadius;
                            }

                            float rad2 = Math.min(bounds.right - bounds.left, bounds.bottom - bounds.top) / 2.0f - radius;

                            //最后几排还需发送消息
                            if (row >= pageList.size() - ActHuagui.undoLimit) {

                                int state = 0;
                                if (!shapeDrawer.hasShape(cellIndex)) {
                                    if (currentTool2 == circleTool) {
                                        shapeDrawer.drawFilledCircle(paint.getColor(), anchorX, anchorY, rad2, cellIndex);
                                    } else if (currentTool2 == ovalTool) {
                                        shapeDrawer.drawCircle(paint.getColor(), anchorX, anchorY, rad2, cellIndex);
                                    } else if (currentTool2 == circleTool2) {
                                        shapeDrawer.drawFilledSquare(paint.getColor(), anchorX, anchorY, rad2, cellIndex);
                                    } else if (currentTool2 == arrowTool) {
                                        shapeDrawer.drawSquare(paint.getColor(), anchorX, anchorY, rad2, cellIndex);
                                    }

                                    current.incrementRelCount();
                                    state = 1;
                                } else {
                                    if (currentTool2 == circleTool) {
                                        state = shapeDrawer.updateFilledCircle(paint.getColor(), anchorX, anchorY, rad2, cellIndex);
                                    } else if (currentTool2 == ovalTool) {
                                        state = shapeDrawer.updateCircle(paint.getColor(), anchorX, anchorY, rad2, cellIndex);
                                    } else if (currentTool2 == circleTool2) {
                                        state = shapeDrawer.updateFilledSquare(paint.getColor(), anchorX, anchorY, rad2, cellIndex);
                                    } else if (currentTool2 == arrowTool) {
                                        state = shapeDrawer.updateSquare(paint.getColor(), anchorX, anchorY, rad2, cellIndex);
                                    }

                                    if (state > 0) {
                                        current.incrementRelCount();
                                    }
                                }

                                //通知
                                if (currentTool2 == circleTool) {
                                    shapeMessage.startX = 3;
                                } else if (currentTool2 == ovalTool) {
                                    shapeMessage.startX = 4;
                                } else if (currentTool2 == circleTool2) {
                                    shapeMessage.startX = 1;
                                } else if (currentTool2 == arrowTool) {
                                    shapeMessage.startX = 2;
                                }

                                shapeMessage.startY = cellIndex;
                                shapeMessage.endX = column;
                                shapeMessage.endY = paint.getColor();
                                shapeMessage.scaleY = bounds.bottom;
                                shapeMessage.scaleX = bounds.top;
                                shapeMessage.flags = state;
                                // The message with what 72 is posted only when
                                // contentAutoLayer.isOccupied rejects the cell.
                                if (!contentAutoLayer.isOccupied(shapeMessage.startY)) {
                                    //发送消息
                                    Message m = Message.obtain();
                                    m.what = 72;
                                    m.obj = shapeMessage;
                                    handler.sendMessage(m);
                                }
                            } else {

                                if (!shapeDrawer.hasShape(cellIndex)) {
                                    if (currentTool2 == circleTool) {
                                        shapeDrawer.drawFilledCircle(paint.getColor(), anchorX, anchorY, rad2, cellIndex);
                                    } else if (currentTool2 == ovalTool) {
                                        shapeDrawer.drawCircle(paint.getColor(), anchorX, anchorY, rad2, cellIndex);
                                    } else if (currentTool2 == circleTool2) {
                                        shapeDrawer.drawFilledSquare(paint.getColor(), anchorX, anchorY, rad2, cellIndex);
                                    } else if (currentTool2 == arrowTool) {
                                        shapeDrawer.drawSquare(paint.getColor(), anchorX, anchorY, rad2, cellIndex);
                                    }

                                    current.incrementRelCount();
                                } else {
                                    int state = 0;
                                    if (currentTool2 == circleTool) {
                                        state = shapeDrawer.updateFilledCircle(paint.getColor(), anchorX, anchorY, rad2, cellIndex);
                                    } else if (currentTool2 == ovalTool) {
                                        state = shapeDrawer.updateCircle(paint.getColor(), anchorX, anchorY, rad2, cellIndex);
                                    } else if (currentTool2 == circleTool2) {
                                        state = shapeDrawer.updateFilledSquare(paint.getColor(), anchorX, anchorY, rad2, cellIndex);
                                    } else if (currentTool2 == arrowTool) {
                                        state = shapeDrawer.updateSquare(paint.getColor(), anchorX, anchorY, rad2, cellIndex);
                                    }

                                    if (state > 0) {
                                        current.incrementRelCount();
                                    }
                                }

                            }
                        } else {
                            current.setEndPoint(anchorX, anchorY);
                        }
                        operations.add(strokeFactory);
                    }
                    strokeFactory.endEdit();
                }
            } else {
                if(items.size()>0) {
                    int cellIndex = hitTester.hitTest(anchorX, anchorY, bounds);

                    int last = items.size()-1;
                    float pointX = anchorX;
                    float pointY = anchorY;
                    if(cellIndex>=0 && shapeDrawer!=null) {
                        scratch.left=bounds.left;
                        scratch.top=bounds.top;
                        scratch.right=bounds.right;
                        scratch.bottom=bounds.bottom;

                        float radius = baseRadius;
                        int row = cellIndex / 6;
                        int column = cellIndex % 6;
                        if (column >= 1 && column <= 5) {
                            radius = smallRadius;
                        }

                        for (int i = 0; i <= last; i++) {
                            int index = last - i;
                            //前面的元素依次上移 (cellWidth + 1) 行
                            int cell = cellIndex - index * 6 * (cellWidth + 1);
                            if(cell>=0) {
                                hitTester.getCellBounds(cell, scratch);
                            }else{
                                scratch.top = bounds.top - (cellWidth + 1) * index * (viewWidth * 0.155f);
                                scratch.bottom = bounds.bottom - index * (cellWidth + 1) * (viewWidth * 0.155f);
                            }
                            float centerX = (scratch.right + scratch.left) / 2.0f;
                            float centerY = (scratch.top + scratch.bottom) / 2.0f;

                            items.get(i).setEndPoint(centerX, centerY);

                            float rad2 = Math.min(scratch.right - scratch.left, scratch.bottom - scratch.top) / 2.0f - radius;
                            if (cell >= 0 && shapeDrawer!=null) {
                                if (i==last && row >= pageList.size() - ActHuagui.undoLimit) {
                                    int state = 0;
                                    // hasShape is asked about cellIndex, the released cell, which
                                    // equals cell in this branch because i is last.
                                    if (!shapeDrawer.hasShape(cellIndex)) {
                                        if (currentTool2 == circleTool) {
                                            shapeDrawer.drawFilledCircle(colors.get(i).getColor(), centerX, centerY, rad2, cell);
                                        } else if (currentTool2 == ovalTool) {
                                            shapeDrawer.drawCircle(colors.get(i).getColor(), centerX, centerY, rad2, cell);
                                        } else if (currentTool2 == circleTool2) {
                                            shapeDrawer.drawFilledSquare(colors.get(i).getColor(), centerX, centerY, rad2, cell);
                                        } else if (currentTool2 == arrowTool) {
                                            shapeDrawer.drawSquare(colors.get(i).getColor(), centerX, centerY, rad2, cell);
                                        }

                                        items.get(i).incrementRelCount();
                                        state = 1;
                                    } else {

                                        if (currentTool2 == circleTool) {
                                            state = shapeDrawer.updateFilledCircle(colors.get(i).getColor(), centerX, centerY, rad2, cell);
                                        } else if (currentTool2 == ovalTool) {
                                            state = shapeDrawer.updateCircle(colors.get(i).getColor(), centerX, centerY, rad2, cell);
                                        } else if (currentTool2 == circleTool2) {
                                            state = shapeDrawer.updateFilledSquare(colors.get(i).getColor(), centerX, centerY, rad2, cell);
                                        } else if (currentTool2 == arrowTool) {
                                            state = shapeDrawer.updateSquare(colors.get(i).getColor(), centerX, centerY, rad2, cell);
                                        }

                                        if (state > 0) {
                                            items.get(i).incrementRelCount();
                                        }
                                    }

                                    //通知
                                    if (currentTool2 == circleTool) {
                                        shapeMessage.startX = 3;
                                    } else if (currentTool2 == ovalTool) {
                                        shapeMessage.startX = 4;
                                    } else if (currentTool2 == circleTool2) {
                                        shapeMessage.startX = 1;
                                    } else if (currentTool2 == arrowTool) {
                                        shapeMessage.startX = 2;
                                    }

                                    shapeMessage.startY = cellIndex;
                                    shapeMessage.endX = column;
                                    shapeMessage.endY = paint.getColor();
                                    shapeMessage.scaleY = bounds.bottom;
                                    shapeMessage.scaleX = bounds.top;
                                    shapeMessage.flags = state;
                                    if (!contentAutoLayer.isOccupied(shapeMessage.startY)) {
                                        //发送消息
                                        Message m = Message.obtain();
                                        m.what = 72;
                                        m.obj = shapeMessage;
                                        handler.sendMessage(m);
                                    }
                                } else {

                                    if (!shapeDrawer.hasShape(cell)) {
                                        if (currentTool2 == circleTool) {
                                            shapeDrawer.drawFilledCircle(colors.get(i).getColor(), centerX, centerY, rad2, cell);
                                        } else if (currentTool2 == ovalTool) {
                                            shapeDrawer.drawCircle(colors.get(i).getColor(), centerX, centerY, rad2, cell);
                                        } else if (currentTool2 == circleTool2) {
                                            shapeDrawer.drawFilledSquare(colors.get(i).getColor(), centerX, centerY, rad2, cell);
                                        } else if (currentTool2 == arrowTool) {
                                            shapeDrawer.drawSquare(colors.get(i).getColor(), centerX, centerY, rad2, cell);
                                        }

                                        items.get(i).incrementRelCount();
                                    } else {
                                        int state = 0;
                                        if (currentTool2 == circleTool) {
                                            state = shapeDrawer.updateFilledCircle(colors.get(i).getColor(), centerX, centerY, rad2, cell);
                                        } else if (currentTool2 == ovalTool) {
                                            state = shapeDrawer.updateCircle(colors.get(i).getColor(), centerX, centerY, rad2, cell);
                                        } else if (currentTool2 == circleTool2) {
                                            state = shapeDrawer.updateFilledSquare(colors.get(i).getColor(), centerX, centerY, rad2, cell);
                                        } else if (currentTool2 == arrowTool) {
                                            state = shapeDrawer.updateSquare(colors.get(i).getColor(), centerX, centerY, rad2, cell);
                                        }

                                        if (state > 0) {
                                            items.get(i).incrementRelCount();
                                        }
                                    }

                                }
                            }
                        }
                    }else {
                        for (int i = last; i >= 0; i--) {
                            items.get(i).setEndPoint(pointX, pointY);
                            pointY -= (cellWidth + 1) * (viewWidth * 0.155f);
                        }
                    }
                    operations.add(strokeFactory);

                    for (; last >= 0; last--) {

                        items.get(last).onSelectChanged(false);
                    }
                    strokeFactory.endEditTimed(false);
                }
            }
            return 0;
        }
    }

    /**
     * Text move, resize and edit tool that findToolAt chooses when a press lands on text outside
     * select mode. activeTool keeps pointing at it while onRelease returns 1, so later presses
     * come here until a release returns 0.
     */
    class FreehandTool2 extends DrawTool {
        private static final int MODE_IDLE = 0;
        private static final int MODE_MOVE = 1;
        private static final int MODE_RESIZE = 2;
        private static final int MODE_ROTATE = 3;


        // 0 未选中
        // 1 选中
        // 2 再次点中已选中的文字
        private int hitState = 0;

        private float downX;
        private float downY;
        private float dragOffsetX = 0f;
        private float dragOffsetY = 0f;

        private int moveCount = 0;

        private RectF bounds = new RectF();

        private TextSprite activeItem;
        private EditText editor;
        /**
         * True while the floating editor is open; the next press commits or discards its text.
         */
        private boolean editing = false;

        private float pressX;
        private float pressY;


        private int state = MODE_IDLE;

        FreehandTool2() {
        }


        /**
         * Cancel restores a moved sprite through pushMoveUndo and undo, closes the editor and
         * deselects. editing is set to true, so the next press takes the commit path, which with
         * no editor only clears state.
         */
        @Override
        int reset(boolean flag) {
            if (flag) {

                if (state == MODE_MOVE && moveCount > 0
                        && activeItem != null) {
                    textSpriteLayer.pushMoveUndo(activeItem,
                            bounds.left, bounds.top,
                            bounds.right, bounds.bottom);
                    textSpriteLayer.undo();
                }

                if (activeItem != null) {
                    activeItem.stopEditing();
                }
                editor = null;
                textController.removeAllViews();

                hitState = 0;
                moveCount = 0;
                textSpriteLayer.setCurrentSprite(null);
                editing = true;
                state = MODE_IDLE;
            }
            return 0;
        }


        @Override
        void begin(float touchX, float touchY) {

            bounds.left = Float.MIN_VALUE;
            bounds.right = Float.MIN_VALUE;
            bounds.top = Float.MIN_VALUE;
            bounds.bottom = Float.MIN_VALUE;

            pressX = touchX;
            pressY = touchY;

            float originX = (touchX - offsetX2) / scale;
            float originY = (getScrollY() + touchY) / scale;

            dragOffsetX = 0;
            dragOffsetY = 0;
            if (textSpriteLayer == null) {
                return;
            }

            // Commit path: unlike SelectTool, any non-empty text, even whitespace, replaces the
            // sprite text, and an empty field removes the sprite.
            if (editing || activeItem != null) {
                if (editing) {
                    if (activeItem != null && editor != null) {
                        String text = editor.getText().toString();
                        if (!TextUtils.isEmpty(text)) {
                            textSpriteLayer.pushDeleteUndo(activeItem);
                            activeItem.setText(editor.getText().toString());
                            activeItem.fitWidth();
                        } else {
                            textSpriteLayer.removeSprite(activeItem);
                        }
                    }

                    if (textController != null) {
                        textController.removeAllViews();
                    }
                    editing = false;
                    activeItem = null;
                    state = MODE_IDLE;
                } else {
                    if (activeItem.isOverRightButton(originX, originY)) {
                        bounds.left = activeItem.getLeft();
                        bounds.right = activeItem.getRight();
                        bounds.top = activeItem.getTop();
                        bounds.bottom = activeItem.getBottom();
                        state = MODE_RESIZE;
                    } else if (activeItem.isOverLeftButton(originX, originY)) {
                        state = MODE_ROTATE;
                    } else {
                        if (activeItem.containsPoint(originX, originY)) {
                            hitState = 2;
                            bounds.left = activeItem.getLeft();
                            bounds.right = activeItem.getRight();
                            bounds.top = activeItem.getTop();
                            bounds.bottom = activeItem.getBottom();
                        } else {
                            TextSprite textSprite = textSpriteLayer.findSpriteAtPoint(originX, originY);
                            if (textSprite == null) {
                                activeItem.stopEditing();
                                textSpriteLayer.setCurrentSprite(null);
                                activeItem = null;
                                state = MODE_IDLE;
                            } else if (activeItem == textSprite) {
                                hitState = 2;
                            } else {
                                activeItem.stopEditing();
                                textSprite.startEditing();
                                textSpriteLayer.setCurrentSprite(textSprite);
                                activeItem = textSprite;
                                state = MODE_MOVE;
                                hitState = 1;

                                bounds.left = textSprite.getLeft();
                                bounds.right = activeItem.getRight();
                                bounds.top = activeItem.getTop();
                                bounds.bottom = activeItem.getBottom();
                            }
                        }
                    }
                }
            } else {
                // Fresh press: a sprite under the finger is selected in MOVE state, otherwise the
                // tool stays idle.
                TextSprite textObj = textSpriteLayer.findSpriteAtPoint(originX, originY);
                if (textObj != null) {
                    textObj.startEditing();
                    textSpriteLayer.setCurrentSprite(textObj);
                    activeItem = textObj;
                    state = MODE_MOVE;
                    hitState = 1;

                    bounds.left = textObj.getLeft();
                    bounds.right = activeItem.getRight();
                    bounds.top = activeItem.getTop();
                    bounds.bottom = activeItem.getBottom();

                } else {
                    state = MODE_IDLE;
                    hitState = 0;
                }
            }

            moveCount = 0;

            downX = originX;
            downY = originY;
        }


        @Override
        int move(float touchX, float touchY) {

            float originX = (touchX - offsetX2) / scale;
            float originY = (getScrollY() + touchY) / scale;


            float dy = (originY - downY) - dragOffsetY;
            float dx = (originX - downX) - dragOffsetX;


            // Idle moves only count movement, so a drag never opens the editor.
            if (state == MODE_IDLE) {
                if (TOUCH_SLOP2 < Math.abs(pressX - touchX) || TOUCH_SLOP2 < Math.abs(pressY - touchY)) {
                    ++moveCount;
                }
            }

            //处理框选中拖动
            if (MODE_MOVE == state) {
                //按住文字，移动文字
                if (activeItem != null) {
                    if (TOUCH_SLOP2 < Math.abs(pressX - touchX) || TOUCH_SLOP2 < Math.abs(pressY - touchY)) {
                        float left = activeItem.getLeft() + dx;
                        float right = activeItem.getRight() + dx;
                        float top = activeItem.getTop() + dy;
                        float bottom = activeItem.getBottom() + dy;

                        if (left < 12.0f) {
                            left = 12.0f;
                            right = activeItem.getRight() + 12.0f - activeItem.getLeft();
                        }

                        if (right > viewWidth - 12) {
                            right = viewWidth - 12;
                            left = right - activeItem.getRight() + activeItem.getLeft();
                        }

                        if (top < 12.0f) {
                            top = 12.0f;
                            bottom = activeItem.getBottom() + 12.0f - activeItem.getTop();
                        }

                        if (bottom > viewHeight - 12) {
                            bottom = viewHeight - 12;
                            top = bottom - activeItem.getBottom() + activeItem.getTop();
                        }

                        activeItem.setRect(left, top, right, bottom);
                        //记录移动之后，相对原位置的偏移
                        dragOffsetX = originX - downX;
                        dragOffsetY = originY - downY;
                        moveCount += 1;
                        return 1;
                    }
                }

            } else if (MODE_RESIZE == state) {
                if (activeItem != null) {
                    if (TOUCH_SLOP2 < Math.abs(pressX - touchX) || TOUCH_SLOP2 < Math.abs(pressY - touchY)) {

                        if ((activeItem.getLeft() + minGap) > originX) {
                            originX = activeItem.getLeft() + minGap;
                        }

                        if ((activeItem.getTop() + minGap) > originY) {
                            originY = activeItem.getTop() + minGap;
                        }

                        float right = originX;
                        float bottom = originY;

                        if (originX > viewWidth - 12) {
                            right = viewWidth - 12;
                        }

                        if (originY > viewHeight - 12) {
                            bottom = viewHeight - 12;
                        }

                        activeItem.setRect(activeItem.getLeft(), activeItem.getTop(), right, bottom);
                        activeItem.onLoaded();
                        return 1;
                    }
                }

            } else if (MODE_ROTATE == state) {

                return 1;
            }
            return 0;
        }


        @Override
        int onRelease(float x, float y) {
            if (state == MODE_RESIZE) {
                if (activeItem != null) {
                    activeItem.fitWidth();
                }
                state = MODE_MOVE;

                return 1;
            }

            // A second tap without movement opens the editor over the text and returns 1, keeping
            // the tool active for the commit press.
            if (hitState > 1 && moveCount == 0) { //不移动
                if (activeItem != null && textSpriteLayer != null && textController != null) {
                    activeItem.stopEditing();
                    textSpriteLayer.setCurrentSprite(null);
                    editor = textController.showEditor(activeItem.getText(),
                            activeItem.getLeft() * scale + offsetX2, activeItem.getTop() * scale
                                    - getScrollY(), textSpriteLayer.getTextSize(), paint.getColor());
                    editing = true;
                    state = MODE_IDLE;
                    return 1;
                }

            }


            // MOVE returns 1 even without movement, keeping activeTool; the idle and unmatched
            // cases return 0, which releases activeTool in MultiTouchHandler.
            if (state == MODE_MOVE) {
                if (moveCount > 0) {
                    textSpriteLayer.pushMoveUndo(activeItem, bounds.left, bounds.top, bounds.right, bounds.bottom);
                    operations.add(textSpriteLayer);
                }
                return 1;
            } else if (state == MODE_ROTATE) {
                activeItem.toggleBackground();
                state = MODE_MOVE;
                return 1;
            }

            return 0;
        }
    }


    /**
     * Edit-mode gesture router. Single-finger events go to activeTool, otherwise to currentMode2,
     * with currentTool2 also receiving down and up. A second finger cancels the tool's edit and
     * switches to pinch zoom, with the tool selection saved and restored on ACTION_UP.
     */
    class MultiTouchHandler {

        private int pointerCount = 0;
        private float startSpan = 0.0f;
        private PointF focus = new PointF();

        private float[] startXs = new float[2];
        private float[] startYs = new float[2];

        private float accumulated = 0.0f;
        private boolean inGesture = false;


        /**
         * 恢复手势开始前保存的状态
         **/
        private void restoreState() {
            // Runs on ACTION_UP after a pinch. It copies savedMode, savedMode2 and savedTool2
            // back into the fields the touch handlers read.
            inGesture = false;
            currentMode = savedMode;
            currentMode2 = savedMode2;
            currentTool2 = savedTool2;
        }


        /**
         * 保存当前状态
         **/
        private void saveState() {
            // Runs once when a pinch starts. It copies currentMode, currentMode2 and currentTool2
            // into savedMode, savedMode2 and savedTool2.
            inGesture = true;
            savedMode = currentMode;
            savedMode2 = currentMode2;
            savedTool2 = currentTool2;
        }


        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();

            int action = event.getActionMasked();
            switch (action) {
                case MotionEvent.ACTION_DOWN:        //当屏幕检测到第一个触点按下之后就会触发到这个事件。
                    pointerCount = 1;
                    // activeTool is checked first so a text drag or edit keeps receiving presses
                    // across gestures.
                    if (activeTool != null) {
                        activeTool.begin(x, y);
                    } else {
                        activeTool = findToolAt(x, y);

                        if (activeTool != null) {
                            activeTool.begin(x, y);
                        } else if (currentMode2 != null) {
                            currentMode2.begin(x, y);
                            // currentTool2 receives begin only when no tool took over the press.
                            if (currentTool2 != null) {
                                currentTool2.begin(x, y);
                            }
                        }
                    }
                    invalidate();

                    break;

                case MotionEvent.ACTION_POINTER_DOWN:    //当触屏上已经有一个触点被按住，此时再按下其他触点时触发这个事件。
                    // savedScale holds the scale at pinch start and savedScrollY holds the scroll. zoomAt
                    // applies the span ratio to these saved values, not to the current scale.
                    savedScale = scale;
                    savedScrollY = getScrollY();
                    pointerCount++;
                    startSpan = pointerDistance(event);
                    midpointOf(focus, event);
                    startXs[0] = event.getX(0);
                    startXs[1] = event.getX(1);
                    startYs[0] = event.getY(0);
                    startYs[1] = event.getY(1);
                    accumulated = 0.0f;
                    // Only the arrival of the second finger cancels: reset(true) drops the
                    // unfinished edit, then onRelease lets the tool finish its state at the first
                    // finger's position.
                    if (pointerCount == 2) {
                        if (currentMode2 != null) {

                            DrawTool drawTool = currentMode2;
                            if (drawTool != null) {
                                drawTool.reset(true);
                                currentMode2.onRelease(startXs[0], startYs[0]);
                            }
                        }
                        if (!inGesture) {
                            saveState();
                        }
                    }

                    // saveState above has to run before this, because stopAllTools clears the
                    // fields it copies; ACTION_UP puts them back.
                    stopAllTools();

                    break;

                case MotionEvent.ACTION_MOVE:     //触点活动
                    if (pointerCount >= 2) {
                        float spanNew = pointerDistance(event);
                        float yNew1 = event.getY(0);
                        float yNew2 = event.getY(1);
                        // A product of zero or less means the fingers moved in opposite vertical
                        // directions or one stayed still, which counts as a pinch; deltas +30 and
                        // -20 give -600. Fingers moving the same way are ignored.
                        float mult = (yNew1 - startYs[0]) * (yNew2 - startYs[1]);
                        if (mult <= 0) {
                            if (isNotDragging()) {
                                if (currentMode != MODE_TWO) {
                                    enterEditMode();
                                }
                                // The ratio compares the current span with the span at pinch
                                // start: 200 px growing to 300 px gives 1.5 times savedScale,
                                // which setScale caps at 1.
                                float scale = spanNew / startSpan;
                                zoomAt(savedScale, scale, savedScrollY, focus);
                                invalidate();

                            }
                        }
                    } else if (pointerCount == 1) {
                        if (activeTool != null) {
                            activeTool.move(x, y);
                        } else if (currentMode2 != null) {
                            currentMode2.move(x, y);
                        }
                        invalidate();
                    }
                    break;

                case MotionEvent.ACTION_POINTER_UP:
                    pointerCount--;
                    break;

                case MotionEvent.ACTION_UP:
                    pointerCount = 0;
                    if (activeTool != null) {
                        // A return of 0 ends activeTool's hold, while 1 keeps it for the next
                        // press.
                        int toolState = activeTool.onRelease(x, y);
                        //clear active tool
                        if (0 == toolState) {
                            activeTool = null;
                        }
                    } else if (currentMode2 != null) {
                        currentMode2.onRelease(x, y);
                        if (currentTool2 != null) {
                            currentTool2.onRelease(x, y);
                        }
                    }

                    invalidate();
                    // The selection is restored only after a pinch, so a plain tap never
                    // overwrites it with stale saved values.
                    if (inGesture) {
                        restoreState();
                    }
                    break;

                default:
                    break;
            }

            return true;
        }

    }

    /**
     * View-mode handler: one finger scrolls and flings, two fingers zoom around their midpoint;
     * nothing is drawn or edited.
     */
    class FlingTouchHandler {
        private VelocityTracker velocityTracker = null;
        /**
         * Fling speed cap in pixels per second passed to computeCurrentVelocity.
         */
        private float maxVelocity = 1000f;
        private float minVelocity = 1.0f;


        int pointerCount = 0;
        private float startSpan = 0.0f;
        private PointF focus = new PointF();
        private float[] startXs = new float[2];
        private float[] startYs = new float[2];
        private float lastY;
        private int activePointerId;
        private float lastX;


        /**
         * Snaps back when scrolled past either end; otherwise it flings with the lift velocity
         * when that is at least minVelocity and there is room to scroll. computeScroll then
         * applies the Scroller position frame by frame.
         */
        private void settleScroll(float vx, float vy) {
            int startY = getScrollY();
            int maxValue = (int) maxScrollY;

            if (startY > maxValue) {
                scroller.startScroll(0, startY, 0, maxValue - startY);
                invalidate();

            } else if (startY < 0) {
                scroller.startScroll(0, startY, 0, -startY);
                invalidate();

            } else if (Math.abs(vy) >= minVelocity && (maxValue > 0)) {
                scroller.fling(0, startY, 0, (int) vy, 0, 0, 0, maxValue);
                invalidate();
            }
        }


        public boolean onTouchEvent(MotionEvent event) {

            int action = event.getActionMasked();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    if (velocityTracker == null) {
                        velocityTracker = VelocityTracker.obtain();
                    }
                    velocityTracker.addMovement(event);

                    pointerCount = 1;
                    activePointerId = event.getPointerId(0);
                    lastX = event.getX();
                    lastY = event.getY();

                    // A new press stops a running fling so the finger takes over immediately.
                    if (!scroller.isFinished()) {
                        scroller.abortAnimation();
                    }
                    break;

                case MotionEvent.ACTION_POINTER_DOWN:
                    savedScale = scale;
                    savedScrollY = getScrollY();
                    pointerCount++;
                    startSpan = pointerDistance(event);
                    midpointOf(focus, event);
                    startXs[0] = event.getX(0);
                    startXs[1] = event.getX(1);
                    startYs[0] = event.getY(0);
                    startYs[1] = event.getY(1);

                    // Velocity is discarded during a pinch so its motion is not flung on release;
                    // the next single-finger move obtains a new tracker.
                    if (velocityTracker != null) {
                        velocityTracker.recycle();
                        velocityTracker = null;
                    }

                    break;

                case MotionEvent.ACTION_MOVE:

                    if (pointerCount == 1) {
                        int pointerIndex = event.findPointerIndex(activePointerId);
                        if (-1 != pointerIndex) {
                            if (velocityTracker == null) {
                                velocityTracker = VelocityTracker.obtain();
                            }
                            velocityTracker.addMovement(event);

                            float y = event.getY(pointerIndex);
                            float x = event.getX(pointerIndex);

                            // A finger moving down gives a negative delta, which scrolls toward
                            // the top.
                            scrollDown(lastY - y);

                            lastX = x;
                            lastY = y;
                        }
                    } else if (pointerCount == 2) {

                        float newSpan = pointerDistance(event);
                        float yNew1 = event.getY(0);
                        float yNew2 = event.getY(1);
                        float mult = (yNew1 - startYs[0]) * (yNew2 - startYs[1]);
                        if (mult <= 0) {
                            float newScale = newSpan / startSpan;
                            zoomAt(savedScale, newScale, savedScrollY, focus);
                            invalidate();
                        }
                    }

                    break;

                case MotionEvent.ACTION_POINTER_UP:
                    pointerCount--;


                    int pointerIndex = event.getActionIndex();
                    int pointerId = event.getPointerId(pointerIndex);

                    if (activePointerId == pointerId) {
                        // 调整主触点pointer的位置
                        // 如果当前释放的是index为0的pointer
                        // 则取index为1的pointer作为新的主触点
                        // 如果释放的不是index为0的pointer
                        // 都将新的主触点设置为index为0的pointer
                        int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                        activePointerId = event.getPointerId(newPointerIndex);
                        lastX = event.getX(newPointerIndex);
                        lastY = event.getY(newPointerIndex);

                        if (velocityTracker != null) {
                            velocityTracker.clear();
                        }
                    } else {
                        int activeIndex = event.findPointerIndex(activePointerId);
                        if (activeIndex != -1) {
                            lastX = event.getX(activeIndex);
                            lastY = event.getY(activeIndex);
                        }
                    }

                    break;

                case MotionEvent.ACTION_UP:
                    pointerCount = 0;

                    if (velocityTracker != null) {
                        velocityTracker.computeCurrentVelocity(1000, maxVelocity);
                        // Negated because a finger moving up has a negative y velocity but should
                        // increase the scroll offset.
                        float yVelocty = -velocityTracker.getYVelocity(activePointerId);
                        settleScroll(0, yVelocty);
                    }

                    if (velocityTracker != null) {
                        velocityTracker.recycle();
                        velocityTracker = null;
                    }
                    break;

                default:
                    break;
            }

            return true;
        }

    }
}

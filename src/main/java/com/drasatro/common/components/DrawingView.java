package com.drasatro.common.components;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.drasatro.common.components.ArrowTool;
import com.drasatro.common.components.draw.CanvasDelegate;
import com.drasatro.common.components.CircleTool;
import com.drasatro.common.components.draw.DrawItem;
import com.drasatro.common.components.EraserTool;
import com.drasatro.common.components.LineTool;
import com.drasatro.common.components.draw.MarkerTool;
import com.drasatro.common.components.draw.PolylineTool;
import com.drasatro.common.components.RectTool;
import com.drasatro.common.components.draw.SpriteParams;
import com.drasatro.common.components.draw.TextController;
import com.drasatro.common.components.draw.TextLayer;
import com.drasatro.common.components.draw.WatermarkSprite;
import com.drasatro.plw.R;
import com.drasatro.lottery.bean.BoardTheme;
import com.drasatro.lottery.bean.IssueRecord;
import com.drasatro.plw.biz.OnlineConfig;
import com.drasatro.plw.biz.UserManager;
import java.util.ArrayList;

/**
 * Custom view that draws lottery issue rows, drawing tools and an optional share card beneath the
 * content. It keeps one TouchState instance per interaction mode.
 */
public class DrawingView extends View {

    /**
     * 触摸状态
     */
    abstract class TouchState {
        /**
         * Each touch state handles one gesture phase; finish is told whether the gesture was
         * cancelled rather than completed.
         */
        abstract int finish(boolean cancelled);

        abstract void onDown(float x, float y);

        abstract int onMove(float x, float y);

        abstract int onUp(float x, float y);
    }

    private DisplayMetrics displayMetrics;

    /**
     * Every constructor must create scroller and shapeMessage, because the field declarations
     * leave scroller unset and shapeMessage null.
     */
    public DrawingView(Context context) {
        super(context);

        this.scroller = new Scroller(context);
        this.shapeMessage = new SpriteParams();
    }

    public DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.scroller = new Scroller(context);
        this.shapeMessage = new SpriteParams();
    }

    public DrawingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.scroller = new Scroller(context);
        this.shapeMessage = new SpriteParams();
    }

    /**
     * Row height as a fraction of screen width: on a 1080 px wide screen a row is 1080 * 0.155 =
     * 167.4 px.
     */
    private static final float LINE_RATIO = 0.155f;
    private static float maxScale = 4.0f;
    private TextController textController;
    private Bitmap cacheBitmap;
    private ArrayList<IssueRecord> pageList;
    private int contentHeight;
    private TouchState currentState;
    private TouchState previousState;
    TouchState activeState;
    TouchState pendingState;
    private int pageIndex;
    TouchState defaultState;
    private int selectedIndex;
    private int maxScrollY;
    private Handler handler;
    private float lastX;
    private float lastY;
    private Paint linePaint;
    private Paint textPaint;
    private Paint fillPaint;
    private Paint borderPaint;
    private Paint bitmapPaint;
    private int measuredWidth;
    private int cellWidth;
    private int cardLeft;
    private int cardSpacing;
    private int viewWidth;
    private int viewHeight;
    private float minMoveDistance = 30.0f;
    private boolean initialized = false;
    private final int pageCount = 3;
    private Typeface typeface = null;
    private float density = 1.0f;
    private float scale = 1.0f;
    private float offsetY = 0.0f;
    private boolean drawing = false;
    private LineTool lineTool = null;
    private WatermarkSprite watermarkSprite = null;
    private CircleTool circleTool = null;
    private CanvasDelegate canvasDelegate = null;
    private RectTool rectTool = null;
    private ArrowTool arrowTool = null;
    private EraserTool eraserTool = null;
    private MarkerTool markerTool = null;
    private PolylineTool polylineTool = null;
    private TextLayer textLayer = null;
    /**
     * In dp; it is multiplied by density wherever it is drawn, e.g. 150 * 3.0 = 450 px at density
     * 3.
     */
    private final int CARD_HEIGHT = 150;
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
    /**
     * Starts as MODE_NONE (-1) until a gesture sets another mode.
     */
    private int currentMode = -1;
    IdleState idleState = new IdleState();
    SingleTouchState singleTouchState = new SingleTouchState();
    PinchState pinchState = new PinchState();
    LineState lineState = new LineState();
    CircleState circleState = new CircleState();
    RectState rectState = new RectState();
    ArrowState arrowState = new ArrowState();
    EraserState eraserState = new EraserState();
    MarkerState markerState = new MarkerState();
    PolylineState polylineState = new PolylineState();
    TextState textState = new TextState();
    MoveState moveState = new MoveState();
    SelectState selectState = new SelectState();
    ScrollState scrollState = new ScrollState();
    ZoomState zoomState = new ZoomState();
    private ArrayList<DrawItem> drawItems = new ArrayList<>();
    private float startDistance = 0.0f;
    private boolean showCard = false;
    private float downX = 0.0f;
    private float downY = 0.0f;
    private final int lineWidthDp = 2;
    private final int pointRadiusDp = 5;
    private final float hitRadius = 15.0f;
    private float scrollOffset = 0.0f;
    private boolean moved = false;
    private SpriteParams shapeMessage = null;
    Rect tempRect = new Rect();
    RectF tempRectF = new RectF();
    private int lineColor = 0xFF5B5B5B;
    private ActionHistory actionHistory = new ActionHistory();
    private TouchRecorder touchRecorder = new TouchRecorder();
    private float designWidth = 1080.0f;
    Scroller scroller;

    /**
     * 计算列表的总高度
     */
    private int measureItemsHeight() {
        // Display metrics are fetched once and then cached. The context must be an Activity,
        // otherwise the cast throws ClassCastException.
        if (null == displayMetrics) {
            DisplayMetrics metrics = new DisplayMetrics();
            ((Activity) this.getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
            displayMetrics = metrics;
        }
        float parcentSpacing = 0.009375f;//表样的中间间距与屏宽的比值
        float spacing = displayMetrics.widthPixels * parcentSpacing;
        float itemHeight = displayMetrics.widthPixels * LINE_RATIO;
        // pageList must hold at least one record whose issueNumber parses as an int. An empty list
        // throws IndexOutOfBoundsException, and a non-numeric number throws NumberFormatException.
        int first = Integer.parseInt(pageList.get(0).issueNumber) % 4;
        // Maps the first issue's position in its group of four to 1..4 instead of 0..3.
        first = 0 == first ? 4 : first;
        // One spacing gap per full group of four rows. One more gap is added when the leftover
        // rows cross a group boundary, given where the first issue starts.
        int sub = pageList.size() / 4;
        boolean sum = 0 < pageList.size() % 4;
        boolean add = sum && (pageList.size() % 4 + first >= 5);
        sub = add ? sub + 1 : sub;
        // Example at widthPixels 1080 with 10 rows and issueNumber 7: first = 3 and sub = 2. The
        // leftover 2 + 3 = 5 makes sub = 3. Height = 167.4 * 10 + 3 * 10.125 = 1704.375, truncated
        // to 1704.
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
        // The event must carry at least two pointers; with only one, getX(1) throws.
        return (float) Math.sqrt(
                (event.getX(0) - event.getX(1)) * (event.getX(0) - event.getX(1))
                        + (event.getY(0) - event.getY(1)) * (event.getY(0) - event.getY(1)));
    }

    /**
     * 单指触碰或抬起
     */
    private boolean isNotDragging() {
        return MODE_ONE != currentMode;
    }

    // draw card
    private void drawCard(Canvas canvas, Bitmap icon, Bitmap userHeadPhoto, BoardTheme bean) {
        // The card is drawn below viewHeight, so the canvas must be at least viewHeight +
        // CARD_HEIGHT * density tall or the card is clipped. The logged-out branch shows promo
        // text; the logged-in branch shows the avatar and nickname.
        if (!UserManager.isLoggedIn()) {
            // background
            Paint paint = new Paint();
            paint.setColor(0XFF589DFF);
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(0, viewHeight, viewWidth, viewHeight + CARD_HEIGHT * density, paint);

            float arrowWidth = 10 * density;
            float arrowHeight = 12 * density;
            paint.setColor(0XFFF5F6F8);
            Path path = new Path();

            // Light strip along the card's bottom edge: a trapezoid whose top edge is raised by
            // arrowHeight and inset by arrowWidth on each side.
            path.moveTo(0, viewHeight + CARD_HEIGHT * density);
            path.lineTo(arrowWidth, viewHeight + CARD_HEIGHT * density - arrowHeight);
            path.lineTo(viewWidth - arrowWidth, viewHeight + CARD_HEIGHT * density - arrowHeight);
            path.lineTo(viewWidth, viewHeight + CARD_HEIGHT * density);
            path.lineTo(0, viewHeight + CARD_HEIGHT * density);
            path.close();
            canvas.drawPath(path, paint);


            paint.setColor(0xFFFFFFFF);
            RectF rectF = new RectF();
            // The white panel is inset by arrowWidth on all four sides of the card.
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

            RectF rect = new RectF();
            rect.left = iconMargin;
            rect.right = rect.left + iconRectWidth;
            rect.top = viewHeight + iconTopMargin;
            rect.bottom = rect.top + iconRectWidth;
            paint.setColor(0x1A000000);

            // The shadow is the icon square shifted right and down by 3 dp. It is drawn first so
            // the icon covers all of it except the offset edge.
            canvas.drawRect(rect.left + shadowWidth, rect.top + shadowWidth, rect.right + shadowWidth, rect.bottom + shadowWidth, paint);
            // A null source rect scales the whole icon into the 90 dp square.
            canvas.drawBitmap(icon, null, rect, null);

            float textLeft = 130 * density;


            Rect rectText = new Rect();

            // draw app name

            paint.setColor(0xff000000);
            paint.setTextSize(16 * density);
            // drawText takes a baseline, so the text height from getTextBounds is added to the top
            // margin to keep the glyphs below it.
            paint.getTextBounds("画规神器", 0, 4, rectText);
            float y = viewHeight + iconTopMargin + rectText.bottom - rectText.top;
            canvas.drawText("画规神器", textLeft, y, paint);

            // draw app text
            paint.setColor(0xff000000);
            paint.setTextSize(14 * density);
            String appNameText = "长按识别二维码，看更多精选规";
            paint.getTextBounds(appNameText, 0, appNameText.length(), rectText);
            float textY = y + rectText.bottom - rectText.top + arrowWidth + arrowWidth;
            canvas.drawText(appNameText, textLeft, textY, paint);

            paint.setColor(0xFF159BFF);
            paint.setTextSize(14 * density);
            String appNameText2 = getResources().getString(R.string.app_name) + "  "
                    + OnlineConfig.getShareBottomDomain();
            paint.getTextBounds(appNameText2, 0, appNameText2.length(), rectText);
            canvas.drawText(appNameText2, textLeft,
                    textY + rectText.bottom - rectText.top + shadowWidth, paint);
        } else {
            // background
            Paint paint = new Paint();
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
            float heighMargin = 40 * density;
            float textTopMargin = 50 * density;
            float textMargin = 15 * density;


            Rect rectText = new Rect();

            // draw nickname
            if (null != userHeadPhoto) {

                PorterDuffXfermode porterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
                Paint localPaint = new Paint();
                localPaint.setFilterBitmap(false);
                localPaint.setXfermode(porterDuffXfermode);
                Drawable drawable = new BitmapDrawable(getResources(), userHeadPhoto);
                // The layer confines the DST_IN mask to the avatar square; without it the mask
                // would also act on the card already drawn. The photo must be drawn into the layer
                // before the mask.
                int saved = canvas.saveLayer(textLeft, viewHeight + iconTopMargin, textLeft + heighMargin, viewHeight + iconTopMargin + heighMargin, null, Canvas.ALL_SAVE_FLAG);
                drawable.setBounds((int) textLeft, (int) (viewHeight + iconTopMargin), (int) (textLeft + heighMargin), (int) (viewHeight + iconTopMargin + heighMargin));
                drawable.draw(canvas);
                float strokeWidth = 2 * density;
                Bitmap bitmap = Bitmap.createBitmap((int) heighMargin, (int) heighMargin, Bitmap.Config.ARGB_8888);
                Canvas canvasHead = new Canvas(bitmap);

                Paint paint1 = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint1.setColor(Color.WHITE);
                // White oval inset by 2 dp. Under DST_IN only avatar pixels inside the oval are
                // kept, giving a round avatar. At density 3 the mask is 120 px and the oval spans
                // 6..114.
                canvasHead.drawOval(new RectF(strokeWidth, strokeWidth, heighMargin - strokeWidth, heighMargin - strokeWidth), paint1);
                canvas.drawBitmap(bitmap, textLeft, viewHeight + iconTopMargin, localPaint);
                // Restoring composites the masked avatar back onto the card.
                canvas.restoreToCount(saved);
                // getCurrentUser() and its nickName must be non-null here, since nickName.length()
                // is taken below.
                String nickName = UserManager.getCurrentUser().nickName;

                if ("1".equals(UserManager.getCurrentUser().vip)) {
                    // The color set here is also used for the nickname, so VIP users get an orange
                    // name next to the badge.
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
                // The baseline sits 50 dp below viewHeight plus half the text height. This centres
                // the name on the avatar's middle (30 dp top + 40 dp / 2).
                float startY = viewHeight + textTopMargin + ((rectText
                        .bottom - rectText.top) / 2);
                canvas.drawText(nickName, startX, startY, paint);
            } else {
                PorterDuffXfermode porterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
                Paint localPaint = new Paint();
                localPaint.setAntiAlias(true);
                localPaint.setFilterBitmap(false);
                localPaint.setXfermode(porterDuffXfermode);
                // Without a photo, the default_head drawable goes through the same circular mask.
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

                String nickName = UserManager.getCurrentUser().nickName;


                if ("1".equals(UserManager.getCurrentUser().vip)) {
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
            // Places the link line below the avatar row, at 20 + 40 + 15 dp plus the text height.
            float startY = viewHeight + iconMargin + heighMargin + textMargin + rectText.bottom - rectText.top;
            canvas.drawText(appNameText2, textLeft, startY, paint);

            paint.setColor(0xff000000);

            paint.setTextSize(14 * density);
            String appNameText = "长按识别二维码，下载关注我";
            // The end index 13 equals the string's length. A larger end throws, and a smaller one
            // measures only part of the text.
            paint.getTextBounds(appNameText, 0, 13, rectText);
            canvas.drawText(appNameText, textLeft,
                    startY + rectText.bottom - rectText.top + shadowWidth, paint);
        }


    }
}

/*
 * Collects fixed dp sizes, text sizes, codes and defaults for the number screens, plus
 * getColumnCount. In the shown code, ItemSizer reads ITEM_SIZE_DP, INNER_WIDTH_DP and
 * getColumnCount, and NumberRow calls getColumnCount to size its cell array. Several values equal
 * literals written in other classes, so a change here must be matched there.
 */
package com.drasatro.plw.component.ui.num;

// 常量类
public class LayoutConstants {
    /**
     * Three columns in twice mode, one otherwise; NumberRow adds 5 to this when sizing a row.
     */
    public static int getColumnCount(boolean twice) {
        return twice ? 3 : 1;
    }

    /**
     * ItemSizer converts this to pixels and subtracts it from the display width before splitting
     * the rest into units.
     */
    public static final int ITEM_SIZE_DP = 70;
    /**
     * Used as is in paired layouts and divided by widthRatio in unpaired ones.
     */
    public static final int INNER_WIDTH_DP = 50;
    public static final float DEFAULT_SCALE = 1.0f;
    public static final float DOUBLE_SCALE = 2.0f;
    public static final int MIN_COLUMN_COUNT = 1;
    /**
     * Equals the number of row slots in NumberPanel and the multiplier in NumberCell.getGridIndex.
     */
    public static final int MAX_ROW_COUNT = 4;
    public static final int CELL_TYPE_ISSUE = 1;
    public static final int CELL_TYPE_TITLE = 2;
    /**
     * SearchPrizeAdapter compares cell types with the literals 3 and 4, which equal
     * CELL_TYPE_NUMBER and CELL_TYPE_SUM.
     */
    public static final int CELL_TYPE_NUMBER = 3;
    public static final int CELL_TYPE_SUM = 4;
    public static final int MARGIN_DP = 20;
    public static final int SMALL_MARGIN_DP = 6;
    public static final int CORNER_RADIUS_DP = 4;
    public static final int PADDING_DP = 10;
    public static final int DIVIDER_WIDTH_DP = 1;
    public static final int BORDER_WIDTH_DP = 1;
    public static final int DOT_RADIUS_DP = 3;
    public static final int TEXT_SIZE_NORMAL = 16;
    public static final int TEXT_SIZE_TINY = 10;
    public static final int TEXT_SIZE_SMALL = 13;
    public static final int TEXT_SIZE_TITLE = 25;
    public static final int TEXT_SIZE_LARGE = 30;
    public static final int TEXT_SIZE_HUGE = 34;
    public static final int TEXT_SIZE_MEDIUM = 18;
    public static final int TEXT_SIZE_BIG = 22;
    public static final int TEXT_SIZE_HEADER = 26;
    public static final int TEXT_SIZE_LABEL = 15;
    public static final int TEXT_SIZE_CONTENT = 14;
    /**
     * ItemSizer adds this same 0.5f before casting to int, which rounds non-negative widths half
     * up.
     */
    public static final float ROUNDING_OFFSET = 0.5f;

    /**
     * This, SHOW_NUM_DEFAULT, SHOW_SUM_DEFAULT and COLOR_BY_COLUMN_DEFAULT hold the same values
     * that SearchPrizeAdapter's constructor assigns.
     */
    public static final boolean SHOW_ISSUE_DEFAULT = false;

    public static final int SEARCH_QUADRANT_COUNT = 8;
    public static final int DEFAULT_PAGE = 1;

    public static final int PAGE_SIZE = 20;

    public static final int TITLE_BAR_HEIGHT_DP = 44;

    public static final int ANIMATION_DURATION_MS = 250;
    public static final int TOAST_DURATION_MS = 3000;
    /**
     * Same values, 1 and 2, as the two choices IssuePopup reports.
     */
    public static final int ISSUE_MODE_FIRST = 1;
    public static final int ISSUE_MODE_RECENT = 2;
    public static final int MAX_SELECTED_COUNT = 4;
    public static final int ORDER_ASC = 1;
    public static final int ORDER_DESC = 2;
    public static final int PERCENT_MAX = 100;
    public static final int STATE_NORMAL = 0;
    public static final int STATE_SELECTED = 1;
    public static final boolean SHOW_NUM_DEFAULT = true;
    public static final boolean SHOW_SUM_DEFAULT = true;
    public static final int REFRESH_INTERVAL_MS = 3000;


    public static final float LINE_SPACING_DP = 8.0f;
    public static final float STROKE_WIDTH_DP = 2.0f;
    public static final float TEXT_SCALE_RATIO = 1.2f;
    public static final float SELECTED_STROKE_WIDTH_DP = 2.0f;
    public static final float ROUND_RADIUS_DP = 4.0f;
    public static final float SHADOW_RADIUS_DP = 8.0f;

    public static final boolean COLOR_BY_COLUMN_DEFAULT = true;

    public final static int LIST_VERTICAL_SPACING = 3;
    public final static int SEARCH_QUADRANT_ROWS = 1;
    public final static int SEARCH_QUADRANT_COLUMNS = 2;

    public final static int SWITCH_LIST_GAP = 40;
    public final static int PRIZE_LIST_GAP = 60;
    public final static int QUADRANT_SWITCH_GAP = 80;
    public final static int QUADRANT_GAP = 100;

    public final static int HEADER_HEIGHT = 80;

    public final static int MIN_ISSUE_COUNT = 1;
    public final static int MAX_ISSUE_COUNT = 6;

    public final static int POSITION_FIRST = 1;
    public final static int POSITION_SECOND = 2;
    public final static int POSITION_THIRD = 3;
    public final static int POSITION_FOURTH = 4;

    public final static int SHARE_TYPE_RESULT = 1;
    public final static int FILTER_NONE = 0;
    public final static int FILTER_ODD = 1;
    public final static int FILTER_EVEN = 2;
    public final static int PAIR_SIZE = 2;

    /**
     * SELECT_STATE_PICKED and SELECT_STATE_CONFIRMED match states 1 and 2 of
     * SearchPrizeAdapter.selectState, where 0 means nothing is picked.
     */
    public final static int SELECT_STATE_PICKED = 1;
    public final static int TRIPLE_SIZE = 3;
    public final static int DIGIT_COUNT = 4;
    public final static int FIXED_CELL_COUNT = 5;
    /**
     * Same value as the default IssuePrefs returns when no issue choice is saved.
     */
    public final static int DEFAULT_JB_ISSUE = 1;
    public final static int SELECT_STATE_CONFIRMED = 2;

    public final static int EXTRA_ROW_COUNT = 3;
    public final static int MIN_ROW_COUNT = 1;
    public final static int MAX_ISSUE_LENGTH = 11;
}

package model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of a number search over past draws (PlwRecordLoader.queryResultsWithFlag): the matching
 * draws, newest first, with their omissions (遗漏, the draws between two hits), how many runs
 * matched and the longest and current omission.
 */
public class ResultSet {

    private List<ResultRow> rows = new ArrayList<ResultRow>();
    private int count;
    private int maxOmission;
    private String maxOmissionStart = "";
    private String maxOmissionEnd = "";
    private int latestIssue;
    private int currentOmission;

    public List<ResultRow> getRows() {
        return rows;
    }

    public void setRows(List<ResultRow> rows) {
        this.rows = rows;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /** How many times the searched pattern came out: the same value as {@link #getCount()}. */
    public int getRightCount() {
        return count;
    }

    public int getMaxOmission() {
        return maxOmission;
    }

    public void setMaxOmission(int maxOmission) {
        this.maxOmission = maxOmission;
    }

    /** The longest omission, the same value as {@link #getMaxOmission()}. */
    public int getMaxPeriod() {
        return maxOmission;
    }

    public String getMaxOmissionStart() {
        return maxOmissionStart;
    }

    public void setMaxOmissionStart(String maxOmissionStart) {
        this.maxOmissionStart = maxOmissionStart;
    }

    public String getMaxOmissionEnd() {
        return maxOmissionEnd;
    }

    public void setMaxOmissionEnd(String maxOmissionEnd) {
        this.maxOmissionEnd = maxOmissionEnd;
    }

    public int getLatestIssue() {
        return latestIssue;
    }

    public void setLatestIssue(int latestIssue) {
        this.latestIssue = latestIssue;
    }

    public int getCurrentOmission() {
        return currentOmission;
    }

    public void setCurrentOmission(int currentOmission) {
        this.currentOmission = currentOmission;
    }

    /** Draws since the newest hit, the same value as {@link #getCurrentOmission()}. */
    public int getToothCount() {
        return currentOmission;
    }

    /**
     * One row of the result list: a matching draw (its digits, issue, date and weekday, the
     * digits to highlight, the omission since the next newer hit), or the row of the coming draw
     * (upcoming) or the closing row of the range (outOfRange).
     */
    public static class ResultRow {
        private int[] numbers;
        private String date = "";
        private String week = "";
        private int issue;
        private String cissue = "";
        private String[] marks;
        private boolean hasSymbol;
        private int omission;
        private CharSequence label = "";
        private int[] highlights;
        private String groupName = "";
        private CharSequence filterText = "";
        private boolean upcoming;
        private boolean outOfRange;
        private boolean sequenceHead;

        public int[] getNumbers() {
            return numbers;
        }

        public void setNumbers(int[] numbers) {
            this.numbers = numbers;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getWeek() {
            return week;
        }

        public void setWeek(String week) {
            this.week = week;
        }

        public int getIssue() {
            return issue;
        }

        public void setIssue(int issue) {
            this.issue = issue;
        }

        /** The issue a click on the row scrolls to: the same value as {@link #getIssue()}. */
        public int getIndex() {
            return issue;
        }

        public String getCissue() {
            return cissue;
        }

        public void setCissue(String cissue) {
            this.cissue = cissue;
        }

        /** Per place: "X" for a wildcard match, "-" for a plain match, "" for none. */
        public String[] getMarks() {
            return marks;
        }

        public void setMarks(String[] marks) {
            this.marks = marks;
        }

        /** The marks, as the list shows them in its value cells. */
        public String[] getValues() {
            return marks;
        }

        /** True when the row carries at least the four place marks the value cells need. */
        public boolean hasValues() {
            return marks != null && marks.length >= 4;
        }

        public boolean isHasSymbol() {
            return hasSymbol;
        }

        public void setHasSymbol(boolean hasSymbol) {
            this.hasSymbol = hasSymbol;
        }

        public int getOmission() {
            return omission;
        }

        public void setOmission(int omission) {
            this.omission = omission;
        }

        /** The omission, shown as "间隔：N期". */
        public int getInterval() {
            return omission;
        }

        public CharSequence getLabel() {
            return label;
        }

        public void setLabel(CharSequence label) {
            this.label = label;
        }

        /** Header texts of the row: the label (issue), the date and the weekday. */
        public CharSequence getFirstText() {
            return label;
        }

        public CharSequence getSecondText() {
            return date;
        }

        public CharSequence getThirdText() {
            return week;
        }

        public int[] getHighlights() {
            return highlights;
        }

        public void setHighlights(int[] highlights) {
            this.highlights = highlights;
        }

        /** Per drawn digit, 1 when it is highlighted. */
        public int[] getSelectedFlags() {
            return highlights;
        }

        public String getGroupName() {
            return groupName;
        }

        public void setGroupName(String groupName) {
            this.groupName = groupName;
        }

        public CharSequence getFilterText() {
            return filterText;
        }

        public void setFilterText(CharSequence filterText) {
            this.filterText = filterText;
        }

        /** The extra line under the row: the group name on the left, the coloured filter on the right. */
        public String getLeftLabel() {
            return groupName;
        }

        public CharSequence getRightLabel() {
            return filterText;
        }

        /** 1 when the row shows the extra group line, else 0. */
        public int getHeaderCount() {
            return TextUtils.isEmpty(groupName) ? 0 : 1;
        }

        public boolean isUpcoming() {
            return upcoming;
        }

        public void setUpcoming(boolean upcoming) {
            this.upcoming = upcoming;
        }

        public boolean isOutOfRange() {
            return outOfRange;
        }

        public void setOutOfRange(boolean outOfRange) {
            this.outOfRange = outOfRange;
        }

        /** The closing row of the range, shown without digits: the same as {@link #isOutOfRange()}. */
        public boolean isPlaceholder() {
            return outOfRange;
        }

        public boolean isSequenceHead() {
            return sequenceHead;
        }

        public void setSequenceHead(boolean sequenceHead) {
            this.sequenceHead = sequenceHead;
        }
    }
}

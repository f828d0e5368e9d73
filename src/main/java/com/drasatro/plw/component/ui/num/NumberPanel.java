/*
 * Groups up to four NumberRow slots, any of which may be null, and answers questions about the
 * issue numbers stored in cell 0 of each row. Lookups skip null rows, null issue cells and issue
 * 0. filledCount is a cached count that only updateFilledCount refreshes, so call it after any
 * setRow.
 */
package com.drasatro.plw.component.ui.num;

public class NumberPanel {

    public boolean containsIssue(int issueId) {
        for (int i = this.rows.length - 1; i >= 0; i--) {
            NumberRow row = this.rows[i];
            if (row != null) {
                NumberCell cell = row.getCell(0);
                if (cell != null) {
                    if (cell.getIssue() != 0 && cell.getIssue() == issueId) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns the index of the row holding issueId. Otherwise it returns -2 when issueId is at or
     * above the smallest issue found, and -1 when it is below. Example with issues 105 to 107: 106
     * gives its index, 108 gives -2 and 100 gives -1. With no issues the minimum stays 0, so any
     * non-negative issueId gives -2.
     */
    public int findColumnIndex(int issueId) {
        int maxIssueId = 0;
        for (int i = 0, length = rows.length; i < length; i++) {
            NumberRow row = this.rows[i];
            if (row != null && row.getCell(0) != null) {
                NumberCell cell = row.getCell(0);
                if (cell != null && cell.getIssue() > 0) {
                    if (issueId == cell.getIssue()) {
                        return i;
                    }
                    if (maxIssueId == 0)
                        maxIssueId = cell.getIssue();
                    else
                        maxIssueId = Math.min(cell.getIssue(), maxIssueId);
                }
            }
        }
        if (issueId >= maxIssueId) {
            return -2;
        }
        return -1;
    }

    /**
     * Scans from the last row, so the checked issue cell with the highest index wins; returns null
     * when none is checked.
     */
    public NumberCell findConfirmedCell() {
        for (int i = this.rows.length - 1; i >= 0; i--) {
            NumberRow row = this.rows[i];
            if (row != null) {
                NumberCell cell = row.getCell(0);
                if (cell != null && cell.isChecked()) {
                    return cell;
                }
            }
        }
        return null;
    }

    /**
     * Out-of-range indexes give null, and setRow ignores them in the same way.
     */
    public NumberRow getRow(int index) {
        if (index < 0 || index >= this.rows.length)
            return null;
        return rows[index];
    }

    public NumberRow[] getRows() {
        return rows;
    }

    public int getIssueId() {
        return this.issueId;
    }

    /**
     * Returns the offset of the last non-null row, or 0 when every slot is empty.
     */
    final int getLastRowOffset() {
        for (int i = this.rows.length - 1; i >= 0; i--) {
            NumberRow row = this.rows[i];
            if (row != null)
                return row.getOffset();
        }
        return 0;
    }


    /**
     * Returns the non-zero issue of the highest-index row that has one, or -1; getFirstIssue does
     * the same starting from index 0.
     */
    public int getLatestIssue() {
        for (int i = this.rows.length - 1; i >= 0; i--) {
            NumberRow row = this.rows[i];
            if (row != null) {
                NumberCell cell = row.getCell(0);
                if (cell != null && cell.getIssue() != 0) {
                    return cell.getIssue();
                }
            }
        }
        return -1;
    }

    public int getFirstIssue() {
        for (NumberRow row : this.rows) {
            if (row != null) {
                NumberCell cell = row.getCell(0);
                if (cell != null && cell.getIssue() != 0) {
                    return cell.getIssue();
                }
            }
        }
        return -1;
    }

    /**
     * Not recomputed here: setRow leaves this count stale until updateFilledCount runs.
     */
    public int getFilledCount() {
        return filledCount;
    }

    public void setRow(NumberRow row, int index) {
        if (index < 0 || index >= this.rows.length)
            return;

        rows[index] = row;
    }

    public void setIssueId(int issueId) {
        this.issueId = issueId;
    }

    private int issueId;

    private final NumberRow[] rows = new NumberRow[4];

    public void updateFilledCount() {
        int count = 0;
        if (this.rows[0] != null)
            count++;

        if (this.rows[1] != null)
            count++;

        if (this.rows[2] != null)
            count++;

        if (this.rows[3] != null)
            count++;

        this.filledCount = count;
    }

    private int filledCount;
}

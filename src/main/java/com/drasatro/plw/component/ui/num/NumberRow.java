/*
 * Models one grid row as a fixed array of NumberCell slots, where slot 0 holds the issue cell and
 * the rest hold numbers. Cells 2 to 5 are read as four digits, from which the two sum methods
 * build strings of distinct last digits. findCellAtSum walks the cell weights to find a cell by
 * accumulated width.
 */
package com.drasatro.plw.component.ui.num;

import com.drasatro.common.utils.StringUtils;

import java.util.LinkedHashSet;
import java.util.Set;

public class NumberRow {

    /**
     * Every cell from index 1 up must be set, or the weight lookup throws. Example: weights 30,
     * 40, 50 with weight 60 give running sums 30 then 70, so cells[2] is returned; a weight past
     * the total gives null.
     */
    final NumberCell findCellAtSum(float weight) {
        int sum = 0;
        for (int i = 1, length = this.cells.length; i < length; i++) {
            // 遍历单元格，累加所有的宽度(weight)
            sum += cells[i].getWeight();
            if (sum >= weight) {
                return cells[i];
            }
        }
        // 找不到返回空
        return null;
    }

    public int getCount() {
        return count;
    }

    final int getOffset() {
        return offset;
    }

    public String getLabel() {
        return label;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Returns "" if any of cells 2 to 5 is missing or blank, and values must be plain integers
     * because parseInt does not trim. Keeps the last digit of each of the six pair sums, dropping
     * repeats in first-seen order. Digits 1, 2, 3, 4 give 3, 5, 5, 4, 6, 7, so the set holds 3, 5,
     * 4, 6, 7.
     */
    public String pairSumDigits() {
        NumberCell a = cells[2];
        NumberCell b = cells[3];
        NumberCell c = cells[4];
        NumberCell d = cells[5];

        if (a == null || b == null || c == null || d == null)
            return "";

        if (StringUtils.isNullOrTrimmedEmpty(a.getValue()))
            return "";

        int aValue = Integer.parseInt(a.getValue());

        if (StringUtils.isNullOrTrimmedEmpty(b.getValue()))
            return "";

        int bValue = Integer.parseInt(b.getValue());

        if (StringUtils.isNullOrTrimmedEmpty(c.getValue()))
            return "";

        int cValue = Integer.parseInt(c.getValue());

        if (StringUtils.isNullOrTrimmedEmpty(d.getValue()))
            return "";

        int dValue = Integer.parseInt(d.getValue());

        Set<Integer> values = new LinkedHashSet<>();
        values.add((aValue + bValue) % 10);
        values.add((aValue + dValue) % 10);
        values.add((bValue + cValue) % 10);

        values.add((aValue + cValue) % 10);
        values.add((bValue + dValue) % 10);
        values.add((cValue + dValue) % 10);

        return StringUtils.joinIntegers(values, "");
    }

    /**
     * Same guards as pairSumDigits, applied to the four three-digit sums: digits 1, 2, 3, 4 give
     * 6, 7, 8, 9.
     */
    public String tripleSumDigits() {
        NumberCell a = cells[2];
        NumberCell b = cells[3];
        NumberCell c = cells[4];
        NumberCell d = cells[5];

        if (a == null || b == null || c == null || d == null)
            return "";

        if (StringUtils.isNullOrTrimmedEmpty(a.getValue()))
            return "";

        int aValue = Integer.parseInt(a.getValue());

        if (StringUtils.isNullOrTrimmedEmpty(b.getValue()))
            return "";

        int bValue = Integer.parseInt(b.getValue());

        if (StringUtils.isNullOrTrimmedEmpty(c.getValue()))
            return "";

        int cValue = Integer.parseInt(c.getValue());

        if (StringUtils.isNullOrTrimmedEmpty(d.getValue()))
            return "";

        int dValue = Integer.parseInt(d.getValue());

        Set<Integer> values = new LinkedHashSet<>();
        values.add((aValue + bValue + cValue) % 10);
        values.add((aValue + bValue + dValue) % 10);

        values.add((aValue + cValue + dValue) % 10);
        values.add((bValue + cValue + dValue) % 10);

        return StringUtils.joinIntegers(values, "");
    }

    /**
     * Out-of-range columns give null, and setCell likewise ignores them.
     */
    public final NumberCell getCell(int col) {
        if (col < 0 || col >= cells.length)
            return null;
        return cells[col];
    }

    /**
     * Returns the row's own array, so writes through it change the row.
     */
    public final NumberCell[] getCells() {
        return cells;
    }

    public String getText() {
        return text;
    }

    public boolean hasValueAt(int col) {
        NumberCell cell = getCell(col);
        return cell != null && !StringUtils.isEmpty(cell.getValue());
    }

    public boolean isSelected() {
        return selected;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }


    public void setLabel(String label) {
        this.label = label;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setCell(NumberCell cell, int col) {
        if (col < 0 || col >= cells.length)
            return;

        cells[col] = cell;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setText(String text) {
        this.text = text;
    }

     private boolean selected;
     private String label;
     private String text;
     private int count;
     private int offset;
     private int index;

     /**
      * The constructor fixes the length; setCell can fill the array but never grow it.
      */
     private final NumberCell[] cells;

    /**
     * Example: doubleMode false and twice true give 2*(3+5)=16 cells plus the issue slot, 17 in
     * all. The smallest case, doubleMode true and twice false, gives 7, enough for the sums' cells
     * 2 to 5.
     */
    public NumberRow(boolean doubleMode, boolean twice) {
        // 下标0预留给期号单元格，其余按模式决定的列数分配
        int cellCount = (doubleMode ? 1 : 2) * (LayoutConstants.getColumnCount(twice) + 5);
        cells = new NumberCell[cellCount + 1];
    }


}

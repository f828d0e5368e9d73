/*
 * Holds one grid cell's data: its position as column, row and slot, a type code, a value string,
 * an issue number, a checked flag and display fields. It has only getters, setters and two derived
 * indexes.
 */
package com.drasatro.plw.component.ui.num;

public class NumberCell {

    public int getRow() {
        return row;
    }

    public String getTitle() {
        return title;
    }

    public int getColumn() {
        return this.column;
    }

    public int getBonus() {
        return this.bonus;
    }

    public int getIssue() {
        return this.issue;
    }

    public int getSlot() {
        return this.slot;
    }

    /**
     * Packs the position into one int: column 2, row 3, slot 5 gives 20305. Keys stay distinct
     * only while row and slot are below 100.
     */
    public final int getKey() {
        return this.column * 10000 + this.row * 100 + this.slot;
    }

    public int getTotal() {
        return total;
    }

    public int getType() {
        return type;
    }

    /**
     * Returns the same slot as getSlot.
     */
    public final int getSlotIndex() {
        return this.slot;
    }

    /**
     * Assumes four rows per column: column 1, row 2 gives 6.
     */
    public final int getGridIndex() {
        return this.column * 4 + this.row;
    }

    public String getValue() {
        return this.value;
    }

    public String getNote() {
        return note;
    }

    public int getRank() {
        return rank;
    }

    /**
     * NumberRow.findCellAtSum sums these from cell 1 onward to locate a cell.
     */
    public int getWeight() {
        return weight;
    }

    /**
     * NumberPanel.findConfirmedCell looks for this flag on issue cells, and SearchPrizeAdapter
     * ignores taps on checked cells.
     */
    public boolean isChecked() {
        return checked;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setColumn(int column) {
        this.column = column;
    }

    public void setBonus(int bonus) {
        this.bonus = bonus;
    }

    public void setIssue(int issue) {
        this.issue = issue;
    }

    public void setSlot(int slot) {
        this.slot = slot;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }
    // 可用权重值
    public void setWeight(int weight) {
        this.weight = weight;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * SearchPrizeAdapter reacts to taps only for types 3 and 4.
     */
    private int type;
    // 注释 / 说明性文字
    private String note;
    // 内容
    private String value;
    // 总额等数据
    private int total;
    // 奖金
    private int bonus;
    // 第几期
    private int issue;
    // 等级
    private int rank;
    // 在布局中的位置/顺序
    private int slot;
    // 所在的列
    private int column;
    // 所在的行
    private int row;
    // 是否选中
    private boolean checked;
    // 标题
    private String title;
    // 可用宽度
    private int weight;
}

/*
 * Holds one bet record: a time, a title, a subtitle and a list of nested bet items, all read and
 * written through plain accessors with no checks. Each BetItem carries an int type, a UserBean
 * content and checked and hidden flags. It reports a kind through the abstract BaseBetItem
 * contract, so callers can branch on getKind() rather than on the raw type. The kind constants
 * live on the abstract base, so any subclass can return them.
 */
package com.drasatro.lottery.bean;

import java.util.List;

public class BetRecord {

    private String time;
    private String title;
    private String subtitle;
    /**
     * The setter keeps the list reference it is given, so changes to the caller's list show
     * through getItems. The field stays null until setItems is called.
     */
    private List<BetItem> items;

    public String getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public List<BetItem> getItems() {
        return items;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setItems(List<BetItem> items) {
        this.items = items;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public static class BetItem extends BaseBetItem{
        private int type;

        public int getType() {
            return type;
        }

        // type 为 0 时类别为 0，其余均为 3
        @Override
        public int getKind() {
            if(type==0) return KIND_0;
            return KIND_3;
        }

        private UserBean content;
        private boolean checked;
        private boolean hidden;

        public UserBean getContent() {
            return content;
        }

        public boolean isHidden() {
            return hidden;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setHidden(boolean hidden) {
            this.hidden = hidden;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        public void setContent(UserBean content) {
            this.content = content;
        }

    }

    /**
     * Each subclass picks one of these constants in getKind. BetItem only ever returns KIND_0 or
     * KIND_3.
     */
    public static abstract class BaseBetItem {
        public static final int KIND_0 = 0;
        public static final int KIND_1 = 1;
        public static final int KIND_2 = 2;
        public static final int KIND_3 = 3;
        public static final int KIND_4 = 4;
        public static final int KIND_5 = 5;
        public static final int KIND_6 = 6;
        public static final int KIND_7 = 7;
        public static final int KIND_8 = 8;
        public static final int KIND_10 = 10;

        public abstract int getKind();

    }
}

/*
 * Serializable top-level group with descriptive strings and a list of sub-items.
 */
package com.drasatro.lottery.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class RootGroup implements Serializable {

    private static final long serialVersionUID = 5369925797586387085L;

    public String code;
    public String title;
    public String subtitle;
    public String remark;
    public String desc;

    public ArrayList<SubItem> children;

    /**
     * One slot for the group itself plus one per child: null children give 1, three children give
     * 4.
     */
    public int getSlotCount() {
        if(children == null) {
            return 1;
        } else {
            return children.size() + 1;
        }
    }
}

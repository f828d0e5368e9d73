/*
 * Holds a titled list of LabelInfo entries, with the text fields defaulting to empty strings.
 */
package com.drasatro.lottery.bean;

import java.util.ArrayList;

public class GroupInfo {
    public ArrayList<LabelInfo> entries;
    public String dateText="";
    public String statusText="";
    public String note="";
    public String title;
}

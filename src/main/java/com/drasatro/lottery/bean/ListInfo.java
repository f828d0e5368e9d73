/*
 * Plain holder with no parsing logic; items stays an unparsed JSONArray.
 */
package com.drasatro.lottery.bean;

import org.json.JSONArray;

public class ListInfo {
    public String name;
    public String icon;
    public String desc;
    public String id;
    public String code;
    public JSONArray items;
}

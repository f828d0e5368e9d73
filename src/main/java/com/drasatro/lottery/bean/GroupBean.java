package com.drasatro.lottery.bean;

import java.util.ArrayList;

/**
 * One saved combination (组合) of the user: its id, its item type and, in order, the chart
 * types it combines with the image post shown for each.
 */
public class GroupBean {
    public String id;
    public String type;
    public ArrayList<String> types = new ArrayList<String>();
    public ArrayList<ImagePost> posts = new ArrayList<ImagePost>();
}

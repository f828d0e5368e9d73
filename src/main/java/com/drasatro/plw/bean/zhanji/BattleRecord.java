/*
 * Plain data holder grouping a room name, start time, result string and two record lists.
 */
package com.drasatro.plw.bean.zhanji;

import java.util.ArrayList;

public class BattleRecord {
    public String roomName;
    public String startTime;
    public ArrayList<ZhanjiSummary> rounds;
    public ArrayList<ZhanjiDetail> players;
    public String result;
}

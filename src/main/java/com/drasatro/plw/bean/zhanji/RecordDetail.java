/*
 * Groups a record's descriptive strings with four lists of parsed items; each list starts empty
 * and nothing here fills them, so callers add the entries.
 */
package com.drasatro.plw.bean.zhanji;

import java.util.ArrayList;

public class RecordDetail {

	public String type;
	
	public String typeDesc;
	
	public String name;
	
	public String desc;
	public ArrayList<IssueRecord> issueList = new ArrayList<IssueRecord>();
	
	public ArrayList<RecordSummary> recordList=new ArrayList<RecordSummary>();
	
	public ArrayList<BangStat> bangList=new ArrayList<BangStat>();
	
	public ArrayList<RedIndexEvent> eventList = new ArrayList<RedIndexEvent>();
}

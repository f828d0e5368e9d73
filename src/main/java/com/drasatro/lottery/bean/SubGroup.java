/*
 * Serializable group of result items with descriptive strings; getSlotCount gives one slot for the
 * group plus one per child, or 1 when children has been set to null.
 */
package com.drasatro.lottery.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class SubGroup implements Serializable {

	private static final long serialVersionUID = 7012585182437921401L;

	public String code;
	public String title;
	public String subtitle;
	public String remark;
	public String desc;

	public ArrayList<ResultItem> children = new ArrayList<>();
	
	public int getSlotCount() {
		if(children == null) {
			return 1;
		} else {
			return children.size() + 1;
		}
	}
}

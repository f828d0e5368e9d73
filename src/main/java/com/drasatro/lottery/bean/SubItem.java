/*
 * Selectable entry whose hit text reports its group's child count and, once selected, its index.
 */
package com.drasatro.lottery.bean;

import java.io.Serializable;

public class SubItem implements Serializable {
	private static final long serialVersionUID = 2891608578003770129L;

	public String title;
	public String subtitle;

	public boolean selected = false;

	public int index = 0;

	public SubGroup group = new SubGroup();

	/**
	 * Five children give "5中？" when unselected and "5中2" when selected with index 2; a null group
	 * or children give an empty string.
	 */
	public String getHitText() {
		if (group == null || group.children == null) {
			return "";
		} else if (!selected) {
			return group.children.size() + "中？";
		} else {
			return group.children.size() + "中" + index;
		}
	}
}

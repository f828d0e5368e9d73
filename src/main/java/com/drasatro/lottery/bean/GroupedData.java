/*
 * Bundles a code and a name with item lists grouped by string key; the map starts empty.
 */
package com.drasatro.lottery.bean;

import java.util.ArrayList;
import java.util.HashMap;

public class GroupedData {
	public String code;
	public String name;

	public HashMap<String, ArrayList<GroupItem>> groups = new HashMap<>();
}

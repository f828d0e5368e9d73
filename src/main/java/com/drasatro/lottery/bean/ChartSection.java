/*
 * Serializable holder for one chart section: a title and subtitle, a count, and the section's
 * option items.
 */
package com.drasatro.lottery.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ChartSection implements Serializable {

	private static final long serialVersionUID = 1392749085719376885L;

	public String title;
	public String subtitle;
	public int count;

	public ArrayList<OptionItem> items;

}

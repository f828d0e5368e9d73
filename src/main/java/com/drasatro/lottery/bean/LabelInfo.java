/*
 * Plain holder for a labeled value with its name, description and an extra string.
 */
package com.drasatro.lottery.bean;

public class LabelInfo {

	public String value;
	public String name;
	public String desc;
	public String extra;
}

/*
 * Serializable holder for an option's id, name and value.
 */
package com.drasatro.lottery.bean;

import java.io.Serializable;

public class OptionItem implements Serializable {

	private static final long serialVersionUID = -6100170587387472535L;

	public String id;
	public String name;
	public String value;

}

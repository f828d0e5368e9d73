/*
 * Wraps a message entry and an optional extra sender; two wrappers are equal when their entry ids
 * match, ignoring case.
 */
package com.drasatro.lottery.bean;

public class MessageWrapper {
	public String key;

	public Sender entry = new Sender();

	public Sender extra;

	public String label;

	@Override
	public boolean equals(Object o) {
		return (o instanceof MessageWrapper) && this.entry.id.equalsIgnoreCase(((MessageWrapper)o).entry.id);
	}

	/**
	 * Inner class, so a Sender needs an enclosing wrapper.
	 */
	public class Sender {
		public String id;
		public String text;
		public UserBean user;
		public String time;
		public String status;
	}
}

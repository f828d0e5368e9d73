package com.drasatro.common.components;

import android.text.SpannableString;

import java.io.Serializable;

/**
 * 可序列化的
 */
public class SerializableSpannable extends SpannableString implements Serializable {

	/**
	 * A fixed id keeps serialized instances of this class readable across builds.
	 */
	private static final long serialVersionUID = -5683089480271798675L;

	public SerializableSpannable(CharSequence text) {
		super(text);
	}

}

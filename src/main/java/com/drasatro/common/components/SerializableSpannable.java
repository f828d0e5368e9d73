package com.drasatro.common.components;

import android.os.Parcel;
import android.text.SpannableString;
import android.text.TextUtils;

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

	/**
	 * SpannableString writes nothing of its own and has no no-argument constructor to read back
	 * with, so a stream gets the text and its parcelable spans as a Form instead. Spans that are
	 * not parcelable (ImageSpan, RoundBackgroundSpan) are not carried.
	 */
	private Object writeReplace() {
		return new Form(this);
	}

	private static class Form implements Serializable {

		private static final long serialVersionUID = 1L;

		private final byte[] data;

		Form(CharSequence text) {
			Parcel parcel = Parcel.obtain();
			TextUtils.writeToParcel(text, parcel, 0);
			data = parcel.marshall();
			parcel.recycle();
		}

		private Object readResolve() {
			Parcel parcel = Parcel.obtain();
			parcel.unmarshall(data, 0, data.length);
			parcel.setDataPosition(0);
			CharSequence text = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel);
			parcel.recycle();
			return new SerializableSpannable(text);
		}
	}

}

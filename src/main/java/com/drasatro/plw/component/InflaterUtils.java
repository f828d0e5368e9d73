/*
 * Returns the Activity's own LayoutInflater when given an Activity, otherwise the one
 * LayoutInflater.from gives for the context.
 */
package com.drasatro.plw.component;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;

public class InflaterUtils {
	public static LayoutInflater getLayoutInflater(Context context) {
		LayoutInflater inflater;
		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			inflater = activity.getLayoutInflater();
		} else {
			inflater = LayoutInflater.from(context);
		}
		return inflater;
	}
}

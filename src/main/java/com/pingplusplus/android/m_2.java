/*
 * Contract whose overloads of a take a nullable PaymentActivity, Intent or JSONObject, plus b and
 * an int-returning a.
 */
package com.pingplusplus.android;

import android.content.Intent;

import org.json.JSONObject;

import org.jetbrains.annotations.Nullable;

public interface m_2 {
    void a(@Nullable PaymentActivity activity);
    void a(@Nullable Intent intent);
    void a(@Nullable JSONObject result);
    boolean b();
    int a();
}

/*
 * Contract of two boolean queries plus overloads of a taking a PaymentActivity, a nullable Intent,
 * or a JSONObject.
 */
package com.pingplusplus.android;

import android.content.Intent;

import org.json.JSONObject;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface g_2 {
    boolean a();
    boolean b();
    void a(@NotNull PaymentActivity activity);
    void a(@Nullable Intent intent);
    void a(@NotNull JSONObject result);
}

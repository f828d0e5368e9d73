/*
 * Contract with three overloads of a: no arguments, a non-null JSONObject, and a nullable Intent.
 */
package com.pingplusplus.android;

import android.content.Intent;

import org.json.JSONObject;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface c_2 {
    void a();

    void a(@NotNull JSONObject result);

    boolean a(@Nullable Intent intent);
}

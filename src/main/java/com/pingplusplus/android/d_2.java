/*
 * Single-method callback receiving a PingppResponse that may be null.
 */
package com.pingplusplus.android;

import org.jetbrains.annotations.Nullable;

public interface d_2 {
    void a(@Nullable PingppResponse response);
}

/*
 * Declares an empty final class with no members.
 */
package com.drasatro.common.utils;

public final class UtilsHolder {}

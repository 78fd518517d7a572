/*
 * Holds the Chinese labels for the kilometre and metre distance units, available as constants or
 * through INSTANCE getters.
 */
package com.elvevik.common;

public final class UnitLabels {
    public static final UnitLabels INSTANCE = new UnitLabels();

    public static final String LARGE_UNIT = "公里";
    public static final String SMALL_UNIT = "米";

    private UnitLabels() {
    }

    public final String getLargeUnit() {
        return LARGE_UNIT;
    }

    public final String getSmallUnit() {
        return SMALL_UNIT;
    }
}

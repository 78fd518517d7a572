package com.elvevik.common;

/**
 * Fixed Chinese distance labels: the large unit is kilometres, the small unit metres.
 */
public final class UnitLabels {
    public static final UnitLabels INSTANCE = new UnitLabels();

    private static final String largeUnit = "公里";
    private static final String smallUnit = "米";

    private UnitLabels() {
    }

    public final String getLargeUnit() {
        return largeUnit;
    }

    public final String getSmallUnit() {
        return smallUnit;
    }
}

/*
 * Pairs each attribute array with index constants that locate its entries in the TypedArray it
 * yields.
 */
package com.welletec.fatappframework;

/**
 * Attribute arrays for obtainStyledAttributes, with the index of each attribute in its array.
 */
public final class Styleable {
    /** Attributes of the action bar's layout params (android.support.v7.app.ActionBarLayoutParams). */
    public static final int[] ActionBarLayout = { android.R.attr.layout_gravity };
    /**
     * The value is 0 because layout_gravity is the first and only entry of ActionBarLayout.
     */
    public static final int ActionBarLayout_android_layout_gravity = 0;
}

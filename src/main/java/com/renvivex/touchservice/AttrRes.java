package com.renvivex.touchservice;

/**
 * Styleable attribute arrays of the app's custom views, as generated in R.
 */
public final class AttrRes {
    public static final class Styleable {
        /**
         * 0 seconds, 1 time text size, 2 unit text size.
         */
        public static final int[] CountDownView = R.styleable.CountDownView;
        /**
         * 0 title.
         */
        public static final int[] TestProgressView = R.styleable.TestProgressView;
    }
}

package com.lorlezo.gameopt;

public final class RoundProgressBarIds {

    /**
     * Attribute array. The RoundProgressBar_ constants below index into it, from 0 to 3.
     */
    public static final int[] RoundProgressBar = {
        2130771968, 2130771969, 2130771970, 2130771971
    };
    public static final int RoundProgressBar_barBackground = 2;
    public static final int RoundProgressBar_barForeground = 3;
    public static final int RoundProgressBar_position = 0;
    public static final int RoundProgressBar_tipText = 1;
}

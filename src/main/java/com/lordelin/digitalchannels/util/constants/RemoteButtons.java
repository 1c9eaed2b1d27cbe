/*
 * Int codes for remote-control buttons, grouped into digits, navigation, playback, colour keys and
 * a SONY_ set that gives other codes for some of the same functions. Code that maps a pressed code
 * to an action must check both sets. All fields are compile-time constants.
 */
package com.lordelin.digitalchannels.util.constants;

public class RemoteButtons {

    /**
     * OTT and TRIANGLE are negative (-1 and -3), unlike every other code here, so a check that
     * accepts only non-negative codes leaves them out.
     */
    public static final int OTT = -1;
    /**
     * Digit codes run consecutively from 7 to 16, so digit = code - NUM0; e.g. NUM5 is 12, and 12
     * - 7 = 5.
     */
    public static final int NUM0 = 7;
    public static final int NUM1 = 8;
    public static final int NUM2 = 9;
    public static final int NUM3 = 10;
    public static final int NUM4 = 11;
    public static final int NUM5 = 12;
    public static final int NUM6 = 13;
    public static final int NUM7 = 14;
    public static final int NUM8 = 15;
    public static final int NUM9 = 16;
    public static final int SETTINGS = 170;
    public static final int EPG = 172;
    public static final int INFO = 165;
    public static final int MUTE = 164;
    public static final int VOLUME_UP = 24;
    public static final int VOLUME_DOWN = 25;
    public static final int FAST_FORWARD = 171;
    public static final int SKIP_BACK = 175;
    public static final int MY_VIDEOS = 178;
    public static final int STOP = 136;
    public static final int LIVE = 177;
    public static final int MENU = 179;
    public static final int HEXAGON = 180;
    public static final int OK = 23;
    /**
     * NAVUP through NAVRIGHT run from 19 to 22, directly after OK at 23 in reverse, so the four
     * directions form one contiguous range.
     */
    public static final int NAVUP = 19;
    public static final int NAVDOWN = 20;
    public static final int NAVLEFT = 21;
    public static final int NAVRIGHT = 22;
    public static final int SKIP_RIGHT = 137;
    public static final int PLAY_PAUSE = 139;
    public static final int REWIND = 138;
    public static final int BACK = 4;
    public static final int KEYBOARD_DELETE = 67;
    public static final int KEYBOARD_ENTER = 66;
    public static final int PPLUS = 92;
    public static final int PMINUS = 93;
    public static final int SWAP = 142;
    public static final int RECORD = 140;
    public static final int MOVIES = 141;
    public static final int RADIO = 135;
    public static final int TRIANGLE = -3;

    /**
     * Colour keys are consecutive, from RED at 183 to BLUE at 186.
     */
    public static final int RED = 183;
    public static final int GREEN = 184;
    public static final int YELLOW = 185;
    public static final int BLUE = 186;


    public static final int SONY_PPLUS = 166;
    public static final int SONY_PMINUS = 167;
    public static final int SONY_SWAP = 229;
    public static final int SONY_RECORD = 130;
    public static final int SONY_PLAY = 126;
    public static final int SONY_STOP = 86;
    public static final int SONY_SKIP_FF = 90;
    public static final int SONY_SKIP_BACK = 89;
    public static final int SONY_PAUSE = 85;
    public static final int SONY_EPG = 233;
    /**
     * SONY_REW equals SONY_SKIP_BACK (89) and SONY_FF equals SONY_SKIP_FF (90), so one switch
     * cannot use both of a pair as case labels, and the code 89 or 90 alone cannot tell them
     * apart.
     */
    public static final int SONY_REW = 89;
    public static final int SONY_FF = 90;

}

/*
 * Shared constants for the app: the shared-preferences file name and keys, a fixed set size and
 * debug and sign-in state values.
 */
package com.lanvorio.www;

public class LevelUp {
    /**
     * Not final, so it can be changed at run time. It controls the verbose logging in
     * FlashcardActivity and Icon.
     */
    public static boolean DEBUG = false;
    public static final String PREF_NAME = "LEVELUP_PREFS";
    public static final String SETID = "SETID";
    public static final String SETSIZE_SP = "SETSIZE";
    /**
     * Key for the study mode, stored as a FlashcardActivity.CardPref value.
     */
    public static final String STUDYTYPE = "STUDYTYPE";
    public static final String HH = "BEGIN_TIME_HH";
    public static final String MM = "BEGIN_TIME_MM";
    public static final String DB_NAME = "DB_NAME";
    public static final int SETSIZE = 10;
    public static final String DOSENTENCEHINT = "DOSENTENCEHINT";
    public static final String DOEXPLAIN = "DOEXPLAIN";
    public static final String DONOTIFY = "DONOTIFY";
    public static final int K_NUM = 1000;
    public static final int LEVELUP_NOTIFY_ID = 1;
    /**
     * A mutable static string rather than a constant.
     */
    public static String GPlUS_STATE = "SIGNIN_FAILED";
}

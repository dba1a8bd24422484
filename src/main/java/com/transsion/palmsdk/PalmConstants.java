package com.transsion.palmsdk;

public class PalmConstants {

    /**
     * The account server that PalmHttpClient talks to: one of PalmID's SERVER_* values.
     */
    public static int SERVER_MODE = PalmID.SERVER_ONLINE;
}

// Stand-in for the maker's logging library (not served on any registry): only the members that
// the project calls, logging through android.util.Log.
package com.transsion.core.log;

import android.util.Log;

public class ObjectLogUtils {

    private final String tag;
    private final boolean logSwitch;

    private ObjectLogUtils(Builder builder) {
        this.tag = builder.globalTag;
        this.logSwitch = builder.logSwitch;
    }

    public void d(String msg) {
        if (logSwitch) {
            Log.d(tag, msg);
        }
    }

    public void e(String msg) {
        if (logSwitch) {
            Log.e(tag, msg);
        }
    }

    public static class Builder {
        private String globalTag = "";
        private boolean logSwitch = true;

        public Builder setGlobalTag(String tag) {
            globalTag = tag;
            return this;
        }

        /** No head line is written by this stand-in, so the switch is taken and not used. */
        public Builder setLogHeadSwitch(boolean on) {
            return this;
        }

        public Builder setLogSwitch(boolean on) {
            logSwitch = on;
            return this;
        }

        /** No border is drawn by this stand-in, so the switch is taken and not used. */
        public Builder setBorderSwitch(boolean on) {
            return this;
        }

        public ObjectLogUtils create() {
            return new ObjectLogUtils(this);
        }
    }
}

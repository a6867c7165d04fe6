// Part of the support-chat component (com.sydedex), written from its callers.
package com.sydedex.database;

import com.sydedex.HippoColorConfig;
import com.sydedex.HippoConfig;

/**
 * Settings of the chat screens.
 */
public class CommonData {

    private static HippoColorConfig defaultColorConfig;

    /**
     * The colours handed to HippoConfig.init (Utils.initHippoConfig); before that, plain defaults (teal
     * bars with white text, black and grey text).
     */
    public static synchronized HippoColorConfig getColorConfig() {
        HippoColorConfig colorConfig = HippoConfig.getInstance().getColorConfig();
        if (colorConfig != null) {
            return colorConfig;
        }
        if (defaultColorConfig == null) {
            defaultColorConfig = new HippoColorConfig.Builder()
                    .a("#1C6665")
                    .b("#ffffff")
                    .n("#000000")
                    .p("#8e8e8e")
                    .t("#2296FF")
                    .w("#2c2333")
                    .build();
        }
        return defaultColorConfig;
    }
}

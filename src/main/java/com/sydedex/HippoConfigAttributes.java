// Part of the support-chat component (com.sydedex), written from its callers.
package com.sydedex;

/**
 * The chat's settings, built once by Utils.initHippoConfig and handed to HippoConfig.init, which reads
 * back what the chat server's registration and the screens' colours need.
 */
public class HippoConfigAttributes {

    private final String appType;
    private final String appSecretKey;
    private final CaptureUserData userData;
    private final String provider;
    private final boolean flagA;
    private final boolean flagB;
    private final String deviceToken;
    private final HippoColorConfig colorConfig;

    private HippoConfigAttributes(Builder b) {
        appType = b.appType;
        appSecretKey = b.appSecretKey;
        userData = b.userData;
        provider = b.provider;
        flagA = b.flagA;
        flagB = b.flagB;
        deviceToken = b.deviceToken;
        colorConfig = b.colorConfig;
    }

    public String getAppType() {
        return appType;
    }

    public String getAppSecretKey() {
        return appSecretKey;
    }

    public CaptureUserData getUserData() {
        return userData;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public HippoColorConfig getColorConfig() {
        return colorConfig;
    }

    public static class Builder {
        private String appType;
        private String appSecretKey;
        private CaptureUserData userData;
        private String provider;
        // The two flags' meanings are not recoverable from the callers: Utils passes true to both
        // and nothing reads them.
        private boolean flagA;
        private boolean flagB;
        private String deviceToken;
        private HippoColorConfig colorConfig;

        /** App type ("1" from Utils). */
        public Builder appType(String appType) {
            this.appType = appType;
            return this;
        }

        /** The app config's secret key. */
        public Builder appSecretKey(String appSecretKey) {
            this.appSecretKey = appSecretKey;
            return this;
        }

        /** The signed-in person, or null when there is none. */
        public Builder userData(CaptureUserData userData) {
            this.userData = userData;
            return this;
        }

        /** Provider (the app's package name). */
        public Builder provider(String provider) {
            this.provider = provider;
            return this;
        }

        public Builder a(boolean flag) {
            this.flagA = flag;
            return this;
        }

        public Builder b(boolean flag) {
            this.flagB = flag;
            return this;
        }

        /** FCM device token. */
        public Builder deviceToken(String deviceToken) {
            this.deviceToken = deviceToken;
            return this;
        }

        public Builder colorConfig(HippoColorConfig colorConfig) {
            this.colorConfig = colorConfig;
            return this;
        }

        public HippoConfigAttributes build() {
            return new HippoConfigAttributes(this);
        }

        /** Utils logs this; the secret key and the device token are shown only as set or not set. */
        @Override
        public String toString() {
            return "HippoConfigAttributes.Builder{"
                    + "appType=" + appType
                    + ", appSecretKey=" + (appSecretKey == null || appSecretKey.isEmpty() ? "<not set>" : "<set>")
                    + ", userData=" + (userData == null ? "none" : "set")
                    + ", provider=" + provider
                    + ", flagA=" + flagA
                    + ", flagB=" + flagB
                    + ", deviceToken=" + (deviceToken == null || deviceToken.isEmpty() ? "<not set>" : "<set>")
                    + ", colorConfig=" + (colorConfig == null ? "none" : "set")
                    + '}';
        }
    }
}

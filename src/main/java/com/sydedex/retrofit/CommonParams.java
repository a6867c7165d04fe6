// Part of the support-chat component (com.sydedex), written from its callers.
package com.sydedex.retrofit;

import java.util.HashMap;

/**
 * The JSON body of a chat request. Values keep their types (Gson writes numbers as numbers).
 */
public class CommonParams {

    private final HashMap<String, Object> map;

    private CommonParams(HashMap<String, Object> map) {
        this.map = map;
    }

    public HashMap<String, Object> getMap() {
        return map;
    }

    public static class Builder {

        private final HashMap<String, Object> map = new HashMap<>();

        /** A repeated key keeps the last value. */
        public Builder add(String key, Object value) {
            map.put(key, value);
            return this;
        }

        public Builder putAll(HashMap<String, Object> values) {
            map.putAll(values);
            return this;
        }

        public CommonParams build() {
            return new CommonParams(new HashMap<>(map));
        }

        /** Also sends the device type (every caller passes 2, Android). */
        public CommonParams build(int deviceType) {
            map.put("device_type", deviceType);
            return build();
        }

        /** Same as build(int); the broadcast and conversation helpers call it under this name. */
        public CommonParams buildFor(int deviceType) {
            return build(deviceType);
        }
    }
}

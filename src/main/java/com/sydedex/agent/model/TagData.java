// Part of the support-chat component (com.sydedex), written from its callers.
package com.sydedex.agent.model;

import com.google.gson.annotations.SerializedName;

/**
 * A conversation's tag: its name and colour ("#RRGGBB").
 */
public class TagData {

    @SerializedName("tag_name")
    private String tagName;
    @SerializedName("color_code")
    private String colorCode;

    public String getTagName() {
        return tagName;
    }

    public String getColorCode() {
        return colorCode;
    }
}

/*
 * Holds the response for a posted listing, with the listing, person id and community id read from
 * their JSON keys by Gson, plus banner image and redirect URLs. It implements Serializable, so it
 * can be passed through Java serialization as long as Listing is serializable too.
 */
package com.talreRix.models.PostListingLocalResponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PostListingResponse implements Serializable {

    @SerializedName("listing")
    @Expose
    public Listing listing;
    @SerializedName("person_id")
    @Expose
    public String personId;
    @SerializedName("community_id")
    @Expose
    public String communityId;

    public String banner_url;
    public String banner_redirection_url;

    public String getBanner_redirection_url() {
        return banner_redirection_url;
    }

    public void setBanner_redirection_url(String banner_redirection_url) {
        this.banner_redirection_url = banner_redirection_url;
    }

    public String getBanner_url() {
        return banner_url;
    }

    public void setBanner_url(String banner_url) {
        this.banner_url = banner_url;
    }

    public Listing getListing() {
        return listing;
    }

    public void setListing(Listing listing) {
        this.listing = listing;
    }

    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public String getCommunityId() {
        return communityId;
    }

    public void setCommunityId(String communityId) {
        this.communityId = communityId;
    }
}

/*
 * Plain holder with one getter and setter per field. FacebookLogin fills it from the /me answer
 * and passes it to onLoginResult.
 */
package com.talreRix.socialLogin;

/**
 * The profile that a Facebook login hands to OnFacebookLoginListener: the fields that
 * api/v2/fb_login sends. A missing value is an empty string, never null.
 */
public class FacebookLoginData {
    /**
     * The fields start as empty strings, but each setter stores its argument as given and does not
     * check it.
     */
    private String socialUserID = "";
    private String firstName = "";
    private String lastName = "";
    private String email = "";
    private String picBig = "";

    public String getSocialUserID() {
        return socialUserID;
    }

    public void setSocialUserID(String socialUserID) {
        this.socialUserID = socialUserID;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPicBig() {
        return picBig;
    }

    public void setPicBig(String picBig) {
        this.picBig = picBig;
    }

    /**
     * Prints all five fields in the order they are declared; a field that was set to null prints
     * as null.
     */
    @Override
    public String toString() {
        return "FacebookLoginData{socialUserID=" + socialUserID + ", firstName=" + firstName
                + ", lastName=" + lastName + ", email=" + email + ", picBig=" + picBig + "}";
    }
}

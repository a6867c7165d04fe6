/*
 * Holds eleven nullable email-notification flags that Gson fills from the JSON keys named in each
 * @SerializedName. The class is the type of the preferences field in fbModelData, so it is parsed
 * as part of that larger object rather than on its own.
 */
package com.talreRix.models.fbModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Preferences : Serializable {

    /**
     * Boolean? with a null default means a key the JSON leaves out stays null rather than false,
     * so readers must handle null as a third state.
     */
    @SerializedName("email_about_completed_transactions")
    @Expose
    var emailAboutCompletedTransactions: Boolean? = null

    @SerializedName("email_about_confirm_reminders")
    @Expose
    var emailAboutConfirmReminders: Boolean? = null

    @SerializedName("email_about_new_comments_to_own_listing")
    @Expose
    var emailAboutNewCommentsToOwnListing: Boolean? = null

    @SerializedName("email_about_new_listings_by_followed_people")
    @Expose
    var emailAboutNewListingsByFollowedPeople: Boolean? = null

    @SerializedName("email_about_new_messages")
    @Expose
    var emailAboutNewMessages: Boolean? = null

    @SerializedName("email_about_new_payments")
    @Expose
    var emailAboutNewPayments: Boolean? = null

    @SerializedName("email_about_new_received_testimonials")
    @Expose
    var emailAboutNewReceivedTestimonials: Boolean? = null

    @SerializedName("email_about_testimonial_reminders")
    @Expose
    var emailAboutTestimonialReminders: Boolean? = null

    @SerializedName("email_from_admins")
    @Expose
    var emailFromAdmins: Boolean? = null

    @SerializedName("email_when_conversation_accepted")
    @Expose
    var emailWhenConversationAccepted: Boolean? = null

    @SerializedName("email_when_conversation_rejected")
    @Expose
    var emailWhenConversationRejected: Boolean? = null

}

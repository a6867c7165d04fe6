/*
 * Lets the user write a message about one listing and send it to that listing's host. onCreate
 * wires the listeners first, then reads the listing id and host name from the launching intent and
 * builds the label from the host name. The send button is enabled only while the message field
 * holds non-blank text. A tap runs sendMessage, which posts the session token, trimmed text,
 * listing id and community id through contactVendor. Success opens the inbox and closes this
 * screen, and failure shows the error message in a toast.
 */
package com.talreRix.activity

import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.product.raseel.R
import com.bridenia.utility.Utils
import com.talreRix.Utility.Transition
import com.talreRix.appdata.Dependencies
import com.talreRix.appdata.Keys
import com.talreRix.models.BaseModel
import com.talreRix.retrofit2.APIError
import com.talreRix.retrofit2.CommonParams
import com.talreRix.retrofit2.ResponseResolver
import com.talreRix.retrofit2.RestClient
import com.talreRix.structure.BaseActivity

class ContactVendorActivity : BaseActivity() {
    /**
     * Holds the listing id as text, and sendMessage parses it back to an integer, so onCreate must
     * set it before any send.
     */
    var listingId: String? = null
    /**
     * Null when the intent carries no host_name extra, in which case setupLabel leaves the label
     * untouched.
     */
    var hostName: String? = null
    override fun onBackPressed() {
        super.onBackPressed()
        // Plays the reverse slide animation when leaving this screen.
        overridePendingTransition(R.anim.left_in, R.anim.right_out)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact_vendor)
        setupListeners()
        // The id arrives as an Int extra that defaults to 0 when absent, so listingId becomes "0"
        // rather than null.
        val listingIdExtra = getIntent().getIntExtra("listing_id", 0)
        listingId = listingIdExtra.toString()
        hostName = getIntent().getStringExtra("host_name")
        setupLabel()
    }

    fun sendMessage() {
        val message = findViewById<View>(R.id.etMessage) as AppCompatEditText
        val content = message.getText()?.trim().toString()
        val builder = CommonParams.Builder()
            .add("session_token", Dependencies.getSessionToken(this))
        builder.add("content", content)
        val listingIdValue = Integer.parseInt(listingId!!)
        builder.add("listing_id", listingIdValue)
        // The device code is sent as an integer, so it must be a numeric string or parseInt
        // throws.
        builder.add("community_id", Integer.parseInt(Keys.DeviceConst.deviceCode))
        RestClient.getApiInterface(this).contactVendor(builder.map).enqueue(object : ResponseResolver<BaseModel>(this@ContactVendorActivity,true,true) {
            // Clears the field, opens the inbox and finishes, so pressing back from the inbox does
            // not return to the sent message.
            override fun success(baseModel: BaseModel) {
                (findViewById<View>(R.id.etMessage) as AppCompatEditText).setText("")
                Transition.startActivity(this@ContactVendorActivity, InBoxActivity::class.java)
                finish()
            }

            override fun failure(error: APIError) {
                Utils.showToast(this@ContactVendorActivity, error.message, Toast.LENGTH_SHORT)
            }
        })
    }

    fun setupLabel() {
        if (hostName!=null) {
            // The span range assumes the host name ends the formatted text. For a 21-character
            // label ending in a 3-character name, characters 18 to 21 are coloured.
            val ssb = SpannableString(getString(R.string.send_message_to, hostName))
            val fcs = ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorAccent))
            // Colour the host name at the end of the label
            ssb.setSpan(fcs, ssb.length - hostName!!.length, ssb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            val label = findViewById<View>(R.id.tvLabel) as TextView
            label.text = ssb
        }
    }

    fun setupListeners() {
        (findViewById<View>(R.id.btnSendMessage) as Button).setOnClickListener {
                sendMessage()
        }

        (findViewById<View>(R.id.ivBack) as AppCompatImageView).setOnClickListener {
                onBackPressed()
            overridePendingTransition(R.anim.left_in, R.anim.right_out)
        }

        (findViewById<View>(R.id.etMessage) as AppCompatEditText).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // Runs after each edit. A trimmed length above zero enables the button at full
            // opacity, and anything else disables it at half opacity, so whitespace-only messages
            // cannot be sent.
            override fun afterTextChanged(s: Editable?) {
                if (s?.trim()!!.length > 0) {
                    (findViewById<View>(R.id.btnSendMessage) as Button).setEnabled(true)
                    (findViewById<View>(R.id.btnSendMessage) as Button).setClickable(true)
                    (findViewById<View>(R.id.btnSendMessage) as Button).setAlpha(1F)
                } else {
                    (findViewById<View>(R.id.btnSendMessage) as Button).setEnabled(false)
                    (findViewById<View>(R.id.btnSendMessage) as Button).setClickable(false)
                    (findViewById<View>(R.id.btnSendMessage) as Button).setAlpha(0.5F)
                }
            }
        })
    }
}

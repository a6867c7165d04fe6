/*
 * Shows a summary of one product passed in through the intent: its title, its address and, when
 * both are present, its start and end dates. onCreate attaches click handling for back, home and
 * view details before it binds the data. View details forwards the conversation id and the product
 * to OrderSummary, and home restarts HomeActivity.
 */
package com.talreRix.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.sydedex.utils.filepicker.activity.BaseActivity
import com.product.raseel.R
import com.bridenia.utility.Utils
import com.talreRix.Utility.Transition
import com.talreRix.models.product.ProductDescription

class CustomSummaryActivity : BaseActivity(), View.OnClickListener {

    /**
     * Set in bindProductData and read by the view-details click.
     */
    lateinit var productDescription: ProductDescription
    /**
     * Stays empty when the intent marks payment as done, because the conversation id is read only
     * otherwise.
     */
    var conversationId: String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_customsummary)
        setupClickListeners()
        bindProductData()
    }

    private fun bindProductData() {
        // The intent must carry a ProductDescription keyed by its class name, or this cast fails.
        this.productDescription = intent.getSerializableExtra(ProductDescription::class.java.name) as ProductDescription
        intent.getBooleanExtra("is_from_inbox", false)
        if (!intent.getBooleanExtra("is_payment_done", false)) {
            // Required when payment is not done, because a missing conversation_id extra throws
            // here.
            this.conversationId = intent.getStringExtra("conversation_id")!!
        }
        // The grid-selection section is hidden whether or not dates exist.
        Utils.setVisibilityAll(View.GONE, (findViewById<View>(R.id.rlGridSelection) as RelativeLayout))
        val location = this.productDescription.location
        val _productsname = findViewById<View>(R.id.tv_Productname) as TextView
        _productsname.setText(this.productDescription.title)
        val _location = findViewById<View>(R.id.tv_Location) as TextView
        // The product must have a location, whose address is shown as given.
        _location.setText(location!!.address)
        // Both dates must be non-null and non-empty. In that case the early return keeps the date
        // section visible, while a single missing date falls through and hides it.
        if (productDescription._startdate != "" && productDescription._enddate != ""
            && productDescription._startdate != null && productDescription._enddate != null) {
            val start = productDescription._startdate
            val end = productDescription._enddate
            val _dateStart = findViewById<View>(R.id.tv_startDate) as TextView
            _dateStart.setText(start)
            val _dateEnd = findViewById<View>(R.id.tv_Enddate) as TextView
            _dateEnd.setText(end)
            return
        }
        // No complete date range: hide the date section
        Utils.setVisibilityAll(View.GONE, (findViewById<View>(R.id.ll_dateLayout) as LinearLayout), (findViewById<View>(R.id.rlGridSelection) as RelativeLayout))
    }

    private fun setupClickListeners() {
        val llBack = findViewById<View>(R.id.llBack) as RelativeLayout
        val rl_Homepage = findViewById<View>(R.id.rl_Homepage) as RelativeLayout
        val ll_Viewdetails = findViewById<View>(R.id.ll_Viewdetails) as LinearLayout
        Utils.setClickListeners((this as View.OnClickListener), llBack, rl_Homepage, ll_Viewdetails)
    }

    override fun q() {}

    override fun onClick(vv: View?) {
        when (vv?.id) {
            R.id.llBack -> onBackPressed()
            R.id.rl_Homepage -> {
                val intent = Intent(this, HomeActivity::class.java)
                // Start home as a new task and clear the existing back stack
                intent.flags = 268468224
                startActivity(intent)
            }
            R.id.ll_Viewdetails -> {
                val bundle = Bundle()
                bundle.putString("conversation_id", conversationId)
                bundle.putBoolean("is_show_booking_summary", true)
                // The conversation id is stored a second time, keyed by this class's name, next to
                // the plain conversation_id entry.
                bundle.putSerializable(CustomSummaryActivity::class.java.name, conversationId)
                bundle.putSerializable(ProductDescription::class.java.name, productDescription)
                Transition.startActivityWithExtras(this, OrderSummary::class.java, bundle, true)
            }
        }
    }
}

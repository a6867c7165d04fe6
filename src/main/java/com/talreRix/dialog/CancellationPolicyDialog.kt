/*
 * Shows a booking's cancellation terms, or collects a cancellation reason and sends the cancel
 * request. onViewCreated reads the order summary and a category string from the arguments. When
 * the category matches the select-reason title, it shows either a list of predefined reasons
 * through the nested adapter or a free-text field; otherwise it shows the charges panel. The
 * adapter writes the tapped reason and its index back into the dialog through setters, and
 * checkValidation reads them when confirm is pressed. The arguments must be set before the view is
 * created, since most values are force-unwrapped.
 */
package com.talreRix.dialog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.product.raseel.R
import com.bridenia.utility.Utils
import com.talreRix.appdata.Dependencies
import com.talreRix.appdata.Keys
import com.talreRix.models.BaseModel
import com.talreRix.models.orderSummaryModel.OrderSummaryModel
import com.talreRix.retrofit2.APIError
import com.talreRix.retrofit2.CommonParams
import com.talreRix.retrofit2.ResponseResolver
import com.talreRix.retrofit2.RestClient

class CancellationPolicyDialog : DialogFragment() {
    //declare variables
    var orderSummary: OrderSummaryModel? = null
    var category: String? = null
    /**
     * -1 means no row is selected, so no row shows its check icon until the first tap.
     */
    private var selectedReasonIndex: Int = -1
    /**
     * An empty string means no reason has been chosen, and checkValidation will not send the
     * request while it stays empty.
     */
    private var cancelReason: String = ""

    //setup on create view of a fragment
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_cancellation_dialog, container, false)
    }

    //set up the views once created
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A missing arguments bundle throws here. The order must also carry non-null
        // cancellationReasons and cansellationPolicy, because both are force-unwrapped further on.
        orderSummary = arguments!!.getSerializable("product_detail") as OrderSummaryModel?
        category = arguments!!.getString("category")

        val title = view.findViewById<TextView>(R.id.titleTV)
        title.text = category

        // equals on a nullable String returns false for null, so a missing category falls through
        // to the charges branch.
        if (category.equals(getString(R.string.select_reason_title))) {
            val chargesLayout = view.findViewById<LinearLayout>(R.id.ViewPriceCancellationLL)
            chargesLayout.visibility = View.GONE

            val reasonsLayout = view.findViewById<RelativeLayout>(R.id.cancelReasonsRL)
            reasonsLayout.visibility = View.VISIBLE

            // isPredefined picks between the reason list and the free-text field. checkValidation
            // re-reads the same flag, so the view and the validation stay in step.
            if (orderSummary!!.cancellationReasons!!.isPredefined!!) {
                val context = activity!!

                val adapter = ReasonAdapter(this, context, orderSummary!!.cancellationReasons!!.reasons)

                val recyclerView = view.findViewById<RecyclerView>(R.id.reasonsRV)
                recyclerView.layoutManager = LinearLayoutManager(context)

                recyclerView.adapter = adapter
            } else {
                // This replaces the category title set above, because free-text mode asks the user
                // to type rather than choose.
                title.text = getString(R.string.enter_reason)

                val reasonsRV = view.findViewById<RecyclerView>(R.id.reasonsRV)
                reasonsRV.visibility = View.GONE

                val customLayout = view.findViewById<LinearLayout>(R.id.customLL)
                customLayout.visibility = View.VISIBLE
            }

        } else {
            val cancelReasonsLayout = view.findViewById<LinearLayout>(R.id.ViewPriceCancellationLL)
            cancelReasonsLayout.visibility = View.VISIBLE

            val recyclerViewLayout = view.findViewById<RelativeLayout>(R.id.cancelReasonsRL)
            recyclerViewLayout.visibility = View.GONE
        }
        //cancel dialog when press cross button
        val btnBack = view.findViewById<ImageView>(R.id.backIV)
        btnBack.setOnClickListener {
            //close fragment
            dismiss()
        }

        val btnConfirm = view.findViewById<Button>(R.id.confirmBT)
        btnConfirm.setOnClickListener {
            checkValidation()
        }

        // This runs in both branches, so the policy fields are read and written even when the
        // charges panel is hidden.
        updateChargeViews()

    }

    private fun checkValidation() {
        //check the reason is not empty
        if (!orderSummary!!.cancellationReasons!!.isPredefined!!) {
            val customET = requireView().findViewById<EditText>(R.id.customET)
            cancelReason = customET.text.toString()
            if (cancelReason == "") {
                Utils.showTypedToast(activity!!, getString(R.string.enter_the_reason_first), requireView().findViewById(R.id.titleTV), Toast.LENGTH_SHORT)
                return
            }
        }
        // This second check only matters in list mode when no row has been tapped, since an empty
        // free-text reason already returned above.
        if (cancelReason == "") {
            Utils.showTypedToast(activity!!, getString(R.string.please_select_reason_first), requireView().findViewById(R.id.titleTV), Toast.LENGTH_SHORT)
            return
        }
        //create our params
        val communParams = CommonParams.Builder()
            .add("session_token", Dependencies.getSessionToken(activity!!))
            .add("person_id", Dependencies.getPersonId(activity!!))
            .add("cancel_reason", cancelReason)
            .add("id", orderSummary!!.transactionId!!)
            .add("community_id", Keys.DeviceConst.deviceCode)
            .build()
        //Setup for the service hit
        val apiService = RestClient.getApiInterface(activity!!)
        // Only a response with status 200 shows the success toast, closes the dialog and goes
        // back. Any other status, or a failure, leaves the dialog open, and nothing is done here.
        apiService.cancelBooking(communParams.map).enqueue(object : ResponseResolver<BaseModel>(activity, true, true) {
            override fun success(baseModel: BaseModel) {
                if (baseModel.status == 200) {
                    Toast.makeText(activity, getString(R.string.booking_cancel_sucessfully), Toast.LENGTH_SHORT).show()
                    dismiss()
                    // Besides closing the dialog, this also pops the host screen, so a successful
                    // cancel leaves the order screen as well.
                    activity!!.onBackPressed()
                }
            }

            override fun failure(error: APIError) {

            }
        })
    }

    // add condition to show the charges
    private fun updateChargeViews() {
        // Each policy flag controls one charges row. For example, percentChargeAfterAccept = 10
        // shows "10%" beside the formatted fixed charge. A false flag hides the whole row.
        if (orderSummary!!.cansellationPolicy!!.cancelAfterAccept!!) {
            val label = requireView().findViewById<TextView>(R.id.percentTV)
            label.text = "${orderSummary!!.cansellationPolicy!!.percentChargeAfterAccept}%"
            val amount = requireView().findViewById<TextView>(R.id.flatAmountTV)
            amount.text = Utils.formatCurrency(activity!!, orderSummary!!.cansellationPolicy!!.fixedChargeAfterAccept.toString())
        } else {
            val chargesLayout = requireView().findViewById<LinearLayout>(R.id.afterLL)
            chargesLayout.visibility = View.GONE
        }

        // Same pattern as above for the pending-state row, using the fields for pending.
        if (orderSummary!!.cansellationPolicy!!.cancelBeforePending!!) {
            val label = requireView().findViewById<TextView>(R.id.percentBeforeTV)
            label.text = "${orderSummary!!.cansellationPolicy!!.percentChargeForPending}%"
            val amount = requireView().findViewById<TextView>(R.id.flatAmountBeforeTV)
            amount.text = Utils.formatCurrency(activity!!, orderSummary!!.cansellationPolicy!!.fixedChargeForPending.toString())
        } else {
            val chargesLayout = requireView().findViewById<LinearLayout>(R.id.beforeLL)
            chargesLayout.visibility = View.GONE
        }
    }

    /**
     * The dialog uses the app theme rather than a dialog theme.
     */
    override fun getTheme(): Int {
        return R.style.AppTheme
    }


    /**
     * The adapter reads this while binding to decide which row shows the check icon.
     */
    fun getSelectedReasonIndexValue(): Int {
        return selectedReasonIndex
    }

    fun setSelectedReasonIndex(i: Int) {
        selectedReasonIndex = i
    }

    fun setCancelReason(s: String) {
        cancelReason = s
    }

    //reason adapter
    class ReasonAdapter(
        val dialog: CancellationPolicyDialog,
        val context: Context,
        var reasonList: ArrayList<String>?
    ) : RecyclerView.Adapter<ReasonAdapter.SingleViewHolder>() {

        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): SingleViewHolder {
            return SingleViewHolder(
                LayoutInflater.from(context).inflate(
                    R.layout.item_cancellation_policy,
                    viewGroup,
                    false
                )
            )
        }

        override fun getItemCount(): Int {
            // reasonList must be non-null whenever the RecyclerView asks for a count.
            return reasonList!!.size
        }

        /**
         * A tap stores the reason and index in the dialog, then notifyDataSetChanged rebinds every
         * row so only one check icon is shown. For example, tapping row 2 after row 0 hides the
         * icon on row 0 and shows it on row 2.
         */
        override fun onBindViewHolder(singleViewHolder: SingleViewHolder, position: Int) {
            singleViewHolder.textView.text = reasonList!![position]
            singleViewHolder.itemView.setOnClickListener {
                dialog.setCancelReason(reasonList!![position])
                dialog.setSelectedReasonIndex(position)
                notifyDataSetChanged()
            }
            if (dialog.getSelectedReasonIndexValue() == position) {
                singleViewHolder.checkIcon.visibility = View.VISIBLE
            } else {
                singleViewHolder.checkIcon.visibility = View.GONE
            }
        }
        /**
         * Caches the reason label and check icon found in each inflated item layout.
         */
        class SingleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val textView: TextView = itemView.findViewById(R.id.itemText)
            val checkIcon: ImageView = itemView.findViewById(R.id.tikeIV)
        }
    }
}

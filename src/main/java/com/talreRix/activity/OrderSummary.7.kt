package com.talreRix.activity

import android.annotation.SuppressLint
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.product.raseel.R
import com.bridenia.utility.Utils
import com.talreRix.R as YeloR
import com.talreRix.appdata.Dependencies
import com.talreRix.models.orderSummaryModel.OrderSummaryModel
import com.talreRix.plugin.FloatingActionImageView
import com.talreRix.structure.BaseActivity

/**
 * Shows an order's escrow progress and per-step status rows, and handles the actions offered on
 * them.
 */
class OrderSummary : BaseActivity(), View.OnClickListener {

    private var orderSummaryModel: OrderSummaryModel? = null
    private var currencySymbol: String = ""
    /**
     * Set to the literal string "null" when the disbursement choices are rebuilt.
     */
    private var disbursementMethod: String = ""
    /**
     * Read and written only through accessors outside this method.
     */
    private var cancelled: Boolean = false
    private var escrowEnabled: Boolean = false

    // Builds the status rows and action buttons for an order's payment and delivery steps.
    // stageValue selects the highlighted progress step; actionCode decides which actions
    // the last status row offers.
    @SuppressLint("InflateParams")
    fun addStatusButtons(
        actionCode: Int?,
        stageValue: Int?,
        escrowStatusArray: ArrayList<String>?
    ) {
        // The viewer counts as owner when the order's person id equals the logged-in user id.
        // orderSummaryModel must be set before this call, or the !! throws.
        val isOwner =
            orderSummaryModel!!.person?.id == Dependencies.getUserId(this@OrderSummary)
        resetProgressSteps()
        val inflater = LayoutInflater.from(this@OrderSummary)
        LayoutInflater.from(this@OrderSummary)
        // Stages 1 to 4 each paint the whole progress bar from stageValue alone. Finished steps
        // get the tick circle, the current step gets the payment circle, and connecting lines turn
        // green. Any other value leaves the reset state and adds no rows.
        when (stageValue) {
            1 -> {
                findViewById<TextView>(YeloR.id.agreementTV).setTextColor(ContextCompat.getColor(this, R.color.black))
                // Only the first stage shows a step number. Later stages clear this text and show
                // the tick drawable instead.
                findViewById<TextView>(YeloR.id.agreementImage).text = "1"

                findViewById<TextView>(YeloR.id.agreementImage).background =
                    ContextCompat.getDrawable(this@OrderSummary, R.drawable.circal_payment)

                // escrowStatusArray must be non-null for stages 1 to 4, or the !! throws. An empty
                // list paints the step but adds no rows.
                for (i in escrowStatusArray!!.indices) {

                    // Inflating with no parent is deliberate, since the row is added to the
                    // container afterwards. The row root's layout_ attributes are therefore not
                    // applied.
                    val child = inflater.inflate(R.layout.payment_button_layout, null)
                    val titleTV = child.findViewById<TextView>(YeloR.id.titleTV)

                    titleTV.visibility = View.VISIBLE
                    titleTV.text = Html.fromHtml(escrowStatusArray[i])

                    // Only the last status row can carry the accept/reject pair, and only for
                    // action code 4. Every other row hides its button strip.
                    if (escrowStatusArray.size - 1 == i && actionCode == 4) {
                        val rejectBT = child.findViewById<Button>(YeloR.id.RejectBT)
                        rejectBT.text = getString(R.string.reject_offer)
                        val acceptBT = child.findViewById<Button>(YeloR.id.AcceptBT)
                        acceptBT.text = getString(R.string.accept_offer)
                        rejectBT.setOnClickListener {
                            setPartnerNameAndFlag(getString(R.string.seller_reject), false)
                        }
                        acceptBT.setOnClickListener {
                            setPartnerNameAndFlag(getString(R.string.seller_accept), false)
                        }
                    } else {
                        child.findViewById<LinearLayout>(YeloR.id.buttonLL).visibility = View.GONE
                    }

                    // The lookup runs on the activity, not on child, so rows are appended to the
                    // activity's container. Each row's own strip, which shares this id, is reached
                    // only through child.findViewById.
                    val leftLayout = findViewById<LinearLayout>(YeloR.id.buttonLL)
                    leftLayout.addView(child)
                }
            }

            2 -> {

                findViewById<TextView>(YeloR.id.agreementImage).background =
                    ContextCompat.getDrawable(this@OrderSummary, R.drawable.circal_tik)
                findViewById<TextView>(YeloR.id.agreementImage).text = ""


                findViewById<ImageView>(YeloR.id.agreementLine).setBackgroundColor(
                    ContextCompat.getColor(
                        this,
                        R.color.payment_green
                    )
                )
                findViewById<ImageView>(YeloR.id.buyerLeftLine).setBackgroundColor(
                    ContextCompat.getColor(
                        this,
                        R.color.payment_green
                    )
                )
                findViewById<TextView>(YeloR.id.buyerImage).background =
                    ContextCompat.getDrawable(this@OrderSummary, R.drawable.circal_payment)


                for (i in escrowStatusArray!!.indices) {

                    val child = inflater.inflate(R.layout.payment_button_layout, null)
                    val titleTV = child.findViewById<TextView>(YeloR.id.titleTV)

                    titleTV.visibility = View.VISIBLE
                    titleTV.text = Html.fromHtml(escrowStatusArray[i])

                    val acceptBT = child.findViewById<Button>(YeloR.id.AcceptBT)
                    val rejectBT = child.findViewById<Button>(YeloR.id.RejectBT)
                    rejectBT.visibility = View.GONE

                    val isLast = escrowStatusArray.size - 1 == i
                    // In this stage the owner never gets a button. The other party gets one only
                    // on the last row, for code 5 or 6, and earlier rows show a green tick
                    // instead.
                    if (!isOwner) {
                        if (isLast && actionCode == 5) {
                            acceptBT.text = getString(R.string.redirect_to_escrow)
                            acceptBT.setOnClickListener {
                                refreshActionsD()
                            }

                        } else if (isLast && actionCode == 6) {
                            acceptBT.text =
                                getString(R.string.approved_wire_transfer)
                            acceptBT.setOnClickListener {
                                setPartnerNameAndFlag(
                                    getString(R.string.initiate_wire_transfer),
                                    false
                                )
                            }

                        } else {

                            val imageCheckBox = child.findViewById<ImageView>(YeloR.id.iconIV)
                            imageCheckBox.visibility = View.VISIBLE
                            imageCheckBox.background =
                                ContextCompat.getDrawable(
                                    this@OrderSummary,
                                    R.drawable.ic_green_tik
                                )
                            child.findViewById<LinearLayout>(YeloR.id.buttonLL).visibility = View.GONE
                        }
                    } else {
                        child.findViewById<LinearLayout>(YeloR.id.buttonLL).visibility = View.GONE
                    }

                    val leftLayout = findViewById<LinearLayout>(YeloR.id.buttonLL)
                    leftLayout.addView(child)
                }
            }

            3 -> {

                findViewById<TextView>(YeloR.id.transferTV).setTextColor(ContextCompat.getColor(this, R.color.black))
                findViewById<TextView>(YeloR.id.agreementImage).background =
                    ContextCompat.getDrawable(this@OrderSummary, R.drawable.circal_tik)
                findViewById<TextView>(YeloR.id.agreementImage).text = ""

                findViewById<TextView>(YeloR.id.buyerImage).background = ContextCompat.getDrawable(this@OrderSummary, R.drawable.circal_tik)
                findViewById<TextView>(YeloR.id.buyerImage).text = ""

                findViewById<TextView>(YeloR.id.transferImage).background =
                    ContextCompat.getDrawable(this@OrderSummary, R.drawable.circal_payment)

                // Earlier steps are repainted here too, because this call does not rely on a
                // previous stage having run.
                findViewById<ImageView>(YeloR.id.agreementLine).setBackgroundColor(getPaymentGreenColor())
                findViewById<ImageView>(YeloR.id.buyerLeftLine).setBackgroundColor(getPaymentGreenColor())
                findViewById<ImageView>(YeloR.id.buyerRightLine).setBackgroundColor(getPaymentGreenColor())
                findViewById<ImageView>(YeloR.id.transferLeftLine).setBackgroundColor(getPaymentGreenColor())

                for (i in escrowStatusArray!!.indices) {

                    val child = inflater.inflate(R.layout.payment_button_layout, null)
                    val titleTV = child.findViewById<TextView>(YeloR.id.titleTV)

                    titleTV.visibility = View.VISIBLE
                    titleTV.text = Html.fromHtml(escrowStatusArray[i])

                    val acceptBT = child.findViewById<Button>(YeloR.id.AcceptBT)
                    val rejectBT = child.findViewById<Button>(YeloR.id.RejectBT)
                    val imageCheckBox = child.findViewById<ImageView>(YeloR.id.iconIV)

                    val isLast = escrowStatusArray.size - 1 == i
                    // The !! on sellerVerified is reached only when the last row, code 7 and
                    // ownership all hold. A null value throws only in that case.
                    if (isLast && actionCode == 7 && isOwner &&
                        orderSummaryModel!!.escrowDetails!!.sellerVerified!!
                    ) {
                        child.findViewById<LinearLayout>(YeloR.id.buttonLL).visibility = View.VISIBLE
                        acceptBT.text = getString(R.string.confirm_item_as_shipped)
                        rejectBT.visibility = View.GONE
                        acceptBT.setOnClickListener {
                            setPartnerNameAndFlag(
                                getString(R.string.seller_shipped),
                                false
                            )
                        }
                    } else if (isLast && actionCode == 8) {

                        imageCheckBox.visibility = View.VISIBLE
                        imageCheckBox.background =
                            ContextCompat.getDrawable(this@OrderSummary, R.drawable.ic_clock)

                        child.findViewById<LinearLayout>(YeloR.id.buttonLL).visibility = View.VISIBLE
                        acceptBT.text = getString(R.string.mark_item_as_received)
                        rejectBT.visibility = View.GONE

                        acceptBT.setOnClickListener {
                            setPartnerNameAndFlag(
                                getString(R.string.buyer_items_received),
                                false
                            )
                        }
                    } else if (isLast && actionCode == 9 && !isOwner) {

                        imageCheckBox.visibility = View.VISIBLE
                        imageCheckBox.background =
                            ContextCompat.getDrawable(this@OrderSummary, R.drawable.ic_clock)

                        child.findViewById<LinearLayout>(YeloR.id.buttonLL).visibility = View.VISIBLE
                        acceptBT.text = getString(R.string.accept)
                        rejectBT.text = getString(R.string.reject)

                        acceptBT.setOnClickListener {
                            setPartnerNameAndFlag(
                                getString(R.string.buyer_items_accepted),
                                false
                            )
                        }
                        rejectBT.setOnClickListener {
                            setPartnerNameAndFlag(
                                getString(R.string.buyer_items_rejected),
                                false
                            )
                        }
                    } else {
                        child.findViewById<LinearLayout>(YeloR.id.buttonLL).visibility = View.GONE
                        imageCheckBox.visibility = View.VISIBLE
                        if (isOwner) {
                            // The owner's icon comes from matching fixed English phrases in the
                            // rendered status text, checked top to bottom with the first match
                            // winning. Any change to the server's wording or language changes the
                            // icon, and rows that match nothing fall back to the green tick.
                            if (Html.fromHtml(escrowStatusArray[i]).contains("We will notify you once buyer mark")) {
                                imageCheckBox.background =
                                    ContextCompat.getDrawable(this@OrderSummary, R.drawable.ic_clock)
                            } else if (Html.fromHtml(escrowStatusArray[i])
                                    .contains("Kindly verify your ")
                            ) {
                                imageCheckBox.visibility = View.GONE
                            } else if (Html.fromHtml(escrowStatusArray[i])
                                    .contains("Buyer inspection period started")
                            ) {
                                imageCheckBox.background =
                                    ContextCompat.getDrawable(this@OrderSummary, R.drawable.ic_clock)
                            } else if (Html.fromHtml(escrowStatusArray[i])
                                    .contains("Buyer rejectet the items. To settle dispute with buyer.")
                            ) {
                                imageCheckBox.background =
                                    ContextCompat.getDrawable(this@OrderSummary, R.drawable.ic_clock)
                            } else if (Html.fromHtml(escrowStatusArray[i])
                                    .contains("You marked the items as rejected.")
                            ) {
                                imageCheckBox.background =
                                    ContextCompat.getDrawable(this@OrderSummary, R.drawable.ic_alert)
                            } else {
                                imageCheckBox.background =
                                    ContextCompat.getDrawable(this@OrderSummary, R.drawable.ic_green_tik)
                            }
                        } else {
                            // For the other party, rows mentioning shipping or receipt get a tick,
                            // a rejection row gets an alert, and every other row shows no icon.
                            if (!Html.fromHtml(escrowStatusArray[i]).contains("Items Shipped") &&
                                !Html.fromHtml(escrowStatusArray[i])
                                    .contains("You marked the items as received.")
                            ) {
                                if (Html.fromHtml(escrowStatusArray[i])
                                        .contains("You marked the items as rejected.")
                                ) {
                                    imageCheckBox.background =
                                        ContextCompat.getDrawable(this@OrderSummary, R.drawable.ic_alert)
                                } else {
                                    imageCheckBox.visibility = View.GONE
                                }
                            } else {
                                imageCheckBox.background =
                                    ContextCompat.getDrawable(this@OrderSummary, R.drawable.ic_green_tik)
                            }
                        }
                    }

                    val leftLayout = findViewById<LinearLayout>(YeloR.id.buttonLL)
                    leftLayout.addView(child)
                }
            }
            4 -> {

                findViewById<TextView>(YeloR.id.recPaymentTV).setTextColor(ContextCompat.getColor(this, R.color.black))
                findViewById<TextView>(YeloR.id.agreementImage).background =
                    ContextCompat.getDrawable(this@OrderSummary, R.drawable.circal_tik)
                findViewById<TextView>(YeloR.id.agreementImage).text = ""

                findViewById<TextView>(YeloR.id.buyerImage).background = ContextCompat.getDrawable(this@OrderSummary, R.drawable.circal_tik)
                findViewById<TextView>(YeloR.id.buyerImage).text = ""

                findViewById<TextView>(YeloR.id.transferImage).background =
                    ContextCompat.getDrawable(this@OrderSummary, R.drawable.circal_tik)
                findViewById<TextView>(YeloR.id.transferImage).text = ""

                findViewById<TextView>(YeloR.id.recPaymentImage).background =
                    ContextCompat.getDrawable(this@OrderSummary, R.drawable.circal_payment)

                findViewById<ImageView>(YeloR.id.agreementLine).setBackgroundColor(getPaymentGreenColor())
                findViewById<ImageView>(YeloR.id.buyerLeftLine).setBackgroundColor(getPaymentGreenColor())
                findViewById<ImageView>(YeloR.id.buyerRightLine).setBackgroundColor(getPaymentGreenColor())
                findViewById<ImageView>(YeloR.id.transferLeftLine).setBackgroundColor(getPaymentGreenColor())
                findViewById<ImageView>(YeloR.id.transferRightLine).setBackgroundColor(getPaymentGreenColor())
                findViewById<ImageView>(YeloR.id.recieveLeftLine).setBackgroundColor(getPaymentGreenColor())

                for (i in escrowStatusArray!!.indices) {

                    val child = inflater.inflate(R.layout.payment_button_layout, null)
                    val titleTV = child.findViewById<TextView>(YeloR.id.titleTV)

                    titleTV.visibility = View.VISIBLE
                    titleTV.text = Html.fromHtml(escrowStatusArray[i])

                    escrowStatusArray.size
                    // Only codes 10 and 0 hide the strip here. For any other code the strip keeps
                    // its layout default and no listener is attached.
                    if (actionCode == 10 || actionCode == 0) {
                        child.findViewById<LinearLayout>(YeloR.id.buttonLL).visibility = View.GONE
                    }

                    val leftLayout = findViewById<LinearLayout>(YeloR.id.buttonLL)
                    leftLayout.addView(child)

                    // Right after the first status row, one line is added per available
                    // disbursement in the form type-total, for example "wire-" followed by the
                    // formatted total. A null type is rendered as the text "null".
                    if (i == 0) {
                        // availableDisbursements must be non-null, or the !! throws. An empty list
                        // adds no lines.
                        for (k in 0 until orderSummaryModel!!.escrowDetails!!.availableDisbursements!!.size) {

                            val child1 = inflater.inflate(
                                R.layout.payment_button_layout,
                                null
                            )
                            child1.findViewById<TextView>(YeloR.id.titleTV).visibility =
                                View.VISIBLE

                            child1.findViewById<LinearLayout>(YeloR.id.buttonLL).visibility =
                                View.GONE

                            child1.findViewById<TextView>(YeloR.id.titleTV).text =
                                (orderSummaryModel!!.escrowDetails!!.availableDisbursements?.get(
                                    k
                                )?.type.toString() + "-" +
                                        Utils.formatCurrency(
                                            this@OrderSummary,
                                            orderSummaryModel!!.escrowDetails!!.availableDisbursements?.get(
                                                k
                                            )?.total
                                        ))
                            leftLayout.addView(child1)
                        }
                    }

                    // The second status row resets the escrow flag and stores the literal string
                    // "null" (not a null reference) as the disbursement method. This happens
                    // before the saved-method choices are offered, so the choices are shown only
                    // when savedDisbursements is non-empty.
                    if (i == 1) {
                        escrowEnabled = false
                        disbursementMethod = "null"
                        // A null savedDisbursements throws here, while an empty list skips the
                        // method picker and the save button entirely.
                        if (orderSummaryModel!!.escrowDetails!!.savedDisbursements!!.size > 0) {
                            val dipbursLayout: View =
                                inflater.inflate(R.layout.save_disburs_layout, null)
                            for (m in orderSummaryModel!!.escrowDetails!!.savedDisbursements!!.indices) {
                                val rdbtn = RadioButton(this)
                                rdbtn.text =
                                    orderSummaryModel!!.escrowDetails!!.savedDisbursements?.get(
                                        m
                                    )?.type
                                // Each radio button's id is its index in savedDisbursements, so
                                // the checked id can be used directly as a list index in the
                                // change listener.
                                rdbtn.id = m

                                dipbursLayout.findViewById<RadioGroup>(YeloR.id.radioGroup)
                                    .addView(rdbtn)
                            }
                            dipbursLayout.findViewById<RadioGroup>(YeloR.id.radioGroup)
                                .setOnCheckedChangeListener { group, _ ->
                                    val checkedRadioButtonId = group.checkedRadioButtonId
                                    setEscrowEnabled(true)
                                    // The saved disbursement's id is passed through toInt() before
                                    // becoming the transaction id, so any fractional part is
                                    // dropped.
                                    setTransactionId(
                                        orderSummaryModel!!.escrowDetails!!.savedDisbursements!![checkedRadioButtonId].id.toInt()
                                            .toString()
                                    )
                                }
                            leftLayout.addView(dipbursLayout)

                            val btnDisburs = Button(this)
                            btnDisburs.text = getString(R.string.set_disbursement_method)
                            btnDisburs.setTextColor(ContextCompat.getColor(this, R.color.white))
                            btnDisburs.setBackgroundColor(ContextCompat.getColor(this, R.color.payment_green))
                            // setPadding takes raw pixels, so this top padding does not scale with
                            // screen density.
                            btnDisburs.setPadding(0, 5, 0, 0)
                            btnDisburs.setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View) {

                                    // The save request is sent only when isCancelled() returns
                                    // true. Otherwise a toast asks the user to pick a disbursement
                                    // method and nothing is sent.
                                    if (isCancelled()) {
                                        setPartnerNameAndFlag(
                                            this@OrderSummary.getString(
                                                R.string.save_disbursement
                                            ), false
                                        )
                                    } else {
                                        Utils.showTypedToast(
                                            this@OrderSummary,
                                            this@OrderSummary.getString(R.string.select_disbursement),
                                            findViewById<FloatingActionImageView>(YeloR.id.ivHostedImage),
                                            0
                                        )
                                    }
                                }
                            })
                            leftLayout.addView(btnDisburs)
                        }
                    }
                }
            }
            else -> {
            }
        }
    }
}

/*
 * Holds one listing as Gson reads it from JSON, and derives from it what the listing screens show:
 * payment and delivery choices, shipping cost, price text and hourly booking slots. Slot work runs
 * in a fixed order. A caller sets selectedSlotDate, getAllStartTime lists free start hours for
 * that date's weekday, the chosen start is marked selected in Dependencies' slot list, and
 * getAllEndTime then lists end hours after it. Both slot methods remove hours taken by bookings
 * through getAllBooked and getALlHoursBetween. They match slots by full date-time strings built
 * with getDisredFormatDate. Several helpers also read app-wide state from Dependencies and Keys,
 * so their results depend on what those hold at call time.
 */
package com.talreRix.models.product

import android.content.Context
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.product.raseel.R
import com.bridenia.utility.Utils
import com.talreRix.Utility.DateUtils
import com.talreRix.appdata.Dependencies
import com.talreRix.appdata.Keys
import com.talreRix.models.Booking
import com.talreRix.models.Date.DateInfo
import com.talreRix.models.DateTimeUnit
import com.talreRix.models.localModels.DeliveryMethodModel
import com.talreRix.models.localModels.EditModel
import com.talreRix.models.localModels.PaymentMethodModel
import com.talreRix.models.localModels.Slots
import java.io.Serializable
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Implements Serializable, so Java serialization of this object succeeds only if every nested type
 * held in its fields is serializable too.
 */
class ProductDescription : Serializable {
    @Expose
    @SerializedName("listing_images")
    val listingImages: List<ListingImage>? = null

    @Expose
    @SerializedName("comments")
    val comments: ArrayList<Comment?>? = null

    @Expose
    @SerializedName("review_count")
    var reviewCount: Int? = null

    @Expose
    @SerializedName("sub_category_id")
    val subcategoryId: Int? = null

    @Expose
    @SerializedName("bookings")
    val bookings: ArrayList<Booking>? = null

    @Expose
    @SerializedName("category_id")
    val categoryId: Int? = null

    @Expose
    @SerializedName("destination")
    val destination: Any? = null

    @Expose
    @SerializedName("distance")
    var distance: Double? = null

    @Expose
    @SerializedName("is_featured")
    var isFeatured: Int? = null

    @Expose
    @SerializedName("valid_until")
    val validUntil: String? = null

    @Expose
    @SerializedName("has_promos")
    var hasPromos: Boolean? = null

    @Expose
    @SerializedName("custom_field_values")
    val customFieldValues: List<CustomFieldValue>? = null

    @Expose
    @SerializedName("unit_name")
    val unitName: String? = null

    @Expose
    @SerializedName("merchant_taxes")
    val merchantTaxes: ArrayList<Taxation>? = null

    @Expose
    @SerializedName("is_favorite")
    var isFavorite: Boolean? = null

    @Expose
    @SerializedName("transaction_process_id")
    val transactionProcessId: Int? = null

    @Expose
    @SerializedName("times_viewed")
    val timesViewed: Int? = null

    @Expose
    @SerializedName("quantity")
    val quantity: Any? = null

    @Expose
    @SerializedName("author_id")
    val authorId: String? = null

    @Expose
    @SerializedName("title")
    val title: String? = null

    @Expose
    @SerializedName("datetime_combination_pricing_unit")
    val datetimeCombinationUnit: String? = null

    @Expose
    @SerializedName("listing_review")
    val listingReview: List<Any?>? = null

    @Expose
    @SerializedName("quantity_selector")
    val quantitySelector: String? = null

    /**
     * Mapped from listing_blockdates; the similarly named listingBlockdates further down holds the
     * listing_block_and_booked_dates key instead.
     */
    @Expose
    @SerializedName("listing_blockdates")
    val listingBlockdatesOnly: ArrayList<ListingBlockdate?>? = null

    /**
     * Per-item surcharge in cents; getShippingCharge divides it by 100 and adds it once for each
     * unit beyond the first.
     */
    @Expose
    @SerializedName("shipping_price_additional_cents")
    val shippingPriceAdditionalCents: Double? = null

    @Expose
    @SerializedName("currency")
    val currency: String? = null

    @Expose
    @SerializedName("community_id")
    val communityId: Int? = null

    @Expose
    @SerializedName("listing_shape_id")
    val listingShapeId: Int? = null

    @Expose
    @SerializedName("origin")
    val origin: String? = null

    @Expose
    @SerializedName("action_button")
    val actionButton: String? = null

    @Expose
    @SerializedName("language")
    val language: Any? = null

    @Expose
    @SerializedName("location")
    val location: Location? = null

    @Expose
    @SerializedName("listing_block_and_booked_dates")
    val listingBlockdates: ArrayList<ListingBlockdate?>? = null

    /**
     * Compared with preauthorize by isOnlinePayment; any other value, or null, leaves
     * getPaymentMethodList empty and disables slot timing.
     */
    @Expose
    @SerializedName("payment_process")
    val paymentProcess: String? = null

    /**
     * Weekly working hours read by getAllStartTime, getAllEndTime and availDate; all three throw
     * if this list is null.
     */
    @Expose
    @SerializedName("listing_working_time_slots")
    val listingWorkingTimeSlots: ArrayList<ListingWorkingTimeSlot>? = null

    @Expose
    @SerializedName("youtube_links")
    val youtubeLinks: ArrayList<String>? = null

    @Expose
    @SerializedName("marketplace_taxes")
    val marketplaceTaxes: ArrayList<Taxation>? = null

    @Expose
    @SerializedName("allow_online_payments")
    val allowOnlinePayments: Boolean? = null

    @Expose
    @SerializedName("listing_id")
    val listingId: Int? = null

    @Expose
    @SerializedName("description")
    val description: String? = null

    @Expose
    @SerializedName("listing_datetime_prices")
    val listingDatetimePices: ArrayList<DateTimeUnit?>? = null

    /**
     * When this is false, isAnEvent reports true; null is treated like true there.
     */
    @Expose
    @SerializedName("price_enabled")
    val priceEnabled: Boolean? = null

    @Expose
    @SerializedName("list_avg_rating")
    val listAvgRating: Int? = null

    /**
     * Non-null Double defaulting to 0.0, so priceInDecimals always has a number to format.
     */
    @Expose
    @SerializedName("price_float")
    val priceFloat = 0.0

    @Expose
    @SerializedName("share_type_id")
    val shareTypeId: Any? = null

    @Expose
    @SerializedName("person")
    val person: Person? = null

    @Expose
    @SerializedName("sort_date")
    val sortDate: String? = null

    @Expose
    @SerializedName("security_deposit")
    val securityDeposit: Int? = 0

    /**
     * Drives the stepper, shipping and hourly-slot rules, which compare it against exact lowercase
     * strings such as unit, hour and custom.
     */
    @Expose
    @SerializedName("unit_type")
    val unitType: String? = ""


    @Expose
    @SerializedName("unit_type_text")
    val unitTypeText: String? = ""

    @Expose
    @SerializedName("shipping_enabled")
    val shippingEnabled: Boolean? = false

    @Expose
    @SerializedName("shipping_price_cents")
    val shippingPriceCents: String?= "0.0"

    /**
     * When payment is preauthorize, each *_in_use flag adds one entry in getPaymentMethodList; a
     * null flag throws there because of the !! checks.
     */
    @Expose
    @SerializedName("stripe_in_use")
    val stripeInUse: Boolean?= false

    @Expose
    @SerializedName("escrow_in_use")
    val escrowInUse: Boolean?= false

    @Expose
    @SerializedName("paypal_in_use")
    val paypalInUse: Boolean?= false

    @Expose
    @SerializedName("razorpay_in_use")
    val razorpayInUse: Boolean?= false

    @Expose
    @SerializedName("peach_in_use")
    val peachInUse: Boolean?= false

    @Expose
    @SerializedName("kanoo_in_use")
    val kanooInUse: Boolean?= false

    @Expose
    @SerializedName("cashon_order_in_use")
    val cashonOrderInUse: Boolean?= false

    @Expose
    @SerializedName("fac_in_use")
    val facInUse: Boolean?= false

    /**
     * Read with !! in getDeliveryMethodList, so pickupEnabled and requireShippingAddress must both
     * be non-null when that list is built.
     */
    @Expose
    @SerializedName("pickup_enabled")
    val pickupEnabled: Boolean?= false

    @Expose
    @SerializedName("require_shipping_address")
    val requireShippingAddress: Boolean?= false

    /**
     * One of three conditions in isSlotTimeEnable, together with preauthorize payment and an hour
     * unit type.
     */
    @Expose
    @SerializedName("per_hour_ready")
    val perHourReady: Boolean?= false

    @Expose
    @SerializedName("inventory_enabled")
    var inventoryEnabled: Boolean?= false

    @Expose
    @SerializedName("today_available")
    var todayAvailable: Boolean?= false

    @Expose
    @SerializedName("available_quantity")
    val availableQuantity: Int? = 0

    /**
     * Set by the caller before any slot method runs. It must parse with the pattern
     * yyyy-MM-dd'T'HH:mm:ss.SSS'Z', because DateUtils reformats it to its yyyy-MM-dd part; a null
     * value throws.
     */
    var selectedSlotDate: String? = null
    fun isOnlinePayment(): Boolean {
        // Exact, case-sensitive match; it gates both getPaymentMethodList and isSlotTimeEnable.
        return paymentProcess == "preauthorize"
    }

    /**
     * Recomputed on every read by walking every checkout custom field from Dependencies and
     * summing the prices of its selected options. For example, selected options priced 2.5 and 4
     * give 6.5. No selection gives 0.0, and a null field list or option list throws.
     */
    val customCharge: Double
        get() {
            val checkoutFields = Dependencies.getCheckoutCustomFields()
            var checkoutCharg = 0.0
            for (k in checkoutFields!!.indices) {
                for (i in checkoutFields[k].checkoutFieldOptions!!.indices) {
                    if (checkoutFields[k].checkoutFieldOptions!![i].isSelected) {
                        checkoutCharg += checkoutFields[k].checkoutFieldOptions!![i].getPriceInDouble()
                    }
                }
            }
            return checkoutCharg
        }

    /**
     * True for five unit types; any other value, null included, returns false.
     */
    fun showUIForInCrementAndDecrement(): Boolean {
        return (unitType == "unit"
                || unitType == "month"
                || unitType == "week"
                || unitType == "hour"
                || unitType == "custom")
    }

    /**
     * True only when the unit type is unit and the device code in Keys.DeviceConst matches at the
     * same time.
     */
    fun isShowViewForTookan(): Boolean {
        return unitType == "unit" && Keys.DeviceConst.deviceCode == "212"
    }

    /**
     * Compares the listing's author id string with the person id that Dependencies reads through
     * the context.
     */
    fun isAuthorOfProduct(mContext: Context): Boolean {
        return authorId == Dependencies.getPersonId(mContext)
    }

    /**
     * Builds the free start hours for selectedSlotDate. Every working slot whose weekDay matches
     * the date's day name, ignoring case, contributes hours numFrom up to numTill - 1, each
     * stamped with endHour numTill. For example, 9 to 13 gives 9, 10, 11 and 12; several matching
     * working slots append their hours one after another.
     */
    fun getAllStartTime(): ArrayList<Slots> {
        val actualDay = DateUtils.getDayName(selectedSlotDate!!)
        val dateForHour = DateUtils.reformatDate(
            selectedSlotDate!!,
            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
            "yyyy-MM-dd"
        )
        val allSlots = ArrayList<Slots>()
        for (i in listingWorkingTimeSlots!!.indices) {
            if (listingWorkingTimeSlots[i].weekDay
                    .equals(actualDay, ignoreCase = true)
            ) {
                val numFrom = listingWorkingTimeSlots[i].numFrom
                val numTill = listingWorkingTimeSlots[i].numTill
                // The last working hour is left out, so a span from 9 to 13 never offers 13 as a
                // start; a null bound throws.
                for (j in numFrom!!..numTill!! - 1) {
                    if (DateUtils.reformatDate(
                            selectedSlotDate!!,
                            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                            "yyyy-MM-dd"
                        ) == DateUtils.formatNow("yyyy-MM-dd")
                    ) {
                        // On today's date, hours before the current hour are skipped, while the
                        // current hour itself is still offered. If it is now 10, the example
                        // leaves 10, 11 and 12.
                        if (j >= DateUtils.getCurrentHour()) {
                            val newTime = getDisredFormatDate(j)
                            val slot = Slots()
                            // The slot date joins the yyyy-MM-dd part with the hour text from
                            // getDisredFormatDate. Booked slots are built the same way, which lets
                            // the two kinds of date string be compared directly below.
                            slot.date = "" + dateForHour + "T" + newTime
                            slot.hour = j
                            slot.endHour = numTill
                            allSlots.add(slot)
                        }
                    } else {
                        val newTime = getDisredFormatDate(j)
                        val slot = Slots()
                        slot.date = "" + dateForHour + "T" + newTime
                        slot.hour = j
                        slot.endHour = numTill
                        allSlots.add(slot)
                    }
                }
            }
        }
        val booked = getAllBooked(true)
        // Iterating a copy lets allSlots shrink without shifting the indices being walked.
        val myBooked = ArrayList<Slots>()
        for (aa in allSlots) {
            myBooked.add(aa)
        }
        for (i in booked.indices) {
            for (h in myBooked.indices) {
                // Booked hours come from getAllBooked with isStart true, so a booking from 10 to
                // 12 yields 10 and 11, and both are dropped from the start list.
                if (myBooked[h].date == booked[i].date) {
                    allSlots.remove(myBooked[h])
                }
            }
        }
        return allSlots
    }

    /**
     * Lists end hours for the start slot marked selected in Dependencies' slot list, from that
     * start to its endHour inclusive. The range is set only when some working slot matches the day
     * of selectedSlotDate and some list entry is selected. Otherwise fromNum stays null and the !!
     * on it throws.
     */
    fun getAllEndTime(): ArrayList<Slots> {
        val actualDay = DateUtils.getDayName(selectedSlotDate!!)
        val dateForHour = DateUtils.reformatDate(
            selectedSlotDate!!,
            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
            "yyyy-MM-dd"
        )
        var fromNum: Int? = null
        var tillNum: Int? = null
        for (i in listingWorkingTimeSlots!!.indices) {
            if (listingWorkingTimeSlots[i].weekDay
                    .equals(actualDay, ignoreCase = true)
            ) {
                // Takes the first selected entry; when several working slots match the day, the
                // same entry is found again each time.
                for (e in Dependencies.getSlotList()!!) {
                    if (e.isSelected) {
                        fromNum = e.hour
                        tillNum = e.endHour
                        break
                    }
                }
            }
        }
        val allSlots = ArrayList<Slots>()
        // Inclusive range: start 10 with endHour 13 yields 10, 11, 12 and 13 before the first is
        // removed below.
        for (j in fromNum!!..tillNum!!) {
            if (DateUtils.reformatDate(
                    selectedSlotDate!!,
                    "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                    "yyyy-MM-dd"
                ) == DateUtils.formatNow("yyyy-MM-dd")
            ) {
                if (j > DateUtils.getCurrentHour()) {
                    val newTime = getDisredFormatDate(j)
                    val slot = Slots()
                    slot.date = "" + dateForHour + "T" + newTime
                    slot.hour = j
                    slot.endHour = tillNum
                    allSlots.add(slot)
                } else {
                    val newTime = getDisredFormatDate(j)
                    val slot = Slots()
                    slot.date = "" + dateForHour + "T" + newTime
                    slot.hour = j
                    slot.endHour = tillNum
                    allSlots.add(slot)
                }
            } else {
                val newTime = getDisredFormatDate(j)
                val slot = Slots()
                slot.date = "" + dateForHour + "T" + newTime
                slot.hour = j
                slot.endHour = tillNum
                allSlots.add(slot)
            }
        }

        // Booked end hours use isStart false, so a booking from 12 to 13 marks only 13.
        val booked: ArrayList<Slots> = getAllBooked(false)
        // the first hour cannot be an end time
        if (allSlots.size > 0) {
            allSlots.remove(allSlots[0])
        }
        val allSlotsGet = ArrayList<Slots>()
        for (aa in allSlots) {
            allSlotsGet.add(aa)
        }
        // a booked hour removes itself and every later end time
        for (i in booked.indices) {
            for (h in allSlotsGet.indices) {
                if (booked[i].date == allSlotsGet[h].date) {
                    allSlots.remove(allSlotsGet[h])
                    // Example: end times 11, 12 and 13 with a booked end hour of 12 remove 12 and
                    // 13, leaving 11. When h is the last index the range is empty and only that
                    // slot goes.
                    val countSize = allSlotsGet.size - 1
                    val countValue: Int = h + 1
                    for (k in countValue..countSize) {
                        allSlots.remove(allSlotsGet[k])
                    }
                }
            }
        }
        return allSlots
    }

    /**
     * Turns every booking whose start date equals the date part of selectedSlotDate into hourly
     * slots via getALlHoursBetween, returning fresh Slots copies. A null bookings list throws, and
     * no matching booking gives an empty list.
     */
    fun getAllBooked(isStart: Boolean): ArrayList<Slots> {
        val allBookedSlots = ArrayList<Slots>()
        for (i in bookings!!.indices) {
            val actualDay = DateUtils.reformatDate(
                selectedSlotDate!!,
                "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                "yyyy-MM-dd"
            )
            if (actualDay == bookings[i].getOnlyDateStarttime()) {
                val getAllBookedHours =
                    getALlHoursBetween(isStart, bookings[i].getStartHour(), bookings[i].getEndHour())
                for (aa in getAllBookedHours) {
                    val slot = Slots()
                    slot.date = aa.date
                    slot.hour = aa.hour
                    slot.endHour = aa.endHour
                    allBookedSlots.add(slot)
                }
            }
        }
        return allBookedSlots
    }

    /**
     * Expands a booking's hour span into slots on selectedSlotDate. For start hours it covers from
     * to till - 1, so 10 to 12 gives 10 and 11, each with endHour till + 1. For end hours it
     * covers from + 1 to till, giving 11 and 12, each with endHour till. A till not above from
     * yields nothing in either mode.
     */
    fun getALlHoursBetween(isStart: Boolean, from: Int, till: Int): ArrayList<Slots> {
        val bookings = ArrayList<String>()
        val booking = ArrayList<Slots>()
        if (isStart) {
            for (i in from..till - 1) {
                val newTime = getDisredFormatDate(i)
                val normal = DateUtils.reformatDate(
                    selectedSlotDate!!,
                    "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                    "yyyy-MM-dd"
                )
                bookings.add(normal + "T" + newTime)
                val slot = Slots()
                slot.date = normal + "T" + newTime
                slot.hour = i
                slot.endHour = till + 1
                booking.add(slot)
            }
        } else {
            for (i in from + 1..till) {
                val newTime = getDisredFormatDate(i)
                val normal = DateUtils.reformatDate(
                    selectedSlotDate!!,
                    "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                    "yyyy-MM-dd"
                )
                bookings.add(normal + "T" + newTime)
                val slot = Slots()
                slot.date = normal + "T" + newTime
                slot.hour = i
                slot.endHour = till
                booking.add(slot)
            }
        }
        return booking
    }

    /**
     * Rounds to two decimals through Math.round on the value times 100. For example, 1.236 becomes
     * 123.6, rounds to 124 and returns 1.24.
     */
    fun convertUptoTwo(value: Double): Double {
        return (Math.round(value * 100.0).toDouble()) / 100.0
    }

    /**
     * Returns shipping in currency units from the cent fields. For unit and custom types the base
     * price covers one item and each extra item adds the additional price, so base 500 and
     * additional 200 with count 3 give 5.0 + 2.0 + 2.0 = 9.0. Other unit types return the base
     * price whatever the count. Whenever isReal is true the result is 0.0.
     */
    fun getShippingCharge(count: Int, isReal: Boolean): Double {
        if (unitType == "unit" || unitType == "custom") {
            var val1: Double? = null
            if (null != shippingPriceCents) {
                val1 = shippingPriceCents.toDouble() / 100.0
            }
            if (count <= 1) {
                if (isReal) {
                    return 0.0
                }
                return shippingPriceCents!!.toDouble() / 100.0
            } else {
                for (i in 1 until count) {
                    if (null != shippingPriceAdditionalCents) {
                        // A null additional price adds nothing, leaving the base. A null base
                        // keeps val1 null, so the final !! throws for counts above 1, just as
                        // shippingPriceCents!! does for a count of 1 or less.
                        val1 = if (val1 != null) val1 + (shippingPriceAdditionalCents / 100.0) else null
                    }
                }
                if (isReal) {
                    return 0.0
                }
                return val1!!
            }
        } else {
            if (isReal) {
                return 0.0
            } else {
                val realVal = shippingPriceCents!!.toDouble() / 100.0
                return realVal
            }
        }
    }


    /**
     * Passes slotDate to DateUtils with the patterns dd MMM yyyy and MMM dd, yyyy to get a day
     * name. It then joins that name, the date, the start time, the localized to word and the end
     * time as day,date-start to end.
     */
    fun getSlotHourText(
        slotDate: String,
        startTime: String,
        endTime: String,
        context: Context
    ): String {
        val dateList = DateUtils.getDayNameFromFormat(slotDate, "dd MMM yyyy", "MMM dd, yyyy")
        val appendString =
            dateList + "," + slotDate + "-" + startTime + " " + context.getString(
                R.string.to
            ) + " " + endTime
        return appendString
    }

    /**
     * Counts whole hours between two English hh:mm a times. The millisecond gap, less any whole
     * days, is divided into hours and made positive, and the AM/PM cases then adjust it. For
     * example, 09:00 AM to 05:00 PM gives 8, 12:00 AM to 12:00 AM gives 24, and 06:00 PM to 12:00
     * AM gives 24 - 18 = 6. A parse failure is printed and 0 is returned.
     */
    fun getTotalHourCount(startTime: String, endTime: String): Int {
        try {
            val sdf = SimpleDateFormat("hh:mm a", Locale.ENGLISH)
            val d1: Date = sdf.parse(startTime)
            val d2: Date = sdf.parse(endTime)
            var differenceHours: Int =
                ((d2.time - d1.time) - ((d2.time - d1.time) / (1000 * 60 * 60 * 24)).toInt() * (1000 * 60 * 60 * 24)).toInt() / (1000 * 60 * 60)
            if (differenceHours < 0) {
                differenceHours = -differenceHours
            }
            if (startTime.contains("AM") && endTime.contains("PM")) {
                if (endTime.contains("12")) {
                    return differenceHours
                } else {
                    return Math.abs(differenceHours)
                }
            } else if (startTime.contains("AM") && endTime.contains("AM")) {
                if (startTime.contains("12") && endTime.contains("12")) {
                    return 12 + 12
                } else {
                    return differenceHours
                }
            } else {
                if (startTime.contains("PM") && endTime.contains("AM")) {
                    if (endTime.contains("12")) {
                        return 12 + 12 - differenceHours
                    } else {
                        return differenceHours
                    }
                } else {
                    return differenceHours
                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return 0
    }

    /**
     * Marks each of the first 42 entries blocked when its daysForSlot value is not among the
     * working weekdays from availDate. The list must hold at least 42 entries, or indexing throws.
     * Nothing changes when listingWorkingTimeSlots is null, and the same list object is updated in
     * place and returned.
     */
    fun getAllAvailableBookingDatesForSlot(dateInfoList: ArrayList<DateInfo>): ArrayList<DateInfo> {
        if (listingWorkingTimeSlots != null) {
            for (counter in 0..41) {
                // Each read of availDate rebuilds the weekday list, once per entry here. A null
                // daysForSlot is never found, so that entry ends up blocked.
                dateInfoList[counter].blocked = !availDate!!.contains(
                    dateInfoList[counter].dateItem?.daysForSlot
                )
            }
        }
        return dateInfoList
    }

    /**
     * Only a selected entry with the delivery id shows the shipping view; pickup and unselected
     * entries return false.
     */
    fun showShippingView(selectedDeliveryMethod: DeliveryMethodModel): Boolean {
        return selectedDeliveryMethod.isSelected && selectedDeliveryMethod.id == "delivery"
    }

    /**
     * Offers payment choices only for preauthorize listings, in a fixed order: stripe, PAYPAL,
     * escrow, razorpay, peach, kanoo, fac, then cashon. The ids differ in letter case, so string
     * comparisons on them must use the exact spelling. Any other payment process returns an empty
     * list.
     */
    fun getPaymentMethodList(context: Context): ArrayList<PaymentMethodModel> {
        val paymentMethodModelArrayList = ArrayList<PaymentMethodModel>()
        //this means we have ONLINE payment enable
        if( isOnlinePayment() ) {

            //create the payment method for stripe
            if( stripeInUse!!) {
                val stripePaymentMethodModel = PaymentMethodModel()
                stripePaymentMethodModel.id = "stripe"
                stripePaymentMethodModel.method = context.getString(R.string.pay_by_stripe)
                paymentMethodModelArrayList.add(stripePaymentMethodModel)
            }

            //create the payment method for paypal
            if( paypalInUse!! ) {
                val paypalPayment = PaymentMethodModel()
                paypalPayment.id = "PAYPAL"
                paypalPayment.method = context.getString(R.string.pay_by_paypal)
                paymentMethodModelArrayList.add(paypalPayment)
            }

            //create the payment method for escrow
            if( escrowInUse!!) {
                val escrowPayment = PaymentMethodModel()
                escrowPayment.id = "escrow"
                escrowPayment.method = context.getString(R.string.pay_by_escrow)
                paymentMethodModelArrayList.add(escrowPayment)
            }

            //create the payment method for razor pay
            if( razorpayInUse!!) {
                val razorPayment = PaymentMethodModel()
                razorPayment.id = "razorpay"
                razorPayment.method = context.getString(R.string.pay_by_razorpay)
                paymentMethodModelArrayList.add(razorPayment)
            }

            //create the payment method for peach
            if( peachInUse!!) {
                val peachPayment = PaymentMethodModel()
                peachPayment.id = "peach"
                peachPayment.method = context.getString(R.string.pay_by_peach)
                paymentMethodModelArrayList.add(peachPayment)
            }

            //create the payment method for kanoo
            if( kanooInUse!!) {
                val kanooPayment = PaymentMethodModel()
                kanooPayment.id = "kanoo"
                kanooPayment.method = context.getString(R.string.pay_by_kanoo)
                paymentMethodModelArrayList.add(kanooPayment)
            }

            //create the payment method for fac
            if( facInUse!!) {
                val facPayment = PaymentMethodModel()
                facPayment.id = "fac"
                facPayment.method = context.getString(R.string.pay_by_fac)
                paymentMethodModelArrayList.add(facPayment)
            }

            //create the payment method for cashOnOrder
            if( cashonOrderInUse!!) {
                val cashonPayment = PaymentMethodModel()
                cashonPayment.id = "cashon"
                cashonPayment.method = context.getString(R.string.cod)
                paymentMethodModelArrayList.add(cashonPayment)
            }
        }
        return paymentMethodModelArrayList
    }

    /**
     * Always returns the same three owner actions in the order edit, close and delete, with
     * editType 1, 2 and 3 for callers to branch on. None starts selected.
     */
    fun getAllEditOptionList(context: Context): ArrayList<EditModel> {
        val editModelArrayList = ArrayList<EditModel>()

        //prepare the model for Edit
        val editModel = EditModel()
        editModel.displayName = context.getString(R.string.edit_listing)
        editModel.editType = 1
        editModel.isSelected = false
        editModel.resId = R.drawable.ic_edit //resource of image

        //prepare the model for close
        val closeModel = EditModel()
        closeModel.displayName = context.getString(R.string.close_listing)
        closeModel.editType = 2
        closeModel.isSelected = false
        closeModel.resId = R.drawable.ic_password //resource of image

        //prepare the model for delete
        val deleteModel = EditModel()
        deleteModel.displayName = context.getString(R.string.delete_listing)
        deleteModel.editType = 3
        deleteModel.isSelected = false
        deleteModel.resId = R.drawable.ic_delete //resource of image

        //now create the edit option list
        editModelArrayList.add(editModel)
        editModelArrayList.add(closeModel)
        editModelArrayList.add(deleteModel)
        return editModelArrayList
    }

    /**
     * Null-safe: only an explicit false in priceEnabled makes the listing an event, so a missing
     * or true value gives false.
     */
    val isAnEvent: Boolean?
        get() = priceEnabled == false

    /**
     * Hourly slot picking applies only when all three conditions hold; a null perHourReady counts
     * as false.
     */
    fun isSlotTimeEnable(): Boolean {
        return isOnlinePayment() && unitType == "hour" && perHourReady == true
    }

    /**
     * Formats with English symbols so the separator is a dot whatever the device locale. For
     * example, 12.5 becomes 12.50 and 3 becomes 3.00.
     */
    val priceInDecimals: String
        get() {
            val twoPlaces = DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.ENGLISH))
            return twoPlaces.format(priceFloat).toString()
        }

    /**
     * Builds the delivery choices, with pickup first and selected from the start. The delivery
     * entry shows the shipping price for counter items via getShippingCharge with isReal false. If
     * shippingPriceCents is null, that entry is still added but without a label or id, so
     * showShippingView never matches it. Both flags false give an empty list.
     */
    fun getDeliveryMethodList(context: Context, counter: Int): ArrayList<DeliveryMethodModel> {
        val deliverMethodList = ArrayList<DeliveryMethodModel>()

        //check if pick up is enable
        if (pickupEnabled!!) {
            //create the deliverymethodModel
            val d1 = DeliveryMethodModel()
            d1.isSelected = true
            d1.method = context.getString(R.string.pickup)
            d1.id = "pickup"
            deliverMethodList.add(d1)
        }

        //check if a shipping address is required
        if (requireShippingAddress!!) {
            //create the deliverymethodModel
            val d2 = DeliveryMethodModel()
            if (null != shippingPriceCents) {
                val shipString = context.getString(R.string.shipping) + "("
                d2.method = shipString + "+" + Utils.formatCurrency(
                    context,
                    getShippingCharge(counter, false)
                ) + ")"
                d2.id = "delivery"
            }
            deliverMethodList.add(d2)
        }
        return deliverMethodList
    }

    /**
     * Formats an hour as a two-digit hour followed by a fixed suffix: 7 gives 07:0000:000.000Z and
     * 14 gives 14:0000:000.000Z. Negative and three-digit values pass through unpadded. Start, end
     * and booked slots all use this text, so their date strings compare equal for the same hour.
     */
    fun getDisredFormatDate(counter: Int): String {
        val newTime: String
        when (counter) {
            0 -> {
                newTime = "00" + ":0000" + ":" + "000" + "." + "000Z"
            }
            1 -> {
                newTime = "01" + ":0000" + ":" + "000" + "." + "000Z"
            }
            2 -> {
                newTime = "02" + ":0000" + ":" + "000" + "." + "000Z"
            }
            3 -> {
                newTime = "03" + ":0000" + ":" + "000" + "." + "000Z"
            }
            4 -> {
                newTime = "04" + ":0000" + ":" + "000" + "." + "000Z"
            }
            5 -> {
                newTime = "05" + ":0000" + ":" + "000" + "." + "000Z"
            }
            6 -> {
                newTime = "06" + ":0000" + ":" + "000" + "." + "000Z"
            }
            7 -> {
                newTime = "07" + ":0000" + ":" + "000" + "." + "000Z"
            }
            8 -> {
                newTime = "08" + ":0000" + ":" + "000" + "." + "000Z"
            }
            9 -> {
                newTime = "09" + ":0000" + ":" + "000" + "." + "000Z"
            }
            else -> {
                newTime = "" + counter + ":0000" + ":" + "000" + "." + "000Z"
            }
        }
        return newTime
    }

    /**
     * Reads the stored customer through Dependencies; a missing customer or data object yields
     * false, and only an isAdmin value of 1 counts.
     */
    fun isAdmin(mContext: Context): Boolean {
        val model = Dependencies.getCustomer(mContext)
        return model?.data?.isAdmin == 1
    }

    // local prop
    var checkPromovaue = false
    var _promocode: String? = ""
    var _startdate: String? = ""
    var _enddate: String? = ""

    // rebuilt from the working time slots on every read
    var availDate: ArrayList<Int>? = null
        get() {
            // Holds one weekday value per working slot, in slot order, and keeps duplicates when
            // two slots share a day. A null listingWorkingTimeSlots throws. With the private
            // setter no outside code can replace the list, and any stored value is discarded on
            // the next read.
            field = ArrayList()
            for (listingWorkingTimeSlot in listingWorkingTimeSlots!!) {
                field?.add(listingWorkingTimeSlot.getWeekDays())
            }
            return field
        }
        private set
    var _quantityUnit: String? = ""
}

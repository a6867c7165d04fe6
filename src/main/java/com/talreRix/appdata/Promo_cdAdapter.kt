/*
 * Shows one row per promo entry from a fixed array, putting its code and description into the
 * row's text views. When apply-now is tapped, the entry is reported to the optional listener. Rows
 * are inflated from rv_promo_adpter, and each Viewholder looks up its three views once, when it is
 * created.
 */
package com.talreRix.appdata

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.product.raseel.R
import com.talreRix.listeners.Onpromo_Selcted
import com.talreRix.models.product.ProductDescription
import com.talreRix.models.promoModles.GetPromoListModel

class Promo_cdAdapter(
    var mContext: Context,
    private var _getPromoArlist: Array<GetPromoListModel>,
    productDescription: ProductDescription,
    var listener: Onpromo_Selcted?
) : RecyclerView.Adapter<Promo_cdAdapter.Viewholder>() {
    override fun onBindViewHolder(holder: Viewholder, position: Int) {
        holder.couponAmountView.text = _getPromoArlist[position].promo_code
        holder.couponDescView.text = _getPromoArlist[position].description
        holder.bindPromoCode(_getPromoArlist[position].promo_code)

        holder.applyNowView.setOnClickListener {
            // The click handler captures the position it was bound with and reports the array
            // entry at that index. A null listener makes the tap do nothing.
            listener?.onPromoSelected(_getPromoArlist[position])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Promo_cdAdapter.Viewholder {
      var view  = LayoutInflater.from(mContext).inflate(R.layout.rv_promo_adpter,parent,false)
      return Viewholder(view)
    }

    override fun getItemCount(): Int {
        // One row per array element. An empty array shows no rows.
        return _getPromoArlist.size
    }


    class Viewholder(itemview: View) : RecyclerView.ViewHolder(itemview) {
        var couponAmountView: TextView = itemView.findViewById(R.id.tv_coupnAmount)
        var couponDescView: TextView = itemView.findViewById(R.id.tv_coupnDiscrp)
        var applyNowView: TextView = itemView.findViewById(R.id.tv_applyNow)

        fun bindPromoCode(item: String?) {

        }

    }

}

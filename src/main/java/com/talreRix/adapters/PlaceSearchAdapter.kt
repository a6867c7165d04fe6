/*
 * Shows place autocomplete predictions as rows of main and secondary text and passes a tapped
 * prediction to an OnItemListener. Rows are read from the shared predictions list, which
 * updatePredictions refills before redrawing every row. A tap first checks the network; if it is
 * down, a toast is shown and nothing else happens. Otherwise the list is emptied, and then the
 * selection is handed on.
 */
package com.talreRix.adapters

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.product.raseel.R
import com.bridenia.utility.Utils
import com.talreRix.Utility.placeapi.Predictions
import com.talreRix.listeners.OnItemListener

class PlaceSearchAdapter(
    onItemListener: OnItemListener,
    mContext: Context,
    predictions: ArrayList<Predictions>?
) : RecyclerView.Adapter<PlaceSearchAdapter.ViewHolder>() {

    var itemListener: OnItemListener = onItemListener
    var context: Context = mContext
    var predictions: ArrayList<Predictions>? = predictions

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_place_search, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val itemPosition = holder.adapterPosition
        // The index comes from the holder, not from the position argument; if the list is null,
        // prediction is null and both texts are set to null.
        val prediction = predictions?.get(itemPosition)
        holder.addressText.text = prediction?.structuredFormatting?.mainText
        holder.descriptionText.text= prediction?.structuredFormatting?.secondaryText

        holder.parentLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (!Utils.isNetworkAvailable(context)) {
                    // The context must be an Activity here, or this cast throws.
                    Utils.showToast(context as Activity, context.getString(R.string.not_connected_to_internet_text), Toast.LENGTH_SHORT);
                    return;
                }
                // Clear the suggestion list before handing the selection on
                updatePredictions(null)
                // prediction was captured when the row was bound, so it is still passed on after
                // the list has been emptied; a null prediction sends nothing.
                prediction?.let {
                    itemListener.onPredictionSelected(prediction)
                }
            }
        })

    }


    override fun getItemCount(): Int {
        // A null list counts as zero rows.
        return if (predictions == null) 0 else predictions!!.size;

    }

    /**
     * A null argument installs a new empty list; otherwise the given items are copied into the
     * current list instance, and all rows are then redrawn.
     */
    fun updatePredictions(list: ArrayList<Predictions>?) {
        if (list == null)
            this.predictions = arrayListOf();
        else {
            this.predictions?.clear()
            this.predictions?.addAll(list)
        }
        notifyDataSetChanged();
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val addressText: AppCompatTextView = itemView.findViewById(R.id.tvAddress)
        val descriptionText: AppCompatTextView = itemView.findViewById(R.id.tvAddressDescription)
        val parentLayout: LinearLayout = itemView.findViewById(R.id.llPlaceParent)
    }
}

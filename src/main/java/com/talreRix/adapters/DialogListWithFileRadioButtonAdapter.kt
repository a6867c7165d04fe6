/*
 * Lists File entries by their type text, with a radio icon that follows each entry's isSelected
 * flag, so one entry can be picked in a dialog. The adapter keeps the caller's list and changes
 * the flags in place. A tap clears all flags and sets the tapped entry's flag. It then passes the
 * whole list and the holder's adapter position to the listener, and finally asks for every row to
 * be rebound.
 */
package com.talreRix.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.product.raseel.R
import com.talreRix.listeners.OnFileItemSelectedListeners
import com.talreRix.models.localModels.File

class DialogListWithFileRadioButtonAdapter(context: Context, onFileItemSelectedListeners: OnFileItemSelectedListeners,
                                         listOfFile: ArrayList<File>) :
        RecyclerView.Adapter<DialogListWithFileRadioButtonAdapter.ViewHolder>() {


    private var listener: OnFileItemSelectedListeners? = null
    /**
     * Same list object the caller passed in, so the selection changes made here are shared with
     * the caller.
     */
    private var files: ArrayList<File>
    var context: Context

    init {
        this.listener = onFileItemSelectedListeners
        this.files = listOfFile
        this.context = context
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        viewHolder.itemView.findViewById<TextView>(R.id.dialog_list_button_tv_name)
                .setText(files[position].type)
        // The icon follows only the stored flag, so the choice survives scrolling and rebinding.
        if (files[position].isSelected){
            viewHolder.itemView.findViewById<AppCompatImageView>(R.id.ivButtonOff).apply {
                setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_radio_button_on))
            }
        }else {
            viewHolder.itemView.findViewById<AppCompatImageView>(R.id.ivButtonOff).apply {
                setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_radio_button_off))
            }
        }

        viewHolder.itemView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {

                // Resets every entry so the tapped one becomes the only selected entry.
                for (p in 0..files.size-1){
                    files[p].isSelected = false
                }

                // Uses the position captured at bind time.
                files[position].isSelected = true

                // The index given to the listener is the holder's adapterPosition read at click
                // time, not the captured position.
                listener?.onFileItemSelected(files, viewHolder.adapterPosition)
                // Rebinds all rows so the icons match the updated flags.
                notifyDataSetChanged()
            }
        })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val  view = LayoutInflater.from(context).inflate(R.layout.item_dialog_with_list_and_radio_buttons, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return files.size
    }

    inner class ViewHolder : RecyclerView.ViewHolder {

        constructor(itemView: View) : super(itemView) {

        }
    }
}

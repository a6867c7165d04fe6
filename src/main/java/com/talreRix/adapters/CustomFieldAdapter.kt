/*
 * Renders checkout custom fields as file-upload rows, each with a heading, a file name and a
 * status panel chosen from the field's evnet and viewType codes. An upload event shows the
 * document panel with an icon picked by viewType, hides the icon and name for NONE, and shows
 * progress for code 11. A progress event shows only the progress panel, and any other event hides
 * both panels. Taps on the choose-file area report the row's adapter position to the
 * OnCustomeFieldTextChangedListener. New field state arrives through setCheckoutFields, which
 * swaps the list and rebinds every row.
 */
package com.talreRix.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.product.raseel.R
import com.talreRix.Utility.Log
import com.talreRix.appdata.Codes
import com.talreRix.listeners.OnCustomeFieldTextChangedListener
import com.talreRix.models.AppConfig.CheckoutField
import java.util.ArrayList

/**
 * checkoutFields may start null but is read with !! in getItemCount and onBindViewHolder, so it
 * must be set before RecyclerView queries the adapter.
 */
class CustomFieldAdapter(
    private val context:Context,
    private var checkoutFields: ArrayList<CheckoutField>?,
    private val textChangedListener: OnCustomeFieldTextChangedListener
) :
    RecyclerView.Adapter<CustomFieldAdapter.ViewHolder>() {

    init {
        Log.debug("AdaperAttached","AdaperAttached")
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        Log.debug("onBindCalled","onBindCalled")
        viewHolder.getHeadingText().text = checkoutFields!![position].title
        viewHolder.getFileTypeText().text = checkoutFields!![position].fieldType
        viewHolder.getFileTypeText().text = checkoutFields!![viewHolder.adapterPosition].filenName

        // Every branch sets both panel visibilities because holders are recycled, and a row would
        // otherwise keep the panel state of the field it showed before.
        if(checkoutFields!![viewHolder.adapterPosition].evnet == Codes.Event.CHECKOUT_UPLOAD_FIELD){
            viewHolder.getProgressLayout()?.visibility = View.GONE
            viewHolder.getImageDocLayout()?.visibility = View.VISIBLE
            // For NONE only the icon and file name are hidden, while the document panel set
            // visible above stays shown.
            if(checkoutFields!![viewHolder.adapterPosition].viewType == Codes.ViewType.NONE){
                viewHolder.getDocImage().visibility  = View.GONE
                viewHolder.getFileTypeText().visibility = View.GONE
            }else{
                viewHolder.getDocImage().visibility  = View.VISIBLE
                viewHolder.getFileTypeText().visibility = View.VISIBLE

                // Codes 0 to 7 and 9 map to specific icons, and any unlisted code falls to the
                // generic file icon. For example, viewType 8 shows ic_file, the same icon as 9.
                when (checkoutFields!![viewHolder.adapterPosition].viewType) {
                    0 -> viewHolder.getDocImage().setImageDrawable(
                        ContextCompat.getDrawable(context,
                            R.drawable.ic_png
                        ))
                    1 -> viewHolder.getDocImage().setImageDrawable(ContextCompat.getDrawable(context,
                        R.drawable.ic_pdf))
                    2 -> viewHolder.getDocImage().setImageDrawable(ContextCompat.getDrawable(context,
                        R.drawable.ic_doc))
                    3 -> viewHolder.getDocImage().setImageDrawable(ContextCompat.getDrawable(context,
                        R.drawable.ic_mp4))
                    4 -> viewHolder.getDocImage().setImageDrawable(ContextCompat.getDrawable(context,
                        R.drawable.ic_mp3))
                    5 -> viewHolder.getDocImage().setImageDrawable(ContextCompat.getDrawable(context,
                        R.drawable.ic_csv))
                    6 -> viewHolder.getDocImage().setImageDrawable(ContextCompat.getDrawable(context,
                        R.drawable.ic_zip))
                    7 -> viewHolder.getDocImage().setImageDrawable(ContextCompat.getDrawable(context,
                        R.drawable.ic_ppt))
                    9 -> viewHolder.getDocImage().setImageDrawable(ContextCompat.getDrawable(context,
                        R.drawable.ic_file))
                    // shows the progress bar instead of the file icon
                    11 ->{
                        // Both the progress panel and the document panel end up visible here, with
                        // the icon and name inside the document panel hidden.
                        viewHolder.getDocImage().visibility  = View.GONE
                        viewHolder.getFileTypeText().visibility = View.GONE
                        viewHolder.getProgressLayout()?.visibility = View.VISIBLE
                        viewHolder.getImageDocLayout()?.visibility = View.VISIBLE

                    }
                    else -> viewHolder.getDocImage().setImageDrawable(ContextCompat.getDrawable(context,
                        R.drawable.ic_file))
                }
            }

        }else if(checkoutFields!![viewHolder.adapterPosition].evnet == Codes.Event.CHECKOUT_PROGRESS_FIELD){
            // A progress event shows only the progress panel, whatever viewType holds.
            viewHolder.getProgressLayout()?.visibility = View.VISIBLE
            viewHolder.getImageDocLayout()?.visibility = View.GONE
        }
        else{
            // Fields with any other event show neither panel, leaving just the heading, the file
            // name and the choose-file area.
            viewHolder.getProgressLayout()?.visibility = View.GONE
            viewHolder.getImageDocLayout()?.visibility = View.GONE
        }
        // The listener is reattached on every bind. It reads adapterPosition at click time, not
        // the bound position, so it follows the row if items moved since binding.
        viewHolder.getChooseFileLayout().setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
            textChangedListener.onFieldTextChanged(viewHolder.adapterPosition)
            }
        })
    }

    /**
     * Keeps the caller's list reference, so later changes the caller makes to it show up on the
     * next bind.
     */
    fun setCheckoutFields(arrayListFileUpload: ArrayList<CheckoutField>){
        checkoutFields = arrayListFileUpload
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        Log.debug("onCreateViewHolderCalled","onCreateViewHolderCalled")
        // Inflating with a null root drops the layout_width and layout_height of the XML root, so
        // RecyclerView's default row layout params apply instead.
        val view = LayoutInflater.from(context).inflate(R.layout.layout_custom_field_file_upload, null, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        // Logs the whole list each time RecyclerView asks for the count, which can happen often
        // during layout.
        Log.debug("arrayListFile",checkoutFields!!.toString())
        return checkoutFields!!.size
    }

    /**
     * Looks up and casts each row view once per holder, so a layout whose views have different
     * types fails with ClassCastException at holder creation rather than during binding.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val headingText = itemView.findViewById(R.id.tvFileUploadHeading) as TextView
        private val docImage = itemView.findViewById(R.id.imageDoc) as ImageView
        private val fileTypeText = itemView.findViewById(R.id.tvFileType) as TextView
        private val chooseFileLayout  = itemView.findViewById(R.id.rlChooseFile) as LinearLayout
        private val progressLayout =  itemView.findViewById(R.id.rlProgressBar) as RelativeLayout
        private val imageDocLayout =  itemView.findViewById(R.id.rlImageDoc) as RelativeLayout

        fun getDocImage():ImageView{
            return docImage
        }

        fun getChooseFileLayout(): LinearLayout {
            return chooseFileLayout
        }

        fun getImageDocLayout():RelativeLayout{
            return imageDocLayout
        }

        fun getProgressLayout():RelativeLayout{
            return progressLayout
        }
        fun getFileTypeText():TextView{
            return fileTypeText
        }

        fun getHeadingText():TextView{
            return headingText
        }
    }
}

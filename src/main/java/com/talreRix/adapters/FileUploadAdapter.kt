/*
 * Shows a RecyclerView list of file-upload fields, one row per PersonCustomField, each with a
 * heading, a status area and a tap target for choosing a file. onBindViewHolder picks what a row
 * shows from the item's evnet and viewType: one event shows the document area with a file-type
 * icon, another shows the progress area, and any other event hides both. Taps on the choose-file
 * area are not handled here but passed to the OnCustomeFieldTextChangedListener as an adapter
 * position. setFileUploads swaps in a whole new list and redraws every row.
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
import com.bridenia.utility.Utils
import com.talreRix.Utility.Log
import com.talreRix.appdata.Codes
import com.talreRix.listeners.OnCustomeFieldTextChangedListener
import com.talreRix.models.AppConfig.PersonCustomField

/**
 * fileUploads may be null or replaced later, but every read uses !!, so the list must be set
 * before RecyclerView counts or binds rows or a NullPointerException is thrown.
 */
class FileUploadAdapter(
    private val context: Context,
    private var fileUploads: ArrayList<PersonCustomField>?,
    private val textChangedListener: OnCustomeFieldTextChangedListener
) : RecyclerView.Adapter<FileUploadAdapter.ViewHolder>() {

    override fun onBindViewHolder(viewHolder: ViewHolder, i: Int) {
        val filledField=fileUploads!![i]

        // Only the row at adapter position 0 hides its divider; holders are recycled, so the other
        // branch must turn the divider back on or a holder that once showed row 0 would keep it
        // hidden. The divider is nullable, so both calls do nothing when the layout lacks that
        // view.
        if (viewHolder.adapterPosition==0){
            viewHolder.divider?.visibility=View.GONE
        }else{
            viewHolder.divider?.visibility=View.VISIBLE
        }

        // The heading is set twice: first the raw name, then that same text passed through
        // Utils.parseHtml, so the view ends up showing the parsed result.
        viewHolder.headingText.text = filledField.name
        viewHolder.headingText.text = Utils.parseHtml(viewHolder.headingText.text.toString())
        // The file name is always written here; whether it is seen depends on the visibility set
        // by the viewType checks below.
        viewHolder.fileTypeText.text = fileUploads!![viewHolder.adapterPosition].filenName

        // Each event branch sets both progressLayout and imageDocLayout, so a recycled holder
        // never keeps another row's visibility. Events are matched against the values returned by
        // the Codes.Event functions.
        when(fileUploads!![viewHolder.adapterPosition].evnet){
             Codes.Event.reviewCode() -> {
                 viewHolder.progressLayout.visibility = View.GONE
                 viewHolder.imageDocLayout.visibility = View.VISIBLE
                 // For the document view type the document area stays visible but its icon and
                 // file-name text are hidden.
                 when(fileUploads!![viewHolder.adapterPosition].viewType){
                     Codes.ViewType.documentCode()->{
                         viewHolder.docImage.visibility = View.GONE
                         viewHolder.fileTypeText.visibility = View.GONE
                     }else->{
                        // Any other view type shows the icon and file name, and the icon is then
                        // chosen by the numeric code below.
                        viewHolder.docImage.visibility = View.VISIBLE
                        viewHolder.fileTypeText.visibility = View.VISIBLE
                        // View type codes mapped to their file icons
                        when(fileUploads!![viewHolder.adapterPosition].viewType){
                            0 -> viewHolder.docImage.setImageDrawable(
                                ContextCompat.getDrawable(
                                    context,
                                    R.drawable.ic_png
                                )
                            )
                            1 -> viewHolder.docImage.setImageDrawable(
                                ContextCompat.getDrawable(
                                    context,
                                    R.drawable.ic_pdf
                                )
                            )
                            2 -> viewHolder.docImage.setImageDrawable(
                                ContextCompat.getDrawable(
                                    context,
                                    R.drawable.ic_doc
                                )
                            )
                            3 -> viewHolder.docImage.setImageDrawable(
                                ContextCompat.getDrawable(
                                    context,
                                    R.drawable.ic_mp4
                                )
                            )
                            4 -> viewHolder.docImage.setImageDrawable(
                                ContextCompat.getDrawable(
                                    context,
                                    R.drawable.ic_mp3
                                )
                            )
                            7 -> viewHolder.docImage.setImageDrawable(
                                ContextCompat.getDrawable(
                                    context,
                                    R.drawable.ic_ppt
                                )
                            )
                            6 -> viewHolder.docImage.setImageDrawable(
                                ContextCompat.getDrawable(
                                    context,
                                    R.drawable.ic_zip
                                )
                            )
                            5 -> viewHolder.docImage.setImageDrawable(
                                ContextCompat.getDrawable(
                                    context,
                                    R.drawable.ic_csv
                                )
                            )
                            // Code 9 and every code not listed here, such as 8, 10 or a negative
                            // value, end up with the same generic file icon.
                            9 -> viewHolder.docImage.setImageDrawable(
                                ContextCompat.getDrawable(
                                    context,
                                    R.drawable.ic_file
                                )
                            )

                            // Code 11 hides the icon and file name and turns progressLayout back
                            // on, so for the review event it undoes the GONE set above and both
                            // the progress and document areas show.
                            11->{
                                viewHolder.docImage.visibility = View.GONE
                                viewHolder.fileTypeText.visibility = View.GONE
                                viewHolder.progressLayout.visibility = View.VISIBLE
                                viewHolder.imageDocLayout.visibility = View.VISIBLE
                            }else -> {
                            viewHolder.docImage.setImageDrawable(
                                ContextCompat.getDrawable(
                                    context,
                                    R.drawable.ic_file
                                )
                            )
                        }
                        }
                    }
                 }
            }
            // The inspection event shows only the progress area.
            Codes.Event.inspectionCode() -> {
                 viewHolder.progressLayout.visibility = View.VISIBLE
                 viewHolder.imageDocLayout.visibility = View.GONE
            }else -> {
            // Any other event hides both areas, leaving the heading and the choose-file target.
            viewHolder.progressLayout.visibility = View.GONE
            viewHolder.imageDocLayout.visibility = View.GONE
        }
        }

        // The listener is replaced on every bind. adapterPosition is read when the click happens, not when the
        // row is bound.
        viewHolder.chooseFileLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // adapterPosition is RecyclerView.NO_POSITION (-1) if the holder's position cannot
                // be resolved when the tap arrives, and that value is passed on unchanged.
                textChangedListener.onFieldTextChanged(viewHolder.adapterPosition)

            }
        })

        }

    /**
     * Stores the given list itself, without copying it, then notifyDataSetChanged makes
     * RecyclerView count again and rebind all visible rows.
     */
    fun setFileUploads(arrayListFileUpload: ArrayList<PersonCustomField>) {
        this.fileUploads = arrayListFileUpload
        notifyDataSetChanged()
    }

    /**
     * Inflating with the parent but attachToRoot false applies the parent's layout params while
     * leaving RecyclerView to attach the view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, i: Int): ViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.layout_custom_field_file_upload, parent, false)
        return ViewHolder(view)
    }
    override fun getItemCount(): Int {
        // Writes the whole list's toString to the log each time RecyclerView asks for the count.
        Log.debug("arrayListFile", fileUploads!!.toString())
        return fileUploads!!.size
    }

    /**
     * Looks up the row's child views once per inflated row so binding does not search again; only
     * divider may be absent from the layout.
     */
    inner class ViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val headingText: TextView
        val docImage: ImageView
        val fileTypeText: TextView
        val chooseFileLayout: LinearLayout
        val progressLayout: RelativeLayout
        val imageDocLayout: RelativeLayout
        val divider: View?



        init {
            headingText = itemView.findViewById<TextView>(R.id.tvFileUploadHeading)
            docImage = itemView.findViewById<ImageView>(R.id.imageDoc)
            fileTypeText = itemView.findViewById<TextView>(R.id.tvFileType)
            chooseFileLayout = itemView.findViewById<LinearLayout>(R.id.rlChooseFile)
            progressLayout = itemView.findViewById<RelativeLayout>(R.id.rlProgressBar)
            imageDocLayout = itemView.findViewById<RelativeLayout>(R.id.rlImageDoc)
            divider = itemView.findViewById(R.id.viewDividerFileupload)
        }
    }
}

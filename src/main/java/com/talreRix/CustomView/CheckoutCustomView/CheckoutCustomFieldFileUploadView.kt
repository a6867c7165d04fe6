/*
 * Builds the read-only row for an uploaded checkout file in an order summary. The layout is
 * inflated once in init, and renderOrderSummary fills the title, picks an icon, and sets a tap
 * handler on that same view. The file extension is the value's text after its last dot, and it
 * decides both the icon and what a tap opens. A jpg, jpeg or png opens ProductImageActivity
 * through Transition with a single-image bundle. Any other file opens WebViewActivity, and a PDF
 * first has its address wrapped in a viewer URL.
 */
package com.talreRix.CustomView.CheckoutCustomView

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.product.raseel.R
import com.talreRix.Utility.Transition
import com.talreRix.activity.ProductImageActivity
import com.talreRix.activity.WebViewActivity
import com.talreRix.appdata.Codes
import com.talreRix.models.orderSummaryModel.TransactionCheckoutField

class CheckoutCustomFieldFileUploadView(val context: Context) {

    lateinit var itemLayout: RelativeLayout
    lateinit var titleView: TextView
    lateinit var fileIconView: ImageView
    @SuppressLint("InflateParams")
    lateinit var rootView: View

    init {
        // With a null parent, the layout root's layout_ attributes are not applied until a caller
        // adds rootView to a parent.
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_oder_summary_custom_field, null)
        titleView = rootView.findViewById(R.id.tvTitleFileUpload)
        fileIconView = rootView.findViewById(R.id.ivFileUpload)
        titleView = rootView.findViewById(R.id.tvTitleFileUpload)
        fileIconView = rootView.findViewById(R.id.ivFileUpload)
        itemLayout = rootView.findViewById(R.id.rlItemFile)
    }

    fun renderOrderSummary(transactionCheckoutField: TransactionCheckoutField): View {
        // If value is null this stays null, so no extension test below matches. The icon then
        // falls to the generic branch, and a tap exits early because value is null.
        var fileExtension : String? = null
        transactionCheckoutField.value?.let {
            // This takes everything after the last dot. For example, "a.b.pdf" gives "pdf".
            // With no dot, lastIndexOf returns -1, so the whole string is
            // used.
            fileExtension = it.substring(it.lastIndexOf(".") + 1)
        }

        titleView.textSize = 16F
        titleView.setTextColor(ContextCompat.getColor(context, R.color.grey_worm))
        titleView.text = transactionCheckoutField.title

        // Each render call replaces this listener on the same itemLayout. The handler reads
        // fileExtension and transactionCheckoutField as they were when render ran.
        itemLayout.setOnClickListener {
            val intent = Intent(context , WebViewActivity::class.java)
            // PDFs are shown through the Google Docs viewer
            val url =
                if (fileExtension == Codes.FileExtension.PDF)
                    "https://drive.google.com/viewerng/viewer?embedded=true&url=${Uri.encode(transactionCheckoutField.value)}"
                else transactionCheckoutField.value ?: return@setOnClickListener
            // These extra keys must match the ones WebViewActivity reads. The intent is only sent
            // in the non-image branch below.
            intent.putExtra("url_webview", url)
            intent.putExtra("header_webview",transactionCheckoutField.title)
            intent.putExtra("isTNC",false)

            // Images skip the web view, and the intent built above is not used. The tests use ==,
            // so letter case matters: "scan.JPG" gives "JPG", which matches only if the Codes
            // constant is written the same way.
            if (fileExtension == Codes.FileExtension.JPEG ||
                fileExtension == Codes.FileExtension.JPG ||
                fileExtension == Codes.FileExtension.PNG) {
                val extra = Bundle()
                extra.putBoolean("is_single_image", true)
                extra.putString("image_link", transactionCheckoutField.value)
                // The cast throws ClassCastException unless the view was built with an Activity
                // context.
                Transition.startActivity(context as Activity, ProductImageActivity::class.java, extra, false)
            } else
                context.startActivity(intent)
        }



        // Each branch loads a local drawable with ic_file as the placeholder. AVI, MP4 and MOV
        // share ic_mp4, and DOC and DOCX share ic_doc. GIF and TXT get ic_file, the same as an
        // unmatched extension. For example, "sheet.xlsx" yields "xlsx" and shows ic_xlx, but only
        // if that equals Codes.FileExtension.XLSX.
        if (fileExtension == Codes.FileExtension.AVI) {
            Glide.with(context).load(R.drawable.ic_mp4).apply(
                RequestOptions().placeholder(R.drawable.ic_file)
            ).into(fileIconView)
        } else if (fileExtension == Codes.FileExtension.CSV) {
            Glide.with(context).load(R.drawable.ic_csv).apply(
                RequestOptions().placeholder(R.drawable.ic_file)
            ).into(fileIconView)
        } else if (fileExtension == Codes.FileExtension.DOC) {
            Glide.with(context).load(R.drawable.ic_doc).apply(
                RequestOptions().placeholder(R.drawable.ic_file)
            ).into(fileIconView)
        } else if (fileExtension == Codes.FileExtension.GIF) {
            Glide.with(context).load(R.drawable.ic_file).apply(
                RequestOptions().placeholder(R.drawable.ic_file)
            ).into(fileIconView)
        } else if (fileExtension == Codes.FileExtension.JPG || fileExtension == Codes.FileExtension.JPEG) {
            Glide.with(context).load(R.drawable.ic_jpg).apply(
                RequestOptions().placeholder(R.drawable.ic_file)
            ).into(fileIconView)
        } else if (fileExtension == Codes.FileExtension.PNG) {
            Glide.with(context).load(R.drawable.ic_png).apply(
                RequestOptions().placeholder(R.drawable.ic_file)
            ).into(fileIconView)
        } else if (fileExtension == Codes.FileExtension.MP3) {
            Glide.with(context).load(R.drawable.ic_mp3).apply(
                RequestOptions().placeholder(R.drawable.ic_file)
            ).into(fileIconView)
        } else if (fileExtension == Codes.FileExtension.MP4 || fileExtension == Codes.FileExtension.MOV) {
            Glide.with(context).load(R.drawable.ic_mp4).apply(
                RequestOptions().placeholder(R.drawable.ic_file)
            ).into(fileIconView)
        } else if (fileExtension == Codes.FileExtension.PDF) {
            Glide.with(context).load(R.drawable.ic_pdf).apply(
                RequestOptions().placeholder(R.drawable.ic_file)
            ).into(fileIconView)
        } else if (fileExtension == Codes.FileExtension.PPT || fileExtension == Codes.FileExtension.PPTX) {
            Glide.with(context).load(R.drawable.ic_ppt).apply(
                RequestOptions().placeholder(R.drawable.ic_file)
            ).into(fileIconView)
        } else if (fileExtension == Codes.FileExtension.TXT) {
            Glide.with(context).load(R.drawable.ic_file).apply(
                RequestOptions().placeholder(R.drawable.ic_file)
            ).into(fileIconView)
        } else if (fileExtension == Codes.FileExtension.XLS || fileExtension == Codes.FileExtension.XLSX) {
            Glide.with(context).load(R.drawable.ic_xlx).apply(
                RequestOptions().placeholder(R.drawable.ic_file)
            ).into(fileIconView)
        } else if (fileExtension == Codes.FileExtension.ZIP) {
            Glide.with(context).load(R.drawable.ic_zip).apply(
                RequestOptions().placeholder(R.drawable.ic_file)
            ).into(fileIconView)
        } else if (fileExtension == Codes.FileExtension.DOCX) {
            Glide.with(context).load(R.drawable.ic_doc).apply(
                RequestOptions().placeholder(R.drawable.ic_file)
            ).into(fileIconView)
        } else {
            Glide.with(context).load(R.drawable.ic_file).apply(
                RequestOptions().placeholder(R.drawable.ic_file)
            ).into(fileIconView)
        }
        // The same rootView is returned on every call, so each instance backs one row, and the
        // view can have only one parent.
        return rootView
    }
}

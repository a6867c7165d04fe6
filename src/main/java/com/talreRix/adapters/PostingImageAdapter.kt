/*
 * Shows the images of a listing being posted. Items flagged isFirstImage become an add slot, items
 * with an empty URL show an add drawable, and other items show the loaded image with a delete
 * control. Taps on add slots call addListener. Tapping a loaded image saves every URL as one
 * comma-separated string through Dependencies and opens ProductImageActivity. Deleting asks for
 * confirmation, removes the item from the shared images list in place and reports that list to
 * deleteListener. updateImages instead swaps in a new list reference.
 */
package com.talreRix.adapters

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.product.raseel.R
import com.talreRix.Utility.Transition
import com.talreRix.activity.ProductImageActivity
import com.talreRix.appdata.Dependencies
import com.talreRix.dialog.AlertDialogSingleButton
import com.talreRix.listeners.OnImageAddedListener
import com.talreRix.listeners.OnImageDeletedListener
import com.talreRix.models.ImageListItem

class PostingImageAdapter(var deleteListener: OnImageDeletedListener, var context: Context, var images: ArrayList<ImageListItem>, var addListener: OnImageAddedListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Row type codes returned by getItemViewType and matched in onCreateViewHolder and
     * onBindViewHolder.
     */
    var placeholderViewType = 1;
    var imageViewType = 2;

    /**
     * Any viewType other than placeholderViewType gets the image layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var view: View? = null;
        var holder: RecyclerView.ViewHolder? = null;
        if (viewType == placeholderViewType) {
            view = LayoutInflater.from(parent.context).inflate(R.layout.item_post_listing_image_placeholder, parent, false);
            holder = imagePlaceHolderView(view);
        } else {
            view = LayoutInflater.from(parent.context).inflate(R.layout.item_image_posting, parent, false);
            holder = imageHolderView(view);
        }
        return holder;
    }


    override fun getItemViewType(position: Int): Int {
        // For example, an item with isFirstImage true returns 1 and gets the placeholder layout.
        return if (images[position].isFirstImage) placeholderViewType else imageViewType;
    }


    override fun getItemCount(): Int {
        return images.size;
    }

    /**
     * Keeps the given list itself, not a copy, so later deletions change the caller's list too.
     */
    fun updateImages(arrayList: ArrayList<ImageListItem>) {
        images = arrayList
        notifyDataSetChanged()
    }


    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // Placeholder rows get only a click listener; no image is loaded for them.
        if (viewHolder.getItemViewType() == placeholderViewType) {
            viewHolder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    addListener.onImageAdded()
                }
            })
        } else {
            val requestOptions = RequestOptions().fitCenter()
                .placeholder(R.drawable.ic_add_task_image)

            // An empty URL marks an empty slot: the primary colour is loaded as a bitmap only so
            // that the target below is called, and the delete control is hidden.
            if (images.get(position).imageUrl.equals("")) {
                var glide = Glide.with(context)
                    .asBitmap()
                    .apply(requestOptions)
                    .load(R.color.colorPrimary);

                viewHolder.itemView.findViewById<LinearLayout>(R.id.llDeleteImage).visibility = View.GONE
                glide.into(object : BitmapImageViewTarget(viewHolder.itemView.findViewById<ImageView>(R.id.imgSnapshot)) {
                    // Shows the add-image drawable in place of the loaded bitmap
                    override fun setResource(resource: Bitmap?) {
                        viewHolder.itemView.findViewById<ImageView>(R.id.imgSnapshot).visibility = View.VISIBLE
                        // A second load puts the drawable into the same ImageView, so the received
                        // bitmap is never shown.
                        var pictureDrawable = Glide.with(context).load(R.drawable.ic_add_task_image);
                        pictureDrawable.into(viewHolder.itemView.findViewById<ImageView>(R.id.imgSnapshot));
                    }
                })

                // Tapping an empty slot asks for a new image, just like the placeholder row.
                viewHolder.itemView.findViewById<ImageView>(R.id.imgSnapshot).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        addListener.onImageAdded()
                    }
                })
            } else {
                // The progress overlay is shown here and hidden again at the end of this branch,
                // within the same bind call.
                viewHolder.itemView.findViewById<RelativeLayout>(R.id.rlProgress).visibility = View.VISIBLE
                var glide = Glide.with(context)
                    .load(images[position].imageUrl)
                    .apply(RequestOptions.centerCropTransform())
                glide.into(viewHolder.itemView.findViewById<ImageView>(R.id.imgSnapshot))
                viewHolder.itemView.findViewById<LinearLayout>(R.id.llDeleteImage).visibility = View.VISIBLE
                viewHolder.itemView.findViewById<RelativeLayout>(R.id.rlProgress).visibility = View.GONE
            }
            // Only rows with a URL open the viewer; empty slots keep the add listener set above.
            if (!images.get(position).imageUrl.equals("")) viewHolder.itemView.findViewById<ImageView>(R.id.imgSnapshot).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val builder = StringBuilder()
                    if (images.isNotEmpty()) {
                        // Comma-separated list of all image URLs
                        for (i in 0 until images.size) {
                            // Each URL is followed by a comma, so URLs a and b give "a,b,", and an
                            // empty-URL item adds an empty entry, as in "a,,".
                            builder.append(images[i].imageUrl).append(",")
                        }
                        // The list is saved before the activity opens, and the bundle flag tells
                        // it the images come from posting.
                        Dependencies.savePostedImageList(context, builder.toString())

                        val bundle = Bundle()
                        bundle.putBoolean("is_from_post_listing", true)
                        // The context must be an Activity, or this cast throws.
                        Transition.openActivity(
                            context as Activity,
                            ProductImageActivity::class.java,
                            bundle,
                            false
                        )
                    }
                }
            })

            // This listener is set on every image row, including empty slots whose delete control
            // is hidden.
            viewHolder.itemView.findViewById<LinearLayout>(R.id.llDeleteImage).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The dialog's list argument is not used; the item at the position this row
                    // was bound with is removed from the shared list, and that same list is passed
                    // to deleteListener.
                    AlertDialogSingleButton.doubleShow(context, context.getString(R.string.are_you_sure_you_want_to_delte_the_image), false, object : OnImageDeletedListener {
                        override fun onImagesDeleted(list: ArrayList<ImageListItem>) {
                            images.removeAt(position)
                            deleteListener.onImagesDeleted(images)
                        }
                    })
                }
            })

        }
    }


    /**
     * Neither holder keeps view references; each bind looks up its views by id on itemView.
     */
    inner class imagePlaceHolderView(view: View) : RecyclerView.ViewHolder(view) {

    }

    inner class imageHolderView(view: View) : RecyclerView.ViewHolder(view) {
    }
}

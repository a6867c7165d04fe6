package com.talreRix.calendarDateRangePicker.utils;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

/**
 * Only a Drawable or an Integer resource ID is drawn; any other type, a null image, or an ID that
 * gives no drawable leaves the view's current image as it is.
 */
public abstract class ImageUtils {
    /**
     * Sets an image for the given ImageView. Accepts either a Drawable or a Drawable resource ID.
     */
    public static void setImage(ImageView imageView, Object image) {
        if (image == null)
            return;

        Drawable drawable = null;
        if (image instanceof Drawable)
            drawable = (Drawable) image;
        else if (image instanceof Integer) {
            drawable = ContextCompat.getDrawable(imageView.getContext(), (Integer) image);
        }

        if (drawable == null)
            return;

        imageView.setImageDrawable(drawable);
    }
}

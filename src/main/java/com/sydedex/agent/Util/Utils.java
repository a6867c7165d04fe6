// Part of the support-chat component (com.sydedex), written from its callers.
package com.sydedex.agent.Util;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.widget.TextView;

import java.util.regex.Pattern;

/**
 * Text helpers of the agent screens.
 */
public class Utils {

    /** A paired or self-closing tag, or an entity such as "&amp;". */
    private static final Pattern HTML = Pattern.compile("<\\w+[^>]*>|&[a-zA-Z][a-zA-Z0-9]*;|&#\\d+;");

    /**
     * Shows a message (broadcasts may be written in HTML): markup is rendered, plain text is shown as
     * it is; null shows nothing.
     */
    public static void setMessageText(Context context, TextView textView, String message) {
        if (message == null) {
            textView.setText("");
        } else if (HTML.matcher(message).find()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                textView.setText(Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY));
            } else {
                textView.setText(Html.fromHtml(message));
            }
        } else {
            textView.setText(message);
        }
    }
}

/*
 * Shows a short toast from either a string resource, resolved through the given context, or plain
 * text.
 */
package com.jalnotia.conversation.common;

import android.content.Context;
import android.widget.Toast;

public class UtilToast {
    public static void showMessage(int resId, Context context) {
        showMessage(context.getString(resId), context);
    }

    public static void showMessage(String message, Context context) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}

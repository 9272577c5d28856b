package com.jalnotia.conversation.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.View;

import com.jalnotia.awabeconversation.R;
import com.jalnotia.conversation.controller.ReferenceControl;

import java.util.Arrays;
import java.util.Locale;

/**
 * The display language. Its code also names the translation column of the content database.
 */
public class UtilLanguage {
    static final String[] LANGUAGE_CODES = {"es", "fr", "ja", "vi"};
    static final String[] LANGUAGE_NAMES = {"Español", "Français", "日本語", "Tiếng Việt"};

    /**
     * The stored choice, else the device language when the app offers it, else the first offered.
     */
    public static String getLanguageCode(Context context) {
        String code = ReferenceControl.getLanguageCode(context);
        if (code != null) {
            return code;
        }
        code = Locale.getDefault().getLanguage();
        return Arrays.asList(LANGUAGE_CODES).contains(code) ? code : LANGUAGE_CODES[0];
    }

    /**
     * Stores the language found on first start, so later device changes don't switch it.
     */
    public static void setLanguageCode(Context context) {
        ReferenceControl.setLanguageCode(context, getLanguageCode(context));
        updateLanguage(context);
    }

    public static void updateLanguage(Context context) {
        Resources res = context.getResources();
        Configuration config = res.getConfiguration();
        config.setLocale(new Locale(getLanguageCode(context)));
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    public static String getLanguage(Context context) {
        return LANGUAGE_NAMES[Arrays.asList(LANGUAGE_CODES).indexOf(getLanguageCode(context))];
    }

    public static boolean isVietnamese(Context context) {
        return "vi".equals(getLanguageCode(context));
    }

    /**
     * Lists the languages; a pick is stored and then reported to onChosen.
     */
    public static void chooseLanguage(final Activity activity, final View.OnClickListener onChosen,
            boolean cancelable) {
        int checked = Arrays.asList(LANGUAGE_CODES).indexOf(getLanguageCode(activity));
        new AlertDialog.Builder(activity).setTitle(R.string.language).setCancelable(cancelable)
                .setSingleChoiceItems(LANGUAGE_NAMES, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        ReferenceControl.setLanguageCode(activity, LANGUAGE_CODES[item]);
                        dialog.dismiss();
                        onChosen.onClick(null);
                    }
                }).show();
    }
}

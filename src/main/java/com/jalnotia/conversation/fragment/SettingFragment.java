/*
 * Builds the settings screen, which shows the current app language and reminder interval and lets
 * the user change both. onCreateView inflates the layout, titles the host activity's toolbar,
 * wires the two rows to onClick and fills their labels through updateUI. A language change is
 * saved, the labels are refreshed, and the whole activity is recreated. chooseIntervalRemind opens
 * a single-choice dialog over arrIntervalRemind. That array is only set by updateUI, so updateUI
 * must run before the dialog can open.
 */
package com.jalnotia.conversation.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.jalnotia.awabeconversation.R;
import com.jalnotia.conversation.common.AdsUtil;
import com.jalnotia.conversation.common.UtilFunction;
import com.jalnotia.conversation.common.UtilLanguage;
import com.jalnotia.conversation.controller.ReferenceControl;

public class SettingFragment extends Fragment implements View.OnClickListener {

    Toolbar toolbar;
    LinearLayout lnChooseLanguage;
    TextView tvLanguage, tvIntervalReminder;
    View fragment;
    /**
     * Both arrays are filled from string-array resources by updateUI, and chooseIntervalRemind
     * reads arrIntervalRemind without reloading it.
     */
    String[] arrSoundRemind, arrIntervalRemind;

    public SettingFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragment = inflater.inflate(R.layout.fragment_setting, container, false);
        // The toolbar belongs to the host activity's layout, not this fragment's, so it is looked
        // up through getActivity().
        toolbar = getActivity().findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.menu_setting));

        lnChooseLanguage = fragment.findViewById(R.id.ln_choose_language);
        tvLanguage = fragment.findViewById(R.id.tv_language);
        tvIntervalReminder = fragment.findViewById(R.id.tv_interval_remind);

        lnChooseLanguage.setOnClickListener(this);
        fragment.findViewById(R.id.ln_interval_remind).setOnClickListener(this);
        // This must come after the text views are found, because updateUI writes into them.
        updateUI();

        UtilFunction.fadeInView(fragment, 400);

        ViewGroup layoutAdmob = fragment.findViewById(R.id.lnAdmob);
        // The ad view is placed into the lnAdmob container of this fragment's layout.
        AdsUtil.addAdMob(getActivity(), layoutAdmob);

        return fragment;
    }

    private void updateUI() {
        tvLanguage.setText(UtilLanguage.getLanguage(getActivity()));

        arrSoundRemind = getResources().getStringArray(R.array.sound_remind);
        // The stored interval is used as a position in this array after subtracting one, so a
        // stored 1 shows the first entry and a stored 4 shows the fourth.
        arrIntervalRemind = getResources().getStringArray(R.array.interval_remind);
        // Stored interval is 1-based
        tvIntervalReminder.setText(arrIntervalRemind[ReferenceControl.getIntervalHaftHourReminder(getActivity()) - 1]);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ln_choose_language) {
            UtilLanguage.chooseLanguage(getActivity(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The order matters here: the chosen language is applied, the labels are
                    // refreshed, and then recreate rebuilds the activity so every screen reloads
                    // its resources in the new language.
                    UtilLanguage.updateLanguage(getActivity());
                    updateUI();
                    getActivity().recreate();
                }
            }, true);
        } else if (id == R.id.ln_interval_remind) {
            chooseIntervalRemind();
        }
    }

    private void chooseIntervalRemind() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle(R.string.reminder_interval);
        // The pre-checked row converts the stored 1-based value to a 0-based index. A choice
        // stores item + 1, so tapping the third row (item 2) saves 3 and shows
        // arrIntervalRemind[2].
        builder.setSingleChoiceItems(arrIntervalRemind, ReferenceControl.getIntervalHaftHourReminder(getActivity()) - 1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                ReferenceControl.setIntervalHaftHourReminder(getActivity(), item + 1);
                tvIntervalReminder.setText(arrIntervalRemind[item]);
                // The dialog closes as soon as a row is picked, with no confirm button.
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
        // A tap outside the dialog dismisses it and leaves the stored interval unchanged.
        alert.setCanceledOnTouchOutside(true);
    }
}

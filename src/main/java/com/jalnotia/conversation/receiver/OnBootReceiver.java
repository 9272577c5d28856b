/*
 * Re-schedules both alarms whenever this receiver gets a broadcast, ignoring the intent's
 * contents: setAlarmLearnDaily with Def.NUM_DAY_ALARM_LEARN_DAILY, then setAlarmLearnWordFav, each
 * through Util.
 */
package com.jalnotia.conversation.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalnotia.conversation.common.Def;
import com.jalnotia.conversation.common.Util;

public class OnBootReceiver extends BroadcastReceiver {
    public OnBootReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Util.setAlarmLearnDaily(context, Def.NUM_DAY_ALARM_LEARN_DAILY);
        Util.setAlarmLearnWordFav(context);
    }
}

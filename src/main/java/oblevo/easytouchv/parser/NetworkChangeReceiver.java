package oblevo.easytouchv.parser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import oblevo.easytouchv.acti.ExitActivity;

/**
 * Registered by ExitActivity for connectivity changes: each change makes the screen load its
 * promo list again, from the network or from what is kept offline.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {
    private final ExitActivity activity;

    public NetworkChangeReceiver(Context context) {
        this.activity = (ExitActivity) context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.setNetworkdetail();
    }
}

/*
 * Shows an exit-confirmation screen that also lists promoted apps in up to three grids and can pop
 * up a rate-this-app dialog. onCreate binds the views and then setNetworkdetail picks the data
 * source: online, it asks AppListJSONParser for a list (answered through OnAppListReceivedExit)
 * and shows any list already cached in Utils.exitAppLists; offline, it parses JSON saved in
 * preferences. Either way the list goes through setRecyclerView, which splits it over the grids
 * via displayList; the three field lists back the grid adapters and the click handlers index into
 * them. Yes finishes the activity, No restarts SplashActivity, and Back is ignored, while a
 * preference counter decides when rateUs schedules the rating dialog.
 */
package oblevo.easytouchv.acti;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import oblevo.easytouchv.R;
import oblevo.easytouchv.adapter.AppList_AdapterExit2;
import oblevo.easytouchv.parser.AppList;
import oblevo.easytouchv.parser.AppListJSONParser;
import oblevo.easytouchv.parser.ExpandableGridView;
import oblevo.easytouchv.parser.NetworkChangeReceiver;
import oblevo.easytouchv.parser.PreferencesUtils;
import oblevo.easytouchv.parser.Utils;

public class ExitActivity extends Activity implements AppListJSONParser.AppListListener {
    private TextView yes, no;
    private TextView btnRate;
    ExpandableGridView grid_list;
    ExpandableGridView grid_list1;
    ExpandableGridView grid_list2;
    private TextView tv_recomm_app, tv_awsm_app, tv_like_app;
    private LinearLayout loutApps;
    BroadcastReceiver mNetworkBroadcastReceiver;
    private PreferencesUtils pref;
    /**
     * Each of these lists is created once in bindConfirmExit, then cleared and refilled by
     * setRecyclerView; the adapter of the matching grid and that grid's click handler both read
     * the same list object.
     */
    ArrayList<AppList> appList;
    ArrayList<AppList> appList1;
    ArrayList<AppList> appList2;

    /**
     * Exclusive end indices for the first and second grid loops in displayList, written by
     * setRecyclerView just before each displayList call; a value left from an earlier call is only
     * read when its grid's flag is true, which means it was just reset.
     */
    int looptime1, looptime2, looptime3;
    AppListJSONParser objAppListJSONParser;
    /**
     * Working copy of the "dialog_count" preference, read in rateUs and incremented again by the
     * dialog's rate button.
     */
    private int dialogCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this order cannot change.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_back);
        rateUs();
        // The parser and pref must exist before setNetworkdetail, since requestAppList uses the
        // parser and showMoreApps reads pref.
        objAppListJSONParser = new AppListJSONParser();
        pref = PreferencesUtils.getInstance(this);
        // Must run before setNetworkdetail and before the listeners below, because it finds the
        // grids and creates the lists and views that setRecyclerView fills.
        bindConfirmExit();
        setNetworkdetail();
        grid_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (isOnline()) {
                    // position indexes appList because that list backs grid_list's adapter; the
                    // other two grids use appList1 and appList2 the same way.
                    Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(appList.get(position).getAppUrl()));
                    try {
                        startActivity(myAppLinkToMarket);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(ExitActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(ExitActivity.this, "No internet connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

        grid_list1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (isOnline()) {
                    Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(appList1.get(position).getAppUrl()));
                    try {
                        startActivity(myAppLinkToMarket);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(ExitActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(ExitActivity.this, "No internet connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
        grid_list2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (isOnline()) {
                    Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(appList2.get(position).getAppUrl()));
                    try {
                        startActivity(myAppLinkToMarket);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(ExitActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(ExitActivity.this, "No internet connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    private void bindConfirmExit() {

        no = findViewById(R.id.btnNo);
        yes = findViewById(R.id.btnYes);
        btnRate = findViewById(R.id.btnRate);
        grid_list = findViewById(R.id.gvAppList);
        grid_list.setExpanded(true);
        grid_list1 = findViewById(R.id.gvAppList1);
        grid_list1.setExpanded(true);
        grid_list2 = findViewById(R.id.gvAppList2);
        grid_list2.setExpanded(true);

        tv_recomm_app = findViewById(R.id.tv_recomm_app);
        tv_awsm_app = findViewById(R.id.tv_awsm_app);
        tv_like_app = findViewById(R.id.tv_like_app);
        // Headings and the apps container start hidden; displayList makes them visible only for
        // grids that receive apps, so an empty or failed load leaves none shown.
        tv_recomm_app.setVisibility(View.GONE);
        tv_awsm_app.setVisibility(View.GONE);
        tv_like_app.setVisibility(View.GONE);
        loutApps = findViewById(R.id.loutApps);
        loutApps.setVisibility(View.GONE);
        appList = new ArrayList<AppList>();
        appList1 = new ArrayList<AppList>();
        appList2 = new ArrayList<AppList>();
        btnRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
                Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // Starts the store page in a new, cleared task; if no app handles the URL, the
                // exception is caught and a toast is shown instead.
                myAppLinkToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                try {
                    startActivity(myAppLinkToMarket);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(ExitActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }
            }
        });

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes only this activity; the No button below instead returns to SplashActivity
                // before finishing.
                finish();
            }

        });

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(ExitActivity.this,
                        SplashActivity.class);
                startActivity(i);
                finish();

            }

        });
    }

    // First 6 apps go to the first grid, apps 6..9 to the second, the rest to the third.
    private void setRecyclerView(ArrayList<AppList> lstAppLists) {
        appList.clear();
        appList1.clear();
        appList2.clear();

        // With 4 apps, looptime1 is 4 and only the first grid is filled with indices 0 to 3.
        if (lstAppLists.size() < 6) {
            looptime1 = lstAppLists.size();
            displayList(true, false, false, lstAppLists);
        } else {
            looptime1 = 6;
            // With 8 apps, looptime2 is 8 and the second grid gets indices 6 and 7; with exactly
            // 10 it gets 6 to 9 and the third grid stays hidden.
            if (lstAppLists.size() <= 10) {
                looptime2 = lstAppLists.size();
                displayList(true, true, false, lstAppLists);
            } else {
                looptime2 = 10;
                // With 13 apps, the third grid is enabled and displayList fills it with indices 10
                // to 12 by looping to the list's size.
                looptime3 = lstAppLists.size();
                displayList(true, true, true, lstAppLists);
            }
        }
    }

    private void displayList(boolean list1, boolean list2, boolean list3, final ArrayList<AppList> lstAppLists) {
        if (list1) {
            // Showing the shared container only in the first-grid branch is enough, because the
            // second and third grids are only ever enabled together with the first.
            loutApps.setVisibility(View.VISIBLE);
            for (int d = 0; d < looptime1; d++) {
                appList.add(lstAppLists.get(d));
                Log.d("size", "setRecyclerView: " + appList.size());
            }
            final AppList_AdapterExit2 adapterApp = new AppList_AdapterExit2(this, appList);
            // runOnUiThread runs the adapter swap at once when already on the UI thread and posts
            // it otherwise, so this path works whether it is reached from onCreate or from a
            // parser callback.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    grid_list.setAdapter(adapterApp);

                }
            });

            grid_list.setVisibility(View.VISIBLE);
            tv_recomm_app.setVisibility(View.VISIBLE);
        } else {
            grid_list.setVisibility(View.GONE);
            tv_recomm_app.setVisibility(View.GONE);
        }

        if (list2) {
            // Starting at 6 skips the items already placed in the first grid; the loop relies on
            // looptime2 having been set in the same setRecyclerView call.
            for (int d = 6; d < looptime2; d++) {
                appList1.add(lstAppLists.get(d));
                Log.d("size", "setRecyclerView: " + appList1.size());
            }
            final AppList_AdapterExit2 adapterApp1 = new AppList_AdapterExit2(this, appList1);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    grid_list1.setAdapter(adapterApp1);

                }
            });
            grid_list1.setVisibility(View.VISIBLE);
            tv_awsm_app.setVisibility(View.VISIBLE);
        } else {
            grid_list1.setVisibility(View.GONE);
            tv_awsm_app.setVisibility(View.GONE);
        }

        if (list3) {
            // This loop is bounded by the list size rather than a looptime field, so the third
            // grid takes every item from index 10 onward.
            for (int d = 10; d < lstAppLists.size(); d++) {
                appList2.add(lstAppLists.get(d));
                Log.d("size", "setRecyclerView: " + appList2.size());
            }
            final AppList_AdapterExit2 adapterApp2 = new AppList_AdapterExit2(this, appList2);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    grid_list2.setAdapter(adapterApp2);
                }
            });
            grid_list2.setVisibility(View.VISIBLE);
            tv_like_app.setVisibility(View.VISIBLE);
        } else {

            grid_list2.setVisibility(View.GONE);
            tv_like_app.setVisibility(View.GONE);
        }

    }

    private void requestAppList() {
        // Passes this activity, which implements the parser's AppListListener, so the result is
        // handled by OnAppListReceivedExit.
        objAppListJSONParser.SelectAllAppsExit(this, Utils.strURLExitHalf);
    }

    /**
     * Empty on purpose in effect: Back does nothing, leaving the Yes and No buttons as the only
     * ways off this screen.
     */
    @Override
    public void onBackPressed() {

    }

    public void setNetworkdetail() {
        // Online, a fresh list is always requested; a list cached from an earlier response is
        // shown right away, and with no cache a second request is made. Offline, the grids come
        // from the saved JSON instead.
        if (isOnline()) {
            requestAppList();
            if (Utils.exitAppLists.size() > 0) {
                setRecyclerView(Utils.exitAppLists);
            } else {
                requestAppList();
            }
        } else {
            showMoreApps();
        }
    }

    /**
     * Empty because this screen only uses the exit-list callback below.
     */
    @Override
    public void OnAppListReceived(ArrayList<AppList> appMasters) {

    }

    @Override
    public void OnAppListReceivedExit(ArrayList<AppList> appMasters) {
        // A null or empty response is ignored, so whatever the grids already show stays; a
        // non-empty one also becomes the cache that setNetworkdetail shows on the next opening.
        if (appMasters != null && appMasters.size() > 0) {
            Utils.exitAppLists = appMasters;
            setRecyclerView(appMasters);
        }
    }

    private boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();


        // Reports online only if the active network is connected or connecting and the Wi-Fi or
        // mobile network is too; a connection of any other type therefore counts as offline.
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if ((mobile != null && mobile.isConnectedOrConnecting()) || (wifi != null && wifi.isConnectedOrConnecting()))
                return true;
            else return false;
        } else
            return false;
    }

    private void showMoreApps() {

        try {
            // Expects a JSON object with a "data" array; an empty preference or empty array leaves
            // the grids hidden, and malformed JSON or a missing "data" key is caught below with
            // the same result.
            String strResponse = pref.getPrefString("exit_json");
            if (!TextUtils.isEmpty(strResponse)) {
                JSONObject jObj = new JSONObject(strResponse);
                JSONArray jArray = jObj.getJSONArray("data");
                if (jArray.length() != 0) {
                    // This local list is separate from the appList field; setRecyclerView copies
                    // its items into the field lists.
                    ArrayList<AppList> appList = objAppListJSONParser.SetAppListPropertiesFromJSONArray(jArray);
                    setRecyclerView(appList);
                }
            }


        } catch (JSONException e) {

            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new receiver is registered on every resume and unregistered on every pause, so the two
        // calls stay paired across the activity lifecycle.
        mNetworkBroadcastReceiver = new NetworkChangeReceiver(this);
        registerReceiver(mNetworkBroadcastReceiver, new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION));

    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mNetworkBroadcastReceiver);

    }


    private void rateUs() {
        // The dialog is scheduled only when the stored count is exactly 1, and isFinishing is
        // checked again after the 3000 ms delay because the user may leave in the meantime.
        dialogCount = Utils.getPref(this, "dialog_count");
        Log.d("rrb", "onCreate: pref" + dialogCount);

        if (dialogCount == 1 && !isFinishing()) {
            Log.d("rrb", "onCreate: pref");
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (!isFinishing()) {
                        showDialog();
                    }

                }
            }, 3000);

        }
        // The counter advances only when "isRated" is set, cycling 1 to 5 and wrapping 5 to 6 to
        // 1, so the dialog comes back on every fifth opening; when "isRated" is false the count
        // stays put, and a count of 1 then schedules the dialog on every opening.
        if (Utils.getBoolPref(this, "isRated")) {
            dialogCount++;
            if (dialogCount == 6)
                dialogCount = 1;
            Utils.setPref(this, "dialog_count", dialogCount);
        }
    }

    public void showDialog() {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // A factor of 1.0 makes the dialog cover the full display width and height.
        int height = (int) (displaymetrics.heightPixels * (1.0));
        int width = (int) (displaymetrics.widthPixels * (1.0));
        // Not cancelable, so back presses and outside touches do not close it; only the three
        // buttons dismiss it.
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        dialog.getWindow().setLayout(width, height);
        dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        dialog.setContentView(R.layout.rate_dialog);
        final TextView rate = dialog.findViewById(R.id.rate);
        final TextView remindlater = dialog.findViewById(R.id.remindlater);
        final TextView nothanks = dialog.findViewById(R.id.nothanks);
        final ImageView img = dialog.findViewById(R.id.img);
        img.setAnimation(AnimationUtils.loadAnimation(this, R.anim.blink_splash));
        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoStore();

                // Advances from the value rateUs left in dialogCount and sets "isRated", so the
                // next openings run the counting cycle in rateUs.
                dialogCount++;

                Utils.setPref(ExitActivity.this, "dialog_count", dialogCount);
                Utils.setBoolPref(ExitActivity.this, "isRated", true);
                dialog.dismiss();


            }
        });

        remindlater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Besides resetting the counter like No thanks, this clears Utils.dialog, which
                // the check at the end of showDialog reads, so later calls skip showing the dialog
                // while it stays false.
                Utils.dialog = false;
                Utils.setBoolPref(ExitActivity.this, "isRated", false);
                Utils.setPref(ExitActivity.this, "dialog_count", 1);
                dialog.cancel();
            }
        });

        nothanks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets to count 1 with "isRated" false, so the next opening schedules the dialog
                // again and the counter does not advance.
                Utils.setBoolPref(ExitActivity.this, "isRated", false);
                Utils.setPref(ExitActivity.this, "dialog_count", 1);
                dialog.cancel();
            }
        });
        // Everything above is built on every call, but the dialog only appears while Utils.dialog
        // is true.
        if (Utils.dialog)
            dialog.show();
    }

    public void gotoStore() {
        // Uses the market scheme, unlike the https store URL of the rate button; with no handler a
        // toast is shown instead.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
        }
    }

}

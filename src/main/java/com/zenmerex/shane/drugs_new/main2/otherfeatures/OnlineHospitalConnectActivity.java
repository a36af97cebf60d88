/*
 * Screen that caches a hospital registration dictionary and opens hospital or region lists.
 * onCreate opens the "OnlineRegisters" preferences, shows a blocking progress dialog and fetches a
 * JSON document in the background. A non-empty response is stored under "HospitalTags". Eleven
 * buttons map to list names by array index. A click first checks the network, then either restarts
 * the fetch when the cache is empty or opens ListViewActivity with that name. The "HospitalTags"
 * preference is the only state that links the fetch to the clicks.
 */
package com.zenmerex.shane.drugs_new.main2.otherfeatures;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;

import com.zenmerex.shane.drugs_new.R;
import com.zenmerex.shane.drugs_new.listviewactivity.ListViewActivity;

import app.ads.BackgroundTask;
import app.ads.HealthDataFetcher;

import java.util.concurrent.Callable;

public class OnlineHospitalConnectActivity extends Activity {

    private SharedPreferences appPreferences;
    private ProgressDialog progressDialog;

    /**
     * The fetch runs through BackgroundTask.runAsync, and the callback closes the dialog before it
     * looks at the response.
     */
    private void fetchRemoteHospitalData() {
        Callable<String> fetchAction = new Callable<String>() {
            public String call() {
                return new HealthDataFetcher().fetchPage(HealthDataFetcher.serverAddress("https://registry.example/HospitalDictionary.json"));
            }
        };

        new BackgroundTask().runAsync(fetchAction, response -> {
            progressDialog.dismiss();
            // An empty response leaves any earlier "HospitalTags" value untouched instead of
            // clearing it.
            if (!response.isEmpty()) {
                appPreferences.edit().putString("HospitalTags", response).apply();
            }
        });
    }

    /**
     * Reassigns the progressDialog field on each call, and the fetch callback dismisses whatever
     * dialog the field holds when it runs. The final true makes the dialog indeterminate.
     */
    private void initializeDialogAndRequest() {
        progressDialog = ProgressDialog.show(this, "網路掛號", "正在取得網路掛號資訊，請稍後...", true);
        fetchRemoteHospitalData();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_hospital_connect);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Assigned before the first fetch and before any button can be clicked, since the fetch
        // callback writes to it and the click handler reads it.
        appPreferences = getSharedPreferences("OnlineRegisters", MODE_PRIVATE);
        initializeDialogAndRequest();

        // Must stay the same length and order as listNames. For example, index 7 sends the
        // Taiwan_North button to list "Taiwan_North".
        int[] hospitalButtonIds = new int[]{
                R.id.NTUH_btn, R.id.NCKUH_btn, R.id.CGMH_btn, R.id.BTCMF_btn, R.id.CGH_btn, R.id.KVGH_btn, R.id.GOVH_btn,
                R.id.Taiwan_North, R.id.Taiwan_Middle, R.id.Taiwan_South, R.id.Taiwan_East
        };
        String[] listNames = new String[]{
                "NTUH", "NCKUH", "CGMH", "BTCMF", "CGH", "KVGH", "GOVH",
                "Taiwan_North", "Taiwan_Middle", "Taiwan_South", "Taiwan_East"
        };

        for (int i = 0; i < hospitalButtonIds.length; i++) {
            ImageButton currentButton = findViewById(hospitalButtonIds[i]);
            // Per-iteration final copy so each anonymous listener keeps its own list name.
            final String currentListName = listNames[i];

            currentButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    HealthDataFetcher fetcher = new HealthDataFetcher();
                    // Without a network the click does nothing but show the error dialog.
                    if (!fetcher.isNetworkAvailable(OnlineHospitalConnectActivity.this)) {
                        return;
                    }

                    String cachedTags = appPreferences.getString("HospitalTags", "");
                    // With no cached dictionary the click starts a new fetch and does not
                    // navigate, so the user has to tap again once it finishes.
                    if (cachedTags.isEmpty()) {
                        initializeDialogAndRequest();
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(OnlineHospitalConnectActivity.this, ListViewActivity.class);
                        intent.putExtra("ListName", currentListName);
                        startActivity(intent);
                    }
                }
            });
        }
    }
}

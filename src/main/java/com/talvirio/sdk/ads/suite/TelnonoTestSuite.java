/*
 * Builds a read-only status screen. On creation it reads the placement ids and sorts them. Each id
 * becomes one text row with the mediation from the cache config and the current readiness from the
 * mediation manager, shown in a plain list.
 */
package com.talvirio.sdk.ads.suite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.talvirio.sdk.R;
import com.talvirio.sdk.ads.configration.AdPlacementManager;
import com.talvirio.sdk.crazycache.config.CacheConfigManager;
import com.talvirio.sdk.mediation.MediationManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The mediation test suite: a screen that lists the app's placements, each with its mediation and
 * whether an ad of it is ready now.
 */
public class TelnonoTestSuite extends Activity {

    /**
     * Opens the screen from the given activity with no extras, since onCreate gathers everything
     * it shows.
     */
    public static void startTestSuite(Activity activity) {
        activity.startActivity(new Intent(activity, TelnonoTestSuite.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nox_activity_test_suite);
        List<String> pids = AdPlacementManager.getInstance().getPlacementIds();
        // Sorts the list in place, so rows appear in the natural string order of placement id.
        Collections.sort(pids);
        List<String> rows = new ArrayList<>();
        for (String pid : pids) {
            // A row is the id, two spaces, the mediation, two spaces, then "ready" or "not ready".
            // Rows are built once here, so readiness reflects the moment of onCreate.
            rows.add(pid + "  " + CacheConfigManager.getInstance().getMediation(pid) + "  "
                    + (MediationManager.getInstance().isReady(pid) ? "ready" : "not ready"));
        }
        ListView list = findViewById(R.id.nox_test_suite_list);
        // With no placements the adapter is empty, and the list shows this empty view instead.
        list.setEmptyView(findViewById(R.id.nox_test_suite_empty));
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }
}

/*
 * Hosts the live-location map screen. It builds a tiles-engine MapView inside the map holder,
 * wraps it in an FbLiveLocationMap, and forwards each lifecycle step and callback to that map. The
 * map's listeners are registered on resume, released on pause and unregistered on destroy.
 * Dialogs, activity results and context-menu picks go to the map first, and reach the platform
 * only when the map does not handle them.
 */
package com.NorviLin.location;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.NorviLin.R;
import com.facebook.maps.tiles.MapView;

/** Live locations shared in a chat (extra "jid"; "target" to centre on one participant, "finalLocation" for an ended share). */
public class LiveLocationActivity extends AppCompatActivity {
    FbLiveLocationMap map;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_location);
        MapView mapView = new MapView(this);
        ((ViewGroup) findViewById(R.id.map_holder)).addView(mapView);
        map = new FbLiveLocationMap(this, mapView);
        map.initialize(this, savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        map.register();
    }

    @Override
    protected void onPause() {
        map.release();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        map.unregisterListeners();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        map.saveInstanceState(outState);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = map.createDialog(id);
        // createDialog returns null for ids the map does not own, so those ids get the default
        // handling.
        return dialog != null ? dialog : super.onCreateDialog(id);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A false result means the request code is not the map's, so the platform handler still
        // runs for it.
        if (!map.handleActivityResult(requestCode, resultCode)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return map.onContextMenuItemSelected(item);
    }
}

package com.fenvelia.frame.detectstation;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.IBinder;

import com.fenvelia.frame.detectstation.http.HttpUtils;
import com.fenvelia.frame.detectstation.utils.LocationUtils;
import com.fenvelia.frame.detectstation.utils.Utils;

/**
 * Lives as long as a patrol run: RUNNING is stored while it does, each location fix is reported to
 * the server, and command 6 is broadcast when GPS is off.
 */
public class WorkService extends Service implements LocationListener {

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so binding yields no interface.
        return null;
    }

    /**
     * Runs once per service life, so a startService on the live service (Fragment1 starts it
     * again on every command 2) sends no new command 2.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // RUNNING is stored and broadcast before the GPS check, so listeners learn of the run
        // first.
        setRunning(true);
        // With GPS already off, command 6 goes out once now; onProviderDisabled covers later
        // switches.
        if (!LocationUtils.getInstance().isGpsEnabled()) {
            Utils.Companion.sendRefreshBroadcastValue(this, 6);
        }
        LocationUtils.getInstance().startLocation(this);
    }

    @Override
    public void onDestroy() {
        // Updates stop before RUNNING is cleared, so no fix is reported once the run reads as
        // ended.
        LocationUtils.getInstance().stopLocation(this);
        setRunning(false);
        super.onDestroy();
    }

    private void setRunning(boolean running) {
        // The value is written before command 2 is broadcast, so receivers read the new state.
        Utils.Companion.setXmlBooleanValue(this, Param.Companion.getRUNNING(), Param.Companion.getRUNNING(), running);
        Utils.Companion.sendRefreshBroadcastValue(this, 2);
    }

    @Override
    public void onLocationChanged(Location location) {
        // No callback is passed, so the reply to a report is not looked at here.
        HttpUtils.reportLocation(location.getLatitude(), location.getLongitude(), null);
    }

    @Override
    public void onProviderDisabled(String provider) {
        Utils.Companion.sendRefreshBroadcastValue(this, 6);
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
}

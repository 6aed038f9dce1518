package com.zalvorio.enwepoker.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zalvorio.enwepoker.h.LocationHelper;

/**
 * Started once location permission is granted: runs one location request, whose result
 * LocationHelper stores as the city (or country) on TApplication.
 */
public class LocationService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LocationHelper.getInstance(this).start();
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        LocationHelper.getInstance(this).stop();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

/*
 * Stand-in for the Baidu location SDK (a location service), which no registry serves. start()
 * answers one location to the registered listeners on the main thread: the platform's last known
 * location (GPS when the option opens it, else network or passive), with city, country and
 * address from the platform Geocoder when the option asks for the address; with no known location
 * the answer has the type TypeCriteriaException (62).
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationClient {
    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private volatile boolean started;

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void registerLocationListener(BDLocationListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    /**
     * Each call yields at most one answer, whereas the Baidu SDK can keep sending updates at the
     * option's scan interval until stop.
     */
    public void start() {
        started = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final BDLocation location = locate();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(location);
                    }
                });
            }
        }).start();
    }

    public void stop() {
        started = false;
    }

    private void deliver(BDLocation location) {
        if (!started) {
            return;
        }
        List<BDLocationListener> copy;
        synchronized (listeners) {
            copy = new ArrayList<>(listeners);
        }
        for (BDLocationListener listener : copy) {
            listener.onReceiveLocation(location);
        }
    }

    private BDLocation locate() {
        BDLocation result = new BDLocation();
        result.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        Location last = null;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager != null) {
            String[] providers = option.openGps
                    ? new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER}
                    : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER};
            for (String provider : providers) {
                try {
                    last = manager.getLastKnownLocation(provider);
                } catch (SecurityException | IllegalArgumentException e) {
                    last = null;
                }
                if (last != null) {
                    break;
                }
            }
        }
        if (last == null) {
            return result;
        }
        result.locType = LocationManager.GPS_PROVIDER.equals(last.getProvider())
                ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
        result.latitude = last.getLatitude();
        result.longitude = last.getLongitude();
        result.radius = last.getAccuracy();
        result.speed = last.getSpeed();
        result.altitude = last.getAltitude();
        result.direction = last.getBearing();
        if (last.getExtras() != null) {
            result.satelliteNumber = last.getExtras().getInt("satellites");
        }
        if (option.needAddress && Geocoder.isPresent()) {
            try {
                List<Address> addresses = new Geocoder(context).getFromLocation(result.latitude, result.longitude, 1);
                if (addresses != null && !addresses.isEmpty()) {
                    Address address = addresses.get(0);
                    result.city = address.getLocality() != null ? address.getLocality() : "";
                    result.country = address.getCountryName() != null ? address.getCountryName() : "";
                    result.addrStr = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : "";
                    result.locationDescribe = address.getFeatureName() != null ? address.getFeatureName() : "";
                }
            } catch (Exception e) {
                // no address for this location
            }
        }
        return result;
    }
}

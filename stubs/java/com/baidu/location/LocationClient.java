// Stand-in for the Baidu location SDK's LocationClient (not served by any registry). It reports
// what Android's LocationManager knows: requestLocation answers with the newest last-known fix of
// the providers (GPS only when the option allows it), and while started, new fixes from the
// providers are passed on at most once per scan span. Coordinates are the platform's, unconverted.
package com.baidu.location;

import android.content.Context;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
    private final Context context;
    private final LocationClientOption option;
    private final LocationManager manager;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<BDLocationListener> listeners = new CopyOnWriteArrayList<>();
    private BDLocation last;
    private boolean started;

    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(toBD(location));
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context, LocationClientOption option) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.option = option != null ? option : new LocationClientOption();
        this.manager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        if (started) return;
        started = true;
        f_2.isServing = true;
        // Unlike the Baidu SDK, start delivers no fix by itself, so with a span under 1000 ms
        // listeners hear only what requestLocation sends.
        if (manager == null || option.scanSpan < 1000) return;
        for (String provider : providers()) {
            try {
                manager.requestLocationUpdates(provider, option.scanSpan, 0, updates, Looper.getMainLooper());
            } catch (SecurityException | IllegalArgumentException ignored) {
                // no permission or no such provider: no updates from it
            }
        }
    }

    public void stop() {
        if (!started) return;
        started = false;
        f_2.isServing = false;
        if (manager != null) manager.removeUpdates(updates);
    }

    /** Answers the registered listeners with the newest known fix, if there is one. */
    public int requestLocation() {
        if (!started) return 1;
        final BDLocation known = newestKnown();
        // In the Baidu SDK a 2 means no listener is registered; here it means no provider has a
        // last-known fix, and 0 is returned even with no listeners.
        if (known == null) return 2;
        main.post(new Runnable() {
            @Override
            public void run() {
                deliver(known);
            }
        });
        return 0;
    }

    public BDLocation getLastKnownLocation() {
        if (last != null) return last;
        return newestKnown();
    }

    private void deliver(BDLocation location) {
        last = location;
        for (BDLocationListener listener : listeners) {
            listener.onReceiveLocation(location);
        }
    }

    private BDLocation newestKnown() {
        if (manager == null) return null;
        Location best = null;
        for (String provider : providers()) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) best = location;
            } catch (SecurityException | IllegalArgumentException ignored) {
            }
        }
        return best == null ? null : toBD(best);
    }

    private List<String> providers() {
        List<String> names = manager.getProviders(true);
        if (!option.openGps) names.remove(LocationManager.GPS_PROVIDER);
        return names;
    }

    private BDLocation toBD(Location location) {
        String line = null;
        if (Geocoder.isPresent()) {
            try {
                List<android.location.Address> found = new Geocoder(context, Locale.getDefault())
                        .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (found != null && !found.isEmpty() && found.get(0).getMaxAddressLineIndex() >= 0) {
                    line = found.get(0).getAddressLine(0);
                }
            } catch (Exception ignored) {
                // no geocoding: the fix has no address
            }
        }
        return new BDLocation(location, line);
    }
}

/*
 * Stand-in for the Baidu location SDK's LocationClient, written for this app's build: takes fixes from
 * Android's LocationManager (GPS provider, or the network provider when GPS is not asked for) and hands
 * them to the registered listeners on the main thread. While started it re-delivers the latest fix
 * every scanSpan ms.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    private Location lastFix;

    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            lastFix = location;
            handler.removeCallbacks(delivery);
            delivery.run();
        }
    };

    private final Runnable delivery = new Runnable() {
        @Override
        public void run() {
            if (!started || lastFix == null) {
                return;
            }
            Location fix = lastFix;
            for (BDLocationListener listener : new ArrayList<>(listeners)) {
                listener.onReceiveLocation(new BDLocation(fix.getLatitude(), fix.getLongitude(), fix.getAccuracy()));
            }
            // A listener may have stopped (or stopped and restarted) the client.
            handler.removeCallbacks(this);
            if (started && option.scanSpan > 0) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setLocOption(LocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        String provider = option.openGps ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            manager.requestLocationUpdates(provider, Math.max(option.scanSpan, 0), 0f, updates, Looper.getMainLooper());
            Location known = manager.getLastKnownLocation(provider);
            if (known != null) {
                lastFix = known;
            }
        } catch (SecurityException e) {
            // No location permission: the client runs but receives no fixes.
        }
        handler.removeCallbacks(delivery);
        handler.post(delivery);
    }

    public void stop() {
        if (!started) {
            return;
        }
        started = false;
        handler.removeCallbacks(delivery);
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        manager.removeUpdates(updates);
    }
}

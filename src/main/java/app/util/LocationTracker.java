/*
 * Reads the device's last known location once, at construction, and exposes its latitude and
 * longitude. refreshLocation prefers the network provider over GPS, registers this listener for
 * updates with that provider, and takes the provider's last known fix; onLocationChanged then
 * removes the registration. When neither provider is enabled, permission is missing or there is no
 * fix, the getters return 0.0.
 */
package app.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

public class LocationTracker implements LocationListener {
    private Context context;
    private boolean gpsEnabled = false;
    private boolean networkEnabled = false;
    protected LocationManager locationManager;
    private Location lastLocation;

    public LocationTracker(Context context){
        this.context = context;
        refreshLocation();
    }

    private Location refreshLocation(){
        locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // Only one provider is used: network when it is enabled, GPS only otherwise.
        if (gpsEnabled || networkEnabled) {
            try {
                if (networkEnabled) {
                    // 1000 * 60 is a minimum interval of 60000 ms between updates, and 10 is the
                    // minimum distance in metres.
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000 * 60, 10, this);
                    if (locationManager != null) {
                        lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    }
                } else if (gpsEnabled) {
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000 * 60, 10, this);
                    if (locationManager != null) {
                        lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    }
                }
            } catch (SecurityException se){
                // location permission missing; keep the previous location
            }
        }
        return lastLocation;
    }

    /**
     * With no fix this returns 0.0, the same value as a real coordinate of zero.
     */
    public double getLatitude(){
        if(lastLocation != null){
            return lastLocation.getLatitude();
        }
        return 0.0d;
    }

    public double getLongitude(){
        if(lastLocation != null){
            return lastLocation.getLongitude();
        }
        return 0.0d;
    }


    @Override
    public void onLocationChanged(Location location) {
        // The request only has to bring the provider a fix; the first one ends it.
        locationManager.removeUpdates(this);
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
}

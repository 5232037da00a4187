/*
 * Turns the device's last known network location into its administrative area name, stores it in
 * cityName and passes it to one static callback. getCNByLocation checks permission and reports the
 * last network fix at once. Only when GPS is enabled does it also register for network updates
 * that repeat the lookup. Every result goes through updateWithNewLocation, which geocodes on a new
 * thread or reports the failure text at once for a null location. Only the latest caller's
 * listener is kept.
 */
package com.belvibex.runtimelibrary.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import com.belvibex.runtimelibrary.Zsb;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocationUtils {

    private static final String TAG = "LocationUtils";

    private static Geocoder geocoder;
    /**
     * Replaced on each permitted getCNByLocation call; results from the registered updates also go
     * to whichever listener was stored last.
     */
    private static OnGetLocationListener onGetLocationListener;
    public static String cityName;
    /**
     * One static object, so every update registration uses the same listener; a provider being
     * switched off is reported as a failed lookup.
     */
    private final static LocationListener locationListener = new LocationListener() {
        public void onLocationChanged(Location location) {
            updateWithNewLocation(location);
        }

        public void onProviderDisabled(String provider) {
            updateWithNewLocation(null);
        }

        public void onProviderEnabled(String provider) {
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };


    public static void getCNByLocation(Context context, OnGetLocationListener getLocationListener) {
        // When neither fine nor coarse permission is granted it returns without calling the
        // listener, so the caller gets no result at all.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        onGetLocationListener = getLocationListener;

        geocoder = new Geocoder(context);
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);//高精度
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(false);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        // GPS state only decides whether updates are registered; the fix itself always comes from
        // the network provider.
        boolean gpsEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!gpsEnable){
            // getLastKnownLocation can return null, which updateWithNewLocation reports as the
            // failure text.
            updateWithNewLocation(locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
            MyToastKt.showToastOnUiThread("系统检测到未开启GPS定位服务");
            return;
        }
        updateWithNewLocation(locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
        // Updates come at least 3000000 ms (50 minutes) and 200 m apart.
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 3000000, 200, locationListener);
    }


    private static void updateWithNewLocation(Location location) {
        if (location != null) {
            // Geocoding does blocking I/O, so it runs on a new thread and the listener is called
            // on that thread; the null branch calls it on the caller's thread instead.
            new Thread(){
                @Override
                public void run() {
                    Address address = getAddress(Zsb.Companion.getApplicationContext(),location.getLatitude(),location.getLongitude());
                    // getAddress gives null both when the lookup throws and when it finds no
                    // match.
                    if(address == null){
                        cityName = "定位失败";
                    }else{
                        cityName = address.getAdminArea();
                    }
                    onGetLocationListener.onGetLocation(cityName);

                }
            }.start();
        }else{
            MyLog.INSTANCE.Logd("3333333");
            cityName = "定位失败";
            onGetLocationListener.onGetLocation("定位失败");
        }
    }

    public interface OnGetLocationListener {
        void onGetLocation(String city);
    }


    /**
     * @param context
     * @param latitude  纬度
     * @param longitude 经度
     * @return
     */
    public static Address getAddress(Context context, double latitude, double longitude) {
        Geocoder ge = new Geocoder(context, Locale.getDefault());
        try {
            // Asks for at most one match and returns it, using the default locale for the address
            // text.
            List<Address> addressList = ge.getFromLocation(latitude, longitude, 1);
            if (addressList != null && addressList.size() > 0) {
                return addressList.get(0);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

}

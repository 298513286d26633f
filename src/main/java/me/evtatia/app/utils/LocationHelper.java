/*
 * Wraps a location client to fetch single fixes. requestLocation stores one caller listener,
 * starts the client and asks for a location. The internal listener then forwards the first
 * non-null result and stops the client. A shared instance comes from getInstance. finish tears the
 * client down and clears that instance, so the next getInstance builds a new one.
 */
package me.evtatia.app.utils;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import me.evtatia.app.EvtaTiaApplication;

public final class LocationHelper {

    private LocationClient mLocationClient;
    private BDLocationListener mListener;
    /**
     * Listener for the pending request; a new request replaces it and stopLocation clears it.
     */
    private BDLocationListener mCurrentListener;
    /**
     * Field initializers run before the constructor body, so getLocationClientOption reads 300000
     * ms here.
     */
    private int mScanSpan = 5 * 60 * 1000; //五分钟自动定位一次

    private static LocationHelper sInstance;

    /**
     * The constructor is public, so helpers made directly are separate from the one getInstance
     * keeps.
     */
    public LocationHelper(Context context) {
        mListener = new LocationListener();
        mLocationClient = new LocationClient(context, getLocationClientOption());
        mLocationClient.registerLocationListener(mListener);
    }

    private LocationClientOption getLocationClientOption() {
        LocationClientOption option = new LocationClientOption();
        option.setCoorType("bd09ll"); //百度经纬度坐标系
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); //可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
        option.setScanSpan(mScanSpan); //可选，默认0，即仅定位依次
        option.setOpenGps(true); //可选，默认false,设置是否使用gps

        option.setProdName("me_evtatia_app_EvtaTiaForAndroid"); //产品名称用于调用标识
        return option;
    }

    /**
     * 获取上次定位过的位置
     */
    public BDLocation getLastLocation() {
        return mLocationClient.getLastKnownLocation();
    }

    /**
     * Only one caller is served: a second request before the first result replaces the earlier
     * listener, which then gets nothing.
     */
    public void requestLocation(BDLocationListener listener) {
        mCurrentListener = listener;

        if (!mLocationClient.isStarted()) {
            mLocationClient.start();
        }
        mLocationClient.requestLocation();
    }

    public void stopLocation() {
        mCurrentListener = null;
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
    }

    public void finish() {
        if (mLocationClient != null) {
            mLocationClient.unRegisterLocationListener(mListener);
            mLocationClient.stop();
            mListener = null;
            mLocationClient = null;
        }
        // Cleared even when this object is not the shared instance.
        sInstance = null;
    }

    private class LocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Null results are ignored and the request stays pending.
            if (location != null) {
                if (mCurrentListener != null) {
                    mCurrentListener.onReceiveLocation(location);
                }
                // Each result ends the request and stops the client, so the scan span never brings
                // the caller a second callback.
                stopLocation();
            }
        }
    }

    public static LocationHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LocationHelper(context);
        }
        return sInstance;
    }

    /**
     * 获取上次定位位置
     */
    public static BDLocation getLocation() {
        // Returns the client's last known location without starting a new request.
        return getInstance(EvtaTiaApplication.getInstance()).getLastLocation();
    }
}

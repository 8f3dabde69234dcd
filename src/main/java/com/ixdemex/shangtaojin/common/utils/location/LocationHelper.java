/*
 * Keeps one LocationClient with default options in a lazily built singleton. requestLocation
 * stores the listener and starts the client, and the registered callback stops the client again on
 * the first result. So each start gives a single fix, which is written into RequestHeaders as text
 * before the stored listener is called.
 */
package com.ixdemex.shangtaojin.common.utils.location;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.ixdemex.shangtaojin.common.http.RequestHeaders;

/**
 * Takes one Baidu location fix, puts it into the request headers and hands it to the listener.
 */
public class LocationHelper {

    private static LocationHelper instance;
    private LocationClient client;
    private BDAbstractLocationListener listener;

    private LocationHelper(Context context) {
        // The application context keeps the singleton from holding on to an activity.
        client = new LocationClient(context.getApplicationContext());
        client.setLocOption(new LocationClientOption());
        client.registerLocationListener(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                client.stop();
                // A null fix leaves the headers as they were, and the listener is not called.
                if (location == null) {
                    return;
                }
                RequestHeaders.putHeader("latitude", "" + location.getLatitude());
                RequestHeaders.putHeader("longitude", "" + location.getLongitude());
                if (listener != null) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    /**
     * context is used only on the first call; later calls return the existing helper.
     */
    public static LocationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LocationHelper(context);
        }
        return instance;
    }

    /**
     * listener may be null: the fix then only goes into the headers.
     */
    public void requestLocation(BDAbstractLocationListener listener) {
        this.listener = listener;
        client.start();
    }
}

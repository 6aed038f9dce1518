/*
 * Wraps one LocationClient in a lazily created singleton whose inner listener is registered once,
 * in the constructor. getInstance builds it from the first caller's context and keeps only the
 * application context, cast to TApplication. start applies the options and starts the client. The
 * listener's callback then logs the result, hands a place name to the application and stops the
 * client, so each new fix needs another start call.
 */
package com.zalvorio.enwepoker.h;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.zalvorio.enwepoker.config.TApplication;
import com.zalvorio.enwepoker.utils.LogUtils;

/**
 * Singleton that logs each location result and stores the city, or the country outside China,
 * through application.setLocatedCity.
 */
public class LocationHelper {
    public LocationClient locationClient = null;
    public BDLocationListener listener = new LocationListener();
    private TApplication application;

    private LocationHelper(Context context) {
        // The application object must be a TApplication, or this cast throws ClassCastException.
        this.application = (TApplication) context.getApplicationContext();
        locationClient = new LocationClient(context);
        locationClient.registerLocationListener(listener);
    }

    private static LocationHelper instance;

    public static LocationHelper getInstance(Context context) {
        // Later calls ignore their context argument and return the first instance.
        if (instance == null) {
            instance = new LocationHelper(context);
        }
        return instance;
    }

    /**
     * 启动定位
     */
    public void start() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        // A 1000 ms scan span asks for repeated updates, but onReceiveLocation stops the client
        // after the first result it receives.
        option.setScanSpan(1000);
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        option.setLocationNotify(true);
        option.setIsNeedLocationDescribe(true);
        option.setIgnoreKillProcess(false);
        option.SetIgnoreCacheException(false);
        option.setEnableSimulateGps(false);
        locationClient.setLocOption(option);
        locationClient.start();
    }

    /**
     * 停止定位
     */
    public void stop() {
        locationClient.stop();
    }

    // 记录定位结果，并把城市（国外则为国家）交给application
    public class LocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // The log text always holds time, type code, coordinates and radius; the branches
            // below add fields only for the type codes they test, and any other code adds nothing
            // more.
            StringBuffer sb = new StringBuffer(256);
            sb.append("time : ");
            sb.append(location.getTime());

            sb.append("\nerror code : ");
            sb.append(location.getLocType());
            sb.append("\nlatitude : ");
            sb.append(location.getLatitude());
            sb.append("\nlontitude : ");
            sb.append(location.getLongitude());
            sb.append("\nradius : ");
            sb.append(location.getRadius());
            // The tested type codes are given meaning only by the description strings appended
            // here: 61 also logs speed, satellites, altitude, direction and address, 161 logs
            // address and operators, and the others log a description alone.
            if (location.getLocType() == 61) {
                sb.append("\nspeed : ");
                sb.append(location.getSpeed());
                sb.append("\nsatellite : ");
                sb.append(location.getSatelliteNumber());
                sb.append("\nheight : ");
                sb.append(location.getAltitude());
                sb.append("\ndirection : ");
                sb.append(location.getDirection());
                sb.append("\naddr : ");
                sb.append(location.getAddrStr());
                sb.append("\ndescribe : ");
                sb.append("gps定位成功");

            } else if (location.getLocType() == 161) {
                sb.append("\naddr : ");
                sb.append(location.getAddrStr());
                sb.append("\noperationers : ");
                sb.append(location.getOperators());
                sb.append("\ndescribe : ");
                sb.append("网络定位成功");
            } else if (location.getLocType() == 66) {
                sb.append("\ndescribe : ");
                sb.append("离线定位成功，离线定位结果也是有效的");
            } else if (location.getLocType() == 167) {
                sb.append("\ndescribe : ");
                sb.append("服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
            } else if (location.getLocType() == 63) {
                sb.append("\ndescribe : ");
                sb.append("网络不同导致定位失败，请检查网络是否通畅");
            } else if (location.getLocType() == 62) {
                sb.append("\ndescribe : ");
                sb.append("无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
            }
            sb.append("\nlocationdescribe : ");
            sb.append(location.getLocationDescribe());
            String city = location.getCity();
            String country = location.getCountry();
            // A trailing 市 suffix is stripped, so 上海市 is stored as 上海; a null city skips this
            // step.
            if (city != null && city.endsWith("市")) {
                city = city.substring(0, city.length() - 1);
            }
            // Inside China the city is stored even when it is null; elsewhere the country is
            // stored, and a null country calls nothing, leaving the application's value untouched.
            if ("中国".equals(country)) {
                application.setLocatedCity(city);
            } else if (country != null) {
                application.setLocatedCity(country);
            }
            locationClient.stop();
            LogUtils.log("location", sb.toString());

        }

    }
}

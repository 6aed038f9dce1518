package com.zalvorio.enwepoker.h;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.b_2;
import com.baidu.location.e_2;
import com.baidu.location.g_2;
import com.zalvorio.enwepoker.config.TApplication;
import com.zalvorio.enwepoker.utils.LogUtils;

/**
 * Singleton that logs each location result and stores the city, or the country outside China,
 * through application.setSessionId.
 */
public class LocationHelper {
    public e_2 locationClient = null;
    public b_2 listener = new LocationListener();
    private TApplication application;

    private LocationHelper(Context context) {
        this.application = (TApplication) context.getApplicationContext();
        locationClient = new e_2(context);
        locationClient.b(listener);
    }

    private static LocationHelper instance;

    /**
     * Not synchronized; the first caller's context is kept, and later contexts are ignored.
     */
    public static LocationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LocationHelper(context);
        }
        return instance;
    }

    /**
     * 启动定位
     */
    public void start() {
        g_2 option = new g_2();
        option.a(g_2.a_2.Hight_Accuracy);
        option.a("bd09ll");
        option.a(1000);
        option.a(true);
        option.b(true);
        option.c(true);
        option.d(true);
        option.f(false);
        option.e(false);
        option.g(false);
        locationClient.a(option);
    }

    /**
     * 停止定位
     */
    public void stop() {
        locationClient.b();
    }

    // 记录定位结果，并把城市（国外则为国家）交给application
    public class LocationListener implements b_2 {

        @Override
        public void a(BDLocation location) {
            StringBuffer sb = new StringBuffer(256);
            sb.append("time : ");
            sb.append(location.b());

            sb.append("\nerror code : ");
            sb.append(location.i());
            sb.append("\nlatitude : ");
            sb.append(location.c());
            sb.append("\nlontitude : ");
            sb.append(location.d());
            sb.append("\nradius : ");
            sb.append(location.g());
            // Codes 61 and 161 log extra fields, and each handled code gets the describe text
            // shown; other codes log only the common fields.
            if (location.i() == 61) {
                sb.append("\nspeed : ");
                sb.append(location.f());
                sb.append("\nsatellite : ");
                sb.append(location.j());
                sb.append("\nheight : ");
                sb.append(location.e());
                sb.append("\ndirection : ");
                sb.append(location.k());
                sb.append("\naddr : ");
                sb.append(location.n());
                sb.append("\ndescribe : ");
                sb.append("gps定位成功");

            } else if (location.i() == 161) {
                sb.append("\naddr : ");
                sb.append(location.n());
                sb.append("\noperationers : ");
                sb.append(location.s());
                sb.append("\ndescribe : ");
                sb.append("网络定位成功");
            } else if (location.i() == 66) {
                sb.append("\ndescribe : ");
                sb.append("离线定位成功，离线定位结果也是有效的");
            } else if (location.i() == 167) {
                sb.append("\ndescribe : ");
                sb.append("服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
            } else if (location.i() == 63) {
                sb.append("\ndescribe : ");
                sb.append("网络不同导致定位失败，请检查网络是否通畅");
            } else if (location.i() == 62) {
                sb.append("\ndescribe : ");
                sb.append("无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
            }
            sb.append("\nlocationdescribe : ");
            sb.append(location.q());
            String city = location.o();
            String country = location.p();
            // Drops one trailing 市, so 上海市 becomes 上海; names without it are kept as is.
            if (city.endsWith("市")) {
                city = city.substring(0, city.length() - 1);
            }
            // Inside China the city is stored, elsewhere the country.
            if (country.equals("中国")) {
                application.setSessionId(city);
            } else {
                application.setSessionId(country);
            }
            locationClient.c();
            LogUtils.log("location", sb.toString());

        }

    }
}

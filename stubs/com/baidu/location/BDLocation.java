/*
 * Stand-in for the Baidu location SDK (a location service), which no registry serves: one location
 * result. Names it could not find are empty strings.
 */
package com.baidu.location;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkLocation = 161;

    String time = "";
    int locType = TypeCriteriaException;
    double latitude;
    double longitude;
    float radius;
    float speed;
    int satelliteNumber;
    double altitude;
    float direction;
    String addrStr = "";
    /**
     * LocationClient never sets this, so getOperators gives 0, where the Baidu SDK reports the
     * mobile carrier.
     */
    int operators;
    String locationDescribe = "";
    String city = "";
    String country = "";

    public String getTime() {
        return time;
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public float getSpeed() {
        return speed;
    }

    public int getSatelliteNumber() {
        return satelliteNumber;
    }

    public double getAltitude() {
        return altitude;
    }

    public float getDirection() {
        return direction;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public int getOperators() {
        return operators;
    }

    public String getLocationDescribe() {
        return locationDescribe;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }
}

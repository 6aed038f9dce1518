/*
 * Stand-in for the Baidu location SDK (a location service), which no registry serves: receives the
 * locations of LocationClient.
 */
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}

/*
 * Builds the request fields the app sends, in two shapes: a nested JSON body and a flat map sorted
 * by key. The fixed version, pack, channel and language values match in both. The network type,
 * MAC and device model are read again on every call, so each result shows the device state at the
 * time it was built.
 */
package com.zalvorio.enwepoker.config;

import com.zalvorio.enwepoker.utils.DeviceInfoUtils;
import com.zalvorio.enwepoker.utils.FileDownloader;

import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestParams {

    /**
     * 构建请求结构对象
     *
     * @return 请求结构对象
     */
    public static JSONObject buildRequestBody() {
        // The body holds two objects: "public" with the fixed client values, and "extend" with the
        // device values built by buildExtendParams.
        JSONObject baseCluster = new JSONObject();
        JSONObject publicCluster = new JSONObject();
        try {
            publicCluster.put("version", "261");
            publicCluster.put("packid", "201");
            publicCluster.put("channel", "EN_NORMAL_001");
            publicCluster.put("lang", "EN_GB");
            baseCluster.put("public", publicCluster);
            baseCluster.put("extend", buildExtendParams());
        } catch (JSONException e) {
            // If a put fails, the error is only printed and the partly filled body is still
            // returned.
            e.printStackTrace();
        }

        return baseCluster;
    }

    /**
     * 构建请求结构参数表
     * @return 参数表
     */
    public static TreeMap<String,String> buildParamMap() {
        // Because a TreeMap keeps its keys sorted, iterating this map gives channel, device, lang,
        // macid, net, packid, version in that order.
        TreeMap<String, String> map = new TreeMap<>();
        String  net     = FileDownloader.getNetworkType();
        String macid  = DeviceInfoUtils.getMacAddress2();
        String device = DeviceInfoUtils.getDeviceModel();
        map.put("version","261");
        map.put("packid","201");
        map.put("channel","EN_NORMAL_001");
        map.put("lang", "EN_GB");
        map.put("net",net);
        map.put("device",device);
        map.put("macid",macid);

        return map;
    }

    /**
     * Reads the same three device values as buildParamMap, for the body's "extend" object.
     */
    private static JSONObject buildExtendParams() {
        JSONObject map = new JSONObject();
        String  net     = FileDownloader.getNetworkType();
        String macid  = DeviceInfoUtils.getMacAddress2();
        String device = DeviceInfoUtils.getDeviceModel();

        try {
            map.put("net",net);
            map.put("device",device);
            map.put("macid",macid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return map;
    }
}

/*
 * Builds requests for server methods named like "userinfo#updatebaseinfo", sends them through the
 * inherited request call and reshapes the response object. Each public method fills two forms of
 * the same call: a JSON body from RequestParams.buildRequestBody with the fields nested under
 * "request", and a TreeMap of string parameters from RequestParams.buildParamMap, which keeps its
 * keys sorted. Both forms, together with 20000, go to request. The forms can differ in encoding,
 * with URL-encoded or JSON values in the body and raw strings in the map. Most methods replace the
 * response object with a parsed bean or a single field only when the status is "1".
 */
package com.zalvorio.enwepoker.api;

import android.text.TextUtils;

import com.zalvorio.enwepoker.config.RequestParams;
import com.zalvorio.enwepoker.config.TApplication;
import com.zalvorio.enwepoker.model.BaseBean;
import com.zalvorio.enwepoker.model.NickInfoResult;
import com.zalvorio.enwepoker.model.Region;
import com.zalvorio.enwepoker.model.ResponseBean;
import com.zalvorio.enwepoker.model.VersionInfo;
import com.zalvorio.enwepoker.utils.Base64FileUtils;
import com.zalvorio.enwepoker.utils.JsonUtils;

import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerApi extends ApiClient {

    /**
     * Only non-empty profile fields are sent; the body carries them URL-encoded and the parameter
     * map carries them raw. A JSONException is only printed, so the request still goes out with
     * whatever fields were set before the failure.
     */
    public ResponseBean updateBaseInfo(String nickname, String iconName, String siganture, String gender) {
        JSONObject bodyJson = RequestParams.buildRequestBody();
        JSONObject request = new JSONObject();
        TreeMap<String, String> params = RequestParams.buildParamMap();
        try {
            JSONObject einfo = buildEncodedUserInfoJson(nickname, iconName, siganture, gender);
            String encodeToString = null;
            // The icon file is Base64-encoded once and that result is reused: URL-encoded in the
            // body, raw in the parameter map. If encoding yields null, the body gets no iconcode.
            if (!TextUtils.isEmpty(iconName)) {
                encodeToString = Base64FileUtils.encodeFileToBase64(iconName);
                if (encodeToString != null) {
                    einfo.put("iconcode", URLEncoder.encode(encodeToString));
                }
            }
            request.put("method", "userinfo#updatebaseinfo");
            request.put("uid", TApplication.getUserInfo().getUid());
            request.put("einfo", einfo);
            bodyJson.put("request", request);

            JSONObject einfo1 = buildUserInfoJson(nickname, iconName, siganture, gender);
            // When encoding yielded null, org.json's put with a null value leaves iconcode out of
            // this map form as well.
            if (!TextUtils.isEmpty(iconName))
                einfo1.put("iconcode", encodeToString);

            params.put("method", "userinfo#updatebaseinfo");
            // uid goes into the body as its own JSON value but is turned into a String with + ""
            // for the map, and every method that sends uid does the same.
            params.put("uid", TApplication.getUserInfo().getUid() + "");
            params.put("einfo", einfo1.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ResponseBean responseBean = request(20000, bodyJson, params);
        // On status "1" BaseBean.parseResponse parses the response object into NickInfoResult;
        // otherwise the bean is returned as request produced it.
        if (responseBean.getStatus().equals("1")) {
            BaseBean.parseResponse(responseBean, NickInfoResult.class);
        }
        return responseBean;
    }

    /**
     * Builds the raw-valued profile fields for the parameter map. TextUtils.isEmpty treats null
     * and "" alike, so either one leaves that field out, and the signature is sent under the key
     * usersig.
     */
    private JSONObject buildUserInfoJson(String nickname, String iconName, String siganture, String gender) {
        JSONObject einfo = new JSONObject();
        try {
            if (!TextUtils.isEmpty(nickname))
                einfo.put("nickname", nickname);
            if (!TextUtils.isEmpty(siganture)) {
                einfo.put("usersig", siganture);
            }
            if (!TextUtils.isEmpty(gender)) {
                einfo.put("gender", gender);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return einfo;
    }

    /**
     * Uses the same field selection as buildUserInfoJson, but URL-encodes each value for the JSON
     * body; for example, a nickname "a b" is sent as "a+b".
     */
    private JSONObject buildEncodedUserInfoJson(String nickname, String iconName, String siganture, String gender) {
        JSONObject einfo = new JSONObject();
        try {
            if (!TextUtils.isEmpty(nickname))
                einfo.put("nickname", URLEncoder.encode(nickname));
            if (!TextUtils.isEmpty(siganture)) {
                einfo.put("usersig", URLEncoder.encode(siganture));
            }
            if (!TextUtils.isEmpty(gender)) {
                einfo.put("gender", URLEncoder.encode(gender));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return einfo;
    }

    /**
     * Asks for the current system version without any uid. On status "1" the response string is
     * parsed and the object is replaced by a VersionInfo.
     */
    public ResponseBean getSysVersion() {
        JSONObject bodyJson = RequestParams.buildRequestBody();
        JSONObject request = new JSONObject();
        TreeMap<String, String> params = RequestParams.buildParamMap();
        try {
            request.put("method", "sysversion#getsysversion");
            bodyJson.put("request", request);

            params.put("method", "sysversion#getsysversion");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ResponseBean responseBean = request(20000, bodyJson, params);
        if (responseBean.getStatus().equals("1")) {
            try {
                JSONObject jsonObject = new JSONObject((String) responseBean.getObject());
                VersionInfo versionInfo = new VersionInfo();
                // type arrives as a string and is parsed to an int, while newversion is read with
                // optInt, which gives 0 when the key is missing. A JSONException from the outer
                // parse sets the object to null.
                versionInfo.setType(Integer.parseInt(jsonObject.optString("type")));
                versionInfo.setNewVersion(jsonObject.optInt("newversion"));
                versionInfo.setContent(jsonObject.optString("content"));
                versionInfo.setUrl(jsonObject.optString("url"));
                responseBean.setObject(versionInfo);
            } catch (JSONException e) {
                e.printStackTrace();
                responseBean.setObject(null);
            }
        }
        return responseBean;
    }

    /**
     * 获取签名
     */
    public ResponseBean getPayNowSign(String orderId, String payData) {
        // Requests a signature for payData under plat "100" and the given order id. On success the
        // response object becomes the "sign" string; if that parse throws a JSONException, the
        // object keeps its raw form.
        TreeMap<String, String> params = RequestParams.buildParamMap();
        JSONObject sys = new JSONObject();
        JSONObject bodyJson = RequestParams.buildRequestBody();
        String sign = "";
        try {
            params.put("plat", "100");
            // This method reads the static TApplication.userInfo field directly, while the other
            // methods call TApplication.getUserInfo().
            params.put("uid", TApplication.userInfo.getUid() + "");
            params.put("platid", orderId);
            params.put("payData", payData);
            params.put("method", "syspayment#ipaynowsign");

            sys.put("method", "syspayment#ipaynowsign");
            sys.put("plat", "100");
            sys.put("uid", TApplication.userInfo.getUid());
            sys.put("platid", orderId);
            // Only the body copy escapes ampersands, for example "a=1&b=2" becomes "a=1%26b=2";
            // the parameter map keeps the original string.
            sys.put("payData", payData.replaceAll("&", "%26"));
            bodyJson.put("request", sys);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        ResponseBean responseBean = request(20000, bodyJson, params);
        if (responseBean.getStatus().equals("1")) {
            try {
                // The response object is cast to a JSON string here. A missing "sign" key gives
                // null, and that null becomes the object.
                Map jsonMap = JsonUtils.jsonToMap((String) responseBean.getObject());
                sign = (String) jsonMap.get("sign");
                responseBean.setObject(sign);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return responseBean;
    }

    /**
     * 支付宝获取订单号
     */
    public ResponseBean getAlipayOrder(String platId, String orderName, String orderAmt) {
        // Creates an order with plat fixed to "100", and both forms carry the same six fields. On
        // status "1" the response object is replaced by the "orderid" string from the returned
        // JSON.
        JSONObject bodyJson = RequestParams.buildRequestBody();
        JSONObject request = new JSONObject();
        TreeMap<String, String> params = RequestParams.buildParamMap();
        String orderId = "";
        try {
            request.put("method", "syspayment#alipayorder");
            request.put("plat", "100");
            request.put("uid", TApplication.getUserInfo().getUid());
            request.put("platid", platId);
            request.put("ordername", orderName);
            request.put("orderamt", orderAmt);
            bodyJson.put("request", request);

            params.put("method", "syspayment#alipayorder");
            params.put("plat", "100");
            params.put("uid", TApplication.getUserInfo().getUid() + "");
            params.put("platid", platId);
            params.put("ordername", orderName);
            params.put("orderamt", orderAmt);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        ResponseBean responseBean = request(20000, bodyJson, params);
        if (responseBean.getStatus().equals("1")) {
            try {
                Map jsonMap = JsonUtils.jsonToMap((String) responseBean.getObject());
                orderId = (String) jsonMap.get("orderid");
                responseBean.setObject(orderId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return responseBean;
    }

    /**
     * Fetches base info for the current uid through userinfo#getbaseinfo with plat "100". On
     * status "1" it parses the response into NickInfoResult the same way updateBaseInfo does.
     */
    public ResponseBean copyString(String str) {
        JSONObject bodyJson = RequestParams.buildRequestBody();
        JSONObject request = new JSONObject();
        TreeMap<String, String> params = RequestParams.buildParamMap();
        try {
            request.put("method", "userinfo#getbaseinfo");
            request.put("plat", "100");
            request.put("uid", TApplication.getUserInfo().getUid());
            bodyJson.put("request", request);

            params.put("method", "userinfo#getbaseinfo");
            params.put("plat", "100");
            params.put("uid", TApplication.getUserInfo().getUid() + "");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        ResponseBean responseBean = request(20000, bodyJson, params);
        if (responseBean.getStatus().equals("1")) {
            BaseBean.parseResponse(responseBean, NickInfoResult.class);
        }
        return responseBean;
    }

    /**
     * 获取国家电话区号
     */
    public ResponseBean getCountryCode() {
        // Sends no uid. On status "1" the response goes to BaseBean.parseResponseMode with Region
        // as the target type and true as the flag, the same parsing the three region lookups below
        // use.
        JSONObject bodyJson = RequestParams.buildRequestBody();
        JSONObject request = new JSONObject();
        TreeMap<String, String> params = RequestParams.buildParamMap();
        try {
            request.put("method", "sysmisc#getcountrycode");
            bodyJson.put("request", request);

            params.put("method", "sysmisc#getcountrycode");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ResponseBean responseBean = request(20000, bodyJson, params);
        if (responseBean.getStatus().equals("1")) {
            BaseBean.parseResponseMode(responseBean, Region.class, true);
        }
        return responseBean;
    }

    /**
     *  分组获取国家
     */
    public ResponseBean getGroupCountry() {
        // Works like getCountryCode, but also sends the current uid in both forms.
        JSONObject bodyJson = RequestParams.buildRequestBody();
        JSONObject request = new JSONObject();
        TreeMap<String, String> params = RequestParams.buildParamMap();
        try {
            request.put("method", "sysmisc#get_group_country");
            request.put("uid", TApplication.getUserInfo().getUid());
            bodyJson.put("request", request);

            params.put("method", "sysmisc#get_group_country");
            params.put("uid", TApplication.getUserInfo().getUid() + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ResponseBean responseBean = request(20000, bodyJson, params);
        if (responseBean.getStatus().equals("1")) {
            BaseBean.parseResponseMode(responseBean, Region.class, true);
        }
        return responseBean;
    }

    /**
     *  获取省
     */
    public ResponseBean getGroupProvince(String country) {
        // Looks up provinces by the country value, which goes into both forms unencoded; the
        // result is parsed with Region as in getCountryCode.
        JSONObject bodyJson = RequestParams.buildRequestBody();
        JSONObject request = new JSONObject();
        TreeMap<String, String> params = RequestParams.buildParamMap();
        try {
            request.put("method", "sysmisc#get_group_province");
            request.put("country", country);
            bodyJson.put("request", request);

            params.put("method", "sysmisc#get_group_province");
            params.put("country", country);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ResponseBean responseBean = request(20000, bodyJson, params);
        if (responseBean.getStatus().equals("1")) {
            BaseBean.parseResponseMode(responseBean, Region.class, true);
        }
        return responseBean;
    }

    /**
     *  获取城市
     */
    public ResponseBean getGroupCity(String province) {
        // Looks up cities by the province value, working one level below getGroupProvince in the
        // same way.
        JSONObject bodyJson = RequestParams.buildRequestBody();
        JSONObject request = new JSONObject();
        TreeMap<String, String> params = RequestParams.buildParamMap();
        try {
            request.put("method", "sysmisc#get_group_city");
            request.put("province", province);
            bodyJson.put("request", request);

            params.put("method", "sysmisc#get_group_city");
            params.put("province", province);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ResponseBean responseBean = request(20000, bodyJson, params);
        if (responseBean.getStatus().equals("1")) {
            BaseBean.parseResponseMode(responseBean, Region.class, true);
        }
        return responseBean;
    }

    /**
     * paypal获取订单号
     */
    public ResponseBean getPaypalOrder(String plat, String platId, String orderName, String orderAmt) {
        // Unlike getAlipayOrder, plat comes from the caller, and the "orderid" extraction runs
        // whatever the status is. If that parse throws a JSONException, the error is printed and
        // the object is left as it was.
        JSONObject bodyJson = RequestParams.buildRequestBody();
        JSONObject request = new JSONObject();
        TreeMap<String, String> params = RequestParams.buildParamMap();
        String orderId = "";
        try {
            request.put("method", "syspayment#paypalorder");
            request.put("plat", plat);
            request.put("platid", platId);
            request.put("ordername", orderName);
            request.put("orderamt", orderAmt);
            request.put("uid", TApplication.getUserInfo().getUid());
            bodyJson.put("request", request);

            params.put("method", "syspayment#paypalorder");
            params.put("plat", plat);
            params.put("platid", platId);
            params.put("ordername", orderName);
            params.put("orderamt", orderAmt);
            params.put("uid", TApplication.getUserInfo().getUid() + "");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        ResponseBean responseBean = request(20000, bodyJson, params);
        try {
            Map jsonMap = JsonUtils.jsonToMap((String) responseBean.getObject());
            orderId = (String) jsonMap.get("orderid");
            responseBean.setObject(orderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return responseBean;
    }

    /**
     * 获取订单号
     */
    public ResponseBean getGoogleOrder(String plat, String platId, String orderName, String orderAmt) {
        // Uses the same field set and response handling as getPaypalOrder, but sends them under
        // syspayment#google_order.
        JSONObject bodyJson = RequestParams.buildRequestBody();
        JSONObject request = new JSONObject();
        TreeMap<String, String> params = RequestParams.buildParamMap();
        String orderId = "";
        try {
            request.put("method", "syspayment#google_order");
            request.put("plat", plat);
            request.put("platid", platId);
            request.put("ordername", orderName);
            request.put("orderamt", orderAmt);
            request.put("uid", TApplication.getUserInfo().getUid());
            bodyJson.put("request", request);

            params.put("method", "syspayment#google_order");
            params.put("plat", plat);
            params.put("platid", platId);
            params.put("ordername", orderName);
            params.put("orderamt", orderAmt);
            params.put("uid", TApplication.getUserInfo().getUid() + "");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        ResponseBean responseBean = request(20000, bodyJson, params);
        try {
            Map jsonMap = JsonUtils.jsonToMap((String) responseBean.getObject());
            orderId = (String) jsonMap.get("orderid");
            responseBean.setObject(orderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return responseBean;
    }

    /**
     * 交付发货
     */
    public ResponseBean verifyGoogleDelivery(String gpaData, String gpaSig) {
        // The purchase data goes into the body as a parsed JSON object and into the map as the
        // original string; gpaSig is URL-encoded only in the body. On return the object is
        // replaced by the "flag" value, again without a status check.
        JSONObject bodyJson = RequestParams.buildRequestBody();
        // parseJsonObject returns null for null or malformed gpaData, and org.json's put with a
        // null value then leaves gpa_data out of the body.
        JSONObject jsonObject = parseJsonObject(gpaData);
        JSONObject request = new JSONObject();
        TreeMap<String, String> params = RequestParams.buildParamMap();
        String orderId = "";
        try {
            request.put("method", "syspayment#google_delivery");
            request.put("gpa_data", jsonObject);
            request.put("gpa_sig", URLEncoder.encode(gpaSig));
            request.put("uid", TApplication.getUserInfo().getUid());
            bodyJson.put("request", request);

            params.put("method", "syspayment#google_delivery");
            params.put("gpa_data", gpaData);
            params.put("gpa_sig", gpaSig);
            params.put("uid", TApplication.getUserInfo().getUid() + "");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        ResponseBean responseBean = request(20000, bodyJson, params);
        try {
            Map jsonMap = JsonUtils.jsonToMap((String) responseBean.getObject());
            orderId = (String) jsonMap.get("flag");
            responseBean.setObject(orderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return responseBean;
    }

    /**
     * JSONObject的parse方法
     */
    private JSONObject parseJsonObject(String jsonData) {
        // Returns null both when jsonData is null and when it fails to parse, so callers cannot
        // tell the two cases apart; the parse error is only printed.
        JSONObject resultJson = null;
        if (jsonData != null) {
            try {
                resultJson = new JSONObject(jsonData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return resultJson;
    }
}

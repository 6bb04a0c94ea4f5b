/*
 * Turns a JSON reply into a WXResult whose body holds a trade number and, when present, the app
 * payment request fields. parseWXResult fills the nested objects, which are inner, non-static
 * classes, so each one is created through the instance that encloses it.
 */
package pw.zalvitix.xftec.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class WXResult extends BaseResult {

    private static final long serialVersionUID = 1L;
    public WXInfo body;

    /**
     * Missing string keys become "" through optString. If the text is not valid JSON, the
     * JSONObject constructor throws before body is set, the trace is printed, and a result with a
     * null body is returned.
     */
    public static WXResult parseWXResult(String jsonStr) {
        WXResult result = new WXResult();
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            // Inner classes need an enclosing instance, which is why the object is created with
            // result.new and body.new.
            result.body = result.new WXInfo();
            result.body.tradeNo = jsonObject.optString("tradeNo");
            result.body.appPayReqData = result.body.new WXBean();
            // optJSONObject returns null when the key is missing; callers then find no payment data.
            JSONObject jb = jsonObject.optJSONObject("appPayReqData");
            if (jb == null) {
                // Drops the empty WXBean created above, so callers find null rather than an object
                // with unset fields.
                result.body.appPayReqData = null;
                return result;
            }

            result.body.appPayReqData.appid = jb.optString("appid");
            result.body.appPayReqData.partnerid = jb.optString("partnerid");
            result.body.appPayReqData.prepayid = jb.optString("prepayid");
            result.body.appPayReqData.noncestr = jb.optString("noncestr");
            result.body.appPayReqData.timestamp = jb.optString("timestamp");
            result.body.appPayReqData.sign = jb.optString("sign");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Being non-static, WXInfo and WXBean each keep a reference to their enclosing object, so
     * serializing them also serializes that object.
     */
    public class WXInfo implements Serializable {
        private static final long serialVersionUID = 1L;
        public String tradeNo;
        public WXBean appPayReqData;

        public class WXBean implements Serializable {
            private static final long serialVersionUID = 1L;
            public String appid;
            public String noncestr;
            public String partnerid;
            public String prepayid;
            public String sign;
            public String timestamp;
        }
    }

}

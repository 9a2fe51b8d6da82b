package com.fensarel.pet.utils;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.util.HashMap;
import java.util.Map;

/**
 * Posts to the API server (Config.HOST_URL) through xUtils: the form holds r=api, the map's
 * fields and their sign (RsaUtils). The answer, {"ret":200,"data":...,"msg":"..."}, comes to the
 * callback on the main thread.
 */
public class NetRestClient {

    public static Callback.Cancelable post2Json(Map<String, String> map, Callback.CommonCallback<JSONObject> callback) {
        Map<String, String> fields = new HashMap<>(map);
        fields.put("r", "api");
        RequestParams params = new RequestParams(Config.HOST_URL);
        for (Map.Entry<String, String> entry : fields.entrySet()) {
            params.addBodyParameter(entry.getKey(), entry.getValue());
        }
        params.addBodyParameter("sign", RsaUtils.getSign(fields));
        return x.http().post(params, callback);
    }
}

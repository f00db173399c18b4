package com.jaltatia.mobile.hybridframework.plugin.qq;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The answer of a QQ sign-in: result code, the user's openid and the session's access token.
 */
public class LoginEntity {
    public int ret;
    public String openid;
    public String access_token;
    /** Seconds the session lasts. */
    public long expires_in;

    /**
     * Reads a sign-in answer; null when json is no JSON object.
     */
    public static LoginEntity getLoginEntityFromJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            LoginEntity entity = new LoginEntity();
            entity.ret = jsonObject.optInt("ret", -1);
            entity.openid = jsonObject.optString("openid", null);
            entity.access_token = jsonObject.optString("access_token", null);
            entity.expires_in = jsonObject.optLong("expires_in");
            return entity;
        } catch (JSONException e) {
            return null;
        }
    }
}

/*
 * Parses a token response body into a TokenResponse that carries one AuthToken. parseTokenResponse
 * reads code and msg from the top level, then passes the data object to parseToken. That method
 * copies accessToken, accessExpire, refreshToken and userId when present. A JSONException inside
 * data only leaves token null; one on code or msg returns null for the whole response.
 */
package app.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import yyds.response.ApiResponse;

public class TokenResponse extends ApiResponse {
    public AuthToken token;

    public void setToken(AuthToken token) {
        this.token = token;
    }

    public AuthToken getToken() {
        return token;
    }

    /**
     * 解析AuthToken
     *
     * @param dataObject json对象，包含 accessToken、accessExpire、refreshToken、userId
     * @return 令牌信息
     */
    public static AuthToken parseToken(JSONObject dataObject) {
        // optJSONObject produces null here when data is null or not an object. The null is passed
        // back, so the caller keeps token unset.
        if (dataObject == null) {
            return null;
        }
        try {
            AuthToken authToken = new AuthToken();
            if (dataObject.has("accessToken")) {
                authToken.setAccessToken(dataObject.getString("accessToken"));
            }
            if (dataObject.has("accessExpire")) {
                // accessExpire is the only numeric field. A value that getLong cannot read makes
                // the catch below discard the whole AuthToken.
                authToken.setAccessExpire(dataObject.getLong("accessExpire"));
            }
            if (dataObject.has("refreshToken")) {
                authToken.setRefreshToken(dataObject.getString("refreshToken"));
            }
            if (dataObject.has("userId")) {
                authToken.setUserId(dataObject.getString("userId"));
            }
            return authToken;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 解析TokenResponse
     *
     * @param response 数据
     * @return 令牌响应数据模型
     */
    public static TokenResponse parseTokenResponse(String response) {
        // Returns null for empty input or invalid JSON. In all other cases, a null or non-object
        // data included, code and msg are set.
        if (TextUtils.isEmpty(response)) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(response);
            TokenResponse tokenResponse = new TokenResponse();
            if (object.has("code")) {
                // A non-numeric code throws, and the outer catch returns null.
                tokenResponse.setCode(object.getInt("code"));
            }
            if (object.has("msg")) {
                tokenResponse.setMessage(object.getString("msg"));
            }
            if (object.has("data")) {
                AuthToken data = parseToken(object.optJSONObject("data"));
                if (data != null) {
                    tokenResponse.setToken(data);
                }
            }
            return tokenResponse;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}

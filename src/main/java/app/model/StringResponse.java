/*
 * Parses a response body whose data is a single value into a StringResponse, setting code, msg and
 * data from the top-level object. Empty input, invalid JSON, or a field that cannot be read as the
 * needed type returns null for the whole response, never a partial one.
 */
package app.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import yyds.response.ApiResponse;

public class StringResponse extends ApiResponse {
    public String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    /**
     * 解析StringResponse
     *
     * @param response 数据
     * @return 响应数据模型
     */
    public static StringResponse parseStringResponse(String response) {
        if (TextUtils.isEmpty(response)) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(response);
            StringResponse stringResponse = new StringResponse();
            if (object.has("code")) {
                stringResponse.setCode(object.getInt("code"));
            }
            if (object.has("msg")) {
                stringResponse.setMessage(object.getString("msg"));
            }
            if (object.has("data")) {
                // getString turns a numeric or boolean data value into its text form instead of
                // throwing.
                stringResponse.setData(object.getString("data"));
            }
            return stringResponse;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}

/*
 * Holds the code and message from a backend JSON reply, and parse builds one from the raw response
 * body.
 */
package yyds.response;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiResponse {

    public int getCode() {
        return code;
    }
    public void setCode(int code) {
        this.code = code;
    }
    public String getMessage() {
        return message;
    }
    public void setMessage(String message) {
        this.message = message;
    }

    public int  code;
    public String message;

    public static ApiResponse parse(String body) {
        if (!TextUtils.isEmpty(body)) {
            JSONObject object = null;
            try {
                object = new JSONObject(body);
                ApiResponse response = new ApiResponse();
                // Missing keys keep the defaults, code 0 and message null. A malformed body, or a
                // "code" that can't be read as an int, throws JSONException, which is printed and
                // makes parse return null.
                if (object.has("code")) {
                    response.setCode(object.getInt("code"));
                }
                if (object.has("msg")) {
                    response.setMessage(object.getString("msg"));
                }
                return response;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}

/*
 * Parses a third-party login response body into a ThirdLoginResponse that carries one
 * ThirdLoginInfo. parseThirdLoginResponse sets code and msg, then hands the data object to
 * parseThirdLogin. That method copies ids and tokens and converts the thirdType name to a numeric
 * string code. A JSONException inside data is caught there and leaves thirdLogin null; one on code
 * or msg returns null for the whole response.
 */
package app.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import yyds.response.ApiResponse;

public class ThirdLoginResponse extends ApiResponse {
    public ThirdLoginInfo thirdLogin;

    public void setThirdLogin(ThirdLoginInfo thirdLogin) {
        this.thirdLogin = thirdLogin;
    }

    public ThirdLoginInfo getThirdLogin() {
        return thirdLogin;
    }

    /**
     * 解析ThirdLogin
     *
     * @param dataObject json对象，包含 userId、thirdType、openId、refreshToken、accessToken、accessExpire
     * @return 第三方登录信息
     */
    public static ThirdLoginInfo parseThirdLogin(JSONObject dataObject) {
        // optJSONObject passes null for a null or non-object data value. That ends up as an unset
        // thirdLogin rather than an error.
        if (dataObject == null) {
            return null;
        }
        try {
            ThirdLoginInfo thirdLoginInfo = new ThirdLoginInfo();

            if (dataObject.has("userId")) {
                thirdLoginInfo.setUserId(dataObject.getString("userId"));
            }

            if (dataObject.has("thirdType")) {
                String thirdType = dataObject.getString("thirdType");
                // Matching is exact and case-sensitive, and one of the listed names is mixed-case.
                // For example, "GUEST" becomes "1" and the last branch gives "7", while "guest" or
                // an unlisted name leaves thirdType null.
                if ("GUEST".equals(thirdType)) {
                    thirdLoginInfo.setThirdType("1");
                } else if ("TOTOK".equals(thirdType)) {
                    thirdLoginInfo.setThirdType("2");
                } else if ("Google".equals(thirdType)) {
                    thirdLoginInfo.setThirdType("3");
                } else if ("FACEBOOK".equals(thirdType)) {
                    thirdLoginInfo.setThirdType("4");
                } else if ("TWITTER".equals(thirdType)) {
                    thirdLoginInfo.setThirdType("5");
                } else if ("HUAWEI".equals(thirdType)) {
                    thirdLoginInfo.setThirdType("6");
                } else if ("BOTIM".equals(thirdType)) {
                    thirdLoginInfo.setThirdType("7");
                }
            }

            if (dataObject.has("openId")) {
                thirdLoginInfo.setOpenId(dataObject.getString("openId"));
            }

            if (dataObject.has("refreshToken")) {
                thirdLoginInfo.setRefreshToken(dataObject.getString("refreshToken"));
            }
            if (dataObject.has("accessToken")) {
                thirdLoginInfo.setAccessToken(dataObject.getString("accessToken"));
            }
            if (dataObject.has("accessExpire")) {
                // accessExpire is read with getLong. A value that cannot be read as a number
                // throws, and the catch drops the whole ThirdLoginInfo, including fields set
                // above.
                thirdLoginInfo.setAccessExpire(dataObject.getLong("accessExpire"));
            }
            return thirdLoginInfo;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 解析ThirdLoginResponse
     *
     * @param response 数据
     * @return 第三方登录响应数据模型
     */
    public static ThirdLoginResponse parseThirdLoginResponse(String response) {
        // Returns null for empty input or invalid JSON. A data value that is null or not an
        // object, or a field error inside data, only leaves thirdLogin null.
        if (TextUtils.isEmpty(response)) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(response);
            ThirdLoginResponse thirdLoginResponse = new ThirdLoginResponse();
            if (object.has("code")) {
                // A non-numeric code throws here, and the outer catch returns null for the
                // response.
                thirdLoginResponse.setCode(object.getInt("code"));
            }
            if (object.has("msg")) {
                thirdLoginResponse.setMessage(object.getString("msg"));
            }
            if (object.has("data")) {
                ThirdLoginInfo data = parseThirdLogin(object.optJSONObject("data"));
                if (data != null) {
                    thirdLoginResponse.setThirdLogin(data);
                }
            }
            return thirdLoginResponse;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}

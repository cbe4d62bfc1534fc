/*
 * Parses a user info response body into a UserInfoResponse that carries one TGUserInfo.
 * parseUserInfoResponse sets code and msg, then parseUser copies ids, nickname, photo URL, age and
 * gender as strings. parseUser also rewrites the numeric thirdType code into a different numeric
 * string. Errors inside data are caught in parseUser and leave user null; an error on code or msg
 * returns null for the whole response.
 */
package app.model;

import ai.infinity.game.api.bean.user.TGUserInfo;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import yyds.response.ApiResponse;

public class UserInfoResponse extends ApiResponse {
    public TGUserInfo user;

    public void setUser(TGUserInfo user) {
        this.user = user;
    }

    public TGUserInfo getUser() {
        return user;
    }

    /**
     * 解析TGUserInfo
     *
     * @param dataObject json对象
     * @return 用户信息
     */
    public static TGUserInfo parseUser(JSONObject dataObject) {
        // optJSONObject gives null for a null or non-object data value. That null reaches here and
        // leaves user unset.
        if (dataObject == null) {
            return null;
        }
        try {
            TGUserInfo user = new TGUserInfo();

            if (dataObject.has("userId")) {
                user.setUserId(dataObject.getString("userId"));
            }

            if (dataObject.has("thirdUid")) {
                user.setThirdUid(dataObject.getString("thirdUid"));
            }

            if (dataObject.has("nickname")) {
                user.setNickname(dataObject.getString("nickname"));
            }

            if (dataObject.has("photoUrl")) {
                user.setPhotoUrl(dataObject.getString("photoUrl"));
            }
            // age is read with getString, so a numeric JSON age is coerced to text rather than
            // kept as a number.
            if (dataObject.has("age")) {
                user.setAge(dataObject.getString("age"));
            }
            if (dataObject.has("gender")) {
                user.setGender(dataObject.getString("gender"));
            }
            if (dataObject.has("thirdType")) {
                String thirdType = dataObject.getString("thirdType");
                // The incoming code is remapped, not copied: for example "0" becomes "1", "5"
                // becomes "3" and "2" becomes "4". Codes with no branch, such as "3" or "4", leave
                // thirdType null, and so does an empty string. Results fall in "1" to "7", the
                // same range parseThirdLogin produces.
                if (!TextUtils.isEmpty(thirdType)) {
                    if ("0".equals(thirdType)) {
                        user.setThirdType("1");
                    } else if ("1".equals(thirdType)) {
                        user.setThirdType("2");
                    } else if ("5".equals(thirdType)) {
                        user.setThirdType("3");
                    } else if ("2".equals(thirdType)) {
                        user.setThirdType("4");
                    } else if ("6".equals(thirdType)) {
                        user.setThirdType("5");
                    } else if ("7".equals(thirdType)) {
                        user.setThirdType("6");
                    } else if ("8".equals(thirdType)) {
                        user.setThirdType("7");
                    }
                }
            }

            return user;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 解析UserInfoResponse
     *
     * @param response 数据
     * @return 响应数据
     */
    public static UserInfoResponse parseUserInfoResponse(String response) {
        // Returns null for empty input or invalid JSON. In other cases, a null or non-object data
        // included, code and msg are kept.
        if (TextUtils.isEmpty(response)) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(response);
            UserInfoResponse userInfoResponse = new UserInfoResponse();
            // A non-numeric code throws here, and the outer catch returns null.
            if (object.has("code")) {
                userInfoResponse.setCode(object.getInt("code"));
            }
            if (object.has("msg")) {
                userInfoResponse.setMessage(object.getString("msg"));
            }
            if (object.has("data")) {
                TGUserInfo data = parseUser(object.optJSONObject("data"));
                if (data != null) {
                    userInfoResponse.setUser(data);
                }
            }
            return userInfoResponse;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}

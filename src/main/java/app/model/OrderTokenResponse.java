/*
 * Parses a response body into an OrderTokenResponse that carries one OrderToken.
 * parseOrderTokenResponse sets code and msg from the top level, then parseOrderToken reads
 * orderRef, orderId and tokenUrl from the data object. Failures inside data are caught in
 * parseOrderToken and leave orderToken null. A failure on code or msg discards the whole response.
 */
package app.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import yyds.response.ApiResponse;

public class OrderTokenResponse extends ApiResponse {
    public OrderToken orderToken;

    public void setOrderToken(OrderToken orderToken) {
        this.orderToken = orderToken;
    }

    public OrderToken getOrderToken() {
        return orderToken;
    }

    /**
     * 解析OrderToken
     *
     * @param dataObject json对象，包含 orderRef、orderId、tokenUrl
     * @return 支付订单数据信息
     */
    public static OrderToken parseOrderToken(JSONObject dataObject) {

        // optJSONObject yields null for a null or non-object data value, so this guard turns both
        // cases into a null token.
        if (dataObject == null) {
            return null;
        }
        try {
            OrderToken orderTokenInfo = new OrderToken();
            // Each key is optional. An object with none of these keys gives an OrderToken whose
            // three fields are all null.
            if (dataObject.has("orderRef")) {
                orderTokenInfo.setOrderRef(dataObject.getString("orderRef"));
            }

            if (dataObject.has("orderId")) {
                orderTokenInfo.setOrderId(dataObject.getString("orderId"));
            }
            if (dataObject.has("tokenUrl")) {
                orderTokenInfo.setTokenUrl(dataObject.getString("tokenUrl"));
            }
            return orderTokenInfo;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 解析OrderTokenResponse
     *
     * @param response 数据
     * @return 订单令牌响应数据模型
     */
    public static OrderTokenResponse parseOrderTokenResponse(String response) {
        // Returns null for empty input or invalid JSON. A data value that is null or not an
        // object, or a field error inside data, keeps code and msg.
        if (TextUtils.isEmpty(response)) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(response);
            OrderTokenResponse orderTokenResponse = new OrderTokenResponse();
            if (object.has("code")) {
                // getInt throws on a non-numeric code, and the catch below then returns null
                // instead of a partial response.
                orderTokenResponse.setCode(object.getInt("code"));
            }
            if (object.has("msg")) {
                orderTokenResponse.setMessage(object.getString("msg"));
            }
            if (object.has("data")) {
                OrderToken data = parseOrderToken(object.optJSONObject("data"));
                if (data != null) {
                    orderTokenResponse.setOrderToken(data);
                }
            }
            return orderTokenResponse;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}

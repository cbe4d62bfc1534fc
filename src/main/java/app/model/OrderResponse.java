/*
 * Parses an order response body into an OrderResponse that carries one OrderInfo.
 * parseOrderResponse handles code and msg at the top level, then hands the data object to
 * parseOrderInfo, which copies each known key into the OrderInfo. Errors inside data are caught in
 * parseOrderInfo and clear only the order. A bad top-level field discards the whole response.
 */
package app.model;

import ai.infinity.game.api.bean.pay.OrderInfo;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import yyds.response.ApiResponse;

public class OrderResponse extends ApiResponse {
    /**
     * Null unless data held an object whose fields all parsed. A data object with none of the
     * known keys still gives a non-null OrderInfo with its fields unset.
     */
    public OrderInfo order;

    public void setOrder(OrderInfo order) {
        this.order = order;
    }

    public OrderInfo getOrder() {
        return order;
    }

    /**
     * 解析OrderInfo
     *
     * @param dataObject json对象
     * @return 订单信息
     */
    public static OrderInfo parseOrderInfo(JSONObject dataObject) {
        // optJSONObject hands over null when data is null or not an object, and that null is
        // returned here.
        if (dataObject == null) {
            return null;
        }
        try {
            OrderInfo orderInfo = new OrderInfo();
            if (dataObject.has("orderId")) {
                orderInfo.setOrderId(dataObject.getString("orderId"));
            }
            if (dataObject.has("orderRef")) {
                orderInfo.setOrderRef(dataObject.getString("orderRef"));
            }
            if (dataObject.has("env")) {
                orderInfo.setEnv(dataObject.getString("env"));
            }
            if (dataObject.has("sku")) {
                orderInfo.setSku(dataObject.getString("sku"));
            }
            // amount and the three time values are read with getString, so a numeric JSON value is
            // coerced to text rather than rejected.
            if (dataObject.has("amount")) {
                orderInfo.setAmount(dataObject.getString("amount"));
            }
            if (dataObject.has("createTime")) {
                orderInfo.setCreateTime(dataObject.getString("createTime"));
            }
            if (dataObject.has("payTime")) {
                orderInfo.setPayTime(dataObject.getString("payTime"));
            }
            if (dataObject.has("cancelTime")) {
                orderInfo.setCancelTime(dataObject.getString("cancelTime"));
            }
            if (dataObject.has("status")) {
                orderInfo.setStatus(dataObject.getString("status"));
            }
            if (dataObject.has("currency")) {
                orderInfo.setCurrency(dataObject.getString("currency"));
            }
            // checked is the only integer field. getInt throws when the value cannot be read as a
            // number, and the catch below then discards the whole OrderInfo, including fields
            // already set.
            if (dataObject.has("checked")) {
                orderInfo.setChecked(dataObject.getInt("checked"));
            }
            if (dataObject.has("tokenUrl")) {
                orderInfo.setTokenUrl(dataObject.getString("tokenUrl"));
            }
            return orderInfo;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 解析OrderResponse
     *
     * @param response 数据
     * @return 订单响应数据模型
     */
    public static OrderResponse parseOrderResponse(String response) {
        // Returns null for empty input or invalid JSON. In other cases code and msg are kept even
        // when order is null, as it is for a null or non-object data.
        if (TextUtils.isEmpty(response)) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(response);
            OrderResponse orderResponse = new OrderResponse();
            if (object.has("code")) {
                // A non-numeric code throws here, and the outer catch returns null even when msg
                // and data are fine.
                orderResponse.setCode(object.getInt("code"));
            }
            if (object.has("msg")) {
                orderResponse.setMessage(object.getString("msg"));
            }
            if (object.has("data")) {
                OrderInfo data = parseOrderInfo(object.optJSONObject("data"));
                if (data != null) {
                    orderResponse.setOrder(data);
                }
            }
            return orderResponse;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}

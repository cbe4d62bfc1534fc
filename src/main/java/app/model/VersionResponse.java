/*
 * Parses a version check response into a VersionResponse whose AppConfig carries update, link,
 * limit and payment settings. parseVersionResponse reads code and msg, then passes the data object
 * to parseVersionInfo. That method fills the AppConfig fields and calls parseAppLimit for "app"
 * and parsePaymentConfig for "payment". Each of those helpers catches its own errors and returns
 * null, so a failure there drops only that part. The "app" lookup is the exception: it can fail
 * the whole AppConfig.
 */
package app.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import yyds.response.ApiResponse;

public class VersionResponse extends ApiResponse {
    public AppConfig version;

    public void setVersion(AppConfig version) {
        this.version = version;
    }

    public AppConfig getVersion() {
        return version;
    }

    /**
     * 解析AppConfig
     *
     * @param dataObject json对象，包含 agreementUrl、lastBuild、versionInfo、lastVersion、imgUrlPrefix、
     *                   forceUpdate、app、custServAcc、payment 等字段
     * @return 版本信息
     */
    public static AppConfig parseVersionInfo(JSONObject dataObject) {
        // optJSONObject produces null here when data is null or not an object. The caller then
        // leaves version unset.
        if (dataObject == null) {
            return null;
        }
        try {
            AppConfig versionInfo = new AppConfig();
            if (dataObject.has("agreementUrl")) {
                versionInfo.setAgreementUrl(dataObject.getString("agreementUrl"));
            }
            if (dataObject.has("lastBuild")) {
                versionInfo.setLastBuild(dataObject.getInt("lastBuild"));
            }

            if (dataObject.has("versionInfo")) {
                versionInfo.setVersionInfo(dataObject.getString("versionInfo"));
            }

            if (dataObject.has("lastVersion")) {
                versionInfo.setLastVersion(dataObject.getString("lastVersion"));
            }

            if (dataObject.has("imgUrlPrefix")) {
                versionInfo.setImgUrlPrefix(dataObject.getString("imgUrlPrefix"));
            }

            // A value that cannot be read as a boolean throws, and the catch drops the whole
            // AppConfig.
            if (dataObject.has("forceUpdate")) {
                versionInfo.setForceUpdate(dataObject.getBoolean("forceUpdate"));
            }

            if (dataObject.has("app")) {
                // getJSONObject throws when "app" is null or not an object. Unlike "payment"
                // below, a bad "app" value therefore makes this method return null for the whole
                // config.
                AppLimit appLimit = parseAppLimit(dataObject.getJSONObject("app"));
                if (appLimit != null) {
                    versionInfo.setAppLimit(appLimit);
                }
            }
            if (dataObject.has("custServAcc")) {
                // optString does not throw; it returns text for any value present, so custServAcc
                // cannot fail the parse.
                versionInfo.setCustomerServiceAccount(dataObject.optString("custServAcc"));
            }
            if (dataObject.has("payment")) {
                // optJSONObject gives null for a non-object payment value. parsePaymentConfig
                // returns null for it, and payment stays unset.
                AppConfig.PaymentConfig paymentConfig = parsePaymentConfig(dataObject.optJSONObject("payment"));
                if (paymentConfig != null) {
                    versionInfo.setPayment(paymentConfig);
                }
            }
            return versionInfo;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static AppConfig.PaymentConfig parsePaymentConfig(JSONObject json) {
        // The catch covers any Exception, not only JSONException. Any failure in it returns null
        // for the whole payment config.
        if (json == null) {
            return null;
        }
        try {
            AppConfig.PaymentConfig paymentConfig = new AppConfig.PaymentConfig();

            if (json.has("method")) {
                List<String> methods = new ArrayList<>();
                JSONArray methodArray = json.optJSONArray("method");
                // Copies the method array element by element in order, so methods has the same
                // length as the array. An empty array gives an empty list.
                for (int i = 0; i < methodArray.length(); i++) {
                    methods.add(methodArray.optString(i));
                }
                paymentConfig.setMethods(methods);
            }
            if (json.has("isUsePlugin")) {
                // These two setters keep nothing, so isUsePlugin and pluginUrl are read but do not
                // change the result.
                paymentConfig.setUsePlugin(json.optBoolean("isUsePlugin"));
            }
            if (json.has("pluginUrl")) {
                paymentConfig.setPluginUrl(json.optString("pluginUrl"));
            }
            if (json.has("pluginPackageName")) {
                paymentConfig.setPluginPackageName(json.optString("pluginPackageName"));
            }
            return paymentConfig;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static AppLimit parseAppLimit(JSONObject json) {
        if (json == null) {
            return null;
        }
        try {
            AppLimit appLimit = new AppLimit();

            // 只设置一个字段：优先 androidLogin，其次 minBotImVersion；都没有时返回 null
            if (json.has("androidLogin")) {
                // A non-integer androidLogin throws here. minBotImVersion is then not tried, and
                // the method returns null.
                appLimit.setAndroidLogin(json.getInt("androidLogin"));
                return appLimit;
            }
            if (json.has("minBotImVersion")) {
                appLimit.setMinBotImVersion(json.getInt("minBotImVersion"));
                return appLimit;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 解析VersionResponse
     *
     * @param response 数据
     * @return 版本数据模型
     */
    public static VersionResponse parseVersionResponse(String response) {
        // Returns null for empty input or invalid JSON. In every other case, a null or non-object
        // data included, code and msg are kept.
        if (TextUtils.isEmpty(response)) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(response);
            VersionResponse versionResponse = new VersionResponse();
            if (object.has("code")) {
                // A non-numeric code throws, and the outer catch returns null for the whole
                // response.
                versionResponse.setCode(object.getInt("code"));
            }
            if (object.has("msg")) {
                versionResponse.setMessage(object.getString("msg"));
            }
            if (object.has("data")) {
                AppConfig data = parseVersionInfo(object.optJSONObject("data"));
                if (data != null) {
                    versionResponse.setVersion(data);
                }
            }
            return versionResponse;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}

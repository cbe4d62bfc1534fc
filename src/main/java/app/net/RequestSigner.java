/*
 * Adds the common fields and a signature to a parameter map and turns it into an OkHttp form body.
 * ApiClient.send and TokenRefreshInterceptor both sign through it.
 */
package app.net;

import ai.infinity.game.api.TGameSDK;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import sdk.util.RandomNumberUtil;

import okhttp3.FormBody;

public class RequestSigner {
    /**
     * Mutates the given map. appId, nonce, timestamp, the optional accessToken and finally
     * signature are written into it, replacing any earlier values under those keys.
     */
    public static FormBody.Builder signParams(Map<String, Object> params, String accessToken) {
        if (params == null) {
            params = new HashMap<>();
        }

        params.put("appId", TGameSDK.mAppId);
        // A new 10-digit random nonce and the current time make each signing differ.
        params.put("nonce", RandomNumberUtil.randomDigits(10));
        params.put("timestamp", currentTimeMillis());
        if (!TextUtils.isEmpty(accessToken)) {
            params.put("accessToken", accessToken);
        }

        // the signature covers all parameters sorted by key, followed by the app secret
        StringBuffer sb = new StringBuffer();
        Object[] keysArr = params.keySet().toArray();
        // Keys sort in natural String order, so uppercase sorts before lowercase. Example:
        // {timestamp, appId, nonce} gives appId=..&nonce=..&timestamp=.. followed directly by the
        // secret, with no separator.
        Arrays.sort(keysArr);

        for(int i = 0; i < keysArr.length; ++i) {
            if (sb.length() != 0) {
                sb.append("&");
            }

            sb.append(keysArr[i]);
            sb.append("=");
            sb.append(params.get(keysArr[i]));
        }

        sb.append(TGameSDK.mAppSecret);
        // signature is added after the string is built, so it is not itself signed. A map signed a
        // second time would include the old one, which is why TokenRefreshInterceptor strips it
        // first.
        params.put("signature", SignatureUtils.sign(sb.toString()));
        FormBody.Builder builder = new FormBody.Builder();
        Iterator<Map.Entry<String, Object>> it = params.entrySet().iterator();

        while(it.hasNext()) {
            Map.Entry<String, Object> entry = it.next();
            // String.valueOf matches how values were appended to the signed string, so a null
            // value is both sent and signed as null.
            builder.add(entry.getKey(), String.valueOf(entry.getValue()));
        }

        return builder;
    }

    /**
     * Milliseconds since the epoch, used as the timestamp field.
     */
    public static long currentTimeMillis() {
        return new Date().getTime();
    }
}

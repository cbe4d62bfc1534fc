/*
 * Refreshes an expired access token before a token-bearing request goes out, then resends that
 * request signed with the new token. Requests without an accessToken form field pass straight
 * through. The whole check runs under a class-wide lock, so concurrent requests wait while one
 * refresh is in flight and then read the expiry that refresh stored.
 */
package app.net;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import app.model.TokenResponse;

import sdk.util.PrefStore;
import sdk.util.InfinitySdkUtil;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Interceptor;

public class TokenRefreshInterceptor implements Interceptor {
    public TokenRefreshInterceptor() {
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        synchronized(TokenRefreshInterceptor.class) {
            Request request = chain.request();
            // Assumes a FormBody, as every request built by ApiClient.send has.
            FormBody formBody = (FormBody)request.body();
            boolean hasAccessToken = false;

            int i;
            for(i = 0; i < formBody.size(); ++i) {
                // Substring match on field names, so any name containing accessToken counts.
                if (formBody.name(i).contains("accessToken")) {
                    hasAccessToken = true;
                    break;
                }
            }

            if (!hasAccessToken) {
                return chain.proceed(chain.request());
            }

            PrefStore prefStore = new PrefStore();
            long expTime = prefStore.getExpireTime();
            // An expiry of zero or less, for instance when none was stored, counts as expired.
            if (expTime <= 0L || InfinitySdkUtil.isExpired(expTime)) {
                // the token has expired: fetch a new one, then resend the request signed with it
                prefStore.setAccessToken("");
                Map<String, Object> params = new HashMap<>();
                params.put("refreshToken", prefStore.getRefreshToken());
                // The refresh call reuses the original headers, such as x-device and the version
                // headers, but targets the refresh URL.
                Request.Builder builder = request.newBuilder().headers(request.headers());
                Request newRequest = builder.post(RequestSigner.signParams(params, prefStore.getAccessToken()).build()).url(ApiUrls.getRefreshTokenUrl()).build();
                // Runs synchronously on the client of a new ApiClient, so the call is logged and
                // passes through that client's own refresh interceptor. The class lock is
                // reentrant, so this thread does not block itself.
                Response response = new ApiClient().authClient.newCall(newRequest).execute();
                String res = response.body().string();
                TokenResponse tokenResponse = TokenResponse.parseTokenResponse(res);
                // Success means code 0 with a token. The new access token, refresh token and
                // expiry are stored before the retry, so requests waiting on the lock see them.
                if (tokenResponse.getCode() == 0 && tokenResponse.getToken() != null) {
                    prefStore.setAccessToken(tokenResponse.getToken().getAccessToken());
                    prefStore.setRefreshToken(tokenResponse.getToken().getRefreshToken());
                    prefStore.setExpireTime(tokenResponse.getToken().getAccessExpire());
                    formBody = (FormBody)request.body();
                    params = new HashMap<>();

                    // Copies the original fields except signature and accessToken; signParams then
                    // writes a fresh appId, nonce, timestamp, the new token and a new signature.
                    // Example: appId, nonce, timestamp, accessToken, signature, roleId keeps four
                    // fields, three of which are overwritten.
                    for(i = 0; i < formBody.size(); ++i) {
                        if (!formBody.name(i).contentEquals("signature") && !formBody.name(i).contentEquals("accessToken")) {
                            params.put(formBody.name(i), formBody.value(i));
                        }
                    }

                    builder = request.newBuilder().headers(request.headers());
                    request = builder.post(RequestSigner.signParams(params, prefStore.getAccessToken()).build()).url(request.url()).build();
                    // Proceeds on the original chain, so the retry goes to the original URL
                    // through the remaining interceptors.
                    response = chain.proceed(request);
                    return response;
                } else {
                    // If the refresh fails, the caller receives the refresh response instead of a
                    // response to its own request, its body already read here given again.
                    return response.newBuilder().body(ResponseBody.create(response.body().contentType(), res)).build();
                }
            }
        }

        // Reached when the stored token is still valid, and the request goes out unchanged.
        return chain.proceed(chain.request());
    }
}

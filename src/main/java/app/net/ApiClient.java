/*
 * Sends signed form POSTs through one shared OkHttp client and reports each outcome to a listener
 * on the main thread. request and requestWithoutToken first go through collectIdentifiers, which
 * on a first-login authorize call adds device identifiers and waits for the advertising id before
 * continuing. send then builds the request with platform headers and a form body from
 * RequestSigner, and enqueues it. The client's interceptors log the traffic and refresh an expired
 * access token. Results arrive on an OkHttp thread and go to notifySuccess or notifyFailure, which
 * post them to the main looper.
 */
package app.net;

import ai.infinity.game.api.TGameSDK;
import ai.infinity.game.api.result.TGResult;
import ai.infinity.game.api.result.TGResults;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.callback.StringCallback;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import sdk.util.Logger;
import sdk.util.PrefStore;
import sdk.util.InfinitySdkUtil;

import okhttp3.FormBody;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Interceptor;

public class ApiClient {
    /**
     * Built once by init, and send re-runs init if it is null. Interceptors run in the order
     * added, logging first, so the logged request is the one before any re-signing and the logged
     * response is whatever the refresh interceptor returns.
     */
    public OkHttpClient authClient;
    public final Interceptor loggingInterceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Logger.logDebug("------------------------------TGRequest to begin------------------------------------------");
            Request request = chain.request();
            Logger.logDebug("Request Url：" + request.url().toString());

            StringBuilder sb;
            int i;
            if ("POST".equals(request.method())) {
                sb = new StringBuilder();
                if (request.body() instanceof FormBody) {
                    FormBody body = (FormBody)request.body();

                    for(i = 0; i < body.size(); ++i) {
                        // The match is a case-sensitive substring, so accessToken and refreshToken
                        // print as *** while a field named token would not.
                        String name = body.encodedName(i);
                        // token values are masked so they do not end up in the log
                        String value = name.contains("Token") ? "***" : body.encodedValue(i);
                        sb.append(name + "=" + value + ",");
                    }

                    // Drops the trailing comma left by the loop, so a=1,b=2, becomes a=1,b=2.
                    sb.delete(sb.length() - 1, sb.length());
                    Logger.logDebug("TGRequest parameters：" + sb.toString());
                }
            }

            // Passes the request on to the token refresh interceptor, so the response logged below
            // may be a re-signed retry or a refresh response.
            Response response = chain.proceed(request);
            // These are the header names of the request that produced the response, which may
            // differ from the one logged above after a retry.
            Logger.logDebug("TGRequest header information：" + response.request().headers().names().toString());
            // peekBody copies at most 1048576 bytes without consuming the body, so the caller can
            // still read it in full.
            Logger.logDebug("TGResponse data：" + response.peekBody(1048576L).string());
            Logger.logDebug("------------------------------TGRequest closed-----------------------------------------");
            return response;
        }
    };

    public ApiClient() {
        this.init();
    }

    /**
     * Does nothing if a client already exists; connect, read and write timeouts are each 1000
     * seconds.
     */
    public void init() {
        if (this.authClient == null) {
            this.authClient = new OkHttpClient.Builder().connectTimeout(1000L, TimeUnit.SECONDS).readTimeout(1000L, TimeUnit.SECONDS).writeTimeout(1000L, TimeUnit.SECONDS).addInterceptor(this.loggingInterceptor).addInterceptor(new TokenRefreshInterceptor()).build();
        }

    }

    /**
     * Same flow as request but with no access token, so RequestSigner adds no accessToken field
     * and TokenRefreshInterceptor lets the call through unless params already hold such a field.
     */
    public void requestWithoutToken(final String url, final Map<String, Object> params, final RequestListener listener) {
        final PrefStore prefStore = new PrefStore();
        this.collectIdentifiers(url, params, new StringCallback() {
            @Override
            public void onResult(String adId) {
                // A null or empty id, which is what collectIdentifiers passes when it collects
                // nothing, adds no field.
                if (!TextUtils.isEmpty(adId)) {
                    params.put("adId", adId);
                }

                send(url, params, null, prefStore.getPushToken(), listener);
            }
        });
    }

    /**
     * The access and push tokens are read only once the identifier step calls back, so the values
     * stored at that moment are sent.
     */
    public void request(final String url, final Map<String, Object> params, final RequestListener listener) {
        final PrefStore prefStore = new PrefStore();

        this.collectIdentifiers(url, params, new StringCallback() {
            @Override
            public void onResult(String adId) {
                if (!TextUtils.isEmpty(adId)) {
                    params.put("adId", adId);
                }

                send(url, params, prefStore.getAccessToken(), prefStore.getPushToken(), listener);
            }
        });
    }

    // On the first authorization the device identifiers are added before the request is sent
    public final void collectIdentifiers(String url, Map<String, Object> params, StringCallback callback) {
        PrefStore prefStore = new PrefStore();
        // contains also matches every provider URL such as auth.authorize_guest, but not
        // auth.unauthorize. Identifiers are written straight into the caller's params map.
        if (url.contains("auth.authorize") && prefStore.isFirstLogin()) {
            String androidId = InfinitySdkUtil.getAndroidId();
            if (!TextUtils.isEmpty(androidId)) {
                params.put("android_id", androidId);
            }

            String appsFlyerId = InfinitySdkUtil.getAppsFlyerUid();
            if (!TextUtils.isEmpty(appsFlyerId)) {
                params.put("appsflyer_id", appsFlyerId);
            }

            // Sending continues only when fetchAdvertisingId invokes the callback. In the else
            // branch the callback runs at once, on the calling thread, with null.
            InfinitySdkUtil.fetchAdvertisingId(callback);
        } else {
            callback.onResult(null);
        }

    }

    /**
     * accessToken may be null or empty. A non-empty pushToken goes out as the x-device header. The
     * result is delivered asynchronously through listener.
     */
    public final void send(final String url, final Map<String, Object> params, String accessToken, String pushToken, final RequestListener listener) {
        Request request;
        // The two branches differ only in the x-device header.
        if (TextUtils.isEmpty(pushToken)) {
            Request.Builder httpRequestBuilder = new Request.Builder();
            request = httpRequestBuilder.header("User-Agent", "GameSDK/" + InfinitySdkUtil.getSdkVersion()).header("x-platform", "Android").header("x-version", TGameSDK.xVersion).post(RequestSigner.signParams(params, accessToken).build()).url(url).build();
        } else {
            Request.Builder httpRequestBuilder = new Request.Builder().header("x-device", pushToken);
            request = httpRequestBuilder.header("User-Agent", "GameSDK/" + InfinitySdkUtil.getSdkVersion()).header("x-platform", "Android").header("x-version", TGameSDK.xVersion).post(RequestSigner.signParams(params, accessToken).build()).url(url).build();
        }

        if (this.authClient == null) {
            this.init();
        }

        // enqueue runs these callbacks on an OkHttp background thread, which is why both outcomes
        // are reposted to the main looper.
        this.authClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.logDebug("TGRequest failed: " + e);
                notifyFailure(e, listener);
            }

            @Override
            public void onResponse(Call call, Response httpResponse) throws IOException {
                // A non-2xx status becomes a failure carrying the HTTP status message, and the
                // body is closed unread.
                if (!httpResponse.isSuccessful()) {
                    httpResponse.close();
                    notifyFailure(new IOException(httpResponse.message()), listener);
                } else {
                    // A 2xx body is passed on as is; any API-level error code inside it is left to
                    // the listener to check.
                    String res = httpResponse.body().string();
                    notifySuccess(res, listener);
                    PrefStore prefStore = new PrefStore();
                    // The first-login flag is cleared only after a successful authorize call, so a
                    // failed attempt sends the identifiers again next time. This runs on the
                    // network thread, possibly before the posted listener call.
                    if (url.contains("auth.authorize") && prefStore.isFirstLogin()) {
                        prefStore.setFirstLogin(false);
                    }
                }

            }
        });
    }

    /**
     * Wraps the exception message in TGResults.UNKNOWN. A null listener drops the result.
     */
    public final void notifyFailure(final IOException e, final RequestListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.requestFailure(TGResults.UNKNOWN(e.getMessage()));
                }

            }
        });
    }

    /**
     * Delivers the raw response body on the main thread. A null listener drops it.
     */
    public final void notifySuccess(final String body, final RequestListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.requestSuccess(body);
                }

            }
        });
    }

    /**
     * Both methods are called on the main thread because notifySuccess and notifyFailure post to
     * it.
     */
    public interface RequestListener {
        void requestSuccess(String response);

        void requestFailure(TGResult result);
    }
}

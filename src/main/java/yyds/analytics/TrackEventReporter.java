/*
 * Sends analytics events and heartbeats to the backend through ApiClient and turns each reply into
 * a callback outcome. reportEvent builds a request map from the event name and optional
 * properties, and ApiResponse.parse then decides success by a code of 0. reportHeartbeat sends no
 * parameters and does nothing when the SDK login type is 0. Both methods create a new ApiClient on
 * each call and accept a null callback.
 */
package yyds.analytics;

import ai.infinity.game.api.TGameSDK;
import ai.infinity.game.api.callback.TGResultCallback;
import ai.infinity.game.api.callback.TrackEventCallback;
import ai.infinity.game.api.result.TGResult;
import ai.infinity.game.api.result.TGResults;

import app.net.ApiClient;
import app.net.ApiUrls;
import sdk.util.Logger;
import yyds.response.ApiResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TrackEventReporter {
    public static void reportEvent(final String eventName, Map<String, Object> params, final TrackEventCallback callback) {
        Map<String, Object> requestParams = new HashMap<>();
        requestParams.put("name", eventName);
        if (params != null) {
            // The properties travel as one JSON text field rather than a nested object; for
            // example {"level":3} is sent as the string {"level":3} under "properties". With null
            // params the key is left out.
            requestParams.put("properties", new JSONObject(params).toString());
        }

        ApiClient apiClient = new ApiClient();
        apiClient.request(ApiUrls.getEventUrl(), requestParams, new ApiClient.RequestListener() {
            @Override
            public void requestFailure(TGResult tgResult) {
                Logger.logInfo("trackEvent==> Failed  eventTypeName:" + eventName + "  ===msg:" + tgResult.getDebugMessage());
                if (callback != null) {
                    // The caller gets the result's debug message only, not its code.
                    callback.onTrackFailed(tgResult.getDebugMessage());
                }
            }

            @Override
            public void requestSuccess(String body) {
                // parse returns null for an empty body or one that is not a JSON object; that is a
                // failure.
                ApiResponse response = ApiResponse.parse(body);
                if (response == null) {
                    if (callback != null) callback.onTrackFailed(TGResults.DATA_EXCEPTIONS.getDebugMessage());
                    return;
                }
                // A reply with no "code" key also counts as success, because parse leaves the int
                // field at its default of 0.
                if (response.getCode() == 0) {
                    Logger.logInfo("trackEvent==> Success   eventTypeName:" + eventName);
                    if (callback != null) callback.onTrackSuccess();
                } else {
                    Logger.logInfo("trackEvent==> Failed   eventTypeName:" + eventName);
                    if (callback != null) callback.onTrackFailed(response.getMessage());
                }
            }
        });
    }

    public static void reportHeartbeat(final TGResultCallback resultCallback) {
        // With login type 0 no request is made and resultCallback is never called.
        if (TGameSDK.getLoginType() == 0) {
            return;
        }
        ApiClient apiClient = new ApiClient();
        apiClient.request(ApiUrls.getHeartbeatUrl(), null, new ApiClient.RequestListener() {
            @Override
            public void requestFailure(TGResult tgResult) {
                if (resultCallback != null) {
                    resultCallback.onResult(tgResult);
                }
            }

            @Override
            public void requestSuccess(String body) {
                ApiResponse response = ApiResponse.parse(body);
                // A nonzero code or an unreadable body leaves resultCallback uncalled.
                if (response != null && response.getCode() == 0) {
                    if (resultCallback != null) {
                        resultCallback.onResult(TGResults.SUCCEED);
                    }
                }
            }
        });
    }
}

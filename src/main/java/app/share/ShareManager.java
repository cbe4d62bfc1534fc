/*
 * Handles social features. It fetches friend lists, sends invites through the server, and hands
 * shares to other apps through intents. The network methods check the stored login type, send an
 * ApiClient request, and turn the reply code into a TGResults value for the caller. Codes 922, 924
 * and 921 clear the stored session in PrefStore before TGameSDK is notified. share checks a
 * BotimObject, turns it into request parameters and passes them to sendBotimInvite.
 * shareWithActivity builds intents locally for image shares and for a deep-link share. Share
 * events are recorded through FirebaseTracker under the stored user id.
 */
package app.share;

import ai.infinity.game.api.TGameSDK;
import ai.infinity.game.api.bean.share.BotimObject;
import ai.infinity.game.api.bean.share.ImageObject;
import ai.infinity.game.api.bean.share.InviteObject;
import ai.infinity.game.api.bean.share.NoticeObject;
import ai.infinity.game.api.bean.user.TGBotimFriendInfo;
import ai.infinity.game.api.bean.user.TGBotimPlayingFriendInfo;
import ai.infinity.game.api.callback.TGBotimFriendsCallback;
import ai.infinity.game.api.callback.TGBotimPlayingFriendsCallback;
import ai.infinity.game.api.callback.TGResultCallback;
import ai.infinity.game.api.result.TGResult;
import ai.infinity.game.api.result.TGResults;
import ai.infinity.game.sdk.bean.ShareObject;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.model.FriendListResponse;
import app.model.PlayingFriendListResponse;
import app.net.ApiClient;
import app.net.ApiUrls;
import yyds.response.ApiResponse;
import yyds.analytics.FirebaseTracker;
import sdk.util.InfinitySdkUtil;
import sdk.util.Logger;
import sdk.util.PrefStore;

public class ShareManager {

    /**
     * Fetches the friend list and makes relative photo paths absolute before returning it. Each
     * outcome produces one onResult call, with a null list on every non-success path.
     */
    public void getBotimFriends(TGBotimFriendsCallback friendsCallback) {
        PrefStore prefStore = new PrefStore();
        // A stored login type other than 7 ends here, with or without a callback.
        if (7 != prefStore.getLoginType()) {
            if (friendsCallback != null) {
                friendsCallback.onResult(TGResults.NO_PERMISSION_TO_CAL_THIS_API, null);
            }
            return;
        }
        final ApiClient apiClient = new ApiClient();
        // The friends request sends no parameters.
        apiClient.request(ApiUrls.getFriendsUrl(), null, new ApiClient.RequestListener() {
            @Override
            public void requestSuccess(String message) {
                FriendListResponse response = FriendListResponse.parseFriendListResponse(message);
                if (response == null) {
                    if (friendsCallback != null) {
                        friendsCallback.onResult(TGResults.DATA_EXCEPTIONS, null);
                    }
                    return;
                }
                if (response.getCode() == 0) {
                    if (friendsCallback != null) {
                        List<TGBotimFriendInfo> friends = response.getFriends();
                        if (friends != null && friends.size() > 0) {
                            for (int i = 0; i < friends.size(); i++) {
                                TGBotimFriendInfo friend = friends.get(i);
                                String photoUrl = friend.getPhotoUrl();
                                if (!TextUtils.isEmpty(photoUrl) && !photoUrl.contains("https://")) {
                                    photoUrl = TGameSDK.getImgUrlPrefix() + photoUrl;
                                    friend.setPhotoUrl(photoUrl);
                                }
                                friends.set(i, friend);
                            }
                        }
                        // A null or empty list is still reported as SUCCEED, with the list exactly
                        // as the server sent it.
                        friendsCallback.onResult(TGResults.SUCCEED, friends);
                    }
                } else if (response.getCode() == 922) {
                    prefStore.setUserId("");
                    prefStore.setExpireTime(-1L);
                    prefStore.setAccessToken("");
                    prefStore.setRefreshToken("");
                    prefStore.setLoginType(0);
                    TGameSDK.loginExpired();
                    if (friendsCallback != null) {
                        friendsCallback.onResult(TGResults.UNAUTHORIZE, null);
                    }
                } else if (response.getCode() == 924) {
                    prefStore.setUserId("");
                    prefStore.setExpireTime(-1L);
                    prefStore.setAccessToken("");
                    prefStore.setRefreshToken("");
                    prefStore.setLoginType(0);
                    TGameSDK.accountKickedCallback();
                    if (friendsCallback != null) {
                        friendsCallback.onResult(TGResults.UNAUTHORIZE, null);
                    }
                } else if (response.getCode() == 921) {
                    prefStore.setUserId("");
                    prefStore.setExpireTime(-1L);
                    prefStore.setAccessToken("");
                    prefStore.setRefreshToken("");
                    prefStore.setLoginType(0);
                    String forbiddenRet = response.getMessage();
                    if (!TextUtils.isEmpty(forbiddenRet)) {
                        forbiddenRet = forbiddenRet.replace("\\", "");
                        long expiredTime = 0;
                        String reason = null;
                        try {
                            JSONObject jsonObject = new JSONObject(forbiddenRet);
                            if (jsonObject.has("reason")) {
                                reason = jsonObject.getString("reason");
                            }
                            if (jsonObject.has("expired")) {
                                expiredTime = jsonObject.getLong("expired");
                            }
                            TGameSDK.forbiddenCallback(expiredTime, reason);
                        } catch (JSONException e) {
                            Logger.logDebug("forbiddenCallback==JSONException=====" + e);
                            e.printStackTrace();
                        }
                    }
                    if (friendsCallback != null) {
                        friendsCallback.onResult(TGResults.FORBIDDEN, null);
                    }
                } else {
                    if (friendsCallback != null) {
                        friendsCallback.onResult(TGResults.CUSTOM(response.getCode(), response.getMessage()), null);
                    }
                }
            }

            @Override
            public void requestFailure(TGResult result) {
                if (friendsCallback != null) {
                    friendsCallback.onResult(result, null);
                }
            }
        });
    }

    /**
     * Follows the same gate and code mapping as getBotimFriends, with two differences. Photo URLs
     * are not rewritten, and an empty list is turned into null.
     */
    public void getBotimPlayingFriends(TGBotimPlayingFriendsCallback friendsCallback) {
        PrefStore prefStore = new PrefStore();
        if (7 != prefStore.getLoginType()) {
            if (friendsCallback != null) {
                friendsCallback.onResult(TGResults.NO_PERMISSION_TO_CAL_THIS_API, null);
            }
            return;
        }
        final ApiClient apiClient = new ApiClient();
        apiClient.request(ApiUrls.getPlayingFriendsUrl(), null, new ApiClient.RequestListener() {
            @Override
            public void requestSuccess(String message) {
                PlayingFriendListResponse response = PlayingFriendListResponse.parsePlayingFriendListResponse(message);
                if (response == null) {
                    if (friendsCallback != null) {
                        friendsCallback.onResult(TGResults.DATA_EXCEPTIONS, null);
                    }
                    return;
                }
                if (response.getCode() == 0) {
                    if (friendsCallback != null) {
                        List<TGBotimPlayingFriendInfo> playingFriends = response.getPlayingFriends();
                        // Both a null list and an empty list become SUCCEED with null, so callers
                        // see no empty list.
                        if (playingFriends != null && playingFriends.size() > 0) {
                            friendsCallback.onResult(TGResults.SUCCEED, playingFriends);
                        } else {
                            friendsCallback.onResult(TGResults.SUCCEED, null);
                        }
                    }
                } else if (response.getCode() == 922) {
                    prefStore.setUserId("");
                    prefStore.setExpireTime(-1L);
                    prefStore.setAccessToken("");
                    prefStore.setRefreshToken("");
                    prefStore.setLoginType(0);
                    TGameSDK.loginExpired();
                    if (friendsCallback != null) {
                        friendsCallback.onResult(TGResults.UNAUTHORIZE, null);
                    }
                } else if (response.getCode() == 924) {
                    prefStore.setUserId("");
                    prefStore.setExpireTime(-1L);
                    prefStore.setAccessToken("");
                    prefStore.setRefreshToken("");
                    prefStore.setLoginType(0);
                    TGameSDK.accountKickedCallback();
                    if (friendsCallback != null) {
                        friendsCallback.onResult(TGResults.UNAUTHORIZE, null);
                    }
                } else if (response.getCode() == 921) {
                    prefStore.setUserId("");
                    prefStore.setExpireTime(-1L);
                    prefStore.setAccessToken("");
                    prefStore.setRefreshToken("");
                    prefStore.setLoginType(0);
                    String forbiddenRet = response.getMessage();
                    if (!TextUtils.isEmpty(forbiddenRet)) {
                        forbiddenRet = forbiddenRet.replace("\\", "");
                        long expiredTime = 0;
                        String reason = null;
                        try {
                            JSONObject jsonObject = new JSONObject(forbiddenRet);
                            if (jsonObject.has("reason")) {
                                reason = jsonObject.getString("reason");
                            }
                            if (jsonObject.has("expired")) {
                                expiredTime = jsonObject.getLong("expired");
                            }
                            TGameSDK.forbiddenCallback(expiredTime, reason);
                        } catch (JSONException e) {
                            Logger.logDebug("forbiddenCallback==JSONException=====" + e);
                            e.printStackTrace();
                        }
                    }
                    if (friendsCallback != null) {
                        friendsCallback.onResult(TGResults.FORBIDDEN, null);
                    }
                } else {
                    if (friendsCallback != null) {
                        friendsCallback.onResult(TGResults.CUSTOM(response.getCode(), response.getMessage()), null);
                    }
                }
            }

            @Override
            public void requestFailure(TGResult result) {
                if (friendsCallback != null) {
                    friendsCallback.onResult(result, null);
                }

            }
        });
    }

    /**
     * Checks run in this order: login type, a null share object, then the object's type. Only
     * BotimObject is sent to the server. Every other type gets NOT_SUPPORTED_SHARE_TYPE.
     */
    public void share(ShareObject shareObject, TGResultCallback callback) {

        PrefStore prefStore = new PrefStore();
        if (7 != prefStore.getLoginType()) {
            if (callback != null) {
                callback.onResult(TGResults.NO_PERMISSION_TO_CAL_THIS_API);
            }
            return;
        }
        if (shareObject == null) {
            if (callback != null) {
                callback.onResult(TGResults.SHARE_FAILED);
            }
            return;
        }
        Map<String, Object> params = new HashMap<>();

        if (shareObject instanceof BotimObject) {
            final BotimObject botimObject = (BotimObject) shareObject;
            // uid, title, text and image URL are checked in that order, and the first empty one
            // ends with SHARE_FAILED.
            if (TextUtils.isEmpty(botimObject.getUid())) {
                if (callback != null) {
                    callback.onResult(TGResults.SHARE_FAILED);
                }
                return;
            }
            params.put("ttkUid", botimObject.getUid());

            if (TextUtils.isEmpty(botimObject.getTitle())) {
                if (callback != null) {
                    callback.onResult(TGResults.SHARE_FAILED);
                }
                return;
            }
            params.put("title", botimObject.getTitle());

            if (TextUtils.isEmpty(botimObject.getText())) {
                if (callback != null) {
                    callback.onResult(TGResults.SHARE_FAILED);
                }
                return;
            }
            params.put("description", botimObject.getText());

            if (TextUtils.isEmpty(botimObject.getImgUrl())) {
                if (callback != null) {
                    callback.onResult(TGResults.SHARE_FAILED);
                }
                return;
            }
            params.put("imgUrl", botimObject.getImgUrl());
            // The link uses shareType 1. Because the template is "invite" and not "register",
            // sendBotimInvite records this as a "Notice" event.
            params.put("link", buildShareLink(1));
            params.put("template", "invite");
            String channel = "botim";
            sendBotimInvite(channel, params, callback);
        } else {
            if (callback != null) {
                callback.onResult(TGResults.NOT_SUPPORTED_SHARE_TYPE);
            }
        }
    }

    /**
     * Posts the prepared parameters to the share endpoint and maps the reply code the same way as
     * the friend requests. The channel is used only for the analytics event.
     */
    public void sendBotimInvite(String channel, Map<String, Object> params, TGResultCallback callback) {
        final ApiClient apiClient = new ApiClient();


        apiClient.request(ApiUrls.getShareUrl(), params, new ApiClient.RequestListener() {
            @Override
            public void requestSuccess(String message) {
                ApiResponse apiResponse = ApiResponse.parse(message);
                // The event is tracked on every reply that arrives, before the parse is checked
                // for null and whatever the result code is. It is labelled "Invite" only when the
                // template is exactly "register", and "Notice" otherwise.
                String eventType = "register".equals(params.get("template")) ? "Invite" : "Notice";
                FirebaseTracker firebaseTracker = new FirebaseTracker();
                String userId = new PrefStore().getUserId();
                firebaseTracker.trackShareEvent(userId, channel, eventType);
                if (apiResponse == null) {
                    if (callback != null) {
                        callback.onResult(TGResults.DATA_EXCEPTIONS);
                    }
                    return;
                }
                PrefStore prefStore = new PrefStore();
                if (apiResponse.getCode() == 0) {
                    if (callback != null) {
                        callback.onResult(TGResults.SUCCEED);
                    }
                } else if (apiResponse.getCode() == 922) {
                    prefStore.setUserId("");
                    prefStore.setExpireTime(-1L);
                    prefStore.setAccessToken("");
                    prefStore.setRefreshToken("");
                    prefStore.setLoginType(0);
                    TGameSDK.loginExpired();
                    if (callback != null) {
                        callback.onResult(TGResults.UNAUTHORIZE);
                    }
                } else if (apiResponse.getCode() == 924) {
                    prefStore.setUserId("");
                    prefStore.setExpireTime(-1L);
                    prefStore.setAccessToken("");
                    prefStore.setRefreshToken("");
                    prefStore.setLoginType(0);
                    TGameSDK.accountKickedCallback();
                    if (callback != null) {
                        callback.onResult(TGResults.UNAUTHORIZE);
                    }
                } else if (apiResponse.getCode() == 921) {
                    prefStore.setUserId("");
                    prefStore.setExpireTime(-1L);
                    prefStore.setAccessToken("");
                    prefStore.setRefreshToken("");
                    prefStore.setLoginType(0);
                    String forbiddenRet = apiResponse.getMessage();
                    if (!TextUtils.isEmpty(forbiddenRet)) {
                        forbiddenRet = forbiddenRet.replace("\\", "");
                        long expiredTime = 0;
                        String reason = null;
                        try {
                            JSONObject jsonObject = new JSONObject(forbiddenRet);
                            if (jsonObject.has("reason")) {
                                reason = jsonObject.getString("reason");
                            }
                            if (jsonObject.has("expired")) {
                                expiredTime = jsonObject.getLong("expired");
                            }
                            TGameSDK.forbiddenCallback(expiredTime, reason);
                        } catch (JSONException e) {
                            Logger.logDebug("forbiddenCallback==JSONException=====" + e);
                            e.printStackTrace();
                        }
                    }
                    if (callback != null) {
                        callback.onResult(TGResults.FORBIDDEN);
                    }
                } else {
                    if (callback != null) {
                        callback.onResult(TGResults.CUSTOM(apiResponse.getCode(), apiResponse.getMessage()));
                    }
                }
            }

            @Override
            public void requestFailure(TGResult result) {
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }

    /**
     * Shares without going through the server, and is chosen by the object's type. Notice and
     * invite objects require TGameSDK login type 2. Images go to a chooser restricted to one
     * package. Any other ShareObject type matches no branch and gets no callback.
     */
    public void shareWithActivity(Activity activity, String directedId, ShareObject shareObject, TGResultCallback callback) {
        if (shareObject == null) {
            if (callback != null) {
                callback.onResult(TGResults.PARAMETER_ERROR);
            }
            return;
        }
        Map<String, Object> params = new HashMap<>();
        int loginType = TGameSDK.getLoginType();
        if (shareObject instanceof NoticeObject) {
            if (loginType != 2) {
                if (callback != null) {
                    callback.onResult(TGResults.NO_PERMISSION_TO_CAL_THIS_API);
                }
                return;
            }
            // When a callback is present, the notice path ends here with NOT_SUPPORTED_SHARE_TYPE.
            if (callback != null) {
                callback.onResult(TGResults.NOT_SUPPORTED_SHARE_TYPE);
                return;
            }
            final NoticeObject noticeObject = (NoticeObject) shareObject;
            // Here the uid is optional and is sent only when present. Title, text and image URL
            // are required.
            if (!TextUtils.isEmpty(noticeObject.getUid())){
                params.put("ttkUid", noticeObject.getUid());
            }
            if (TextUtils.isEmpty(noticeObject.getTitle())) {
                if (callback != null) {
                    callback.onResult(TGResults.PARAMETER_ERROR);
                }
                return;
            }
            params.put("title", noticeObject.getTitle());
            if (TextUtils.isEmpty(noticeObject.getText())) {
                if (callback != null) {
                    callback.onResult(TGResults.PARAMETER_ERROR);
                }
                return;
            }
            params.put("description", noticeObject.getText());

            if (TextUtils.isEmpty(noticeObject.getImgUrl())) {
                if (callback != null) {
                    callback.onResult(TGResults.PARAMETER_ERROR);
                }
                return;
            }
            params.put("imgUrl", noticeObject.getImgUrl());
            params.put("link", buildShareLink(1));
            params.put("template", "invite");
            launchShareIntent(activity, directedId, params);
        } else if (shareObject instanceof InviteObject) {
            if (loginType != 2) {
                if (callback != null) {
                    callback.onResult(TGResults.NO_PERMISSION_TO_CAL_THIS_API);
                }
                return;
            }
            // Invite objects that pass the login check are always reported as not supported.
            if (callback != null) {
                callback.onResult(TGResults.NOT_SUPPORTED_SHARE_TYPE);
            }
        } else if (shareObject instanceof ImageObject) {
            final ImageObject imageObject = (ImageObject) shareObject;
            if (imageObject.getUri() == null) {
                if (callback != null) {
                    callback.onResult(TGResults.SHARE_FAILED);
                }
                return;
            }
            // The send intent is limited to the package that InfinitySdkUtil returns for the
            // current environment. If that package cannot take it, the result is UNKNOWN.
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/png");
            intent.setPackage(InfinitySdkUtil.getPackageForEnv());
            intent.putExtra(Intent.EXTRA_STREAM, imageObject.getUri());
            if (canResolveIntent(activity, intent)) {
                // SUCCEED is reported as soon as the chooser starts, not when the share completes.
                // Request code 1 is what the activity sees in onActivityResult.
                activity.startActivityForResult(Intent.createChooser(intent, ""), 1);
                if (callback != null) {
                    callback.onResult(TGResults.SUCCEED);
                }
            } else {
                if (callback != null) {
                    callback.onResult(TGResults.UNKNOWN);
                }
            }
            // The "ShowOff" event is recorded whenever the image URI is present, even if no app
            // could resolve the intent.
            FirebaseTracker firebaseTracker = new FirebaseTracker();
            String userId = new PrefStore().getUserId();
            firebaseTracker.trackShareEvent(userId, "botim", "ShowOff");

        }
    }


    /**
     * Builds a deep-link URI from the parameters and opens it in a new task. For example,
     * directedId "42", package "com.x" and title "Hi" give getClientLinkBase() +
     * "/share?appId=42&packageName=com.x&title=Hi". The image URL and link travel as intent
     * extras, not in the URI.
     */
    public static void launchShareIntent(Activity activity, String directedId, Map<String, Object> params) {
        String uid = (String) params.get("ttkUid");
        String title = (String) params.get("title");
        String description = (String) params.get("description");
        String imgUrl = (String) params.get("imgUrl");
        String link = (String) params.get("link");
        String template = (String) params.get("template");

        Intent intent = new Intent();
        StringBuffer sb = new StringBuffer();

        sb.append(InfinitySdkUtil.getClientLinkBase() + "/share?");

        sb.append("appId=" + directedId);
        sb.append("&packageName=" + activity.getPackageName());
        if (!TextUtils.isEmpty(uid)) {
            sb.append("&uid=" + uid);
        }

        if (!TextUtils.isEmpty(title)) {
            sb.append("&title=" + Uri.encode(title));
        }
        if (!TextUtils.isEmpty(description)) {
            sb.append("&description=" + Uri.encode(description));
        }
        if (!TextUtils.isEmpty(description)) {
            sb.append("&template=" + template);
        }
        intent.setData(Uri.parse(sb.toString()));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("imgUrl", imgUrl);
        intent.putExtra("link", link);
        // The event is tracked only when some activity handles the URI. Otherwise the code falls
        // back to TGameSDK.share(null).
        if (canResolveIntent(activity, intent)) {
            activity.startActivity(intent);
            FirebaseTracker firebaseTracker = new FirebaseTracker();
            String userId = new PrefStore().getUserId();
            firebaseTracker.trackShareEvent(userId, "client", "Notice");
        } else {
            TGameSDK.share(null);
        }
    }


    /**
     * Joins the web host, web path, game id and stored user id, then appends the share type as a
     * query. For shareType 1 the result ends with mGameId + "/" + userId + "?shareType=1".
     */
    public String buildShareLink(int shareType) {
        final StringBuilder builder = new StringBuilder();
        builder.append(ApiUrls.getWebHost());
        builder.append(ApiUrls.getWebPathValue());
        builder.append(TGameSDK.mGameId);
        builder.append("/");
        builder.append(new PrefStore().getUserId());
        builder.append("?shareType=" + shareType);
        String result = builder.toString();
        Logger.logDebug("link=======》" + result);
        return result;
    }


    /**
     * Returns true when at least one activity matches the intent. Callers use it to avoid starting
     * an intent that nothing can handle.
     */
    public static boolean canResolveIntent(Activity activity, Intent intent) {
        List<ResolveInfo> resolveInfo = activity.getPackageManager().queryIntentActivities(intent, 0);
        return resolveInfo.size() > 0;
    }


}

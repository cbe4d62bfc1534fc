/*
 * Parses a response body into a PlayingFriendListResponse that holds a list of
 * TGBotimPlayingFriendInfo. parsePlayingFriendListResponse reads code and msg at the top level,
 * then passes the data array to parsePlayingFriends. That method builds one entry per element from
 * userId, thirdUid, photoUrl and nickname. A JSONException at the top level returns null for the
 * whole response; one inside the array only leaves the list null.
 */
package app.model;

import ai.infinity.game.api.bean.user.TGBotimPlayingFriendInfo;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import yyds.response.ApiResponse;

public class PlayingFriendListResponse extends ApiResponse {
    /**
     * Null when data is absent or any element failed to parse. An empty array gives an empty list.
     */
    public List<TGBotimPlayingFriendInfo> playingFriends;

    public void setPlayingFriends(List<TGBotimPlayingFriendInfo> playingFriends) {
        this.playingFriends = playingFriends;
    }

    public List<TGBotimPlayingFriendInfo> getPlayingFriends() {
        return playingFriends;
    }

    /**
     * 解析列表
     *
     * @param dataArray data列表
     * @return 列表
     */
    public static List<TGBotimPlayingFriendInfo> parsePlayingFriends(JSONArray dataArray) {
        // A null array returns null rather than an empty list, so the caller skips setting the
        // field.
        if (dataArray == null) {
            return null;
        }

        try {
            List<TGBotimPlayingFriendInfo> friends = new ArrayList<>();
            for (int i = 0; i < dataArray.length(); i++) {
                // A non-object element throws here, and the catch below drops the whole list, not
                // just that element.
                JSONObject friendObject = dataArray.getJSONObject(i);
                if (friendObject != null) {
                    TGBotimPlayingFriendInfo playingFriendInfo = new TGBotimPlayingFriendInfo();
                    if (friendObject.has("userId")) {
                        playingFriendInfo.setUserId(friendObject.getString("userId"));
                    }
                    // Key names differ from the setters they feed: thirdUid goes to the uid setter
                    // and nickname goes to setName. A rename on either side must be matched on the
                    // other.
                    if (friendObject.has("thirdUid")) {
                        playingFriendInfo.setBotimUid(friendObject.getString("thirdUid"));
                    }
                    if (friendObject.has("photoUrl")) {
                        playingFriendInfo.setPhotoUrl(friendObject.getString("photoUrl"));
                    }
                    if (friendObject.has("nickname")) {
                        playingFriendInfo.setName(friendObject.getString("nickname"));
                    }
                    friends.add(playingFriendInfo);
                }
            }
            return friends;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 解析PlayingFriendListResponse
     *
     * @param response 数据
     * @return 响应数据模型
     */
    public static PlayingFriendListResponse parsePlayingFriendListResponse(String response) {
        if (TextUtils.isEmpty(response)) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(response);
            PlayingFriendListResponse friendListResponse = new PlayingFriendListResponse();
            if (object.has("code")) {
                // A non-numeric code throws, and the catch returns null for the whole response.
                friendListResponse.setCode(object.getInt("code"));
            }
            if (object.has("msg")) {
                friendListResponse.setMessage(object.getString("msg"));
            }
            if (object.has("data")) {
                // A data value that is null or not an array leaves playingFriends null; code and
                // msg stay.
                List<TGBotimPlayingFriendInfo> playingFriends = parsePlayingFriends(object.optJSONArray("data"));
                if (playingFriends != null) {
                    friendListResponse.setPlayingFriends(playingFriends);
                }
            }
            return friendListResponse;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}

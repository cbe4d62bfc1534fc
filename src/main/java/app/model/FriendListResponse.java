/*
 * Parses a friend-list response body into an ApiResponse subclass that holds a list of
 * TGBotimFriendInfo. parseFriendListResponse reads code and msg at the top level, then passes the
 * data array to parseFriends, which builds one entry per array element. A JSONException at the top
 * level returns null for the whole response. One inside parseFriends only leaves the friends list
 * null.
 */
package app.model;

import ai.infinity.game.api.bean.user.TGBotimFriendInfo;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import yyds.response.ApiResponse;

public class FriendListResponse extends ApiResponse {
    /**
     * Null when data is absent or could not be parsed. An empty JSON array gives an empty list
     * instead.
     */
    public List<TGBotimFriendInfo> friends;

    public void setFriends(List<TGBotimFriendInfo> friends) {
        this.friends = friends;
    }

    public List<TGBotimFriendInfo> getFriends() {
        return friends;
    }

    /**
     * 解析好友列表
     *
     * @param dataArray data列表
     * @return 好友列表
     */
    public static List<TGBotimFriendInfo> parseFriends(JSONArray dataArray) {
        // A null array returns null rather than an empty list, so the caller leaves friends unset.
        if (dataArray == null) {
            return null;
        }

        try {
            List<TGBotimFriendInfo> friends = new ArrayList<>();
            for (int i = 0; i < dataArray.length(); i++) {
                // getJSONObject throws when an element is not an object. One bad element therefore
                // makes the whole method return null, not a partial list.
                JSONObject friendObject = dataArray.getJSONObject(i);
                if (friendObject != null) {
                    TGBotimFriendInfo friend = new TGBotimFriendInfo();
                    // Each key is optional and skipped when absent. The uid comes from the ttkUid
                    // key, whose name differs from the setter it feeds.
                    if (friendObject.has("ttkUid")) {
                        friend.setBotimUid(friendObject.getString("ttkUid"));
                    }
                    if (friendObject.has("name")) {
                        friend.setName(friendObject.getString("name"));
                    }
                    if (friendObject.has("photoUrl")) {
                        friend.setPhotoUrl(friendObject.getString("photoUrl"));
                    }
                    friends.add(friend);
                }
            }
            return friends;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 解析FriendListResponse
     *
     * @param response 数据
     * @return 好友列表响应数据模型
     */
    public static FriendListResponse parseFriendListResponse(String response) {
        if (TextUtils.isEmpty(response)) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(response);
            FriendListResponse friendListResponse = new FriendListResponse();
            if (object.has("code")) {
                friendListResponse.setCode(object.getInt("code"));
            }
            if (object.has("msg")) {
                friendListResponse.setMessage(object.getString("msg"));
            }
            if (object.has("data")) {
                // A data value that is null or not an array leaves friends null; code and msg stay.
                List<TGBotimFriendInfo> friends = parseFriends(object.optJSONArray("data"));
                if (friends != null) {
                    friendListResponse.setFriends(friends);
                }
            }
            return friendListResponse;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}

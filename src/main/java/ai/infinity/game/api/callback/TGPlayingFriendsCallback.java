package ai.infinity.game.api.callback;

import ai.infinity.game.api.bean.user.TGBotimPlayingFriendInfo;
import ai.infinity.game.api.result.TGResult;

import java.util.List;

/**
 * Playing friends for login type 2. TGameSDK.getPlayingFriendsList only ever reports errors, with
 * a null list.
 */
public interface TGPlayingFriendsCallback {
    void onResult(TGResult result, List<TGBotimPlayingFriendInfo> playingFriends);
}

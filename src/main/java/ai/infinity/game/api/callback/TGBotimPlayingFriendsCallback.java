package ai.infinity.game.api.callback;

import ai.infinity.game.api.bean.user.TGBotimPlayingFriendInfo;
import ai.infinity.game.api.result.TGResult;

import java.util.List;

/**
 * playingFriends is null on failure, and also on success when nobody is playing; it is never an
 * empty list.
 */
public interface TGBotimPlayingFriendsCallback {
    void onResult(TGResult result, List<TGBotimPlayingFriendInfo> playingFriends);
}

package ai.infinity.game.api.callback;

import ai.infinity.game.api.bean.user.TGBotimFriendInfo;
import ai.infinity.game.api.result.TGResult;

import java.util.List;

/**
 * friends is null on failure. On success it is the list the server sent, which may be empty or
 * null.
 */
public interface TGBotimFriendsCallback {
    void onResult(TGResult result, List<TGBotimFriendInfo> friends);
}

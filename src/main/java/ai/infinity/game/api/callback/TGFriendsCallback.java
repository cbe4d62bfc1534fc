package ai.infinity.game.api.callback;

import ai.infinity.game.api.bean.user.TGBotimFriendInfo;
import ai.infinity.game.api.result.TGResult;

import java.util.List;

/**
 * Friend list for login type 2. TGameSDK.getFriendsList only ever reports errors, with a null
 * list.
 */
public interface TGFriendsCallback {
    void onResult(TGResult result, List<TGBotimFriendInfo> friends);
}

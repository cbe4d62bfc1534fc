package ai.infinity.game.api.callback;

import ai.infinity.game.api.bean.user.TGUserInfo;
import ai.infinity.game.api.result.TGResult;

/**
 * userInfo is null on failure, and may also be null with a successful result.
 */
public interface TGUserInfoCallback {
    void onResult(TGResult result, TGUserInfo userInfo);
}

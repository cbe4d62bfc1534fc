package ai.infinity.game.api.callback;

import ai.infinity.game.api.bean.user.TGTokenInfo;
import ai.infinity.game.api.result.TGResult;

/**
 * tokenInfo is null unless the result is SUCCEED.
 */
public interface TGAvailableTokenCallback {
    void onResult(TGResult result, TGTokenInfo tokenInfo);
}

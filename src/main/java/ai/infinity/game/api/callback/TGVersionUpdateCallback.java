package ai.infinity.game.api.callback;

import ai.infinity.game.api.bean.user.VersionInfo;
import ai.infinity.game.api.result.TGResult;

/**
 * versionInfo is null unless the result is SUCCEED.
 */
public interface TGVersionUpdateCallback {
    void onResult(TGResult result, VersionInfo versionInfo);
}

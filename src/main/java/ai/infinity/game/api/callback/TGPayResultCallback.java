package ai.infinity.game.api.callback;

import ai.infinity.game.api.bean.pay.OrderInfo;
import ai.infinity.game.api.result.TGResult;

/**
 * orderInfo may be null on failure. Its status tells a paid order ("1") from a failed or
 * cancelled one, even when the result itself is SUCCEED.
 */
public interface TGPayResultCallback {
    void onResult(TGResult result, OrderInfo orderInfo);
}

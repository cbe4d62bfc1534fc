package ai.infinity.game.api.callback;

import ai.infinity.game.api.bean.pay.TGSkuDetails;
import ai.infinity.game.api.result.TGResult;

import java.util.List;

/**
 * skuDetails is null on failure, and a possibly empty list on success.
 */
public interface TGQuerySkuCallback {
    void onResult(TGResult result, List<TGSkuDetails> skuDetails);
}

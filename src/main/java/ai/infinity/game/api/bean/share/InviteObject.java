package ai.infinity.game.api.bean.share;

import ai.infinity.game.sdk.bean.ShareObject;

/**
 * An invite share. ShareManager recognises the type but reports it as not supported.
 */
public class InviteObject extends ShareObject {
}

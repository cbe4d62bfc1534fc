package ai.infinity.game.sdk.bean;

/**
 * Base type of the share contents (BotimObject, NoticeObject, InviteObject, ImageObject).
 * ShareManager tells them apart with instanceof, so this type carries no data of its own.
 */
public abstract class ShareObject {
}

/*
 * Immutable snapshot of like, share and comment counts plus a liked flag for one id. It is not a
 * BusEvent, so BusMessager does not route it.
 */
package me.evtatia.app.event;

public class UpdateCountEvent{
	private final String id;
	private final int likeCount,shareCount,commentCount;
	private final boolean isLiked;
	/**
	 * Arguments run id, likeCount, isLiked, shareCount, commentCount, which differs from the field
	 * order.
	 */
	public UpdateCountEvent(String id, int likeCount,  boolean isLiked,int shareCount,int commentCount ) {
		this.id = id;
		this.likeCount = likeCount;
		this.isLiked = isLiked;
		this.shareCount = shareCount;
		this.commentCount = commentCount;
		
	}
	public String getId() {
		return id;
	}
	public int getLikeCount() {
		return likeCount;
	}
	public int getShareCount() {
		return shareCount;
	}
	public int getCommentCount() {
		return commentCount;
	}
	public boolean isLiked() {
		return isLiked;
	}
}

/*
 * Merges group join requests and group invitations into one record type, so both can be listed
 * together. The two converting constructors copy fields from a GroupApply or a GroupInvite,
 * putting the applicant or the inviter into the shared user fields. Only state can change
 * afterwards.
 */
package com.pelvano.palmwenzhou.model;

/**
 * 群申请（apply）或群邀请（invite）记录。
 * userId/userNick/userImage 是申请人（apply）或邀请人（invite）。
 * state: 0 未处理，1 已同意，2 已拒绝
 */
public class GroupApplyInvite {

	private long groupId;
	private String groupName;
	private String groupImage;
	private long userId;
	private String userNick;
	private String userImage;
	private String creationDate;
	private String askMark;
	private int state;

	public GroupApplyInvite(long groupId, String groupName, String groupImage, long userId,
			String userNick, String userImage, String creationDate, String askMark, int state) {
		this.groupId = groupId;
		this.groupName = groupName;
		this.groupImage = groupImage;
		this.userId = userId;
		this.userNick = userNick;
		this.userImage = userImage;
		this.creationDate = creationDate;
		this.askMark = askMark;
		this.state = state;
	}

	/** 申请加入群 */
	public GroupApplyInvite(GroupApply apply) {
		// Reads GroupApply's public fields directly; a null apply throws NullPointerException.
		this(apply.groupId, apply.groupName, apply.groupImage, apply.applyUserId, apply.applyNick,
				apply.applyImage, apply.creationDate, apply.askMark, apply.state);
	}

	/** 邀请加入群 */
	public GroupApplyInvite(GroupInvite invite) {
		// The inviter, not the invited user, becomes userId, userNick and userImage.
		this(invite.groupId, invite.groupName, invite.groupImage, invite.inviteUserId,
				invite.inviteNick, invite.inviteImage, invite.creationDate, invite.askMark,
				invite.state);
	}

	public long getGroupId() {
		return groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getGroupImage() {
		return groupImage;
	}

	public long getUserId() {
		return userId;
	}

	public String getUserNick() {
		return userNick;
	}

	public String getUserImage() {
		return userImage;
	}

	public String getCreationDate() {
		return creationDate;
	}

	public String getAskMark() {
		return askMark;
	}

	public int getState() {
		return state;
	}

	/**
	 * Values follow the class comment (0 pending, 1 accepted, 2 refused); nothing here checks the
	 * range.
	 */
	public void setState(int state) {
		this.state = state;
	}
}

/*
 * Adds string constants to the chat library's base set: intent keys for removed or conflicting
 * accounts, a message type key, broadcast action names for group and contact changes, and
 * identifiers for the fixed contact-list entries.
 */
package com.fentebex.activity.call;

import com.hyphenate.easeui.EaseConstant;

public class Constant extends EaseConstant{
	// 账号被移除
	public static final String ACCOUNT_REMOVED = "account_removed";
	// 账号在别处登录
	public static final String ACCOUNT_CONFLICT = "conflict";

	public static final String MSG_TYPE = "msgtype";

	public static final String ACTION_GROUP_CHANGED = "action_group_changed";
	public static final String ACTION_CONTACT_CHANGED = "action_contact_changed";

	/**
	 * 好友申请
	 */
	public static final String ITEM_NEW_FRIENDS = "item_new_friends";
	/**
	 * 群聊
	 */
	public static final String ITEM_GROUPS = "item_groups";
	/**
	 * 机器人
	 */
	public static final String ITEM_ROBOTS = "item_robots";
	/**
	 * 聊天室
	 */
	public static final String ITEM_CHATROOM = "item_chatroom";
}

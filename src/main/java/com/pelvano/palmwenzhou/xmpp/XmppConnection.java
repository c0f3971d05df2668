/*
 * Keeps one process-wide XMPP connection to the configured host and sends all of the app's chat
 * and request traffic over it. getInstance hands out the single holder, getConnection opens and
 * connects on demand, and login authenticates on that connection and attaches a
 * TaxiConnectionListener. closeConnection detaches that listener before disconnecting, then clears
 * the field so the next getConnection opens a new connection. Chat messages are built by
 * sendMsgByType from named body parts, and every friend and group operation is sent through
 * sendApplyExt as a SET IQ to the server host. The send methods read the connection field
 * directly, so login must have run first.
 */
package com.pelvano.palmwenzhou.xmpp;

import android.content.Context;
import android.os.Looper;

import com.pelvano.palmwenzhou.config.GlobalConfig;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.ApplyExt;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;

/**
 * XMPP连接管理(单例)
 * <p>
 * 连接 GlobalConfig.SERVER_HOST:SERVER_PORT(同时也是JID的域名), 不用TLS, 不用SASL,
 * 用旧式 jabber:iq:auth 登录, 这样登录失败时的 Authentication 错误(401/406/409)
 * 才会到达 MessageListener。
 */
public class XmppConnection {
	/** 登录资源名, PresenceListener 按此去掉JID后缀 */
	private static final String RESOURCE = "Smark-Android";

	/**
	 * Created once by getInstance under the class lock and never cleared here.
	 */
	private static XmppConnection xmppConnection;

	/** 未连接时为null, getConnection()创建, closeConnection()置回null */
	public XMPPConnection connection;

	/** 登录后注册的断线重连监听 */
	private TaxiConnectionListener connectionListener;

	private XmppConnection() {
	}

	/**
	 * Static synchronized, so two threads making the first call cannot create two holders.
	 */
	public static synchronized XmppConnection getInstance() {
		if (xmppConnection == null) {
			xmppConnection = new XmppConnection();
		}
		return xmppConnection;
	}

	/**
	 * 取得连接, 没有时创建并连接服务器; 连接失败返回null
	 */
	public synchronized XMPPConnection getConnection() {
		// A failed open leaves the field null, so every later call tries to connect again.
		if (connection == null) {
			openConnection();
		}
		return connection;
	}

	/**
	 * 打开连接
	 */
	private void openConnection() {
		try {
			ConnectionConfiguration config = new ConnectionConfiguration(GlobalConfig.SERVER_HOST,
					GlobalConfig.SERVER_PORT, GlobalConfig.SERVER_HOST);
			config.setSASLAuthenticationEnabled(false);
			config.setSecurityMode(SecurityMode.disabled);
			// 断线重连由 TaxiConnectionListener 负责
			config.setReconnectionAllowed(false);
			// 好友/群申请走 ApplyExt, 不自动回复 subscribe
			Roster.setDefaultSubscriptionMode(Roster.SubscriptionMode.manual);
			XMPPConnection conn = new XMPPConnection(config);
			conn.connect();
			// The field is set only after connect() returns, so a connection that failed to
			// connect is never handed out.
			connection = conn;
		} catch (Exception e) {
			e.printStackTrace();
			connection = null;
		}
	}

	/**
	 * 登录
	 * 
	 * @param userId 用户id(JID的用户名)
	 * @param password 登录会话sessionId
	 * @return 是否登录成功(已登录也返回true)
	 */
	public boolean login(String userId, String password, Context context) {
		try {
			// Opens the connection if needed; null means the connect failed, which is reported as
			// a failed login.
			XMPPConnection conn = getConnection();
			if (conn == null) {
				return false;
			}
			// An already authenticated connection returns true without adding a second listener.
			if (conn.isAuthenticated()) {
				return true;
			}
			// Rejected credentials throw here; the catch turns that into false and no listener is
			// attached.
			conn.login(userId, password, RESOURCE);
			// 添加连接监听。TaxiConnectionListener 内建 Handler, 只能在有 Looper 的线程创建;
			// 它的定时重连(Timer线程)调用这里时沿用它自己
			if (connectionListener == null || Looper.myLooper() != null) {
				connectionListener = new TaxiConnectionListener();
			}
			conn.addConnectionListener(connectionListener);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 关闭连接
	 */
	public synchronized void closeConnection() {
		// Calling this with no connection does nothing, so repeated closes are harmless.
		if (connection != null) {
			// 先移除监听, 否则断开时 connectionClosed 会再次重连
			if (connectionListener != null) {
				connection.removeConnectionListener(connectionListener);
			}
			try {
				// A failing disconnect is only logged and the field is still cleared, so the next
				// getConnection builds a new connection.
				connection.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
			connection = null;
		}
	}

	/**
	 * 发送消息
	 * 
	 * @param toJid 好友JID(群聊时不用)
	 * @param content 文字/位置JSON, 或图片/语音/视频的地址
	 * @param msgType 1文字 2图片 3语音 4视频 5位置
	 * @param resTime 语音秒数, 其它为"0"
	 * @param type chat 或 groupchat
	 * @param groupId 群id, 私聊为null
	 */
	public void sendMsgByType(Context context, String toJid, String content, String msgType,
			String resTime, Message.Type type, String groupId) {
		try {
			Message message = new Message();
			message.setType(type);
			// Group chats are addressed to groupId@group.<host>, and toJid is ignored for them.
			if (type == Message.Type.groupchat) {
				message.setTo(groupId + "@group." + GlobalConfig.SERVER_HOST);
			} else {
				message.setTo(toJid);
			}
			String stanza = "";
			String resLink = "";
			// Types 2, 3 and 4 carry a resource address, so content goes into resLink and stanza
			// stays empty; any other type, such as "1" text or "5" location JSON, puts content
			// into stanza and leaves resLink empty.
			if ("2".equals(msgType) || "3".equals(msgType) || "4".equals(msgType)) {
				resLink = content;
			} else {
				stanza = content;
			}
			// Every message carries these five named bodies, with title always empty; groupId is
			// added only for group chats.
			message.addBody("msgType", msgType);
			message.addBody("stanza", stanza);
			message.addBody("resLink", resLink);
			message.addBody("resTime", resTime);
			message.addBody("title", "");
			if (type == Message.Type.groupchat) {
				message.addBody("groupId", groupId);
			}
			// Any exception here, including one from a connection field that is still null, is
			// only logged, and the message is not sent.
			connection.sendPacket(message);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 好友申请/同意/拒绝/忽略
	 * 
	 * @param userId 对方用户id
	 * @param askMark 申请附言
	 */
	public void rosterApply(Context context, String userId, String askMark, ApplyExt.ApplyStatus status) {
		sendApplyExt(ApplyExt.ApplyMethod.rosterApply, status, "userId", userId, "askMark", askMark);
	}

	/**
	 * 删除好友
	 */
	public void rosterDelete(Context context, String userId) {
		sendApplyExt(ApplyExt.ApplyMethod.roster, ApplyExt.ApplyStatus.delete, "userId", userId);
	}

	/**
	 * 申请加群/同意/拒绝
	 * 
	 * @param userId 申请时为"", 同意/拒绝时为申请人id
	 */
	public void groupApply(Context context, String groupId, String askMark, String userId,
			ApplyExt.ApplyStatus status) {
		sendApplyExt(ApplyExt.ApplyMethod.groupApply, status, "groupId", groupId, "askMark", askMark,
				"userId", userId);
	}

	/**
	 * 邀请入群/同意/拒绝
	 * 
	 * @param userId 邀请时为被邀请人id, 同意/拒绝时为邀请人id
	 */
	public void groupInvite(Context context, String groupId, String userId, ApplyExt.ApplyStatus status) {
		sendApplyExt(ApplyExt.ApplyMethod.groupInvite, status, "groupId", groupId, "userId", userId);
	}

	/**
	 * 退群/踢人/解散群
	 * 
	 * @param userId 踢人时为被踢成员id, 其它为""
	 */
	public void groupAction(Context context, String groupId, String userId, ApplyExt.ApplyStatus status) {
		sendApplyExt(ApplyExt.ApplyMethod.group, status, "groupId", groupId, "userId", userId);
	}

	/**
	 * 建群后进入群
	 */
	public void goinGroup(Context context, String groupId) {
		// Joining a newly created group reuses the group method with status goin and sends only
		// the groupId.
		sendApplyExt(ApplyExt.ApplyMethod.group, ApplyExt.ApplyStatus.goin, "groupId", groupId);
	}

	/**
	 * 发给服务器的申请/操作 IQ
	 * 
	 * @param params 参数名和值交替
	 */
	private void sendApplyExt(ApplyExt.ApplyMethod method, ApplyExt.ApplyStatus status, String... params) {
		ApplyExt applyExt = new ApplyExt();
		applyExt.setApplyMethod(method);
		applyExt.setApplyStatus(status);
		// params must hold name/value pairs, with a name at each even index and its value right
		// after it; for example ("groupId","7","userId","") gives two params.
		for (int i = 0; i < params.length; i += 2) {
			applyExt.putParam(params[i], params[i + 1]);
		}
		try {
			// Addressed to the bare server host rather than to a user, so the server carries out
			// the request; a send failure is only logged.
			applyExt.setType(IQ.Type.SET);
			applyExt.setTo(GlobalConfig.SERVER_HOST);
			connection.sendPacket(applyExt);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

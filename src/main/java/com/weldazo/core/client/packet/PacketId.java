/*
 * Registry of every packet id the client knows: client-internal ones with negative ids and wire
 * ids in the 3000 range. Each constant with a body fixes its body type by overriding setBody to
 * ignore its argument. Each response constant overrides setReplyId to record the id of its
 * matching request. The static initializer triggers both overrides once per constant, stamps the
 * resulting body with ids and its owning constant, stores it, and indexes the constant by id.
 * forId and findById then map a number back to its constant, and getBody hands out the result of
 * copy() on the stored body.
 */
package com.weldazo.core.client.packet;

import android.util.SparseArray;

import com.weldazo.core.client.packet.incoming.ErrorPacket;
import com.weldazo.core.client.packet.incoming.ForceLogoutPacket;
import com.weldazo.core.client.packet.incoming.ConnectedPacket;
import com.weldazo.core.client.packet.incoming.LoginAck;
import com.weldazo.core.client.packet.incoming.ChangeCsNotify;
import com.weldazo.core.client.packet.incoming.ChatRecvNotify;
import com.weldazo.core.client.packet.incoming.PlainPacket;
import com.weldazo.core.client.packet.incoming.SessionEndNotify;
import com.weldazo.core.client.packet.incoming.ShortMsgNotify;
import com.weldazo.core.client.packet.incoming.ChangeCsResponse;
import com.weldazo.core.client.packet.incoming.ChatSendResponse;
import com.weldazo.core.client.packet.incoming.VoiceBeginResponse;
import com.weldazo.core.client.packet.incoming.VoiceEndResponse;
import com.weldazo.core.client.packet.incoming.CustomerServiceResponse;
import com.weldazo.core.client.packet.incoming.UserLoginAck;
import com.weldazo.core.client.packet.incoming.LogoutResponse;
import com.weldazo.core.client.packet.incoming.SessionEndResponse;
import com.weldazo.core.client.packet.incoming.ForceLogoutNotify;
import com.weldazo.core.client.packet.outgoing.LoginRequest;
import com.weldazo.core.client.packet.outgoing.ClientOnlineNotify;
import com.weldazo.core.client.packet.outgoing.CustomerServiceRequest;
import com.weldazo.core.client.packet.outgoing.ChangeCsRequest;
import com.weldazo.sdk.core.protocol.packet.ChatSendRequest;
import com.weldazo.core.client.packet.outgoing.UserLoginRequest;
import com.weldazo.core.client.packet.outgoing.LogoutRequest;
import com.weldazo.core.client.packet.outgoing.SessionEndRequest;
import com.weldazo.sdk.core.protocol.packet.VoiceBeginRequest;
import com.weldazo.sdk.core.protocol.packet.VoiceDataRequest;
import com.weldazo.sdk.core.protocol.packet.VoiceEndRequest;

public enum PacketId implements Packet {

	/** *************** 客户端内部使用packet ******************* */
	DEFUALT(-1),

	// 错误包
	ERROR_PACKET(-2) {

		// Like every non-default constant, this one discards the argument and installs a new body
		// of its own type; the static initializer relies on this by passing null.
		@Override
		public void setBody(PacketBody body) {
			super.setBody(new ErrorPacket());
		}
	},

	// 下线通知

	INNER_LOGIN_OUT_PACKET(-3) {
		@Override
		public void setBody(PacketBody body) {
			super.setBody(new ForceLogoutPacket());
		}

	},

	// 登录成功通知

	INNER_LOGIN_SUCCESS_PACKET(-4) {
		@Override
		public void setBody(PacketBody body) {
			super.setBody(new ConnectedPacket());
		}

	},

	/**
	 * Login request with id 3000; its reply id stays -1 because it does not override setReplyId.
	 */
	C2L_REQ_LOGIN(3000) {
		@Override
		public void setBody(PacketBody body) {
			super.setBody(new LoginRequest());
		}
	},
	/**
	 * For this response the static initializer leaves packetId 3001 and replyId 3000, and the
	 * stored body is a LoginAck stamped with both numbers.
	 */
	L2C_RESP_LOGIN(3001) {
		@Override
		public void setReplyId(int replyId) {
			// The argument is ignored, so the -1 passed by the static initializer is replaced by
			// the request's id; this works because all constants exist before the static block
			// runs.
			super.setReplyId(C2L_REQ_LOGIN.getPacketId());
		}

		@Override
		public void setBody(PacketBody body) {
			super.setBody(new LoginAck());
		}

	},

	// 请求用户登录
	C2U_REQ_LOGIN(3002) {
		@Override
		public void setBody(PacketBody body) {
			super.setBody(new UserLoginRequest());
		}
	},

	// 返回用户登录
	U2C_RESP_LOGIN(3003) {
		@Override
		public void setReplyId(int replyId) {
			super.setReplyId(C2U_REQ_LOGIN.getPacketId());
		}

		@Override
		public void setBody(PacketBody body) {
			super.setBody(new UserLoginAck());
		}

	},

	// 退出登录
	C2U_REQ_LOGOUT(3004) {

		@Override
		public void setBody(PacketBody body) {
			super.setBody(new LogoutRequest());
		}
	},
	// 退出登录返回
	U2C_RESP_LOGOUT(3005) {
		@Override
		public void setReplyId(int replyId) {
			super.setReplyId(C2U_REQ_LOGOUT.getPacketId());
		}

		@Override
		public void setBody(PacketBody body) {
			super.setBody(new LogoutResponse());
		}

	},

	// 通知客户端已上线
	C2U_NOTIFY_CLIENT_ONLINE(3006) {
		@Override
		public void setBody(PacketBody body) {
			super.setBody(new ClientOnlineNotify());
		}
	},

	// 被强制下线通知
	U2C_SYN_FORCE_LOGOUT(3100) {
		// Server-pushed notifications have no paired request, so their reply id stays -1.
		@Override
		public void setBody(PacketBody body) {
			super.setBody(new ForceLogoutNotify());
		}
	},

	// 推送消息通知
	U2C_NOTIFY_PUSH_MSG(3101) {
		@Override
		public void setBody(PacketBody body) {
			super.setBody(new PlainPacket());
		}
	},

	// 客户端请求分配客服
	C2U_REQ_CUSTOMER_SERVICE(3200) {
		@Override
		public void setBody(PacketBody body) {
			super.setBody(new CustomerServiceRequest());
		}
	},

	// 分配客服返回
	U2C_RESP_CUSTOMER_SERVICE(3201) {
		@Override
		public void setReplyId(int replyId) {
			super.setReplyId(C2U_REQ_CUSTOMER_SERVICE.getPacketId());
		}

		@Override
		public void setBody(PacketBody body) {
			super.setBody(new CustomerServiceResponse());
		}
	},

	// 请求要求更换客服
	C2U_REQ_CHANGE_CS(3202) {
		@Override
		public void setBody(PacketBody body) {
			super.setBody(new ChangeCsRequest());
		}
	},

	// 要求更换客服Ack
	U2C_RESP_CHANGE_CS(3203) {
		@Override
		public void setReplyId(int replyId) {
			super.setReplyId(C2U_REQ_CHANGE_CS.getPacketId());
		}

		@Override
		public void setBody(PacketBody body) {
			super.setBody(new ChangeCsResponse());
		}
	},

	// 更换客服通知
	U2C_NOTIFY_CHANGE_CS(3207) {
		@Override
		public void setBody(PacketBody body) {
			super.setBody(new ChangeCsNotify());
		}
	},

	// 客户要求结束回话
	C2U_REQ_SESSION_END(3208) {
		@Override
		public void setBody(PacketBody body) {
			super.setBody(new SessionEndRequest());
		}
	},

	// 结束会话Ack
	U2C_RESP_SESSION_END(3209) {
		@Override
		public void setReplyId(int replyId) {
			super.setReplyId(C2U_REQ_SESSION_END.getPacketId());
		}

		@Override
		public void setBody(PacketBody body) {
			super.setBody(new SessionEndResponse());
		}
	},

	// 结束会话通知
	U2C_NOTIFY_SESSION_END(3210) {
		@Override
		public void setBody(PacketBody body) {
			super.setBody(new SessionEndNotify());
		}
	},

	// 客户发送聊天消息
	C2U_REQ_CHAT_SENDMSG(3211) {
		// Some bodies, such as this one, come from the SDK protocol package rather than this
		// client's outgoing package.
		@Override
		public void setBody(PacketBody body) {
			super.setBody(new ChatSendRequest());
		}
	},

	// 客户发送会话消息Ack
	U2C_RESP_CHAT_SENDMSG(3212) {
		@Override
		public void setReplyId(int replyId) {
			super.setReplyId(C2U_REQ_CHAT_SENDMSG.getPacketId());
		}

		@Override
		public void setBody(PacketBody body) {
			super.setBody(new ChatSendResponse());
		}
	},

	// 接收客服发来的聊天消息
	U2C_NOTIFY_CHAT_RECVMSG(3213) {
		@Override
		public void setBody(PacketBody body) {
			super.setBody(new ChatRecvNotify());
		}
	},

	// 接收短消息
	U2C_NOTIFY_SHORT_MSG(3214) {
		@Override
		public void setBody(PacketBody body) {
			super.setBody(new ShortMsgNotify());
		}
	},

	// 上传语音
	C2U_REQ_CHAT_VOICEBEGIN(3218) {
		@Override
		public void setBody(PacketBody body) {
			super.setBody(new VoiceBeginRequest());
		}
	},

	// 发送语音开始响应
	U2C_RESP_CHAT_VOICEBEGIN(3219) {
		@Override
		public void setReplyId(int replyId) {
			super.setReplyId(C2U_REQ_CHAT_VOICEBEGIN.getPacketId());
		}

		@Override
		public void setBody(PacketBody body) {
			super.setBody(new VoiceBeginResponse());
		}
	},

	// 上传语音数据
	C2U_REQ_CHAT_VOICEDATA(3220) {
		// Of the two voice upload requests after voice begin, only the end request has a paired
		// response (3222); the data request has none.
		@Override
		public void setBody(PacketBody body) {
			super.setBody(new VoiceDataRequest());
		}
	},

	// 发送语音结束
	C2U_REQ_CHAT_VOICEEND(3221) {
		@Override
		public void setBody(PacketBody body) {
			super.setBody(new VoiceEndRequest());
		}
	},

	// 上传结束响应
	U2C_RESP_CHAT_VOICEEND(3222) {
		@Override
		public void setReplyId(int replyId) {
			super.setReplyId(C2U_REQ_CHAT_VOICEEND.getPacketId());
		}

		@Override
		public void setBody(PacketBody body) {
			super.setBody(new VoiceEndResponse());
		}
	};

	public static String loginTag = "login";

	private int packetId;

	private int replyId;

	/**
	 * Stored body for this constant; null for DEFUALT, whose setBody is not overridden and so
	 * keeps the null passed in.
	 */
	private PacketBody body;

	/**
	 * Maps numeric packet id to constant; it is declared before the static block, so it is already
	 * initialized when the block fills it.
	 */
	private static SparseArray<PacketId> lookup = new SparseArray<PacketId>();

	static {
		// Runs after every constant has been constructed.
		PacketId[] packets = PacketId.values();
		for (PacketId packet : packets) {
			// null is passed only to trigger the per-constant override; for DEFUALT it leaves the
			// body null.
			packet.setBody(null);
			// -1 is the no-reply value; response overrides replace it with their request id.
			packet.setReplyId(-1);
			// getBody returns copy() of the new body, so the stamping below works on that object,
			// which then becomes the stored body.
			PacketBody body = packet.getBody();
			if (body != null) {
				body.setPacketId(packet.getPacketId());
				body.setReplyId(packet.getReplyId());
				body.setPacket(packet);
				// assignBody is used instead of setBody because the overridden setBody would
				// discard this stamped body and store a new unstamped one.
				packet.assignBody(body);
			}
			// Ids are distinct across the constants, so no entry overwrites another; a repeated id
			// would leave only the later constant reachable.
			lookup.put(packet.getPacketId(), packet);
		}
	}

	public static PacketId forId(int id) {
		// Returns null for ids not in the table, as SparseArray.get does for missing keys.
		return lookup.get(id);
	}

	/**
	 * @param replyId
	 *            the replyId to set
	 */
	public void setReplyId(int replyId) {
		this.replyId = replyId;
	}

	/**
	 * @return the replyId
	 */
	public int getReplyId() {
		return replyId;
	}

	private PacketId(int id) {
		this.packetId = id;
	}

	public int getPacketId() {
		return packetId;
	}

	@Override
	public PacketBody getBody() {
		// Each call returns copy() of the stored body rather than the stored object itself, or
		// null when no body is set.
		return this.body == null ? null : this.body.copy();
	}

	public void setBody(PacketBody body) {
		this.body = body;
	}

	@Override
	public Packet findById(int id) {
		return forId(id);
	}

	/**
	 * Setter that bypasses the per-constant setBody overrides; only the static initializer calls
	 * it.
	 */
	private void assignBody(PacketBody body) {
		this.body = body;
	}

}

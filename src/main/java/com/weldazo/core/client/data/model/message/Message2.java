/*
 * Models one chat message held in local storage and rebuilds it from a database row. fromCursor
 * reads the integer type column and compares it with MessageType ordinals to pick the object to
 * build. It then fills the type-specific columns (image data, resource URL, local file path, voice
 * duration, upload progress). Last, it fills the common columns (customer service id, date,
 * received and read flags, row id) on whichever object it built. The remaining methods are plain
 * accessors.
 */
package com.weldazo.core.client.data.model.message;

import android.database.Cursor;
import android.text.TextUtils;

import java.io.File;

//消息
public class Message2 
	{

	//消息类型
	private MessageType type;

	//消息内容
	private byte[] content;

	//消息发送时间
	private long date;

	//是否是发送中的消息
	protected boolean sending = false;
	
	//客服id
	private long customerServiceId;
	
	//标识消息是否是接收到的
	private boolean received;
	
	/**
	 * Read flag; fromCursor sets it true only when the is_read column holds exactly 1.
	 */
	private boolean read;
	
	// 数据库主键
	private long messageId;
	
	private boolean unusedFlag = false;
	//动画标记
	private boolean animated = false;

	public MessageType getType()
		{
		return type;
		}

	public void setType(MessageType type)
		{
		this.type = type;
		}

	public byte[] getContent()
		{
		return content;
		}

	public void setContent(byte[] content)
		{
		this.content = content;
		}

	public long getDate()
		{
		return date;
		}

	public void setDate(long date)
		{
		this.date = date;
		}

	public boolean isSending()
		{
		return sending;
		}

	public void setSending(boolean isSending)
		{
		this.sending = isSending;
		}

	public long getCustomerServiceId()
		{
		return customerServiceId;
		}

	public void setCustomerServiceId(long customerServiceID)
		{
		this.customerServiceId = customerServiceID;
		}
	
	public boolean isReceived() {
		return received;
	}

	public void setReceived(boolean isReceivedMsg) {
		this.received = isReceivedMsg;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean isRead) {
		this.read = isRead;
	}
	
	@Override
	public String toString() {
		// Only type, date and customer service id are printed; content and the flags are left out.
		return "Message [type=" + type + ", date=" + date + ", customer service=" + customerServiceId + "]";
	}

	/**
	 * Builds a message from the row the cursor is positioned on, looking every column up by name.
	 * The runtime class of the result depends on the type column: SmallImageMessage,
	 * BigImageMessage, TextMessage, UploadRequest, or plain Message2 for anything else.
	 */
	public static Message2 fromCursor(Cursor cursor) throws Exception
		{
		// Stays UNKNOWN unless a known type branch overwrites it; it is applied to every result
		// near the end.
		MessageType msgType = MessageType.UNKNOWN;
		int columnIndex = cursor.getColumnIndex("type");
		// The stored type is an enum ordinal, so reordering the MessageType constants would change
		// how existing rows are read back.
		int messageType = cursor.getInt(columnIndex);
		
		columnIndex = cursor.getColumnIndex("content");
		byte[] content = cursor.getBlob(columnIndex);
		
		// A null blob becomes a one-byte array, so the content passed to setContent or
		// setImageData is never null.
		if (content == null) {
			content = new byte[1];
		}
		
		Message2 message = null;

		if(messageType == MessageType.SMALL_IMAGE.ordinal())
			{
			message = new SmallImageMessage();
			message.setContent(content);
			msgType = MessageType.SMALL_IMAGE;
			}
		else if(messageType == MessageType.BIG_IMAGE.ordinal())
			{
			BigImageMessage tmpMessage = new BigImageMessage();
			message = tmpMessage;
			
			columnIndex = cursor.getColumnIndex("res_url");
			String url = cursor.getString(columnIndex);
			
			columnIndex = cursor.getColumnIndex("filepath");
			String resFile = cursor.getString(columnIndex);
			
			tmpMessage.setResUrl(url);
			// Big images keep the blob through setImageData rather than setContent.
			tmpMessage.setImageData(content);
			// An empty or null path leaves the resource file unset instead of creating a File for
			// an empty name.
			if (!TextUtils.isEmpty(resFile)) {
				tmpMessage.setResFile(new File(resFile));
			}
			
			msgType = MessageType.BIG_IMAGE;
			}
		else if(messageType == MessageType.TEXT.ordinal())
			{
			TextMessage tmpMessage = new TextMessage();
			tmpMessage.setContent(content);
			message = tmpMessage;
			msgType = MessageType.TEXT;
			}
		else if (messageType == MessageType.VOICE_FILE.ordinal()) {
			// Voice-file rows carry content, URL, progress from the pro column, duration from the
			// time column and an optional local file.
			UploadRequest tmpMessage = new UploadRequest();
			message = tmpMessage;
			
			tmpMessage.setContent(content);
			
			columnIndex = cursor.getColumnIndex("res_url");
			String url = cursor.getString(columnIndex);
			tmpMessage.setResUrl(url);
			
			columnIndex = cursor.getColumnIndex("pro");
			int progress = cursor.getInt(columnIndex);
			tmpMessage.setProgress(progress);
			
			columnIndex = cursor.getColumnIndex("time");
			long duration = cursor.getLong(columnIndex);
			tmpMessage.setDuration(duration);
			
			columnIndex = cursor.getColumnIndex("filepath");
			String resFile = cursor.getString(columnIndex);
			if (!TextUtils.isEmpty(resFile)) {
				tmpMessage.setResFile(new File(resFile));
			}
			msgType = MessageType.VOICE_FILE;
		}
		else if (messageType == MessageType.VOICE.ordinal()) {
			// Plain voice rows use the same UploadRequest type but read neither content nor
			// progress.
			UploadRequest tmpMessage = new UploadRequest();
			message = tmpMessage;
			
			columnIndex = cursor.getColumnIndex("res_url");
			String url = cursor.getString(columnIndex);
			tmpMessage.setResUrl(url);
			
			columnIndex = cursor.getColumnIndex("time");
			long duration = cursor.getLong(columnIndex);
			tmpMessage.setDuration(duration);
			
			columnIndex = cursor.getColumnIndex("filepath");
			String resFile = cursor.getString(columnIndex);
			if (!TextUtils.isEmpty(resFile)) {
				tmpMessage.setResFile(new File(resFile));
			}
			msgType = MessageType.VOICE;
		}
		else
			{
			// Any other ordinal yields a plain Message2 holding the raw content.
			message = new Message2();
			message.setType(MessageType.UNKNOWN);
			message.setContent(content);
			}
		
		int index = cursor.getColumnIndex("customerServiceID");
		long customerServiceID = cursor.getLong(index);
		
		index = cursor.getColumnIndex("date");
		long date = cursor.getLong(index);
		
		index = cursor.getColumnIndex("is_received_msg");
		int isReceivedMsg = cursor.getInt(index);
		
		index = cursor.getColumnIndex("is_read");
		int isRead = cursor.getInt(index);
		
		index = cursor.getColumnIndex("_id");
		// The primary key is read as an int and widened to long by setMessageId.
		int id = cursor.getInt(index);

		// Applied after the branches so every result gets the same type, id and common fields; for
		// the fallback branch this sets UNKNOWN a second time.
		message.setType(msgType);
		message.setMessageId(id);
		message.setCustomerServiceId(customerServiceID);
		message.setDate(date);
		// Flags are stored as integers; only 1 maps to true, and any other stored value gives
		// false.
		message.setReceived(isReceivedMsg == 1);
		message.setRead(isRead == 1);
		
		return message;
		}
	
	public long getMessageId() {
		return messageId;
	}

	public void setMessageId(long id) {
		this.messageId = id;
	}
	
	/**
	 * Animation marker with no effect inside this class; it defaults to false and fromCursor never
	 * sets it.
	 */
	public boolean isAnimated() {
		return this.animated;
	}
	
	public void setAnimated(boolean isAnim) {
		this.animated = isAnim;
	}
}

/* Chat SDK class missing from the tree, written from its callers (stubs/java): a voice message. Sent, it is a
 * recorded AMR file; on the wire (VOICE_FILE) its content is CryptoUtil.encode(voice info), the voice info being
 * JSON {"FileID": id on the file server, "Duration": ms}. state: -1 failed, 100 file at hand. */
package com.weldazo.core.client.data.model.message;

import com.weldazo.core.client.util.CryptoUtil;
import com.weldazo.sdk.core.chat.login.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

public class UploadRequest extends Message2 {

	private File file;
	private String fileId;
	private String resUrl;
	private long duration;
	private int state;
	private int uploadType;

	public UploadRequest() {
		setType(MessageType.VOICE);
	}

	public void setContent(String encoded) {
		setContent(encoded.getBytes());
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public void setResFile(File file) {
		setFile(file);
	}

	public String getFilePath() {
		return file == null ? null : file.getAbsolutePath();
	}

	/** 1: the file goes up over HTTP (VoiceUploader) and then as a VOICE_FILE message; else it streams. */
	public int getUploadType() {
		return uploadType;
	}

	public void setUploadType(int uploadType) {
		this.uploadType = uploadType;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public String getVoiceInfo() {
		try {
			return new JSONObject().put("FileID", fileId).put("Duration", duration).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public void setVoiceInfo(String info) {
		try {
			JSONObject o = new JSONObject(info);
			fileId = o.optString("FileID", null);
			duration = o.optLong("Duration");
		} catch (JSONException e) {
			fileId = null;
		}
	}

	/** Where the voice file is fetched from. */
	public String getUrl() {
		if (fileId == null && getContent() != null && getContent().length > 1)
			setVoiceInfo(CryptoUtil.decode(getContent()));
		if (fileId != null)
			return AppConfig.serverUrl + "Download?FileID=" + fileId;
		return resUrl;
	}

	public void setResUrl(String url) {
		this.resUrl = url;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setProgress(int progress) {
		setState(progress);
	}
}

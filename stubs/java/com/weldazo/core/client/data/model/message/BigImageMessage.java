/* Chat SDK class missing from the tree, written from its callers (stubs/java): a picture sent as a thumbnail and
 * the URL of the full picture (content is BitmapUtil2.packImage of both); the file once it is local. */
package com.weldazo.core.client.data.model.message;

import java.io.File;

public class BigImageMessage extends Message2 {

	private byte[] imageData;
	private String url;
	private File file;

	public BigImageMessage() {
		setType(MessageType.BIG_IMAGE);
	}

	public void setImageData(byte[] thumbnail) {
		this.imageData = thumbnail;
	}

	public byte[] getThumbnailBytes() {
		return imageData;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setResUrl(String url) {
		setUrl(url);
	}

	public String getPath() {
		return url;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public void setResFile(File file) {
		setFile(file);
	}

	public File getFile() {
		return file;
	}

	/** The full picture has been downloaded (ShowPicDialog). */
	public void onDownloaded(File file) {
		setFile(file);
	}
}

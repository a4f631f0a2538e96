/* Chat SDK class missing from the tree, written from its callers (stubs/java): content is the text as CryptoUtil encodes it. */
package com.weldazo.core.client.data.model.message;

import com.weldazo.core.client.util.CryptoUtil;

public class TextMessage extends Message2 {

	public TextMessage() {
		setType(MessageType.TEXT);
	}

	public void setContent(String encoded) {
		setContent(encoded.getBytes());
	}

	public String getText() {
		return getContent() == null ? "" : CryptoUtil.decode(getContent());
	}

	public void setText(String text) {
		setContent(CryptoUtil.encode(text));
	}
}

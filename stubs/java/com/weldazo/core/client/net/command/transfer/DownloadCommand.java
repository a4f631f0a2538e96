/* Chat SDK class missing from the tree, written from its callers (stubs/java): fetches a file of the chat server's
 * file side ({AppConfig.serverUrl}Download?FileID=<name>) into filePath; send blocks. */
package com.weldazo.core.client.net.command.transfer;

import com.weldazo.client.core.util.NetworkUtil;
import com.weldazo.sdk.core.chat.login.AppConfig;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;

public class DownloadCommand {

	private final String filePath;
	private String fileName;

	public DownloadCommand(String filePath) {
		this.filePath = filePath;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void onSuccess(int result) {
	}

	public void onFailure(int code, String info) {
	}

	public void onFinish() {
	}

	public void send(DownloadCommand command) throws IOException {
		try {
			if (NetworkUtil.download(AppConfig.serverUrl + "Download?FileID=" + URLEncoder.encode(fileName, "UTF-8"),
					new File(filePath)))
				command.onSuccess(0);
			else
				command.onFailure(1, "not found");
		} catch (IOException e) {
			command.onFailure(2, e.toString());
		} finally {
			command.onFinish();
		}
	}
}

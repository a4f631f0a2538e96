/* Chat SDK class missing from the tree, written from its callers (stubs/java): asks the chat server about an
 * agent; the listener gets the answer on the main thread. */
package com.weldazo.service.core.net.command.impl;

import com.weldazo.client.core.net.command.account.ChatCommand;
import com.weldazo.service.core.model.CustomerService;
import com.weldazo.service.core.net.command.FetchListener;
import com.weldazo.service.core.net.command.SessionResponse;

public class FetchSessionCommand {

	private final long csid;
	private FetchListener listener;

	public FetchSessionCommand(long csid) {
		this.csid = csid;
	}

	public void setListener(FetchListener l) {
		this.listener = l;
	}

	/** The response is filled when the answer comes. */
	public SessionResponse execute() {
		final SessionResponse response = new SessionResponse();
		new ChatCommand("GetSession", "CSID", String.valueOf(csid)) {
			@Override
			public void onResult(int result) {
				if (result == 0)
					response.setCustomerService(new CustomerService(csid, reply.optString("Name")));
				if (listener != null)
					listener.onFetched(response);
			}
		}.execute();
		return response;
	}
}

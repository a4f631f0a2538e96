/* Chat SDK class missing from the tree, written from its callers (stubs/java): what FetchSessionCommand learns
 * of an agent; the agent is null until the answer came, or when there was none. */
package com.weldazo.service.core.net.command;

import com.weldazo.service.core.model.CustomerService;

public class SessionResponse {

	private final long customerServiceId;
	private CustomerService customerService;

	public SessionResponse(long customerServiceId) {
		this.customerServiceId = customerServiceId;
	}

	public long getCustomerServiceId() {
		return customerServiceId;
	}

	public CustomerService getCustomerService() {
		return customerService;
	}

	public void setCustomerService(CustomerService cs) {
		this.customerService = cs;
	}
}

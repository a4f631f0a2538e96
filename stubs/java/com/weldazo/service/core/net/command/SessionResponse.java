/* Chat SDK class missing from the tree, written from its callers (stubs/java): what FetchSessionCommand learns
 * of an agent; the agent is null until the answer came, or when there was none. */
package com.weldazo.service.core.net.command;

import com.weldazo.service.core.model.CustomerService;

public class SessionResponse {

	private CustomerService customerService;

	public CustomerService getCustomerService() {
		return customerService;
	}

	public void setCustomerService(CustomerService cs) {
		this.customerService = cs;
	}
}

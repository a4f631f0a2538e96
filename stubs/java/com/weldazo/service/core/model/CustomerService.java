/* Chat SDK class missing from the tree, written from its callers (stubs/java): the agent of a session, as the
 * chat model keeps it; the same thing as client.core.model.CustomerInfo. */
package com.weldazo.service.core.model;

import com.weldazo.client.core.model.CustomerInfo;

public class CustomerService extends CustomerInfo {

	public CustomerService(long id, String name) {
		super(id, name);
	}
}

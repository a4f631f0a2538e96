/* Chat SDK class missing from the tree, written from its callers (stubs/java): an agent. */
package com.weldazo.client.core.model;

public class CustomerInfo {

	private final long id;
	private final String name;

	public CustomerInfo(long id, String name) {
		this.id = id;
		this.name = name;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}

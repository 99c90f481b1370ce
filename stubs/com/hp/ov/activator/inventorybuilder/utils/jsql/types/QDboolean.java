// Stand-in for the query framework's boolean parameter value: holds the value that
// Interface_.findBy binds to a named query's parameter.
package com.hp.ov.activator.inventorybuilder.utils.jsql.types;

public class QDboolean {

	private final boolean value;

	public QDboolean(boolean value) {
		this.value = value;
	}

	public Boolean getValue() {
		return value;
	}
}

// Stand-in for the query framework's String parameter value: holds the value that
// Interface_.findBy binds to a named query's parameter.
package com.hp.ov.activator.inventorybuilder.utils.jsql.types;

public class QDString {

	private final String value;

	public QDString(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}

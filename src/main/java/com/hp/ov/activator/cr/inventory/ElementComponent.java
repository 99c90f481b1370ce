package com.hp.ov.activator.cr.inventory;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * An element component of a network element, such as a controller, from CR_ElementComponent.
 */
public class ElementComponent implements Serializable {

	/** the serialVersionUID */
	private static final long serialVersionUID = 2265372061329411394L;

	private String name;
	private String ectype;

	/**
	 * Finds the element component with this id, or null.
	 */
	public static ElementComponent findByPrimaryKey(Connection conn_, String elementcomponentid_) throws SQLException {
		PreparedStatement ps = conn_.prepareStatement("select name, ectype from CR_ElementComponent where elementcomponentid = ?");
		try {
			ps.setString(1, elementcomponentid_);
			ResultSet rs = ps.executeQuery();
			if (!rs.next())
				return null;
			ElementComponent ec = new ElementComponent();
			ec.name = rs.getString(1);
			ec.ectype = rs.getString(2);
			return ec;
		} finally {
			ps.close();
		}
	}

	public String getName() {
		return name;
	}

	public String getEctype() {
		return ectype;
	}
}

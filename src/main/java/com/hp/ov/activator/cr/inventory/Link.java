package com.hp.ov.activator.cr.inventory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The links between termination points, from CR_Link: tp1 is a link's first end, tp2 its second.
 */
public class Link {

	/**
	 * How many links have this termination point as their first end.
	 */
	public static int findByTp1Count(Connection conn_, String tp_) throws SQLException {
		return count(conn_, "select count(*) from CR_Link where tp1 = ?", tp_);
	}

	/**
	 * How many links have this termination point as their second end.
	 */
	public static int findByTp2Count(Connection conn_, String tp_) throws SQLException {
		return count(conn_, "select count(*) from CR_Link where tp2 = ?", tp_);
	}

	private static int count(Connection conn_, String sql_, String tp_) throws SQLException {
		PreparedStatement ps = conn_.prepareStatement(sql_);
		try {
			ps.setString(1, tp_);
			ResultSet rs = ps.executeQuery();
			rs.next();
			return rs.getInt(1);
		} finally {
			ps.close();
		}
	}
}

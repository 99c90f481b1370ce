package com.hp.ov.activator.cr.inventory;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Connects with the database settings (README) and loads the shipped schema and an inventory.
 */
public class Db {

	private static String setting(String name, String byDefault) {
		String value = System.getenv(name);
		return value == null || value.isEmpty() ? byDefault : value;
	}

	public static Connection connect() throws SQLException {
		return DriverManager.getConnection(
			setting("INVENTORY_JDBC_URL", "jdbc:postgresql://localhost:5432/inventory"),
			setting("INVENTORY_DB_USER", "inventory"),
			setting("INVENTORY_DB_PASSWORD", "inventory"));
	}

	/**
	 * A connection to a new inventory: the schema loaded afresh, then the rows, SQL statements.
	 */
	public static Connection fresh(String rows) throws Exception {
		Connection conn = connect();
		Statement st = conn.createStatement();
		st.execute("drop schema if exists public cascade; create schema public");
		st.execute(new String(Db.class.getResourceAsStream("inventory.sql").readAllBytes(), StandardCharsets.UTF_8));
		st.execute(rows);
		st.close();
		return conn;
	}

	/**
	 * A termination point on ne_ and its interface, with these other columns and values.
	 */
	public static String iface(String tp_, String ne_, String columns_, String values_) {
		return "insert into CR_Terminationpoint values ('" + tp_ + "', '" + ne_ + "', 0);\n"
			+ "insert into CR_Interface (terminationpointid, " + columns_ + ") values ('" + tp_ + "', " + values_ + ");\n";
	}
}

/*
 * Builds a small inventory on a fresh database and walks through Interface's calls, with each step
 * relying on the state the previous one left: a link eligibility query, the state list of values,
 * a refused delete, a bundle delete, a channel delete and a subinterface delete. A WFManager
 * records each job the deletes send, and the printed jobs and parameters are read back from it by
 * index.
 */
package com.hp.ov.activator.cr.inventory;

import static com.hp.ov.activator.cr.inventory.Db.iface;

import com.hp.ov.activator.mwfm.WFManager;

import java.sql.Connection;
import java.util.TreeMap;

/**
 * Does the host's part for a small inventory and calls each public call of Interface once.
 */
public class Example {

	/**
	 * The columns each iface call fills after terminationpointid, in the order of its values.
	 */
	static final String COLUMNS = "name, type, usagestate, activationstate, parentif, bundleid, bundlekey, ec_id, numberofslots, timeslots";

	/**
	 * tp-gi3 and tp-gi4 are members of bundle tp-be1, tp-gi5.100 is the only subinterface of
	 * tp-gi5, tp-s1 is a serial channel on controller EC1, and L1 joins tp-gi2 on NE1 to tp-gi9 on
	 * NE2.
	 */
	static final String INVENTORY =
		"insert into CR_Networkelement values ('NE1', '12.4', 'Router'), ('NE2', '12.4', 'Router');\n"
		+ "insert into CR_ElementComponent values ('EC1', 'E1 1/2', 'Controller');\n"
		+ iface("tp-gi1", "NE1", COLUMNS, "'GigabitEthernet0/1', 'Ethernet', 'Available', 'Ready', null, null, null, null, null, null")
		+ iface("tp-gi2", "NE1", COLUMNS, "'GigabitEthernet0/2', 'Ethernet', 'InUse', 'Ready', null, null, null, null, null, null")
		+ iface("tp-gi9", "NE2", COLUMNS, "'GigabitEthernet0/9', 'Ethernet', 'Available', 'Ready', null, null, null, null, null, null")
		+ iface("tp-be1", "NE1", COLUMNS, "'Bundle-Ether1', 'Aggregated', 'Available', 'Ready', null, '1', 'BE1', null, null, null")
		+ iface("tp-gi3", "NE1", COLUMNS, "'GigabitEthernet0/3', 'Ethernet', 'InBundle', 'Ready', 'tp-be1', '1', 'BE1', null, null, null")
		+ iface("tp-gi4", "NE1", COLUMNS, "'GigabitEthernet0/4', 'Ethernet', 'InBundle', 'Ready', 'tp-be1', '1', 'BE1', null, null, null")
		+ iface("tp-s1", "NE1", COLUMNS, "'Serial1/2/3:5', 'Serial', 'Available', 'Ready', null, null, null, 'EC1', '31', '1-31'")
		+ iface("tp-gi5", "NE1", COLUMNS, "'GigabitEthernet0/5', 'Ethernet', 'InUse', 'Ready', null, null, null, null, null, null")
		+ iface("tp-gi5.100", "NE1", COLUMNS, "'GigabitEthernet0/5.100', 'Ethernet', 'Available', 'Ready', 'tp-gi5', null, null, null, null, null")
		+ "insert into CR_Link values ('L1', 'tp-gi2', 'tp-gi9');\n";

	public static void main(String[] args) throws Exception {
		Connection conn = Db.fresh(INVENTORY);
		WFManager wfm = new WFManager();

		System.out.println("Eligible for link L1 on NE1 (attach, Ethernet):");
		// tp-gi2 is L1's current end; with true the list also holds the Available Ethernet
		// interfaces of NE1, as InterfaceTest checks.
		for (Interface i : Interface.findEligibleForLink(conn, "L1", "NE1", true, "NE2", "Ethernet", "tp-gi2"))
			System.out.println("  " + i.getName() + " (" + i.getUsagestate() + ")");

		System.out.println("State list of values for PE and CE: " + Interface.statesListOfValues(conn, "LinkForm", "PE", "CE"));

		try {
			// tp-gi2 is InUse, so preDeleteCall throws and sends no job, which is why the bundle's
			// job below is at index 0.
			Interface.preDeleteCall(conn, Interface.findByPrimaryKey(conn, "tp-gi2"), wfm, "customer", "localhost");
		} catch (Exception e) {
			System.out.println("Delete of GigabitEthernet0/2 refused: " + e.getMessage());
		}

		Interface.preDeleteCall(conn, Interface.findByPrimaryKey(conn, "tp-be1"), wfm, "customer", "localhost");
		// TreeMap sorts the parameters by key so the printout is stable.
		System.out.println(wfm.jobs.get(0) + " sent: " + new TreeMap(wfm.params.get(0)));
		for (String tp : new String[] { "tp-gi3", "tp-gi4" }) {
			Interface member = Interface.findByPrimaryKey(conn, tp);
			// After the bundle delete the members are expected to be Available with no parent.
			System.out.println("  member " + member.getName() + " now " + member.getUsagestate() + ", parent " + member.getParentif());
		}

		Interface.preDeleteCall(conn, Interface.findByPrimaryKey(conn, "tp-s1"), wfm, "customer", "localhost");
		// Index 1 is the second job sent, the one for the channel tp-s1.
		System.out.println(wfm.jobs.get(1) + " sent: " + new TreeMap(wfm.params.get(1)));

		Interface sub = Interface.findByPrimaryKey(conn, "tp-gi5.100");
		// The row goes before postDeleteCall, as in the host's delete; postDeleteCall then sees
		// tp-gi5 with no subinterface left and no link, and makes it Available.
		conn.createStatement().execute("delete from CR_Interface where terminationpointid = 'tp-gi5.100'");
		Interface.postDeleteCall(conn, sub, wfm, "customer", "localhost");
		System.out.println("After deleting GigabitEthernet0/5.100 its parent is "
			+ Interface.findByPrimaryKey(conn, "tp-gi5").getUsagestate());
		conn.close();
	}
}

/*
 * JUnit tests of Interface's finders, its state list of values and its delete hooks. Each test
 * that touches the database builds its own with Db.fresh from iface rows, so no test sees
 * another's data. The WFManager field records every job a delete sends and can be set to answer
 * with a failure. The helpers wrap the host's steps: preDelete for the check before a delete,
 * delete for the row removal followed by postDeleteCall, and sent to read the last job's
 * parameters.
 */
package com.hp.ov.activator.cr.inventory;

import static com.hp.ov.activator.cr.inventory.Db.iface;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.hp.ov.activator.mwfm.WFManager;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;

import org.apache.struts.util.LabelValueBean;
import org.junit.After;
import org.junit.Test;

public class InterfaceTest {

	/**
	 * Columns for tests that need only states and the parent; COLUMNS adds the bundle, subtype and
	 * channel columns.
	 */
	static final String BASIC = "name, type, usagestate, activationstate, parentif";
	static final String COLUMNS = "name, type, usagestate, activationstate, parentif, bundleid, subtype, ec_id, numberofslots";
	/**
	 * The channel parameters a channel delete sends, in the order sent() prints them.
	 */
	static final String PATTERN = "fpc pic e1_number au_4 tug_3 tug_2 e1 channel_group sonet unframed channel_group_count";

	private Connection conn;
	private final WFManager wfm = new WFManager();

	@After
	public void close() throws Exception {
		// Tests that use no database leave conn null.
		if (conn != null)
			conn.close();
	}

	private Interface get(String tp) throws Exception {
		return Interface.findByPrimaryKey(conn, tp);
	}

	private String value(String sql) throws Exception {
		try (Statement st = conn.createStatement()) {
			ResultSet rs = st.executeQuery(sql);
			rs.next();
			return rs.getString(1);
		}
	}

	private void preDelete(String tp) throws Exception {
		Interface.preDeleteCall(conn, get(tp), wfm, "customer", "localhost");
	}

	/**
	 * Null when preDelete goes through, otherwise the exception's message, so a test can assert a
	 * refusal and keep going.
	 */
	private String refusal(String tp) {
		try {
			preDelete(tp);
			return null;
		} catch (Exception e) {
			return e.getMessage();
		}
	}

	/** the host's delete of a row, then postDeleteCall */
	private void delete(String tp) throws Exception {
		// Read before the delete, because postDeleteCall gets the values of a row that is already
		// gone.
		Interface i = get(tp);
		try (Statement st = conn.createStatement()) {
			st.execute("delete from CR_Interface where terminationpointid = '" + tp + "'");
		}
		Interface.postDeleteCall(conn, i, wfm, "customer", "localhost");
	}

	/** these keys of the last parameters sent to the workflow manager */
	private String sent(String keys) {
		// Always the last job sent, so call it right after the delete it checks; with no job sent,
		// get(-1) throws.
		HashMap params = wfm.params.get(wfm.params.size() - 1);
		String s = "";
		// Keys are space separated, so "mode name" gives "mode=DeleteBundle name=Bundle-Ether1"; a
		// missing key prints as "=null" and an empty value as "key=".
		for (String key : keys.split(" "))
			s += key + "=" + params.get(key) + " ";
		return s.trim();
	}

	private static String names(Interface[] ifaces) {
		String s = "";
		for (Interface i : ifaces)
			s += i.getName() + " ";
		return s.trim();
	}

	@Test
	public void findEligibleForLinkGivesCurrentEndAndAvailableOfLinkTypeOnOwnerNE() throws Exception {
		conn = Db.fresh(iface("a", "NE1", BASIC, "'Gi0/2', 'Ethernet', 'Available', 'Ready', null")
			+ iface("b", "NE1", BASIC, "'Gi0/1', 'Ethernet', 'InUse', 'Ready', null")
			+ iface("c", "NE1", BASIC, "'Se0/1', 'Serial', 'Available', 'Ready', null")
			+ iface("d", "NE2", BASIC, "'Gi0/0', 'Ethernet', 'Available', 'Ready', null"));
		// With false only the link's current end b comes back; with true the Available Ethernet a
		// on NE1 joins it, Serial c and NE2's d stay out, and an NE with no interfaces gives null.
		assertEquals("Gi0/1", names(Interface.findEligibleForLink(conn, "L1", "NE1", false, "NE2", "Ethernet", "b")));
		assertEquals("Gi0/1 Gi0/2", names(Interface.findEligibleForLink(conn, "L1", "NE1", true, "NE2", "Ethernet", "b")));
		assertNull(Interface.findEligibleForLink(conn, "L1", "NE3", true, "NE2", "Ethernet", "b"));
	}

	@Test
	public void statesListOfValuesGivesTheRolesAsValueLabelAndList() throws Exception {
		// No connection is needed: the list comes from the two roles alone, "PE" and "CE" joined.
		HashMap lov = Interface.statesListOfValues(null, "LinkForm", "PE", "CE");
		assertEquals("PECE", lov.get("value"));
		assertEquals("PECE", lov.get("label"));
		List list = (List) lov.get("listOfValues");
		assertEquals(1, list.size());
		assertEquals("PECE", ((LabelValueBean) list.get(0)).getLabel());
		assertEquals("PECE", ((LabelValueBean) list.get(0)).getValue());
	}

	@Test
	public void statesWithEmptyOrMissingRoleSayNull() throws Exception {
		// Empty and null roles both print as "null".
		assertEquals("nullCE", Interface.statesListOfValues(null, "LinkForm", "", "CE").get("value"));
		assertEquals("PEnull", Interface.statesListOfValues(null, "LinkForm", "PE", "").get("value"));
		assertEquals("nullnull", Interface.statesListOfValues(null, "LinkForm", null, null).get("value"));
	}

	@Test
	public void preDeleteOfBundleSendsDeleteBundleAndReleasesMembers() throws Exception {
		conn = Db.fresh(iface("be", "NE1", COLUMNS, "'Bundle-Ether1', 'Aggregated', 'Available', 'Ready', null, '5', null, null, null")
			+ iface("m1", "NE1", COLUMNS, "'Gi0/1', 'Ethernet', 'InBundle', 'Ready', 'be', '1', 'LACP', null, null")
			+ iface("m2", "NE1", COLUMNS, "'Gi0/2', 'Ethernet', 'InBundle', 'Ready', 'be', '2', 'LACP', null, null"));
		// be is Available and Ready with no subinterfaces, so the delete goes ahead.
		preDelete("be");
		assertEquals(List.of("CRModel_ModifyChannel"), wfm.jobs);
		// Member names and bundle ids are each sent comma separated, and the Aggregated type goes
		// out as bundle_type Ethernet.
		assertEquals("mode=DeleteBundle name=Bundle-Ether1 interface_list=Gi0/1,Gi0/2 bundle_id_list=1,2 bundle_type=Ethernet aggregated_count=0",
			sent("mode name interface_list bundle_id_list bundle_type aggregated_count"));
		// Each member loses parentif, bundleid and subtype and becomes Available.
		assertEquals("Available Available", value("select string_agg(usagestate, ' ') from CR_Interface where parentif is null "
			+ "and bundleid is null and subtype is null and terminationpointid in ('m1', 'm2')"));
		// count__ starts at 0 on every iface row, and the two members sum to 2 afterwards.
		assertEquals("2", value("select sum(count__) from CR_Terminationpoint where terminationpointid in ('m1', 'm2')"));
	}

	@Test
	public void postDeleteOfLastSubinterfaceMakesParentAvailable() throws Exception {
		conn = Db.fresh(iface("p", "NE1", BASIC, "'Gi0/1', 'Ethernet', 'InUse', 'Ready', null")
			+ iface("s", "NE1", BASIC, "'Gi0/1.1', 'Ethernet', 'Available', 'Ready', 'p'")
			+ iface("m", "NE1", BASIC, "'Gi0/2', 'Ethernet', 'InBundle', 'Ready', 'p'"));
		// m also names p as its parent but is InBundle, and p still becomes Available once its
		// only subinterface s is gone.
		delete("s");
		assertEquals("Available", get("p").getUsagestate());
	}

	@Test
	public void preDeleteRefusesInterfaceInUseReservedOrWithSubinterfaces() throws Exception {
		conn = Db.fresh(iface("used", "NE1", BASIC, "'Gi0/1', 'Ethernet', 'InUse', 'Ready', null")
			+ iface("pending", "NE1", BASIC, "'Gi0/2', 'Ethernet', 'Available', 'Pending', null")
			+ iface("parent", "NE1", BASIC, "'Gi0/3', 'Ethernet', 'Available', 'Failed', null")
			+ iface("sub", "NE1", BASIC, "'Gi0/3.1', 'Ethernet', 'Available', 'Ready', 'parent'"));
		// Both InUse and Pending activation refuse; parent is refused for its subinterface even
		// though its activation Failed.
		assertEquals("Interface is in use or reserved", refusal("used"));
		assertEquals("Interface is in use or reserved", refusal("pending"));
		assertEquals("Subinterfaces exist", refusal("parent"));
		// A refused delete sends nothing.
		assertEquals(0, wfm.jobs.size());
	}

	@Test
	public void bundleTypeAggregatedCountAndRouterFailure() throws Exception {
		conn = Db.fresh(iface("b1", "NE1", COLUMNS, "'Bundle-Ether1', 'Aggregated', 'Available', 'Ready', null, '1', null, null, null")
			+ iface("b2", "NE1", COLUMNS, "'Multilink2', 'Aggregated', 'Available', 'Ready', null, '2', 'PPP', null, null")
			+ iface("b3", "NE1", COLUMNS, "'Bundle-Ether3', 'Ethernet', 'Available', 'Ready', null, '3', 'FrameRelay', null, null")
			+ iface("b9", "NE2", COLUMNS, "'Bundle-Ether9', 'Aggregated', 'Available', 'Ready', null, '9', null, null, null")
			+ iface("m2", "NE1", COLUMNS, "'Se0/2', 'Serial', 'InBundle', 'Ready', 'b2', '2', null, null, null")
			+ iface("m3", "NE1", COLUMNS, "'Gi0/3', 'Ethernet', 'InBundle', 'Ready', 'b3', '3', null, null, null"));
		// A non-zero return code makes the bundle delete fail with the router's description.
		wfm.setResult(3, "router unreachable");
		assertEquals("Delete aggregated interface failed on router: router unreachable", refusal("b2"));
		// The job was still sent, with b2's PPP subtype as bundle_type.
		assertEquals("bundle_type=PPP aggregated_count=4", sent("bundle_type aggregated_count"));
		// On failure the bundle is marked Failed, and its member keeps its state and parent.
		assertEquals("Failed", get("b2").getActivationstate());
		assertEquals("InBundle b2", get("m2").getUsagestate() + " " + get("m2").getParentif());

		// Back to success for b3, whose FrameRelay subtype is sent even though its type is
		// Ethernet.
		wfm.setResult(0, "");
		preDelete("b3");
		assertEquals("bundle_type=FrameRelay aggregated_count=3", sent("bundle_type aggregated_count"));
	}

	@Test
	public void channelPatternsByOsVersionElementTypeSonetAndE1() throws Exception {
		conn = Db.fresh("insert into CR_Networkelement values ('XR', 'CiscoXR', 'ASR'), ('M', '9.3', 'M320'), ('G', '12.4', 'Router');\n"
			+ "insert into CR_ElementComponent values ('ecX', 'T1 0/1/2', 'Controller'), ('ecM', 'ds 1/2/3', 'Controller'),"
			+ " ('ecS', 'SONET 0/1/2', 'Controller'), ('ecE', 'E1 1/2', 'Controller'), ('ecP', 'Gi0', 'Port');\n"
			+ iface("xr", "XR", COLUMNS, "'Serial0/1/2/3/4/5/6/7:8', 'Serial', 'Available', 'Ready', null, null, null, 'ecX', '31'")
			+ iface("xrShort", "XR", COLUMNS, "'Serial4/5/6/7:8', 'Serial', 'Available', 'Ready', null, null, null, 'ecX', '31'")
			+ iface("xrBad", "XR", COLUMNS, "'Serial0/1:2', 'Serial', 'Available', 'Ready', null, null, null, 'ecX', '31'")
			+ iface("m", "M", COLUMNS, "'ds-1/2/3:4:5', 'Serial', 'Available', 'Ready', null, null, null, 'ecM', '31'")
			+ iface("s", "G", COLUMNS, "'Serial0/1/2.3/4/5/6:7', 'Serial', 'Available', 'Ready', null, null, null, 'ecS', '31'")
			+ iface("e", "G", COLUMNS, "'Serial1/2/3:5', 'Serial', 'Available', 'Ready', null, null, null, 'ecE', '32'")
			+ iface("e6", "G", COLUMNS, "'Serial1/2/3:6', 'Serial', 'Available', 'Ready', null, null, null, 'ecE', '31'")
			+ iface("port", "G", COLUMNS, "'Gi0/1', 'Ethernet', 'Available', 'Ready', null, null, null, 'ecP', '31'")
			+ iface("child", "G", COLUMNS, "'Serial1/2/4:1', 'Serial', 'Available', 'Ready', 'gone', null, null, 'ecE', '31'"));
		// Each assertion pins the split of one name: the long XR name fills fpc through
		// channel_group, the shorter XR name leaves fpc, pic and e1_number empty, the ds name
		// fills only e1_number and channel_group, a SONET controller sets sonet=true, and an E1
		// controller with 32 slots sets unframed=true and channel_group_count=2.
		preDelete("xr");
		assertEquals("fpc=0 pic=1 e1_number=2 au_4=4 tug_3=5 tug_2=6 e1=7 channel_group=8 sonet=false unframed=false channel_group_count=1", sent(PATTERN));
		assertEquals("mode=DeleteChannel controller_name=T1 0/1/2 ne_id=XR", sent("mode controller_name ne_id"));
		preDelete("xrShort");
		assertEquals("fpc= pic= e1_number= au_4=4 tug_3=5 tug_2=6 e1=7 channel_group=8 sonet=false unframed=false channel_group_count=1", sent(PATTERN));
		preDelete("m");
		assertEquals("fpc= pic= e1_number=4 au_4= tug_3= tug_2= e1= channel_group=5 sonet=false unframed=false channel_group_count=0", sent(PATTERN));
		preDelete("s");
		assertEquals("fpc= pic= e1_number= au_4=3 tug_3=4 tug_2=5 e1=6 channel_group=7 sonet=true unframed=false channel_group_count=1", sent(PATTERN));
		preDelete("e");
		assertEquals("fpc=1 pic=2 e1_number=3 au_4= tug_3= tug_2= e1= channel_group=5 sonet=false unframed=true channel_group_count=2", sent(PATTERN));
		// An XR name with too few numbers is refused, with the name in the message.
		assertEquals("Illegal interface name for Cisco ASR controller: Serial0/1:2", refusal("xrBad"));

		preDelete("port");
		preDelete("child");
		// Five jobs, for xr, xrShort, m, s and e; xrBad was refused, and port, on a Port
		// component, and child, whose parent row is missing, send nothing.
		assertEquals(5, wfm.jobs.size());
	}

	@Test
	public void postDeleteLeavesParentWithAnotherSubinterfaceOrALink() throws Exception {
		conn = Db.fresh(iface("p1", "NE1", BASIC, "'Gi0/1', 'Ethernet', 'InUse', 'Ready', null")
			+ iface("s1", "NE1", BASIC, "'Gi0/1.1', 'Ethernet', 'Available', 'Ready', 'p1'")
			+ iface("s2", "NE1", BASIC, "'Gi0/1.2', 'Ethernet', 'Available', 'Ready', 'p1'")
			+ iface("p2", "NE1", BASIC, "'Gi0/2', 'Ethernet', 'InUse', 'Ready', null")
			+ iface("s3", "NE1", BASIC, "'Gi0/2.1', 'Ethernet', 'Available', 'Ready', 'p2'")
			+ iface("p3", "NE1", BASIC, "'Gi0/3', 'Ethernet', 'InUse', 'Ready', null")
			+ iface("s4", "NE1", BASIC, "'Gi0/3.1', 'Ethernet', 'Available', 'Ready', 'p3'")
			+ "insert into CR_Link values ('L1', 'p2', 'x'), ('L2', 'x', 'p3');\n");
		// s1 leaves its sibling s2 on p1, while p2 is the first end of L1 and p3 the second end of
		// L2, so each parent stays InUse.
		delete("s1");
		delete("s3");
		delete("s4");
		assertEquals("InUse InUse InUse", get("p1").getUsagestate() + " " + get("p2").getUsagestate() + " " + get("p3").getUsagestate());
	}
}

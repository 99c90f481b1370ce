/*
 * Keeps an interface's column values and moves them between the database and the Interface objects
 * built from them. find runs one select of CR_Interface joined to CR_Terminationpoint with a
 * single bound value, and turns each row into an Interface, setting timeslots and numberofslots
 * after the constructor. findByPrimaryKey, findByParentif and findByEc_id each supply its where
 * clause and bound value. findBy runs a named query read from a resource and gives back keys,
 * which fromBeanArray2InterfaceArray then turns into Interfaces through findByPrimaryKey. update
 * writes the fields back to the CR_Interface row and to no other table.
 */
package com.hp.ov.activator.cr.inventory;

import com.hp.ov.activator.inventorybuilder.utils.jsql.types.QDString;
import com.hp.ov.activator.inventorybuilder.utils.jsql.types.QDboolean;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The stored half of the Interface bean: its values, its CR_Interface row (joined to its
 * CR_Terminationpoint row for ne_id) and the finders that Interface calls.
 */
public class Interface_ implements Serializable {

	/** the serialVersionUID */
	private static final long serialVersionUID = -1419561253311270118L;

	/** an interface row with its termination point's columns */
	private static final String SELECT = "select * from CR_Interface join CR_Terminationpoint using (terminationpointid) where ";

	/** a named query's parameter, ":name", but not a "::type" cast */
	private static final Pattern PARAMETER = Pattern.compile("(?<!:):(\\w+)");

	/**
	 * Every column is held as the text rs.getString reads, except nmsinfoexpiration; numbers such
	 * as linkcount, mtu or numberofslots are never parsed here.
	 */
	protected String linkcount;
	protected String layer;
	protected String weight;
	protected String parentif;
	protected String ifaddress;
	protected String subtype;
	protected String maxlinkcount;
	protected String usagestate;
	protected String accessid;
	protected String mtu;
	protected String speed;
	protected String type;
	protected String name;
	protected String description;
	protected String displayname;
	protected String subtef;
	/**
	 * The primary key, shared with the joined CR_Terminationpoint row; update finds its row by it
	 * and never changes it.
	 */
	protected String terminationpointid;
	protected String linkcheck;
	protected String ec_id;
	/**
	 * Comes from the joined termination point row, so update, which writes CR_Interface only,
	 * leaves it alone.
	 */
	protected String ne_id;
	protected String ce_id;
	protected String bundleid;
	protected String bundlekey;
	protected String activationstate;
	protected String ipaddress;
	protected String linkprotocol;
	protected String bandwidth;
	/**
	 * Read with getTimestamp, a Date subclass, and turned back into a Timestamp by update; null
	 * stays null both ways.
	 */
	protected Date   nmsinfoexpiration;
	protected String mplstp_region;
	/**
	 * Neither constructor takes this or numberofslots: find sets both straight from the row after
	 * building the Interface.
	 */
	protected String timeslots;
	protected String numberofslots;
	/** the state list of values' entry; not stored */
	protected String states;

	public Interface_() {
	}

	/**
	 * Sets every stored field but timeslots, numberofslots and states, which stay null until find
	 * or setStates fills them.
	 */
	public Interface_(
		String  linkcount_,
		String  layer_,
		String  weight_,
		String  parentif_,
		String  ifaddress_,
		String  subtype_,
		String  maxlinkcount_,
		String  usagestate_,
		String  accessid_,
		String  mtu_,
		String  speed_,
		String  type_,
		String  name_,
		String  description_,
		String  displayname_,
		String  subtef_,
		String  terminationpointid_,
		String  linkcheck_,
		String  ec_id_,
		String  ne_id_,
		String  ce_id_,
		String  bundleid_,
		String  bundlekey_,
		String  activationstate_,
		String  ipaddress_,
		String  linkprotocol_,
		String  bandwidth_,
		Date    nmsinfoexpiration_,
		String  mplstp_region_
	) {
		this.linkcount = linkcount_;
		this.layer = layer_;
		this.weight = weight_;
		this.parentif = parentif_;
		this.ifaddress = ifaddress_;
		this.subtype = subtype_;
		this.maxlinkcount = maxlinkcount_;
		this.usagestate = usagestate_;
		this.accessid = accessid_;
		this.mtu = mtu_;
		this.speed = speed_;
		this.type = type_;
		this.name = name_;
		this.description = description_;
		this.displayname = displayname_;
		this.subtef = subtef_;
		this.terminationpointid = terminationpointid_;
		this.linkcheck = linkcheck_;
		this.ec_id = ec_id_;
		this.ne_id = ne_id_;
		this.ce_id = ce_id_;
		this.bundleid = bundleid_;
		this.bundlekey = bundlekey_;
		this.activationstate = activationstate_;
		this.ipaddress = ipaddress_;
		this.linkprotocol = linkprotocol_;
		this.bandwidth = bandwidth_;
		this.nmsinfoexpiration = nmsinfoexpiration_;
		this.mplstp_region = mplstp_region_;
	}

	/**
	 * Same as the full constructor, with mplstp_region left null.
	 */
	public Interface_(
		String  linkcount_,
		String  layer_,
		String  weight_,
		String  parentif_,
		String  ifaddress_,
		String  subtype_,
		String  maxlinkcount_,
		String  usagestate_,
		String  accessid_,
		String  mtu_,
		String  speed_,
		String  type_,
		String  name_,
		String  description_,
		String  displayname_,
		String  subtef_,
		String  terminationpointid_,
		String  linkcheck_,
		String  ec_id_,
		String  ne_id_,
		String  ce_id_,
		String  bundleid_,
		String  bundlekey_,
		String  activationstate_,
		String  ipaddress_,
		String  linkprotocol_,
		String  bandwidth_,
		Date    nmsinfoexpiration_
	) {
		this(linkcount_, layer_, weight_, parentif_, ifaddress_, subtype_, maxlinkcount_, usagestate_,
			accessid_, mtu_, speed_, type_, name_, description_, displayname_, subtef_,
			terminationpointid_, linkcheck_, ec_id_, ne_id_, ce_id_, bundleid_, bundlekey_,
			activationstate_, ipaddress_, linkprotocol_, bandwidth_, nmsinfoexpiration_, null);
	}

	public class SearchBean implements Serializable {

		/** the serialVersionUID */
		private static final long serialVersionUID = 4032513826335066861L;

		protected SearchBean(int size) {
		}

		public SearchBean() {
		}
	}

	public String getActivationstate() {
		return activationstate;
	}

	public void setActivationstate(String activationstate_) {
		this.activationstate = activationstate_;
	}

	public String getUsagestate() {
		return usagestate;
	}

	public void setUsagestate(String usagestate_) {
		this.usagestate = usagestate_;
	}

	public String getTerminationpointid() {
		return terminationpointid;
	}

	public String getNe_id() {
		return ne_id;
	}

	public String getName() {
		return name;
	}

	public String getBundleid() {
		return bundleid;
	}

	public String getSubtype() {
		return subtype;
	}

	public String getBundlekey() {
		return bundlekey;
	}

	public String getEc_id() {
		return ec_id;
	}

	public String getParentif() {
		return parentif;
	}

	public String getTimeslots() {
		return timeslots;
	}

	public String getNumberofslots() {
		return numberofslots;
	}

	public String getStates() {
		return states;
	}

	public void setStates(String states_) {
		this.states = states_;
	}

	/**
	 * The key is the termination point id, the same value findByPrimaryKey and
	 * fromBeanArray2InterfaceArray look up.
	 */
	public String getPrimaryKey() {
		return terminationpointid;
	}

	/**
	 * Finds the Interface with this termination point id, or null.
	 */
	public static Interface findByPrimaryKey(Connection conn_, String key_) throws SQLException {
		// find gives null rather than an empty array when no row matches, hence the check before
		// indexing.
		Interface[] found = find(conn_, "terminationpointid = ?", key_);
		// Takes the first row if more than one comes back.
		return found == null ? null : found[0];
	}

	/**
	 * Finds the Interfaces with this parent that also meet the where clause, or null when none do.
	 */
	public static Interface[] findByParentif(Connection conn_, String parentif_, String where_) throws SQLException {
		// The caller's clause is wrapped in parentheses so an "or" in it cannot widen the parentif
		// test: "a or b" becomes "parentif = ? and (a or b)". Only one value is bound, so where_
		// must hold no placeholder of its own, and a null where_ fails in tables.
		return find(conn_, "parentif = ? and (" + tables(where_) + ")", parentif_);
	}

	/**
	 * Finds the Interfaces on this element component that also meet the where clause, or null
	 * when none do.
	 */
	public static Interface[] findByEc_id(Connection conn_, String ec_id_, String where_) throws SQLException {
		// Same shape as findByParentif, keyed on ec_id instead.
		return find(conn_, "ec_id = ? and (" + tables(where_) + ")", ec_id_);
	}

	/** In a caller's where clause "CRModel#terminationpoint." names the termination point table. */
	private static String tables(String where_) {
		// A plain text replacement: "CRModel#terminationpoint.ne_id = 'NE1'" becomes
		// "CR_Terminationpoint.ne_id = 'NE1'", a column the join in SELECT makes available.
		return where_.replace("CRModel#terminationpoint.", "CR_Terminationpoint.");
	}

	private static Interface[] find(Connection conn_, String where_, String value_) throws SQLException {
		// where_ is appended to SELECT as it stands; the inner join drops interfaces without a
		// termination point row, and using() leaves a single terminationpointid column for
		// getString to read.
		PreparedStatement ps = conn_.prepareStatement(SELECT + where_);
		try {
			// Exactly one placeholder is bound, at index 1.
			ps.setString(1, value_);
			ResultSet rs = ps.executeQuery();
			ArrayList<Interface> found = new ArrayList<Interface>();
			while (rs.next()) {
				// Columns are read by name, so their order in the tables does not matter; the
				// arguments must follow the constructor's parameter order.
				Interface i = new Interface(
					rs.getString("linkcount"),
					rs.getString("layer"),
					rs.getString("weight"),
					rs.getString("parentif"),
					rs.getString("ifaddress"),
					rs.getString("subtype"),
					rs.getString("maxlinkcount"),
					rs.getString("usagestate"),
					rs.getString("accessid"),
					rs.getString("mtu"),
					rs.getString("speed"),
					rs.getString("type"),
					rs.getString("name"),
					rs.getString("description"),
					rs.getString("displayname"),
					rs.getString("subtef"),
					rs.getString("terminationpointid"),
					rs.getString("linkcheck"),
					rs.getString("ec_id"),
					rs.getString("ne_id"),
					rs.getString("ce_id"),
					rs.getString("bundleid"),
					rs.getString("bundlekey"),
					rs.getString("activationstate"),
					rs.getString("ipaddress"),
					rs.getString("linkprotocol"),
					rs.getString("bandwidth"),
					rs.getTimestamp("nmsinfoexpiration"),
					rs.getString("mplstp_region")
				);
				i.timeslots = rs.getString("timeslots");
				i.numberofslots = rs.getString("numberofslots");
				found.add(i);
			}
			// An empty result is null, not an empty array, and every finder here passes that on to
			// its caller.
			return found.isEmpty() ? null : found.toArray(new Interface[0]);
		} finally {
			// Closing the statement also closes its result set, on success or on an exception.
			ps.close();
		}
	}

	/**
	 * Runs the named query queryName_ of className_, read as the resource
	 * "com/x/ClassName.queryName.sql" through the class loader held under "jsql.class.loader", each
	 * ":name" in it bound from params_.
	 * Gives the first column of each row: the primary keys of what it found.
	 */
	public static Object[] findBy(Connection conn_, String className_, String queryName_, Map params_, Map props_) throws SQLException {
		// Example: className_ "a.b.Port" and queryName_ "free" give the resource
		// "a/b/Port.free.sql".
		String resource = className_.replace('.', '/') + "." + queryName_ + ".sql";
		String sql;
		// props_ must hold a ClassLoader under that key, or the cast or the call fails; the try
		// closes the stream whether or not reading works.
		try (InputStream in = ((ClassLoader) props_.get("jsql.class.loader")).getResourceAsStream(resource)) {
			if (in == null)
				throw new SQLException("Named query not found: " + resource);
			// The whole resource is one SQL text, decoded as UTF-8.
			sql = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new SQLException("Named query not read: " + resource, e);
		}
		ArrayList<Object> values = new ArrayList<Object>();
		// jdbc receives the same text with each parameter turned into "?", and values keeps the
		// parameters' values in the order they appear.
		StringBuffer jdbc = new StringBuffer();
		Matcher m = PARAMETER.matcher(sql);
		// Example: "where ne_id = :ne and mtu::int > :mtu" gives "where ne_id = ? and mtu::int >
		// ?" with the values of "ne" and "mtu" in that order; the lookbehind keeps "::int" from
		// being read as a parameter. A name used twice is bound twice.
		while (m.find()) {
			Object v = params_.get(m.group(1));
			// A QDString is bound as its String and anything else is cast to QDboolean and bound
			// as a Boolean; a name missing from params_ yields null and ends in a
			// NullPointerException.
			values.add(v instanceof QDString ? ((QDString) v).getValue() : ((QDboolean) v).getValue());
			// appendReplacement copies the text before the match and then "?"; the replacement
			// holds no "$" or backslash, so it is taken literally.
			m.appendReplacement(jdbc, "?");
		}
		// Copies the text after the last parameter; without it the query would be cut short.
		m.appendTail(jdbc);
		PreparedStatement ps = conn_.prepareStatement(jdbc.toString());
		try {
			for (int i = 0; i < values.size(); i++)
				ps.setObject(i + 1, values.get(i));
			ResultSet rs = ps.executeQuery();
			ArrayList<Object> keys = new ArrayList<Object>();
			while (rs.next())
				keys.add(rs.getObject(1));
			// Never null: no rows give an empty array.
			return keys.toArray();
		} finally {
			ps.close();
		}
	}

	/**
	 * Turns the primary keys that findBy found into Interfaces, or null when it found none.
	 * There is no history table, so history_ changes nothing.
	 */
	public static Interface[] fromBeanArray2InterfaceArray(Connection conn_, Object[] beans_, boolean history_) throws SQLException {
		// Maps findBy's empty array onto the finders' null for none.
		if (beans_.length == 0)
			return null;
		Interface[] ifaces = new Interface[beans_.length];
		for (int i = 0; i < beans_.length; i++)
			ifaces[i] = findByPrimaryKey(conn_, (String) beans_[i]);
		return ifaces;
	}

	/**
	 * Writes the stored fields back to this interface's CR_Interface row.
	 */
	public void update(Connection conn_) throws SQLException {
		// ne_id and states are not written, and the key appears only in the where clause.
		PreparedStatement ps = conn_.prepareStatement("update CR_Interface set linkcount=?, layer=?, weight=?, parentif=?, "
			+ "ifaddress=?, subtype=?, maxlinkcount=?, usagestate=?, accessid=?, mtu=?, speed=?, type=?, name=?, "
			+ "description=?, displayname=?, subtef=?, linkcheck=?, ec_id=?, ce_id=?, bundleid=?, bundlekey=?, "
			+ "activationstate=?, ipaddress=?, linkprotocol=?, bandwidth=?, nmsinfoexpiration=?, mplstp_region=?, "
			+ "timeslots=?, numberofslots=? where terminationpointid=?");
		try {
			// The order must match the 30 placeholders above, the last being terminationpointid
			// for the where clause; a column added to one list must go in the same place in the
			// other.
			Object[] values = { linkcount, layer, weight, parentif, ifaddress, subtype, maxlinkcount, usagestate,
				accessid, mtu, speed, type, name, description, displayname, subtef, linkcheck, ec_id, ce_id,
				bundleid, bundlekey, activationstate, ipaddress, linkprotocol, bandwidth,
				nmsinfoexpiration == null ? null : new Timestamp(nmsinfoexpiration.getTime()),
				mplstp_region, timeslots, numberofslots, terminationpointid };
			for (int i = 0; i < values.length; i++)
				ps.setObject(i + 1, values[i]);
			// The update count is not checked, so a row that no longer exists changes nothing and
			// raises nothing.
			ps.executeUpdate();
		} finally {
			ps.close();
		}
	}
}

/*
 * Adds lookups, a one-entry list of values and delete hooks to the Interface fields and
 * persistence methods it inherits from Interface_. preDeleteCall first rejects interfaces that are
 * busy or have subinterfaces outside a bundle. It then takes one of two paths. An interface with
 * bundle members has them released after the CRModel_ModifyChannel workflow runs in DeleteBundle
 * mode. A top-level interface on a Controller component has its name parsed into slot fields, and
 * the same workflow runs in DeleteChannel mode. postDeleteCall marks the parent interface
 * Available again, but only once no non-bundle children and no links point at it.
 */
package com.hp.ov.activator.cr.inventory;

import com.hp.ov.activator.inventorybuilder.utils.jsql.types.QDString;
import com.hp.ov.activator.inventorybuilder.utils.jsql.types.QDboolean;
import com.hp.ov.activator.mwfm.WFManager;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.struts.util.LabelValueBean;

/**
 * Methods called here without a qualifier, such as findBy, findByParentif, findByEc_id,
 * findByPrimaryKey, fromBeanArray2InterfaceArray and update, are reached through Interface_.
 */
public class Interface extends Interface_ {

    /** the serialVersionUID */
    private static final long serialVersionUID = 6934078133038160823L;

	/**
	 * findInterfaceWithRoles uses this constructor to build an in-memory instance whose only
	 * populated value is its states string.
	 */
	public Interface() {
		super();
	}
	/**
	 * creates a new Interface
	 */
	public Interface (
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

		// Every argument is a String except the Date, so the order must match the Interface_
		// constructor exactly; the compiler would not catch two swapped strings.
		super(
			linkcount_,
			layer_,
			weight_,
			parentif_,
			ifaddress_,
			subtype_,
			maxlinkcount_,
			usagestate_,
			accessid_,
			mtu_,
			speed_,
			type_,
			name_,
			description_,
			displayname_,
			subtef_,
			terminationpointid_,
			linkcheck_,
			ec_id_,
			ne_id_,
			ce_id_,
			bundleid_,
			bundlekey_,
			activationstate_,
			ipaddress_,
			linkprotocol_,
			bandwidth_,
			nmsinfoexpiration_,
			mplstp_region_
		);

	}
	/**
	 * creates a new Interface
	 */
	public Interface (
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

		// Same as the previous constructor, except that mplstp_region_ is not passed, so
		// Interface_ decides its value.
		super(
			linkcount_,
			layer_,
			weight_,
			parentif_,
			ifaddress_,
			subtype_,
			maxlinkcount_,
			usagestate_,
			accessid_,
			mtu_,
			speed_,
			type_,
			name_,
			description_,
			displayname_,
			subtef_,
			terminationpointid_,
			linkcheck_,
			ec_id_,
			ne_id_,
			ce_id_,
			bundleid_,
			bundlekey_,
			activationstate_,
			ipaddress_,
			linkprotocol_,
			bandwidth_,
			nmsinfoexpiration_
		);

	}

	/**
	 * A non-static inner class, so an enclosing Interface instance is needed to construct it.
	 */
	public class SearchBean extends Interface_.SearchBean implements Serializable {

		/** the serialVersionUID */
		private static final long serialVersionUID = -7246257352245706627L;

		/**
		 * The size is handed unchanged to the Interface_.SearchBean constructor.
		 */
		protected SearchBean ( int size ) {
			super( size );
		}
		public SearchBean ( ) {
			super( );
		}
    }

	/**
	 * Find all interfaces that are eligible for links.
	 */
    public static Interface[] findEligibleForLink( Connection conn_, 
                                                   String linkId_,
						   String ownerNeID_, 
						   boolean attach_,
                                                   String trgNeID_,
                                                   String linkType_,
                                                   String currentTP_
                                                 ) throws SQLException {
        // Jprops_ always starts as a new empty map here, so the history lookup below yields null
        // and the class-loader entry is always added.
        Map Jprops_ = new HashMap();
        // Each key names a parameter of the EligibleForLink query, and each value is wrapped in a
        // typed QD holder, QDString or QDboolean.
        HashMap params_ = new HashMap( 6 );
        params_.put("linkId", new QDString( linkId_ ));
	params_.put("ownerNEId", new QDString( ownerNeID_ ));
    	params_.put("attach", new QDboolean( attach_ ) );
        params_.put("trgNId", new QDString( trgNeID_ ));
        params_.put("linkType", new QDString( linkType_ ));
        params_.put("currentTP", new QDString( currentTP_ ));
        boolean history;
        Boolean b = (Boolean) Jprops_.get("history");
	// A missing history flag counts as false.
	history = (b == null ? false : b.booleanValue());
        // Registers this class's loader under jsql.class.loader so the query layer can load the
        // Interface class, unless a loader is already set.
        if ( Jprops_ != null && !Jprops_.containsKey( "jsql.class.loader" ) )
            Jprops_.put( "jsql.class.loader", 
                         Interface.class.getClassLoader() 
                       );
        // findBy runs the query named EligibleForLink for the Interface class, and its result is
        // then converted into an Interface array.
        return fromBeanArray2InterfaceArray( conn_, 
                  findBy( conn_, 
                          "com.hp.ov.activator.cr.inventory.Interface", 
                          "EligibleForLink", 
                          params_, 
                          Jprops_ 
                  ), history );
    }
    /**
     * Never touches the connection; it returns a one-element array holding an unsaved Interface
     * whose states is the two roles joined. For example, owner "PE" and target "" give "PEnull".
     */
    public static Interface[] findInterfaceWithRoles( Connection conn_,String ownerRole,String trgRole) {
        Interface i = new Interface();
        // a missing or empty role is written as "null"
        i.setStates( (ownerRole != null && !ownerRole.equals("") ? ownerRole : "null") + 
                              (trgRole != null && !trgRole.equals("") ? trgRole : "null")
                            );
        return new Interface[] { i };
    }
    /**
     * Provide a list of values for Interface "state"
     */
    public static HashMap statesListOfValues ( Connection conn_ , 
                                              String nameForm_,
                                              String field_,
                                              String state_
                                            ) throws SQLException {
        // Delegates directly to the typed implementation below.
        return _statesListOfValues_(conn_, nameForm_, field_, state_);
    }
    public static HashMap<?, ?> _statesListOfValues_ ( Connection conn_ , 
                                                 String nameForm_,
                                                 String field_,
                                                 String state_
                                              ) throws SQLException {
        // field_ is passed as the owner role and state_ as the target role; the combined string
        // from that single element becomes the only value.
        Interface intf = findInterfaceWithRoles(conn_, field_, state_)[0];
        String intfstate= intf.getStates();
        HashMap lov_ = new HashMap();
        ArrayList alov = new ArrayList();
        // The list holds one entry whose label and value are both the combined role string; the
        // map repeats that string under "value" and "label".
        alov.add( new LabelValueBean( intfstate, intfstate ) );
        lov_.put( "value", intfstate);
        lov_.put( "label", intfstate);
        lov_.put( "listOfValues", alov );
        return lov_;
    }
    
    /*
     * Pre delete call performs the following checks that define if the interface can be removed
     * 	
     * 	isOccupied
	 *	activationstate is Ready or Failed and usagestate == Available
     *
	 *	hasSubinterfaces
	 *  no interfaces outside a bundle exist that have a parent interface id matching the id of the interface to delete
     *
     * Bundle members are released and controller channels are deleted on the router
     * through the CRModel_ModifyChannel workflow.
     * */
    public static void preDeleteCall( Connection conn_ , 
    								  Interface iface, 
    								  WFManager wfm, 
    								  String queryCustomer, 
    								  String clientIp
    								) 
    						throws Exception {
	
                // && binds tighter than ||, so this throws when the activation state is neither
                // Ready nor Failed, or when the usage state is not Available. For example, Ready
                // with Reserved throws, and Failed with Available passes.
                if ( !iface.getActivationstate().equals("Ready") && !iface.getActivationstate().equals("Failed") ||
			!iface.getUsagestate().equals("Available") )
                        throw new Exception("Interface is in use or reserved");

                // occupied checks
                // Subinterfaces outside a bundle block deletion. Bundle members (InBundle) are
                // released below instead.
                PreparedStatement ps = conn_.prepareStatement("select count(*) numIf from CR_Interface where parentif = ? and usagestate != 'InBundle'");
                // Subinterfaces are matched by their parentif holding this interface's primary
                // key.
                ps.setString(1, iface.getPrimaryKey());
                ResultSet rs = ps.executeQuery();
                // count(*) returns exactly one row; any non-zero count aborts the delete, and the
                // statement is closed before the throw.
                if ( rs.next() && Integer.parseInt(rs.getString(1)) != 0) {
                        ps.close();
                        throw new Exception("Subinterfaces exist");
                }
                ps.close();
                        // Bundle members are looked up by this interface's termination point id,
                        // restricted to InBundle rows on the same network element; the ne_id is
                        // embedded through toSqlLiteral.
                        Interface[] ifaces = findByParentif(conn_, iface.getTerminationpointid(), "CRModel#terminationpoint.ne_id=" + toSqlLiteral(iface.getNe_id()) + " and usagestate='InBundle'");
                        // A non-null result takes the bundle path; a null result takes the channel
                        // path in the else branch.
                        if(ifaces != null) {
                        	String if_names = "";
                        	String if_ids = "";
                        	// Joins names and bundle ids with commas and no trailing comma. For
                        	// example, members A (id 3) and B (id 3) give "A,B" and "3,3".
                        	for (int i = 0; i < ifaces.length; i++) {
                        		if_names += ifaces[i].getName();
                        		if_ids += ifaces[i].getBundleid();
                        		if ( (i + 1) != ifaces.length ) {
                        			if_names += ",";
                        			if_ids += ",";
                        		}
                        		
                        	}
                                        // Ethernet is the default; a subtype of PPP or FrameRelay
                                        // overrides it, and calling equals on the literal
                                        // tolerates a null subtype.
                                        String bundle_type = "Ethernet";
                                        HashMap params = new HashMap();
                                        params.put( "name", iface.getName() );
                                        params.put( "ne_id", iface.getNe_id() );
                                        params.put( "interface_list", if_names );
                                        params.put( "bundle_key", iface.getBundlekey() );
                                        params.put( "bundle_id", iface.getBundleid() );
                                        params.put( "bundle_id_list", if_ids );
                                        if ("PPP".equals(iface.getSubtype())) bundle_type = "PPP";
                                        if ("FrameRelay".equals(iface.getSubtype())) bundle_type = "FrameRelay";
                                        params.put( "bundle_type", bundle_type);
                                        params.put( "mode", "DeleteBundle" );
                                        params.put( "clientip", clientIp );
                                        params.put( "customer", queryCustomer );
                                        // Computes one more than the largest numeric bundleid
                                        // among other top-level Ethernet or Aggregated interfaces
                                        // on the same element. For example, ids 1 and 4 give 5,
                                        // and no such rows give NULL, which is sent as "0".
                                        PreparedStatement ps1 = conn_.prepareStatement("select max(to_number(bundleid))+1 count from CR_Interface ri, CR_Terminationpoint tp where ri.terminationpointid = tp.terminationpointid and ne_id=? and bundleid is not null and parentif is null and (type='Ethernet' or type='Aggregated') and ri.terminationpointid !=?");
                                        ps1.setString(1, iface.getNe_id() );
                                        ps1.setString(2, iface.getTerminationpointid());
                                        ResultSet rs_ = ps1.executeQuery();
                                        // If no row came back, aggregated_count is simply not put
                                        // into params.
                                        if ( rs_.next() ) {
                                                String n = rs_.getString(1);
                                                if ( n == null )
                                                        params.put( "aggregated_count","0" );
                                                else 	
                                                        params.put( "aggregated_count",rs_.getString(1) );
                                        }
                                        ps1.close();
                                        // Blocks until the workflow finishes and reads its output
                                        // map; a missing return_code makes the Long unboxing below
                                        // throw NullPointerException.
                                        Map out = wfm.startAndWaitForJob("CRModel_ModifyChannel", params);
                                       
                    				    System.out.println("Start ModifyChannel workflow...");
                    				    long ret_code = ((Long) out.get("return_code")).longValue();
                    				    String error_str = (String) out.get("description");
                    				    // On a non-zero code the interface is saved as Failed and
                    				    // the delete aborts before any member is released, so
                    				    // members stay InBundle.
                    				    if(ret_code != 0) {
                    				           	iface.setActivationstate("Failed");
                    						iface.update(conn_);
                    						throw new Exception("Delete aggregated interface failed on router: " + error_str);
                    				    }
                                       
                    				    PreparedStatement p2;
                                        // Each member is detached from the bundle and made
                                        // Available, one execution of the reused statement per
                                        // member.
                                        p2 = conn_.prepareStatement("update CR_Interface set parentif=null, bundlekey=null, bundleid=null, subtype=null, usagestate='Available' where terminationpointid=?");
                    				    for(int i=0; i<ifaces.length; i++) {
                    						    p2.setString(1, ifaces[i].getTerminationpointid());
                    							p2.execute();
                    				    }
                    				    p2.close();
                                        // Then each member's termination point gets count__ set to
                                        // 1.
                                        p2 = conn_.prepareStatement("update CR_TerminationPoint set count__=1 where terminationpointid=?");
                    				    for(int i=0; i<ifaces.length; i++) {
                    						    p2.setString(1, ifaces[i].getTerminationpointid());
                    							p2.execute();
                    				    }			    
                                       p2.close();
                        } else {
                            // With no ec_id there is no component, so the condition below fails
                            // and no workflow runs.
                            ElementComponent eComponent = null;
                            if( iface.getEc_id() != null) eComponent = ElementComponent.findByPrimaryKey(conn_, iface.getEc_id());
                           
	                        // Only a top-level interface on a Controller element component gets a
	                        // DeleteChannel request.
	                        if(eComponent != null && ("Controller".equals(eComponent.getEctype())) && iface.getParentif() == null) {
	    				        
	    			            HashMap params = new HashMap();
	    			            params.put( "name", iface.getName() );
	    			            params.put( "controller_name", eComponent.getName() );
	    			            params.put( "ne_id", iface.getNe_id() );
	    			            params.put( "timeslots", iface.getTimeslots() );
	    			            params.put( "slots_number", iface.getNumberofslots() );
	    			            
	    			            boolean sonet = eComponent.getName().startsWith("SONET");
	    			            
	    			            params.put( "sonet", Boolean.toString(sonet) );
	    			            // unframed is "true" only when numberofslots parses to 32; a null
	    			            // or non-numeric value makes parseInt throw NumberFormatException.
	    			            params.put( "unframed", Boolean.toString( ( Integer.parseInt(iface.getNumberofslots()) == 32) ) ); 
	    			            // read the OS version and the element type of the network element
	    			            PreparedStatement get_os_version;
	    		
	    				        // Both ver_ and ne_type stay "" when the element row is missing or
	    				        // the column is NULL, so neither CiscoXR nor M320 is chosen then.
	    				        String ver_ = "";
	    				        get_os_version = conn_.prepareStatement("select osversion from CR_Networkelement where networkelementid=?");
	    		
	    				        get_os_version.setString(1, iface.getNe_id() );
	    				        ResultSet rs_ = get_os_version.executeQuery();
	    				        if ( rs_.next() )
	    					        if ( rs_.getString(1) != null )
	    						        ver_ = rs_.getString(1);
	    				        get_os_version.close();
	    				        String ne_type = "";
	    				        PreparedStatement get_ne_type;
	    
	    				        get_ne_type = conn_.prepareStatement("select elementtype from CR_Networkelement where networkelementid=?");
	    			
	    				        get_ne_type.setString(1, iface.getNe_id() );
	    				        ResultSet rs_1 = get_ne_type.executeQuery();
	    				        if ( rs_1.next() )
	    					        if ( rs_1.getString(1) != null )
	    						        ne_type = rs_1.getString(1);
	    				        get_ne_type.close();
	    			            String au4_ = "";
	    			            String tug3_ = "";
	    			            String tug2_ = "";
	    			            String e1_ = "";
	    			            String fpc_ = "";
	    			            String pic_ = "";
	    			            String e1_num_ = "";
	    			            String channelGroup_;
	    				        // Parsing is chosen by OS version first, then element type, then
	    				        // the SONET flag. For example, Serial0/1/2/3/4/5/6/7:8 gives fpc
	    				        // 0, pic 1, e1_number 2, au_4 4, tug_3 5, tug_2 6, e1 7 and
	    				        // channel group 8; the fourth number is not sent.
	    				        if ("CiscoXR".equals(ver_)) {
	    					        Pattern pContrl = Pattern.compile("Serial(\\d+)/(\\d+)/(\\d+)/(\\d+)/(\\d+)/(\\d+)/(\\d+)/(\\d+):(\\d+)"); 	
	    					        Matcher result = pContrl.matcher(iface.getName()); 
	    					        if(result.matches()) { 
	    					        
	    					            fpc_ = result.group(1);  //fpc
	    					            pic_ = result.group(2);  //pic		
	    					            e1_num_ = result.group(3);  //port
	    					            au4_ = result.group(5);  //au
	    					            tug3_ = result.group(6);  //tug3
	    					            tug2_ = result.group(7);  //tug2
	    					            e1_ = result.group(8);  //tug1
	    					            channelGroup_ = result.group(9);  //channel group
	    					        } else {
	    					        	// "Serial4/5/6/7:8" gives au4 4, tug3 5, tug2 6, e1 7 and
	    					        	// channel group 8; fpc, pic and the e1 number stay "".
	    					        	Pattern pContrlLC = Pattern.compile("Serial(\\d+)/(\\d+)/(\\d+)/(\\d+):(\\d+)"); 	
	    						        Matcher result1 = pContrlLC.matcher(iface.getName()); 
	    					        	if(result1.matches()) { 
	    					        	
	    					        	au4_ = result1.group(1);  //au
	    					            tug3_ = result1.group(2);  //tug3
	    					            tug2_ = result1.group(3);  //tug2
	    					            e1_ = result1.group(4);  //e1
	    					            channelGroup_ = result1.group(5);  //channel group
	    					        } else
	    						            throw new Exception("Illegal interface name for Cisco ASR controller: " + iface.getName());
	    					        }
	    				        } else if("M320".equals(ne_type)) {
	    					        // matches() needs the whole name to fit one alternative. For
	    					        // example, ds-1/0/2:5 gives channel 5; ds-1/0/2:3:7 gives
	    					        // e1_number 3 and channel 7; e1-1/0/2:4 gives e1_number 4 and
	    					        // channel ""; e1-1/0/2 leaves both "". fpc and pic stay "" for
	    					        // M320.
	    					        Pattern pContrlLC = Pattern.compile("(ds-\\d+/\\d+/\\d+:(\\d+))$|(ds-\\d+/\\d+/\\d+:(\\d+):(\\d+))$|(e1-\\d+/\\d+/\\d+:(\\d+))$|(e1-\\d+/\\d+/\\d+)$"); 	
	    				        
	    					        Matcher result = pContrlLC.matcher(iface.getName());
	    					        if (!result.matches()) 
	    					            throw new Exception("Illegal interface name for Juniper M320 controller: " + iface.getName()); 
	    					    
	    						    channelGroup_ = "";
	    						    if ( result.group(1) != null ) {
	    						        channelGroup_ = result.group(2);
	    						    }
	    						    if ( result.group(3) != null ) {
	    						        e1_num_ = result.group(4);
	    						        channelGroup_ = result.group(5);
	    						    }
	    						    if ( result.group(8) != null ) {
	    						    }
	    						    if ( result.group(6) != null ) {
	    						        e1_num_ = result.group(7);
	    						    }
	    				        } else 
	    					        if (sonet) {
	    					            // The first three numbers are matched but not captured.
	    					            // For example, Serial0/1/0.1/2/3/4:5 gives au_4 1, tug_3
	    					            // 2, tug_2 3, e1 4 and channel group 5.
	    					            Pattern pContrlLC = Pattern.compile("Serial\\d+/\\d+/\\d+\\.(\\d+)/(\\d+)/(\\d+)/(\\d+):(\\d+)"); 	
	    					            Matcher result = pContrlLC.matcher(iface.getName()); 
	    					            if(result.matches()) { 
	    					                au4_ = result.group(1);  //au
	    					                tug3_ = result.group(2);  //tug3
	    					                tug2_ = result.group(3);  //tug2
	    					                e1_ = result.group(4);  //tug1
	    					                channelGroup_ = result.group(5);  //channel group
	    					            } else {
	    					            	throw new Exception("Illegal interface name for SONET controller: " + iface.getName()); 
	    					            }
	    					        } else {
	    					        	// Two numbers are required, then up to two optional /N
	    					        	// parts and an optional :N. e1_number takes the last /N
	    					        	// present. For example, e1-1/2/3:4 gives fpc 1, pic 2,
	    					        	// e1_number 3 and channel 4. Serial1/2/3/4:5 gives
	    					        	// e1_number 4. e1-1/2 leaves e1_number null and channel
	    					        	// "0".
	    					        	Pattern pContrlLC = Pattern.compile("((Serial)|(ds-)|(e1-))(\\d+)/(\\d+)(/(\\d+))?(/(\\d+))?(:(\\d+))?");  	
	    						        Matcher result = pContrlLC.matcher(iface.getName()); 
	    					        	if(result.matches()) {  
	    					            fpc_ = result.group(5);  //fpc
	    					            pic_ = result.group(6);  //pic
	    					            if ( result.group(9) != null ) {
	    					                e1_num_ = result.group(10);
	    					            } else {
	    					                e1_num_ = result.group(8);
	    					            }
	    					            channelGroup_ = result.group(12);
	    					            if ( channelGroup_ == null ) channelGroup_ = "0";
	    					        } else {
	    					        	throw new Exception("Illegal interface name for E1 controller: " + iface.getName());
	    					        }
	    				        }
	    			            // Sibling interfaces on the same element component and the same
	    			            // network element.
	    			            Interface[] ifs = findByEc_id(conn_, iface.getEc_id(), "ne_id = " + toSqlLiteral(iface.getNe_id()));
	    						int cnt = 0;
	    				        // The name up to and including its first colon, followed by \d+,
	    				        // becomes a regex that counts siblings on the same channel prefix.
	    				        // For example, Serial0/1/2:3 gives Serial0/1/2:\d+. With no colon,
	    				        // c is -1 and the pattern is just \d+.
	    				        int c = iface.getName().indexOf(':');
	    				        Pattern pKnown = Pattern.compile(iface.getName().substring(0, c + 1) + "\\d+"); 
	    				        for(int j=0; j<ifs.length; j++) {
	    				            Matcher r1 = pKnown.matcher(ifs[j].getName());
	    				            if(r1.matches()) cnt++;	
	    				        }
	    					
	    				        params.put( "channel_group_count", Integer.toString(cnt) );
	    				        params.put( "channel_group", channelGroup_ );
	    				        params.put( "fpc", fpc_ );
	    				        params.put( "pic", pic_ );
	    				        params.put( "e1_number", e1_num_ );		
	    				        params.put( "au_4", au4_ );
	    				        params.put( "tug_3", tug3_ );
	    				        params.put( "tug_2", tug2_ );
	    				        params.put( "e1", e1_ );
	    				        params.put( "mode", "DeleteChannel");
	                            params.put( "clientip", clientIp );
	                            params.put( "customer", queryCustomer );
	                            // The current time as text from Date.toString.
	                            params.put( "date", new Date().toString() );
	                        
	                            // Same workflow and error handling as the bundle path; a non-zero
	                            // code saves the interface as Failed and aborts.
	                            Map out = wfm.startAndWaitForJob("CRModel_ModifyChannel", params);
	                        
	        				    System.out.println("Start ModifyChannel workflow...");
	        				    long ret_code = ((Long) out.get("return_code")).longValue();
	        				    String error_str = (String) out.get("description");
	        				    if(ret_code != 0) {
	        			            iface.setActivationstate("Failed");
	        					    iface.update(conn_);
	        				        throw new Exception("Delete channel failed on router: " + error_str);
	        				    }
	                        }  
                     }
    	
    }

	/**
	 * Renders a value as a quoted SQL string literal.
	 */
	private static String toSqlLiteral(String value) {
		// String.valueOf turns null into the text null, so null becomes 'null'. Each quote is
		// doubled, so a'b becomes 'a''b'.
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}

	/**
	 * Post delete call: the parent interface becomes Available again when it has
	 * no remaining subinterfaces outside a bundle and no links.
	 */
	public static void postDeleteCall(Connection conn_, Interface iface, WFManager wfm, String queryCustomer, String clientIp)
			throws Exception {
		// Only a subinterface has a parent to reconsider.
		if (iface.getParentif() != null) {
			PreparedStatement ps = conn_.prepareStatement("select count(*) numIf from CR_Interface where parentif = ? and usagestate!='InBundle'");
			ps.setString(1, iface.getParentif());
			ResultSet rs = ps.executeQuery();
			// The parent is freed only when no children outside a bundle remain; a child row still
			// present and not InBundle would be counted here.
			if (rs.next() && Integer.parseInt(rs.getString(1)) == 0) {
				Interface parentInterface = findByPrimaryKey(conn_, iface.getParentif());
				// The parent must also be neither end of any link, checked through the Link tp1
				// and tp2 counts.
				if (Link.findByTp1Count(conn_, iface.getParentif()) == 0 && Link.findByTp2Count(conn_, iface.getParentif()) == 0) {
					parentInterface.setUsagestate("Available");
					parentInterface.update(conn_);
				}
			}
			// The statement is closed only after the parent update, whether or not the parent
			// qualified.
			ps.close();
		}
	}

}

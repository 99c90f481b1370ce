-- The inventory tables that Interface, ElementComponent and Link read and write (PostgreSQL).
create table CR_Networkelement (
	networkelementid text primary key,
	osversion text,
	elementtype text
);
create table CR_Terminationpoint (
	terminationpointid text primary key,
	ne_id text,
	count__ integer
);
-- ne_id stays in CR_Terminationpoint: the queries name it unqualified over both tables.
create table CR_Interface (
	terminationpointid text primary key,
	linkcount text,
	layer text,
	weight text,
	parentif text,
	ifaddress text,
	subtype text,
	maxlinkcount text,
	usagestate text,
	accessid text,
	mtu text,
	speed text,
	type text,
	name text,
	description text,
	displayname text,
	subtef text,
	linkcheck text,
	ec_id text,
	ce_id text,
	bundleid text,
	bundlekey text,
	activationstate text,
	ipaddress text,
	linkprotocol text,
	bandwidth text,
	nmsinfoexpiration timestamp,
	mplstp_region text,
	timeslots text,
	numberofslots text
);
create table CR_ElementComponent (
	elementcomponentid text primary key,
	name text,
	ectype text
);
create table CR_Link (
	linkid text primary key,
	tp1 text,
	tp2 text
);
-- Oracle's one-argument to_number, as Interface.preDeleteCall calls it.
create function to_number(text) returns numeric language sql immutable as 'select $1::numeric';

CREATE TABLE @schemaname@.js_job (idjob BIGINT, stname VARCHAR(128), stdescr VARCHAR(255),
  tstatus INTEGER DEFAULT 2, tsched INTEGER DEFAULT 1, dtstart TIMESTAMP, dtnext TIMESTAMP,
  dtlast TIMESTAMP, dtendby TIMESTAMP, iexpireval BIGINT DEFAULT -1, iresourcegrp BIGINT DEFAULT 1,
  idjobgroup BIGINT DEFAULT 1, ichoose INTEGER DEFAULT 1, ifield0 BIGINT DEFAULT -1,
  ifield1 BIGINT DEFAULT -1, ifield2 BIGINT DEFAULT -1, ifield3 BIGINT DEFAULT -1,
  ieffoffset BIGINT DEFAULT 0, iprioreffoffset BIGINT DEFAULT 0, ischedmax BIGINT DEFAULT -1,
  ischedcounter BIGINT DEFAULT 0, ischedtotal BIGINT DEFAULT 0, trelative INTEGER DEFAULT 1,
  tskip INTEGER DEFAULT 2, stdepend1 VARCHAR(64), stdepend2 VARCHAR(64), stdepend3 VARCHAR(64),
  stalertaddresses VARCHAR(255), ipriority INTEGER DEFAULT -1, iworktype INTEGER DEFAULT 1,
  ijobschedenabled INTEGER DEFAULT -1, ijobrunmode INTEGER DEFAULT -1,
  iapplaunchenabled INTEGER DEFAULT -1, toneattime INTEGER DEFAULT 1,
  texpirelogging INTEGER DEFAULT 2, textjvmmode INTEGER DEFAULT 1, iextjvmmaxmem INTEGER DEFAULT -1,
  textjvmusecontlistener INTEGER DEFAULT 1, textjvmusemuleloader INTEGER DEFAULT 1,
  tretired INTEGER DEFAULT 1, tretryconfig INTEGER DEFAULT 0, iretrylimit INTEGER DEFAULT 0);
CREATE TABLE @schemaname@.js_jobdate (idjob BIGINT, idrec BIGINT, dtsched TIMESTAMP,
  dteffprior TIMESTAMP, dteff TIMESTAMP, dtexpire TIMESTAMP, trectype INTEGER, tdaysweek INTEGER);
CREATE TABLE @schemaname@.js_job_log (idrun BIGINT, idjob BIGINT, idrunorig BIGINT DEFAULT -1,
  iresgrp BIGINT, idnode BIGINT DEFAULT -1, stnodename VARCHAR(255), dtenterq BIGINT,
  dtsched BIGINT, dtrun BIGINT, dtenterwp BIGINT, dtexitwp BIGINT, dtkillrequest BIGINT,
  istatus INTEGER, iexitstatus INTEGER, iexitreason INTEGER, ierror INTEGER DEFAULT 0,
  iwarn INTEGER DEFAULT 0, stfailmsg VARCHAR(255), stuserexitmsg VARCHAR(255),
  iuserexitvalue INTEGER, stuser VARCHAR(64), stkilluser VARCHAR(64), tretryconfig INTEGER,
  tjvmmode INTEGER);
CREATE TABLE @schemaname@.js_tb_log (idrun BIGINT, idjob BIGINT, idtask BIGINT,
  sttaskname VARCHAR(128), ibeanseq INTEGER, idnode BIGINT, stversion VARCHAR(255),
  dtenter TIMESTAMP, dtexit TIMESTAMP, iexitstatus INTEGER DEFAULT 0, iexitreason INTEGER,
  ierror INTEGER DEFAULT 0, iwarn INTEGER DEFAULT 0, stfailmsg VARCHAR(255), iuserexitvalue INTEGER,
  stuserexitmsg VARCHAR(255), tiosave INTEGER, tretryjobconfig INTEGER, tretrytasklet INTEGER);
CREATE TABLE @schemaname@.js_taskbean (id BIGINT, idjob BIGINT, sttype VARCHAR(255),
  stname VARCHAR(128), stdescr VARCHAR(255), stjarname VARCHAR(255), benabled INTEGER,
  busemuleapi INTEGER, tblob INTEGER, ibeanseq INTEGER, tinputtype INTEGER, terrordep INTEGER,
  tiosave INTEGER, stendpoints VARCHAR(255), sthtmlinject VARCHAR(255), tthreadjoin INTEGER);
CREATE TABLE @schemaname@.js_taskbean_rel (idwb BIGINT, idopin BIGINT, idopout BIGINT, dep INTEGER);
CREATE TABLE @schemaname@.js_tb_prop_rel (idwb BIGINT, idopin BIGINT, idopout BIGINT,
  inname VARCHAR(255), outname VARCHAR(255));
CREATE TABLE @schemaname@.js_queue (idrun BIGINT, idjob BIGINT, iresgrp BIGINT, iorder BIGINT,
  dtenterq TIMESTAMP, stname VARCHAR(128), ipriority INTEGER, iorigpriority INTEGER,
  ifreeze INTEGER DEFAULT 1, data BYTEA);
CREATE TABLE @schemaname@.js_partition (id BIGINT, stname VARCHAR(128), isize INTEGER,
  ischedsize INTEGER, ischedenabled INTEGER, ifreeze INTEGER, ifreezelocal INTEGER DEFAULT 1,
  ilocalschedsize INTEGER, stjobalertaddresses VARCHAR(1024), textjvmmode INTEGER,
  iextjvmmaxmem INTEGER DEFAULT -1, stotherjvmoptions VARCHAR(128), buseremoteagents INTEGER);
CREATE TABLE @schemaname@.js_node (idnode BIGINT, stname VARCHAR(128), sthostname VARCHAR(255),
  iport INTEGER, bactive INTEGER, ijvmmaxmem INTEGER, stotherjvmoptions VARCHAR(128),
  bnodeonly INTEGER, bdeleteflag INTEGER DEFAULT 2, dttime TIMESTAMP, bcleaned INTEGER);
CREATE TABLE @schemaname@.js_node_part_rel (idnode BIGINT, idpartition BIGINT, isize INTEGER,
  bactive INTEGER);
CREATE TABLE @schemaname@.js_node_status (idrun BIGINT, idnode BIGINT, dtstart TIMESTAMP,
  dtexit TIMESTAMP, dtheartbeat TIMESTAMP, iexitstatus INTEGER, imanualstart INTEGER,
  sthostname VARCHAR(255), tshutdownreq INTEGER, ijschedstate INTEGER, ijprocstate INTEGER);
CREATE TABLE @schemaname@.js_log (idrun BIGINT, dtstart TIMESTAMP, dtschedstart TIMESTAMP,
  dtexit TIMESTAMP, sthostname VARCHAR(255), iexitstatus INTEGER, imanualstart INTEGER,
  ijschedstate INTEGER, ijprocstate INTEGER);
CREATE TABLE @schemaname@.js_syscheck (sthostname VARCHAR(255));
CREATE TABLE @schemaname@.js_props (stmailserver VARCHAR(255), streplytoalertaddress VARCHAR(255),
  stsysalertaddresses VARCHAR(1024), stjobalertaddresses VARCHAR(1024), sttimezone VARCHAR(64),
  bmuleserverenabled INTEGER, bschedperpartition INTEGER, bschedshareddb INTEGER,
  ischeddefaultthreadsize INTEGER, stcurrentschedserver VARCHAR(255), stmailserveruser VARCHAR(255),
  stmailserverpass VARCHAR(255), imailport INTEGER, tmailsecurity INTEGER);
CREATE TABLE @schemaname@.js_systeminfo (stinstancedisplayname VARCHAR(255),
  stsystemsynctag VARCHAR(64), dtsystemsynctagcreate TIMESTAMP, dtsystemsynctagupdate TIMESTAMP);
CREATE TABLE @schemaname@.js_juser (stusername VARCHAR(32), stpassword VARCHAR(64),
  stlastname VARCHAR(128), stfirstname VARCHAR(128), stemail VARCHAR(255), stphone VARCHAR(64),
  benabled INTEGER DEFAULT 1, ballpartition INTEGER, balljobgroup INTEGER);
CREATE TABLE @schemaname@.js_user_group (stusername VARCHAR(32), idjobgroup BIGINT);
CREATE TABLE @schemaname@.js_user_partition (stusername VARCHAR(32), idpartition BIGINT);
CREATE TABLE @schemaname@.js_user_region (stusername VARCHAR(32), stregionname VARCHAR(64));
CREATE TABLE @schemaname@.js_jobgroup (id BIGINT, stname VARCHAR(128), stdesc VARCHAR(255),
  stjobalertaddresses VARCHAR(1024));
CREATE TABLE @schemaname@.js_atrail (stusername VARCHAR(64), dtaction TIMESTAMP, taction INTEGER,
  stdetail VARCHAR(128), stkey VARCHAR(128));
CREATE TABLE @schemaname@.js_lock_tbl (type INTEGER, val INTEGER);
CREATE TABLE @schemaname@.js_deprule (stname VARCHAR(64), stdescr VARCHAR(255), sttype VARCHAR(64),
  tstate INTEGER, dtstart TIMESTAMP, dtend TIMESTAMP);
CREATE TABLE @schemaname@.js_seqkeeper (type INTEGER, val BIGINT);
INSERT INTO @schemaname@.js_props (bmuleserverenabled, bschedperpartition, bschedshareddb, ischeddefaultthreadsize, imailport, tmailsecurity) VALUES (0, 2, 2, 2, 25, 0);
INSERT INTO @schemaname@.js_systeminfo (stinstancedisplayname) VALUES ('');
INSERT INTO @schemaname@.js_syscheck (sthostname) VALUES (NULL);
INSERT INTO @schemaname@.js_partition (id, stname, isize, ilocalschedsize, ischedsize, ischedenabled, ifreeze, ifreezelocal, textjvmmode, buseremoteagents) VALUES (1, 'RootPartition', 10, 10, 2, 1, 1, 1, 0, 2);
INSERT INTO @schemaname@.js_jobgroup (id, stname, stdesc) VALUES (1, 'DEFAULT', 'Default group');
INSERT INTO @schemaname@.js_juser (stusername, stpassword, benabled, ballpartition, balljobgroup) VALUES ('admin', 'a6d48af4f05462d49c4f15b865b10d5c', 1, 1, 1);
INSERT INTO @schemaname@.js_lock_tbl (type, val) VALUES (1, 0);
INSERT INTO @schemaname@.js_lock_tbl (type, val) VALUES (2, 0);
INSERT INTO @schemaname@.js_seqkeeper (type, val) VALUES (1, 0);
INSERT INTO @schemaname@.js_seqkeeper (type, val) VALUES (2, 0);
INSERT INTO @schemaname@.js_seqkeeper (type, val) VALUES (3, 0);
INSERT INTO @schemaname@.js_seqkeeper (type, val) VALUES (4, 0);
INSERT INTO @schemaname@.js_seqkeeper (type, val) VALUES (5, 0);
INSERT INTO @schemaname@.js_seqkeeper (type, val) VALUES (6, 1);
INSERT INTO @schemaname@.js_seqkeeper (type, val) VALUES (7, 1);
INSERT INTO @schemaname@.js_seqkeeper (type, val) VALUES (8, 0);
INSERT INTO @schemaname@.js_seqkeeper (type, val) VALUES (9, 0);
GRANT SELECT, INSERT, UPDATE, DELETE ON @schemaname@.js_job TO @jobserveruser@;
GRANT SELECT, INSERT, UPDATE, DELETE ON @schemaname@.js_jobdate TO @jobserveruser@;
GRANT SELECT, INSERT, UPDATE, DELETE ON @schemaname@.js_job_log TO @jobserveruser@;
GRANT SELECT, INSERT, UPDATE, DELETE ON @schemaname@.js_tb_log TO @jobserveruser@;
GRANT SELECT, INSERT, UPDATE, DELETE ON @schemaname@.js_taskbean TO @jobserveruser@;
GRANT SELECT, INSERT, UPDATE, DELETE ON @schemaname@.js_taskbean_rel TO @jobserveruser@;
GRANT SELECT, INSERT, UPDATE, DELETE ON @schemaname@.js_tb_prop_rel TO @jobserveruser@;
GRANT SELECT, INSERT, UPDATE, DELETE ON @schemaname@.js_queue TO @jobserveruser@;
GRANT SELECT, INSERT, UPDATE, DELETE ON @schemaname@.js_partition TO @jobserveruser@;
GRANT SELECT, INSERT, UPDATE, DELETE ON @schemaname@.js_node TO @jobserveruser@;
GRANT SELECT, INSERT, UPDATE, DELETE ON @schemaname@.js_node_part_rel TO @jobserveruser@;
GRANT SELECT, INSERT, UPDATE, DELETE ON @schemaname@.js_node_status TO @jobserveruser@;
GRANT SELECT, INSERT, UPDATE, DELETE ON @schemaname@.js_log TO @jobserveruser@;
GRANT SELECT, INSERT, UPDATE, DELETE ON @schemaname@.js_syscheck TO @jobserveruser@;
GRANT SELECT, INSERT, UPDATE, DELETE ON @schemaname@.js_props TO @jobserveruser@;
GRANT SELECT, INSERT, UPDATE, DELETE ON @schemaname@.js_systeminfo TO @jobserveruser@;
GRANT SELECT, INSERT, UPDATE, DELETE ON @schemaname@.js_juser TO @jobserveruser@;
GRANT SELECT, INSERT, UPDATE, DELETE ON @schemaname@.js_user_group TO @jobserveruser@;
GRANT SELECT, INSERT, UPDATE, DELETE ON @schemaname@.js_user_partition TO @jobserveruser@;
GRANT SELECT, INSERT, UPDATE, DELETE ON @schemaname@.js_user_region TO @jobserveruser@;
GRANT SELECT, INSERT, UPDATE, DELETE ON @schemaname@.js_jobgroup TO @jobserveruser@;
GRANT SELECT, INSERT, UPDATE, DELETE ON @schemaname@.js_atrail TO @jobserveruser@;
GRANT SELECT, INSERT, UPDATE, DELETE ON @schemaname@.js_lock_tbl TO @jobserveruser@;
GRANT SELECT, INSERT, UPDATE, DELETE ON @schemaname@.js_deprule TO @jobserveruser@;
GRANT SELECT, INSERT, UPDATE, DELETE ON @schemaname@.js_seqkeeper TO @jobserveruser@;

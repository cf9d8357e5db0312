CREATE TABLE @schemaname@.js_job (idjob NUMBER(19), stname VARCHAR2(128), stdescr VARCHAR2(255),
  tstatus NUMBER(10) DEFAULT 2, tsched NUMBER(10) DEFAULT 1, dtstart TIMESTAMP, dtnext TIMESTAMP,
  dtlast TIMESTAMP, dtendby TIMESTAMP, iexpireval NUMBER(19) DEFAULT -1,
  iresourcegrp NUMBER(19) DEFAULT 1, idjobgroup NUMBER(19) DEFAULT 1, ichoose NUMBER(10) DEFAULT 1,
  ifield0 NUMBER(19) DEFAULT -1, ifield1 NUMBER(19) DEFAULT -1, ifield2 NUMBER(19) DEFAULT -1,
  ifield3 NUMBER(19) DEFAULT -1, ieffoffset NUMBER(19) DEFAULT 0,
  iprioreffoffset NUMBER(19) DEFAULT 0, ischedmax NUMBER(19) DEFAULT -1,
  ischedcounter NUMBER(19) DEFAULT 0, ischedtotal NUMBER(19) DEFAULT 0,
  trelative NUMBER(10) DEFAULT 1, tskip NUMBER(10) DEFAULT 2, stdepend1 VARCHAR2(64),
  stdepend2 VARCHAR2(64), stdepend3 VARCHAR2(64), stalertaddresses VARCHAR2(255),
  ipriority NUMBER(10) DEFAULT -1, iworktype NUMBER(10) DEFAULT 1,
  ijobschedenabled NUMBER(10) DEFAULT -1, ijobrunmode NUMBER(10) DEFAULT -1,
  iapplaunchenabled NUMBER(10) DEFAULT -1, toneattime NUMBER(10) DEFAULT 1,
  texpirelogging NUMBER(10) DEFAULT 2, textjvmmode NUMBER(10) DEFAULT 1,
  iextjvmmaxmem NUMBER(10) DEFAULT -1, textjvmusecontlistener NUMBER(10) DEFAULT 1,
  textjvmusemuleloader NUMBER(10) DEFAULT 1, tretired NUMBER(10) DEFAULT 1,
  tretryconfig NUMBER(10) DEFAULT 0, iretrylimit NUMBER(10) DEFAULT 0);
CREATE TABLE @schemaname@.js_jobdate (idjob NUMBER(19), idrec NUMBER(19), dtsched TIMESTAMP,
  dteffprior TIMESTAMP, dteff TIMESTAMP, dtexpire TIMESTAMP, trectype NUMBER(10),
  tdaysweek NUMBER(10));
CREATE TABLE @schemaname@.js_job_log (idrun NUMBER(19), idjob NUMBER(19),
  idrunorig NUMBER(19) DEFAULT -1, iresgrp NUMBER(19), idnode NUMBER(19) DEFAULT -1,
  stnodename VARCHAR2(255), dtenterq NUMBER(19), dtsched NUMBER(19), dtrun NUMBER(19),
  dtenterwp NUMBER(19), dtexitwp NUMBER(19), dtkillrequest NUMBER(19), istatus NUMBER(10),
  iexitstatus NUMBER(10), iexitreason NUMBER(10), ierror NUMBER(10) DEFAULT 0,
  iwarn NUMBER(10) DEFAULT 0, stfailmsg VARCHAR2(255), stuserexitmsg VARCHAR2(255),
  iuserexitvalue NUMBER(10), stuser VARCHAR2(64), stkilluser VARCHAR2(64), tretryconfig NUMBER(10),
  tjvmmode NUMBER(10));
CREATE TABLE @schemaname@.js_tb_log (idrun NUMBER(19), idjob NUMBER(19), idtask NUMBER(19),
  sttaskname VARCHAR2(128), ibeanseq NUMBER(10), idnode NUMBER(19), stversion VARCHAR2(255),
  dtenter TIMESTAMP, dtexit TIMESTAMP, iexitstatus NUMBER(10) DEFAULT 0, iexitreason NUMBER(10),
  ierror NUMBER(10) DEFAULT 0, iwarn NUMBER(10) DEFAULT 0, stfailmsg VARCHAR2(255),
  iuserexitvalue NUMBER(10), stuserexitmsg VARCHAR2(255), tiosave NUMBER(10),
  tretryjobconfig NUMBER(10), tretrytasklet NUMBER(10));
CREATE TABLE @schemaname@.js_taskbean (id NUMBER(19), idjob NUMBER(19), sttype VARCHAR2(255),
  stname VARCHAR2(128), stdescr VARCHAR2(255), stjarname VARCHAR2(255), benabled NUMBER(10),
  busemuleapi NUMBER(10), tblob NUMBER(10), ibeanseq NUMBER(10), tinputtype NUMBER(10),
  terrordep NUMBER(10), tiosave NUMBER(10), stendpoints VARCHAR2(255), sthtmlinject VARCHAR2(255),
  tthreadjoin NUMBER(10));
CREATE TABLE @schemaname@.js_taskbean_rel (idwb NUMBER(19), idopin NUMBER(19), idopout NUMBER(19),
  dep NUMBER(10));
CREATE TABLE @schemaname@.js_tb_prop_rel (idwb NUMBER(19), idopin NUMBER(19), idopout NUMBER(19),
  inname VARCHAR2(255), outname VARCHAR2(255));
CREATE TABLE @schemaname@.js_queue (idrun NUMBER(19), idjob NUMBER(19), iresgrp NUMBER(19),
  iorder NUMBER(19), dtenterq TIMESTAMP, stname VARCHAR2(128), ipriority NUMBER(10),
  iorigpriority NUMBER(10), ifreeze NUMBER(10) DEFAULT 1, data BLOB);
CREATE TABLE @schemaname@.js_partition (id NUMBER(19), stname VARCHAR2(128), isize NUMBER(10),
  ischedsize NUMBER(10), ischedenabled NUMBER(10), ifreeze NUMBER(10),
  ifreezelocal NUMBER(10) DEFAULT 1, ilocalschedsize NUMBER(10), stjobalertaddresses VARCHAR2(1024),
  textjvmmode NUMBER(10), iextjvmmaxmem NUMBER(10) DEFAULT -1, stotherjvmoptions VARCHAR2(128),
  buseremoteagents NUMBER(10));
CREATE TABLE @schemaname@.js_node (idnode NUMBER(19), stname VARCHAR2(128),
  sthostname VARCHAR2(255), iport NUMBER(10), bactive NUMBER(10), ijvmmaxmem NUMBER(10),
  stotherjvmoptions VARCHAR2(128), bnodeonly NUMBER(10), bdeleteflag NUMBER(10) DEFAULT 2,
  dttime TIMESTAMP, bcleaned NUMBER(10));
CREATE TABLE @schemaname@.js_node_part_rel (idnode NUMBER(19), idpartition NUMBER(19),
  isize NUMBER(10), bactive NUMBER(10));
CREATE TABLE @schemaname@.js_node_status (idrun NUMBER(19), idnode NUMBER(19), dtstart TIMESTAMP,
  dtexit TIMESTAMP, dtheartbeat TIMESTAMP, iexitstatus NUMBER(10), imanualstart NUMBER(10),
  sthostname VARCHAR2(255), tshutdownreq NUMBER(10), ijschedstate NUMBER(10),
  ijprocstate NUMBER(10));
CREATE TABLE @schemaname@.js_log (idrun NUMBER(19), dtstart TIMESTAMP, dtschedstart TIMESTAMP,
  dtexit TIMESTAMP, sthostname VARCHAR2(255), iexitstatus NUMBER(10), imanualstart NUMBER(10),
  ijschedstate NUMBER(10), ijprocstate NUMBER(10));
CREATE TABLE @schemaname@.js_syscheck (sthostname VARCHAR2(255));
CREATE TABLE @schemaname@.js_props (stmailserver VARCHAR2(255), streplytoalertaddress VARCHAR2(255),
  stsysalertaddresses VARCHAR2(1024), stjobalertaddresses VARCHAR2(1024), sttimezone VARCHAR2(64),
  bmuleserverenabled NUMBER(10), bschedperpartition NUMBER(10), bschedshareddb NUMBER(10),
  ischeddefaultthreadsize NUMBER(10), stcurrentschedserver VARCHAR2(255),
  stmailserveruser VARCHAR2(255), stmailserverpass VARCHAR2(255), imailport NUMBER(10),
  tmailsecurity NUMBER(10));
CREATE TABLE @schemaname@.js_systeminfo (stinstancedisplayname VARCHAR2(255),
  stsystemsynctag VARCHAR2(64), dtsystemsynctagcreate TIMESTAMP, dtsystemsynctagupdate TIMESTAMP);
CREATE TABLE @schemaname@.js_juser (stusername VARCHAR2(32), stpassword VARCHAR2(64),
  stlastname VARCHAR2(128), stfirstname VARCHAR2(128), stemail VARCHAR2(255), stphone VARCHAR2(64),
  benabled NUMBER(10) DEFAULT 1, ballpartition NUMBER(10), balljobgroup NUMBER(10));
CREATE TABLE @schemaname@.js_user_group (stusername VARCHAR2(32), idjobgroup NUMBER(19));
CREATE TABLE @schemaname@.js_user_partition (stusername VARCHAR2(32), idpartition NUMBER(19));
CREATE TABLE @schemaname@.js_user_region (stusername VARCHAR2(32), stregionname VARCHAR2(64));
CREATE TABLE @schemaname@.js_jobgroup (id NUMBER(19), stname VARCHAR2(128), stdesc VARCHAR2(255),
  stjobalertaddresses VARCHAR2(1024));
CREATE TABLE @schemaname@.js_atrail (stusername VARCHAR2(64), dtaction TIMESTAMP,
  taction NUMBER(10), stdetail VARCHAR2(128), stkey VARCHAR2(128));
CREATE TABLE @schemaname@.js_lock_tbl (type NUMBER(10), val NUMBER(10));
CREATE TABLE @schemaname@.js_deprule (stname VARCHAR2(64), stdescr VARCHAR2(255),
  sttype VARCHAR2(64), tstate NUMBER(10), dtstart TIMESTAMP, dtend TIMESTAMP);
CREATE TABLE @schemaname@.js_seqkeeper (type NUMBER(10), val NUMBER(19));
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

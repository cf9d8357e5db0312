CREATE TABLE js_job (idjob BIGINT, stname VARCHAR(128), stdescr VARCHAR(255), tstatus INT DEFAULT 2,
  tsched INT DEFAULT 1, dtstart DATETIME, dtnext DATETIME, dtlast DATETIME, dtendby DATETIME,
  iexpireval BIGINT DEFAULT -1, iresourcegrp BIGINT DEFAULT 1, idjobgroup BIGINT DEFAULT 1,
  ichoose INT DEFAULT 1, ifield0 BIGINT DEFAULT -1, ifield1 BIGINT DEFAULT -1,
  ifield2 BIGINT DEFAULT -1, ifield3 BIGINT DEFAULT -1, ieffoffset BIGINT DEFAULT 0,
  iprioreffoffset BIGINT DEFAULT 0, ischedmax BIGINT DEFAULT -1, ischedcounter BIGINT DEFAULT 0,
  ischedtotal BIGINT DEFAULT 0, trelative INT DEFAULT 1, tskip INT DEFAULT 2, stdepend1 VARCHAR(64),
  stdepend2 VARCHAR(64), stdepend3 VARCHAR(64), stalertaddresses VARCHAR(255),
  ipriority INT DEFAULT -1, iworktype INT DEFAULT 1, ijobschedenabled INT DEFAULT -1,
  ijobrunmode INT DEFAULT -1, iapplaunchenabled INT DEFAULT -1, toneattime INT DEFAULT 1,
  texpirelogging INT DEFAULT 2, textjvmmode INT DEFAULT 1, iextjvmmaxmem INT DEFAULT -1,
  textjvmusecontlistener INT DEFAULT 1, textjvmusemuleloader INT DEFAULT 1, tretired INT DEFAULT 1,
  tretryconfig INT DEFAULT 0, iretrylimit INT DEFAULT 0);
CREATE TABLE js_jobdate (idjob BIGINT, idrec BIGINT, dtsched DATETIME, dteffprior DATETIME,
  dteff DATETIME, dtexpire DATETIME, trectype INT, tdaysweek INT);
CREATE TABLE js_job_log (idrun BIGINT, idjob BIGINT, idrunorig BIGINT DEFAULT -1, iresgrp BIGINT,
  idnode BIGINT DEFAULT -1, stnodename VARCHAR(255), dtenterq BIGINT, dtsched BIGINT, dtrun BIGINT,
  dtenterwp BIGINT, dtexitwp BIGINT, dtkillrequest BIGINT, istatus INT, iexitstatus INT,
  iexitreason INT, ierror INT DEFAULT 0, iwarn INT DEFAULT 0, stfailmsg VARCHAR(255),
  stuserexitmsg VARCHAR(255), iuserexitvalue INT, stuser VARCHAR(64), stkilluser VARCHAR(64),
  tretryconfig INT, tjvmmode INT);
CREATE TABLE js_tb_log (idrun BIGINT, idjob BIGINT, idtask BIGINT, sttaskname VARCHAR(128),
  ibeanseq INT, idnode BIGINT, stversion VARCHAR(255), dtenter DATETIME, dtexit DATETIME,
  iexitstatus INT DEFAULT 0, iexitreason INT, ierror INT DEFAULT 0, iwarn INT DEFAULT 0,
  stfailmsg VARCHAR(255), iuserexitvalue INT, stuserexitmsg VARCHAR(255), tiosave INT,
  tretryjobconfig INT, tretrytasklet INT);
CREATE TABLE js_taskbean (id BIGINT, idjob BIGINT, sttype VARCHAR(255), stname VARCHAR(128),
  stdescr VARCHAR(255), stjarname VARCHAR(255), benabled INT, busemuleapi INT, tblob INT,
  ibeanseq INT, tinputtype INT, terrordep INT, tiosave INT, stendpoints VARCHAR(255),
  sthtmlinject VARCHAR(255), tthreadjoin INT);
CREATE TABLE js_taskbean_rel (idwb BIGINT, idopin BIGINT, idopout BIGINT, dep INT);
CREATE TABLE js_tb_prop_rel (idwb BIGINT, idopin BIGINT, idopout BIGINT, inname VARCHAR(255),
  outname VARCHAR(255));
CREATE TABLE js_queue (idrun BIGINT, idjob BIGINT, iresgrp BIGINT, iorder BIGINT, dtenterq DATETIME,
  stname VARCHAR(128), ipriority INT, iorigpriority INT, ifreeze INT DEFAULT 1, data LONGBLOB);
CREATE TABLE js_partition (id BIGINT, stname VARCHAR(128), isize INT, ischedsize INT,
  ischedenabled INT, ifreeze INT, ifreezelocal INT DEFAULT 1, ilocalschedsize INT,
  stjobalertaddresses VARCHAR(1024), textjvmmode INT, iextjvmmaxmem INT DEFAULT -1,
  stotherjvmoptions VARCHAR(128), buseremoteagents INT);
CREATE TABLE js_node (idnode BIGINT, stname VARCHAR(128), sthostname VARCHAR(255), iport INT,
  bactive INT, ijvmmaxmem INT, stotherjvmoptions VARCHAR(128), bnodeonly INT,
  bdeleteflag INT DEFAULT 2, dttime DATETIME, bcleaned INT);
CREATE TABLE js_node_part_rel (idnode BIGINT, idpartition BIGINT, isize INT, bactive INT);
CREATE TABLE js_node_status (idrun BIGINT, idnode BIGINT, dtstart DATETIME, dtexit DATETIME,
  dtheartbeat DATETIME, iexitstatus INT, imanualstart INT, sthostname VARCHAR(255),
  tshutdownreq INT, ijschedstate INT, ijprocstate INT);
CREATE TABLE js_log (idrun BIGINT, dtstart DATETIME, dtschedstart DATETIME, dtexit DATETIME,
  sthostname VARCHAR(255), iexitstatus INT, imanualstart INT, ijschedstate INT, ijprocstate INT);
CREATE TABLE js_syscheck (sthostname VARCHAR(255));
CREATE TABLE js_props (stmailserver VARCHAR(255), streplytoalertaddress VARCHAR(255),
  stsysalertaddresses VARCHAR(1024), stjobalertaddresses VARCHAR(1024), sttimezone VARCHAR(64),
  bmuleserverenabled INT, bschedperpartition INT, bschedshareddb INT, ischeddefaultthreadsize INT,
  stcurrentschedserver VARCHAR(255), stmailserveruser VARCHAR(255), stmailserverpass VARCHAR(255),
  imailport INT, tmailsecurity INT);
CREATE TABLE js_systeminfo (stinstancedisplayname VARCHAR(255), stsystemsynctag VARCHAR(64),
  dtsystemsynctagcreate DATETIME, dtsystemsynctagupdate DATETIME);
CREATE TABLE js_juser (stusername VARCHAR(32), stpassword VARCHAR(64), stlastname VARCHAR(128),
  stfirstname VARCHAR(128), stemail VARCHAR(255), stphone VARCHAR(64), benabled INT DEFAULT 1,
  ballpartition INT, balljobgroup INT);
CREATE TABLE js_user_group (stusername VARCHAR(32), idjobgroup BIGINT);
CREATE TABLE js_user_partition (stusername VARCHAR(32), idpartition BIGINT);
CREATE TABLE js_user_region (stusername VARCHAR(32), stregionname VARCHAR(64));
CREATE TABLE js_jobgroup (id BIGINT, stname VARCHAR(128), stdesc VARCHAR(255),
  stjobalertaddresses VARCHAR(1024));
CREATE TABLE js_atrail (stusername VARCHAR(64), dtaction DATETIME, taction INT,
  stdetail VARCHAR(128), stkey VARCHAR(128));
CREATE TABLE js_lock_tbl (type INT, val INT);
CREATE TABLE js_deprule (stname VARCHAR(64), stdescr VARCHAR(255), sttype VARCHAR(64), tstate INT,
  dtstart DATETIME, dtend DATETIME);
CREATE TABLE js_seqkeeper (type INT, val BIGINT);
INSERT INTO js_props (bmuleserverenabled, bschedperpartition, bschedshareddb, ischeddefaultthreadsize, imailport, tmailsecurity) VALUES (0, 2, 2, 2, 25, 0);
INSERT INTO js_systeminfo (stinstancedisplayname) VALUES ('');
INSERT INTO js_syscheck (sthostname) VALUES (NULL);
INSERT INTO js_partition (id, stname, isize, ilocalschedsize, ischedsize, ischedenabled, ifreeze, ifreezelocal, textjvmmode, buseremoteagents) VALUES (1, 'RootPartition', 10, 10, 2, 1, 1, 1, 0, 2);
INSERT INTO js_jobgroup (id, stname, stdesc) VALUES (1, 'DEFAULT', 'Default group');
INSERT INTO js_juser (stusername, stpassword, benabled, ballpartition, balljobgroup) VALUES ('admin', 'a6d48af4f05462d49c4f15b865b10d5c', 1, 1, 1);
INSERT INTO js_lock_tbl (type, val) VALUES (1, 0);
INSERT INTO js_lock_tbl (type, val) VALUES (2, 0);
INSERT INTO js_seqkeeper (type, val) VALUES (1, 0);
INSERT INTO js_seqkeeper (type, val) VALUES (2, 0);
INSERT INTO js_seqkeeper (type, val) VALUES (3, 0);
INSERT INTO js_seqkeeper (type, val) VALUES (4, 0);
INSERT INTO js_seqkeeper (type, val) VALUES (5, 0);
INSERT INTO js_seqkeeper (type, val) VALUES (6, 1);
INSERT INTO js_seqkeeper (type, val) VALUES (7, 1);
INSERT INTO js_seqkeeper (type, val) VALUES (8, 0);
INSERT INTO js_seqkeeper (type, val) VALUES (9, 0);
GRANT SELECT, INSERT, UPDATE, DELETE ON js_job TO @jobserveruser@;
GRANT SELECT, INSERT, UPDATE, DELETE ON js_jobdate TO @jobserveruser@;
GRANT SELECT, INSERT, UPDATE, DELETE ON js_job_log TO @jobserveruser@;
GRANT SELECT, INSERT, UPDATE, DELETE ON js_tb_log TO @jobserveruser@;
GRANT SELECT, INSERT, UPDATE, DELETE ON js_taskbean TO @jobserveruser@;
GRANT SELECT, INSERT, UPDATE, DELETE ON js_taskbean_rel TO @jobserveruser@;
GRANT SELECT, INSERT, UPDATE, DELETE ON js_tb_prop_rel TO @jobserveruser@;
GRANT SELECT, INSERT, UPDATE, DELETE ON js_queue TO @jobserveruser@;
GRANT SELECT, INSERT, UPDATE, DELETE ON js_partition TO @jobserveruser@;
GRANT SELECT, INSERT, UPDATE, DELETE ON js_node TO @jobserveruser@;
GRANT SELECT, INSERT, UPDATE, DELETE ON js_node_part_rel TO @jobserveruser@;
GRANT SELECT, INSERT, UPDATE, DELETE ON js_node_status TO @jobserveruser@;
GRANT SELECT, INSERT, UPDATE, DELETE ON js_log TO @jobserveruser@;
GRANT SELECT, INSERT, UPDATE, DELETE ON js_syscheck TO @jobserveruser@;
GRANT SELECT, INSERT, UPDATE, DELETE ON js_props TO @jobserveruser@;
GRANT SELECT, INSERT, UPDATE, DELETE ON js_systeminfo TO @jobserveruser@;
GRANT SELECT, INSERT, UPDATE, DELETE ON js_juser TO @jobserveruser@;
GRANT SELECT, INSERT, UPDATE, DELETE ON js_user_group TO @jobserveruser@;
GRANT SELECT, INSERT, UPDATE, DELETE ON js_user_partition TO @jobserveruser@;
GRANT SELECT, INSERT, UPDATE, DELETE ON js_user_region TO @jobserveruser@;
GRANT SELECT, INSERT, UPDATE, DELETE ON js_jobgroup TO @jobserveruser@;
GRANT SELECT, INSERT, UPDATE, DELETE ON js_atrail TO @jobserveruser@;
GRANT SELECT, INSERT, UPDATE, DELETE ON js_lock_tbl TO @jobserveruser@;
GRANT SELECT, INSERT, UPDATE, DELETE ON js_deprule TO @jobserveruser@;
GRANT SELECT, INSERT, UPDATE, DELETE ON js_seqkeeper TO @jobserveruser@;

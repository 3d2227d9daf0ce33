-- Host tables of the sample host and their rows (Derby). Loaded once into database/hostdb.
CREATE TABLE CERT_INFO (NAME VARCHAR(100) NOT NULL, NOT_AFTER DATE NOT NULL);
CREATE TABLE CA_CERT_INFO (NAME VARCHAR(100) NOT NULL, NOT_AFTER DATE NOT NULL);
CREATE TABLE TRUSTED_CERT_INFO (NAME VARCHAR(100) NOT NULL, NOT_AFTER DATE NOT NULL);
CREATE TABLE CLUSTER_NODE_STATUS (NODE_NAME VARCHAR(50) NOT NULL, NODE_TYPE VARCHAR(20) NOT NULL, NODE_STATUS VARCHAR(5) NOT NULL, EXTENDED_STATUS VARCHAR(100));
CREATE TABLE SERVICE_INSTANCE (SERVICE_ID INT NOT NULL PRIMARY KEY, SERVICE_NAME VARCHAR(100) NOT NULL, TARGET_ENV VARCHAR(50) NOT NULL);
CREATE TABLE SERVICE_PARM (SERVICE_ID INT NOT NULL, NAME VARCHAR(100) NOT NULL, VALUE VARCHAR(255));
CREATE TABLE WFD (WFD_ID INT NOT NULL, WFD_VERSION INT NOT NULL, NAME VARCHAR(100) NOT NULL, STATUS INT NOT NULL, PERSISTENCE_LEVEL INT NOT NULL, BPML CLOB, PRIMARY KEY (WFD_ID, WFD_VERSION));
CREATE TABLE WF_INST_S (WORKFLOW_ID BIGINT NOT NULL PRIMARY KEY, WFD_ID INT NOT NULL, WFD_VERSION INT NOT NULL, STATUS INT NOT NULL, STATE INT NOT NULL, START_TIME TIMESTAMP, END_TIME TIMESTAMP);
CREATE TABLE WORKFLOW_CONTEXT (WORKFLOW_ID BIGINT NOT NULL, STEP_ID INT NOT NULL, WFD_ID INT NOT NULL, WFD_VERSION INT NOT NULL, SERVICE_NAME VARCHAR(100), ADV_STATUS VARCHAR(50), START_TIME TIMESTAMP, END_TIME TIMESTAMP, NEXT_AE_QUEUE INT, PRIMARY KEY (WORKFLOW_ID, STEP_ID));
CREATE TABLE TRANS_DATA (DATA_ID VARCHAR(50) NOT NULL PRIMARY KEY, WF_ID BIGINT NOT NULL, DATA_TYPE VARCHAR(30) NOT NULL, DATA_SIZE BIGINT NOT NULL);
CREATE TABLE SCHEDULE (SCHEDULEID INT NOT NULL PRIMARY KEY, SERVICENAME VARCHAR(100) NOT NULL, WFD_NAME VARCHAR(100), STATUS VARCHAR(20) NOT NULL, SYSTEMSCHEDULE INT NOT NULL, TIMINGXML CLOB);
CREATE TABLE MBX_MAILBOX (MAILBOX_ID INT NOT NULL PRIMARY KEY, PATH VARCHAR(255) NOT NULL);
CREATE TABLE MBX_MESSAGE (MESSAGE_ID INT NOT NULL PRIMARY KEY, MAILBOX_ID INT NOT NULL, MESSAGE_NAME VARCHAR(255), CREATED_DATETIME TIMESTAMP NOT NULL, EXTRACTABLE CHAR(1) NOT NULL);

INSERT INTO CERT_INFO VALUES ('ServerIdentity2030', '2030-12-31'), ('PartnerSigning', '2021-06-30'), ('OpsKey_2020', '2020-01-01');
INSERT INTO CA_CERT_INFO VALUES ('CorporateRootCA', '2035-01-01'), ('OldRootCA', '2019-12-31');
INSERT INTO TRUSTED_CERT_INFO VALUES ('AcmeTrading', '2022-03-15'), ('GlobexLogistics', '2031-05-01');

INSERT INTO CLUSTER_NODE_STATUS VALUES ('node1', 'ASI', '1', 'RUNNING'), ('node2', 'ASI', '0', 'LEFT_CLUSTER'), ('node1AC1', 'LIBERTY', '1', 'RUNNING');

INSERT INTO SERVICE_INSTANCE VALUES (1, 'SFTPServerAdapter', 'node1'), (2, 'FTPServerAdapter', 'node1'), (3, 'HTTPServerAdapter', 'node1'), (4, 'HTTPServerAdapter_node2', 'node2');
INSERT INTO SERVICE_PARM VALUES (1, 'listenPort', '10022'), (2, 'listenPort', '10022'), (3, 'httpPort', '8080'), (4, 'httpPort', '8080'), (3, 'docRoot', '/data/www');

INSERT INTO WFD VALUES (1, 1, 'Schedule_PurgeService', 1, 3, '<process name="Schedule_PurgeService">
 <sequence>
  <operation name="Run">
   <participant name="PurgeService"/>
   <output message="Xout">
    <assign to="." from="*"/>
   </output>
   <input message="Xin">
    <assign to="." from="*"/>
   </input>
  </operation>
 </sequence>
</process>');
INSERT INTO WFD VALUES (2, 1, 'Schedule_IndexBusinessProcessService', 0, 3, '<process name="Schedule_IndexBusinessProcessService">
 <sequence>
  <operation name="Run">
   <participant name="IndexBusinessProcessService"/>
   <output message="Xout">
    <assign to="." from="*"/>
   </output>
   <input message="Xin">
    <assign to="." from="*"/>
   </input>
  </operation>
 </sequence>
</process>');
INSERT INTO WFD VALUES (3, 1, 'Schedule_AssociateBPsToDocs', 1, 3, '<process name="Schedule_AssociateBPsToDocs">
 <sequence>
  <operation name="Run">
   <participant name="AssociateBPsToDocs"/>
   <output message="Xout">
    <assign to="." from="*"/>
   </output>
   <input message="Xin">
    <assign to="." from="*"/>
   </input>
  </operation>
 </sequence>
</process>');
INSERT INTO WFD VALUES (4, 1, 'Schedule_BPRecovery', 1, 3, '<process name="Schedule_BPRecovery">
 <sequence>
  <operation name="Run">
   <participant name="BPRecovery"/>
   <output message="Xout">
    <assign to="." from="*"/>
   </output>
   <input message="Xin">
    <assign to="." from="*"/>
   </input>
  </operation>
 </sequence>
</process>');
INSERT INTO WFD VALUES (5, 1, 'Schedule_MailboxEvaluateAllAutomaticRules', 1, 3, '<process name="Schedule_MailboxEvaluateAllAutomaticRules">
 <sequence>
  <operation name="Run">
   <participant name="MailboxEvaluateAllAutomaticRules"/>
   <output message="Xout">
    <assign to="." from="*"/>
   </output>
   <input message="Xin">
    <assign to="." from="*"/>
   </input>
  </operation>
 </sequence>
</process>');
INSERT INTO WFD VALUES (4, 2, 'Schedule_BPRecovery', 1, 1, '<process name="Schedule_BPRecovery">
 <sequence>
  <operation name="Run">
   <participant name="BPRecovery"/>
   <output message="Xout">
    <assign to="." from="*"/>
   </output>
   <input message="Xin">
    <assign to="." from="*"/>
   </input>
  </operation>
 </sequence>
</process>');
INSERT INTO WFD VALUES (10, 1, 'OrderInbound', 1, 3, '<process name="OrderInbound">
 <sequence>
  <operation name="Meta">
   <participant name="BPMetaDataInfoService"/>
   <output message="Xout">
    <assign to="." from="*"/>
   </output>
   <input message="Xin">
    <assign to="." from="*"/>
   </input>
  </operation>
  <operation name="Self">
   <participant name="This"/>
   <output message="Xout">
    <assign to="." from="*"/>
   </output>
   <input message="Xin">
    <assign to="." from="*"/>
   </input>
  </operation>
 </sequence>
</process>');
INSERT INTO WFD VALUES (10, 2, 'OrderInbound', 1, 1, '<process name="OrderInbound">
 <sequence>
  <operation name="Meta">
   <participant name="BPMetaDataInfoService"/>
   <output message="Xout">
    <assign to="." from="*"/>
   </output>
   <input message="Xin">
    <assign to="." from="*"/>
   </input>
  </operation>
  <operation name="Self">
   <participant name="This"/>
   <output message="Xout">
    <assign to="." from="*"/>
   </output>
   <input message="Xin">
    <assign to="." from="*"/>
   </input>
  </operation>
 </sequence>
</process>');
INSERT INTO WFD VALUES (11, 1, 'InvoiceRouting', 1, 3, '<process name="InvoiceRouting">
 <sequence>
  <operation name="GetInfo">
   <participant name="GetDocumentInfoService"/>
   <output message="Xout">
    <assign to="." from="*"/>
   </output>
   <input message="Xin">
    <assign to="." from="*"/>
   </input>
  </operation>
  <operation name="InvokeChild">
   <participant name="InvokeBusinessProcessService"/>
   <output message="Xout">
    <assign to="WFD_NAME">OrderInbound</assign>
    <assign to="INVOKE_MODE">SYNC</assign>
   </output>
   <input>
    <assign to="." from="*"/>
   </input>
  </operation>
  <assign to="Total" from="xPath(//Invoice/Total)"/>
  <sequence name="Parse">
   <assign to="Header"
           from="DocToDOM(PrimaryDocument)"/>
   <assign to="Lines"
           from="DocToDOM(PrimaryDocument)"/>
   <assign to="Trailer"
           from="DocToDOM(PrimaryDocument)"/>
  </sequence>
  <onFault></onFault>
 </sequence>
</process>');

-- Instances: STATUS 0 success, 1 error; STATE 1 done, 4 halted, 6/7 interrupted
INSERT INTO WF_INST_S VALUES (1001, 11, 1, 0, 1, '2024-03-01 09:00:00', '2024-03-01 09:00:05'),
 (1002, 10, 2, 1, 4, '2024-03-01 10:00:00', '2024-03-01 10:00:02'),
 (1003, 10, 2, 1, 6, '2024-03-01 11:00:00', '2024-03-01 11:00:01'),
 (2001, 1, 1, 0, 1, '2024-03-01 00:00:00', '2024-03-01 00:40:00'),
 (2002, 1, 1, 0, 1, '2024-03-01 00:30:00', '2024-03-01 00:35:00'),
 (2003, 1, 1, 1, 1, '2024-03-01 01:00:00', '2024-03-01 01:01:00'),
 (2004, 1, 1, 1, 1, '2024-03-01 01:10:00', '2024-03-01 01:11:00'),
 (2005, 1, 1, 1, 1, '2024-03-01 01:20:00', '2024-03-01 01:21:00');

INSERT INTO WORKFLOW_CONTEXT VALUES (1001, 0, 11, 1, 'GetDocumentInfoService', 'Completed', '2024-03-01 09:00:00', '2024-03-01 09:00:00', 4),
 (1001, 1, 11, 1, 'GetDocumentInfoService', 'Completed', '2024-03-01 09:00:00', '2024-03-01 09:00:00', 4),
 (1001, 2, 11, 1, 'GetDocumentInfoService', 'WaitingOnIO', '2024-03-01 09:00:01', '2024-03-01 09:00:01', 4),
 (1001, 3, 11, 1, 'TranslationService', 'Completed', '2024-03-01 09:00:01', '2024-03-01 09:00:01', 4),
 (1001, 4, 11, 1, 'TranslationService', 'Completed', '2024-03-01 09:00:02', '2024-03-01 09:00:02', 4),
 (1001, 5, 11, 1, 'TranslationService', 'Completed', '2024-03-01 09:00:02', '2024-03-01 09:00:02', 4),
 (1001, 6, 11, 1, 'TranslationService', 'Completed', '2024-03-01 09:00:03', '2024-03-01 09:00:03', 4),
 (1001, 7, 11, 1, 'TranslationService', 'Completed', '2024-03-01 09:00:03', '2024-03-01 09:00:03', 4),
 (1002, 0, 10, 2, 'BPMetaDataInfoService', 'Completed', '2024-03-01 10:00:00', '2024-03-01 10:00:00', 1),
 (1003, 0, 10, 2, 'BPMetaDataInfoService', 'Completed', '2024-03-01 11:00:00', '2024-03-01 11:00:00', 1),
 (1002, 1, 10, 2, 'BPMetaDataInfoService', 'Completed', '2024-03-01 10:00:01', '2024-03-01 10:00:01', 1),
 (1003, 1, 10, 2, 'BPMetaDataInfoService', 'Completed', '2024-03-01 11:00:01', '2024-03-01 11:00:01', 1);

INSERT INTO TRANS_DATA VALUES ('pd-1001-1', 1001, 'ProcessData', 1500000), ('pd-1002-1', 1002, 'ProcessData', 4096), ('doc-1001-1', 1001, 'Document', 9000000);

INSERT INTO SCHEDULE VALUES (1, 'PurgeService', 'Schedule_PurgeService', 'ACTIVE', 1, '<timingxml><interval>60</interval></timingxml>'),
 (2, 'IndexBusinessProcessService', 'Schedule_IndexBusinessProcessService', 'ACTIVE', 1, '<timingxml><interval>10</interval></timingxml>'),
 (3, 'AssociateBPsToDocs', 'Schedule_AssociateBPsToDocs', 'INACTIVE', 1, '<timingxml><interval>10</interval></timingxml>'),
 (4, 'BPRecovery', 'Schedule_BPRecovery', 'ACTIVE', 1, '<timingxml><interval>45</interval></timingxml>'),
 (5, 'MailboxEvaluateAllAutomaticRules', 'Schedule_MailboxEvaluateAllAutomaticRules', 'ACTIVE', 1, '<timingxml><interval>1</interval></timingxml>'),
 (6, 'MailboxEvaluateAllAutomaticRulesSubMin', 'Schedule_MailboxEvaluateAllAutomaticRules', 'ACTIVE', 1, '<timingxml><interval>1</interval></timingxml>');

INSERT INTO MBX_MAILBOX VALUES (1, '/Inbox'), (2, '/Partners/Acme/Outbox');
INSERT INTO MBX_MESSAGE VALUES (1, 1, 'po-1001.xml', '2024-01-05 08:00:00', 'N'),
 (2, 2, 'inv-77121.edi', '2024-01-06 08:00:00', 'N'),
 (3, 2, 'inv-77122.edi', '2024-02-01 08:00:00', 'Y')


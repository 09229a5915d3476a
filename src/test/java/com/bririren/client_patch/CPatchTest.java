/*
 * Drives a whole patch run through fPatch. A class-wide transfer service on a free local port
 * answers AP version 3 for DB id EPB01. Before each test, the preferences, Setting.xml, a base
 * Version.xml at 2, hot patch files and patch folders 2 and 3 are written, and the database is
 * reset to version 1. Each test then checks which files and rows the run changed or left alone;
 * the static helpers are reused by other test classes.
 */
package com.bririren.client_patch;

import static org.junit.Assert.*;

import com.bririren.trans.CTransServer;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.prefs.Preferences;

import javax.xml.ws.Endpoint;

import org.junit.*;
import org.junit.rules.TemporaryFolder;

/**
 * The patch job through CPatch.fPatch: the stand-in transfer service, the home database that
 * db/setup.sh makes, an install tree in a temporary folder and system preferences under the
 * surefire systemRoot.
 */
public class CPatchTest {
	@Rule public TemporaryFolder m_Folder=new TemporaryFolder();
	private static Endpoint m_Endpoint;
	private static File m_Properties;
	private static String m_URL;
	private String m_Base;
	private String m_Home;

	@BeforeClass
	public static void fStartServer() throws Exception {
		int iPort;
		// Port 0 lets the OS pick a free port, and the socket closes at once so the endpoint can
		// bind it.
		try(ServerSocket socket=new ServerSocket(0)) {
			iPort=socket.getLocalPort();
		}
		m_Properties=File.createTempFile("trans",".properties");
		// Calls succeed only when the password matches CGlobal.m_Password, and EPB01=3 gives AP
		// version 3 to the DB id set during reset.
		fWrite(m_Properties.getPath(),"password="+CGlobal.m_Password+"\nEPB01=3\n");
		m_URL="http://localhost:"+iPort+"/EPB_TRANS_EPB/EPB_TRANSService";
		m_Endpoint=CTransServer.fPublish(m_Properties.getPath(),m_URL);
	}
	@AfterClass
	public static void fStopServer() {
		m_Endpoint.stop();
		m_Properties.delete();
	}

	@Before
	public void fSetUp() throws Exception {
		m_Base=m_Folder.getRoot().getPath()+"/";
		m_Home=m_Base+"EPB/";
		Preferences pre=fPreferences();
		pre.put("dev_flg","N");
		pre.put("db_type","0");
		pre.put("base_path",m_Base);
		pre.put("home_path",m_Home);
		pre.put("trans_path",m_Home+"Trans/");
		pre.flush();
		fWrite(m_Home+"Setting.xml","<SETTING><HOME>EPB</HOME><TRANS_URL>"+m_URL+"?wsdl</TRANS_URL><DEBUG>Y</DEBUG><INTERNAL>N</INTERNAL></SETTING>");
		new File(m_Home+"Shell").mkdirs();
		fWrite(m_Base+"Version.xml","<VERSION><VER_NUM>2</VER_NUM></VERSION>");
		fWrite(m_Home+"HotPatch/new.txt","hot");
		fWrite(m_Home+"HotPatch/old.txt","hot");
		fWrite(m_Home+"old.txt","local");
		// Makes the hot patch copy of old.txt a minute older than the home copy; the first test
		// expects the home copy kept, while new.txt, absent at home, is copied in.
		new File(m_Home+"HotPatch/old.txt").setLastModified(new File(m_Home+"old.txt").lastModified()-60000);
		for(int i=2;i<=3;i++) {
			String sPatch=m_Base+"EPB_CLIENT_PATCH/CLIENT_PATCH"+i+"/";
			fWrite(sPatch+"BASE/Version.xml","<VERSION><VER_NUM>"+i+"</VER_NUM></VERSION>");
			fWrite(sPatch+"BASE/base"+i+".txt","base");
			fWrite(sPatch+"TRANS/trans"+i+".txt","trans");
			fWrite(sPatch+"HOME/home"+i+".txt","home");
			// Each script inserts a sync setting row and then sets EP_VER_NUM to its own number,
			// with the statements joined by CGlobal.m_Split2.
			fWrite(sPatch+"SCRIPT/CLIENT_PATCH"+i+".SQL",
					"insert into SYS_SYN_TABLE_SETTING (TABLE_NAME,PRIORITY_NO,INIT_FLG) values ('T"+i+"',"+i+",'Y')"
					+CGlobal.m_Split2+"update SYS_SETTING set EP_VER_NUM = '"+i+"'"+CGlobal.m_Split2);
		}
		// Resets the rows the tests read: the client is at version 1 under DB id EPB01, hot patch
		// row 2 is at N, and the notify and sync tables are empty.
		fSQL("update SYS_SETTING set EP_VER_NUM = '1', DB_ID = 'EPB01'",
				"update SYS_HOTPATCH set STATUS_FLG = 'N' where rec_key = 2",
				"delete from EP_NOTIFY", "delete from SYS_SYN_TABLE", "delete from SYS_SYN_TABLE_SETTING");
	}

	@Test
	public void testPatchFromClientVersionToAPVersion() throws Exception {
		assertTrue(new CPatch().fPatch());
		assertEquals("hot",fRead(m_Home+"new.txt"));
		assertEquals("local",fRead(m_Home+"old.txt"));
		// The base Version.xml already says 2, so only the BASE files of patch 3 reach the base
		// path, while the TRANS and HOME files of both patches are copied.
		assertFalse(new File(m_Base+"base2.txt").exists());
		assertTrue(new File(m_Base+"base3.txt").exists());
		for(int i=2;i<=3;i++) {
			assertTrue(new File(m_Home+"Trans/trans"+i+".txt").exists());
			assertTrue(new File(m_Home+"home"+i+".txt").exists());
		}
		assertEquals("3",fQuery("select EP_VER_NUM from SYS_SETTING"));
		// Both scripts ran, so T2 and T3 each gained a sync row with REC_KEY 0 and had INIT_FLG
		// set to N.
		assertEquals("0 T2 0 T3",fQuery("select REC_KEY||' '||TABLE_NAME from SYS_SYN_TABLE order by TABLE_NAME"));
		assertEquals("N N",fQuery("select INIT_FLG from SYS_SYN_TABLE_SETTING"));
		assertEquals("N",fQuery("select STATUS_FLG from SYS_HOTPATCH where rec_key = 2"));
		assertEquals("Patch Success to 3",fQuery("select MSG from EP_NOTIFY"));
	}

	@Test
	public void testNothingToPatchWhenClientIsCurrent() throws Exception {
		fSQL("update SYS_SETTING set EP_VER_NUM = '3'");
		// DB version 3 already equals the AP version, so fPatch returns false before copying hot
		// patch files or writing a notice.
		assertFalse(new CPatch().fPatch());
		assertFalse(new File(m_Home+"new.txt").exists());
		assertEquals("",fQuery("select MSG from EP_NOTIFY"));
	}

	@Test
	public void testFailingScriptStopsWithPatchingFlagSet() throws Exception {
		String sScript=m_Base+"EPB_CLIENT_PATCH/CLIENT_PATCH3/SCRIPT/CLIENT_PATCH3.SQL";
		// A bad last statement makes script 3 fail; script 2 has already committed, so version 2
		// and T2 stay, the flag is left at A, and no notice is written.
		fWrite(sScript,fRead(sScript)+"update NO_SUCH_TABLE set A = 1");
		assertFalse(new CPatch().fPatch());
		assertEquals("A",fQuery("select STATUS_FLG from SYS_HOTPATCH where rec_key = 2"));
		assertEquals("T2",fQuery("select TABLE_NAME from SYS_SYN_TABLE_SETTING"));
		assertEquals("2",fQuery("select EP_VER_NUM from SYS_SETTING"));
		assertEquals("",fQuery("select MSG from EP_NOTIFY"));
	}

	@Test
	public void testFailedSyncInsertKeepsOldRow() throws Exception {
		// T9 starts with a sync row at REC_KEY 5 and a 'NaN' priority; the run still succeeds, and
		// T9 keeps that row and its Y flag.
		fSQL("insert into SYS_SYN_TABLE values (5,0,'T9',7)", "insert into SYS_SYN_TABLE_SETTING values ('T9','NaN','Y')");
		assertTrue(new CPatch().fPatch());
		assertEquals("0 T2 0 T3 5 T9",fQuery("select REC_KEY||' '||TABLE_NAME from SYS_SYN_TABLE order by TABLE_NAME"));
		assertEquals("T2N T3N T9Y",fQuery("select TABLE_NAME||INIT_FLG from SYS_SYN_TABLE_SETTING order by TABLE_NAME"));
	}

	//Windows時鎖定失敗不可啟動另一個程序停止的transfer service
	@Test
	public void testHeldLockRefusesSecondRun() throws Exception {
		String sOS=System.getProperty("os.name");
		fWrite(m_Home+"Trans/Wrapper/wrapper.exe","#!/bin/sh\necho \"$@\" >> "+m_Home+"wrapper.txt\n");
		new File(m_Home+"Trans/Wrapper/wrapper.exe").setExecutable(true);
		// Running the script once by hand proves it works, so wrapper.txt still holding only "-x"
		// shows fPatch never called it; the shebang needs a Unix-like system.
		CRunCMD.fRunCMD(m_Home+"Trans/Wrapper/wrapper.exe -x");
		CLock clock=new CLock();
		clock.m_File=m_Home+"Patch_Patch.lock";
		assertTrue(clock.fLock());
		try {
			System.setProperty("os.name","Windows 10");
			assertFalse(new CPatch().fPatch());
			assertFalse(new File(m_Home+"new.txt").exists());
			assertEquals("-x\n",fRead(m_Home+"wrapper.txt"));
			assertEquals("N",fQuery("select STATUS_FLG from SYS_HOTPATCH where rec_key = 2"));
		} finally {
			System.setProperty("os.name",sOS);
			clock.fUnLock();
		}
	}

	@Test
	public void testDevFlagTakesFixedSettings() throws Exception {
		Preferences pre=fPreferences();
		// A lowercase "y" leaves m_DEV_FLG false, so only an exact "Y" sets it.
		pre.put("dev_flg","y");
		pre.flush();
		CGlobal.fGet_DEV_FLG();
		assertFalse(CGlobal.m_DEV_FLG);
		pre.put("dev_flg","Y");
		pre.flush();
		try {
			// With the flag set, the home path, home name and URL come out as fixed values
			// whatever the preferences hold.
			new CPatch().fGetSetting_Once();
		} catch(Exception ex) {
			// no transfer service need answer at the fixed DEV URL
		}
		assertTrue(CGlobal.m_DEV_FLG);
		assertEquals("C:/EPBrowser/EPB/",CGlobal.m_HOME_PATH);
		assertEquals("EPB",CGlobal.m_HOME);
		assertEquals("http://localhost:8080/EPB_TRANS_EPB/EPB_TRANSService?wsdl",CGlobal.m_TRANS_URL);
	}

	//---------------------------------------
	// helpers
	//---------------------------------------
	//systemRoot資料夾不存在時Java改用java.home,所以先建立
	static Preferences fPreferences() {
		new File(System.getProperty("java.util.prefs.systemRoot"),".systemPrefs").mkdirs();
		return Preferences.systemRoot().node("/epbrowser");
	}
	static void fWrite(String sFile,String sText) throws Exception {
		new File(sFile).getParentFile().mkdirs();
		Files.write(new File(sFile).toPath(),sText.getBytes("UTF-8"));
	}
	static String fRead(String sFile) throws Exception {
		return new String(Files.readAllBytes(new File(sFile).toPath()),"UTF-8");
	}
	public static void fSQL(String... sSQLs) throws Exception {
		try(Connection conn=new CDatabase().fGetConnect("EPB")) {
			for(String sSQL : sSQLs) {
				conn.createStatement().executeUpdate(sSQL);
			}
			// A single commit after all the statements makes the reset visible to the connections
			// fPatch opens.
			conn.commit();
		}
	}
	//每列第一欄以空白連接
	static String fQuery(String sSQL) throws Exception {
		StringBuilder sb=new StringBuilder();
		try(Connection conn=new CDatabase().fGetConnect("EPB"); ResultSet rst=conn.createStatement().executeQuery(sSQL)) {
			while(rst.next()) {
				// Rows "0 T2" and "0 T3" give "0 T2 0 T3", and no rows give "".
				sb.append(sb.length()>0 ? " " : "").append(rst.getString(1));
			}
		}
		return sb.toString();
	}
}

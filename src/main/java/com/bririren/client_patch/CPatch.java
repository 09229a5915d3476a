/*
 * Applies client patches from the local client version up to the version the server reports.
 * Settings and both version numbers are loaded into CGlobal statics before anything else. The run
 * then takes two lock files, stops the transfer service on Windows and marks SYS_HOTPATCH row 2 as
 * patching. It copies each patch's folders, runs each patch's SQL script in order, refreshes
 * SYS_SYN_TABLE and clears the flag. The connection in CGlobal.m_Conn_Patch is opened in fPatch,
 * used by fSYS_SYN_TABLE_SETTING, and closed in the finally block along with the locks.
 */
package com.bririren.client_patch;

import com.bririren.trans.EPBTRANSService;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.ws.BindingProvider;

import org.w3c.dom.Document;

/**
 * Has no fields of its own; every value the methods share passes through CGlobal statics.
 */
public class CPatch {
	/**
	 * Returns true only after all files are copied, all scripts have run and the success notice is
	 * inserted. Every other path returns false, including the case where there is nothing to
	 * patch.
	 */
	public boolean fPatch() {
		String sMessage = "";
		String sCmd_Param = "";
		String sCMD = "";
		String sParam = "";
		CLock clock = null;
		CLock clockPatching = null;
		String sSQL = "";
		// Set to true just before the stop command. Returns taken before that point, such as a
		// failed lock or no patch needed, never reach the restart in finally.
		boolean bTransStopped = false;


		try {
			//-----------------------
			// Get Setting
			//-----------------------
			this.fGetSetting_Once();

			

			//-----------------------
			// Lock
			//-----------------------
			clock = new CLock();
			// Two patch runs share this lock file under the home path, so a second run cannot take
			// it and stops here with false.
			clock.m_File = CGlobal.m_HOME_PATH + "Patch_Patch.lock";
			if (!clock.fLock()) {
				sMessage = "Lock "
						+ clock.m_File
						+ " fail.\r\n"
						+ "Maybe two process running";
				CLog.fLog(sMessage);
				return false;
			}

 
			//-----------------------
			// Lock
			//-----------------------
			clockPatching = new CLock();
			// A second, separate lock file is taken; both are held until the finally block
			// releases them.
			clockPatching.m_File = CGlobal.m_HOME_PATH + "Patching.lock";
			if (!clockPatching.fLock()) {
				sMessage = "Lock "
						+ clockPatching.m_File
						+ " fail.\r\n"
						+ "Maybe two process running";
				CLog.fLog(sMessage);
				return false;
			}



			
			//-----------------------
			// Flag have patched
			//-----------------------
			boolean bHavePatched = false;

			//-----------------------
			// Check Patch Version
			//-----------------------
			int iPatch_VER_NUM_BEGIN = CGlobal.m_Current_Home_Client_Version+1;
			int iPatch_VER_NUM_END = CGlobal.m_Current_Home_AP_Version;
			if(iPatch_VER_NUM_BEGIN>iPatch_VER_NUM_END){
				sMessage = "from Patch"
						+ iPatch_VER_NUM_BEGIN
						+ " to Patch"
						+ iPatch_VER_NUM_END
						+ "\n\r"
						+ "No Patch need";
				CLog.fLog(sMessage);
				return false;
			}

			
			sMessage = "Begin to patch,from Patch"
					+ iPatch_VER_NUM_BEGIN
					+ " to Patch"
					+ iPatch_VER_NUM_END;
			CLog.fLog(sMessage);


			
			//-----------------------
			// Stop Transfer Service
			//-----------------------
			sMessage = "Begin to stop transfer service...";
			CLog.fLog(sMessage);
			bTransStopped = true;
			// OS type 0 runs the wrapper with -p to stop the service, and type 1 only logs. Any
			// other value does nothing, although bTransStopped is already true.
			switch(CGlobal.m_OS_TYPE){
			case 0: // Windows
				sCmd_Param = "";
				sCMD = CGlobal.m_HOME_PATH + "Trans/Wrapper/wrapper.exe ";
				sParam = "-p wrapper.conf";
				sCmd_Param = sCMD + sParam;
				CLog.fLog(sCmd_Param);
				CRunCMD.fRunCMD(sCmd_Param);
				break;
			case 1: // Mac OS
				sMessage = "Mac OS ,Continue...";
				CLog.fLog(sMessage);
				break;
			}
			// Waits 10 seconds after the stop command before the database and files are touched.
			Thread.sleep(10000);
			//-----------------------
			// Set Patching Flag
			//-----------------------
			CDatabase cdatabase = new CDatabase();
			// The connection is kept in CGlobal so fSYS_SYN_TABLE_SETTING works on the same one.
			// Each change is committed explicitly.
			CGlobal.m_Conn_Patch = cdatabase.fGetConnect(CGlobal.m_HOME);
			// 'A' on row rec_key 2 marks patching in progress. It is set back to 'N' only after
			// every script has succeeded, so any earlier return leaves it at 'A'.
			sSQL = "update SYS_HOTPATCH set STATUS_FLG = 'A' where rec_key = 2";
			cdatabase.fExcuteSQL(CGlobal.m_Conn_Patch, sSQL);
			CGlobal.m_Conn_Patch.commit();

			//-----------------------
			// Check Shell running
			//-----------------------
			if(this.fCheckShellRunning()){
				sMessage = "Shell is running,please close it first.";
				CLog.fLog(sMessage);
				Thread.sleep(120000);
				return false;
			}
			
			//-----------------------
			// Copy File from HotPatch
			//-----------------------
			sMessage = "Begin to copy file...";
			CLog.fLog(sMessage);
			String sFileFrom = "";
			String sFileTo = "";
			sFileFrom = CGlobal.m_HOME_PATH + "HotPatch";
			sFileTo = CFileFunction.fGetPath(CGlobal.m_HOME_PATH);
			if(!CFileFunction.fCopyPathFile_CompareModifyTime(sFileFrom,sFileTo)){
					sMessage = "Copy file Error " + sFileFrom + " to " + sFileTo;
					CLog.fLog(sMessage);
					return false;
			}
			
			//-----------------------
			// Begin Loop Patch
			//-----------------------
			for(int i = iPatch_VER_NUM_BEGIN ;i<=iPatch_VER_NUM_END;i++){

				
				
				
				
				//=======================================
				// Copy Base
				//=======================================
				//-----------------------
				// Check Base Version
				//-----------------------
				if(this.fCompare_BaseVersion(i)){
						//-----------------------
						// Copy File from Base	
						//-----------------------
						sFileFrom = CGlobal.m_BASE_PATH + CGlobal.m_PATCH_POOL_DIR + "/CLIENT_PATCH"+i+"/BASE";
						// The BASE folder goes to the path CFileFunction.fGetPath returns for the
						// base path, while HOME goes to the one it returns for the home path.
						sFileTo = CFileFunction.fGetPath(CGlobal.m_BASE_PATH);
						sMessage = "Copy file from " + sFileFrom + " to " + sFileTo;
						CLog.fLog(sMessage);
						if(!CFileFunction.fCopyPathFile(sFileFrom,sFileTo)){
								sMessage = "Copy file Error " + sFileFrom + " to " + sFileTo;
								CLog.fLog(sMessage);
								return false;
						}
	
				}
				
				//=======================================
				// Copy Trans File
				//=======================================
				//-----------------------
				// Copy File from Trans		
				//-----------------------
				sFileFrom = CGlobal.m_BASE_PATH + CGlobal.m_PATCH_POOL_DIR + "/CLIENT_PATCH"+i+"/TRANS";
				sFileTo = CGlobal.m_HOME_PATH + "Trans";
				sMessage = "Copy file from " + sFileFrom + " to " + sFileTo;
				CLog.fLog(sMessage);
				if(!CFileFunction.fCopyPathFile(sFileFrom,sFileTo)){
						sMessage = "Copy file Error " + sFileFrom + " to " + sFileTo;
						CLog.fLog(sMessage);
						return false;
				}
				
				//=======================================
				// Copy EPB File
				//=======================================
				//-----------------------
				// Copy File from Home EPB			
				//-----------------------
				sFileFrom = CGlobal.m_BASE_PATH + CGlobal.m_PATCH_POOL_DIR + "/CLIENT_PATCH"+i+"/HOME";
				sFileTo = CFileFunction.fGetPath(CGlobal.m_HOME_PATH);
				sMessage = "Begin to copy file from "  + sFileFrom + " to " + sFileTo;
				CLog.fLog(sMessage);
				if(!CFileFunction.fCopyPathFile(sFileFrom,sFileTo)){
						sMessage = "Copy file Error "  + sFileFrom + " to "  + sFileTo;
						CLog.fLog(sMessage);
						return false;
				}

				
  

			}

			
	
			//-----------------------
			// Begin Loop Patch Update SQL
			//-----------------------
			for(int i = iPatch_VER_NUM_BEGIN ;i<=iPatch_VER_NUM_END;i++){
				//-----------------------
				// Set Have Patch Flag
				//-----------------------
				bHavePatched = true;
				
				//=======================================
				// Run Script ( Update SQL )
				//=======================================
				//-----------------------
				// Get Script File Name		
				//-----------------------
				String sScriptFile = "";
				// The script name depends on the database type. For patch 7 and type 0 it is
				// CLIENT_PATCH7/SCRIPT/CLIENT_PATCH7.SQL under the patch pool. A type outside 0 to
				// 2 leaves the name empty.
				switch (CGlobal.m_DB_TYPE) {
				case 0:
					sScriptFile = CGlobal.m_BASE_PATH + CGlobal.m_PATCH_POOL_DIR + "/CLIENT_PATCH"+i+"/SCRIPT/" + "CLIENT_PATCH"+i+".SQL";
					break;
				case 1:
					sScriptFile = CGlobal.m_BASE_PATH + CGlobal.m_PATCH_POOL_DIR + "/CLIENT_PATCH"+i+"/SCRIPT/" + "CLIENT_PATCH_ORACLE"+i+".SQL";
					break;
				case 2:
					sScriptFile = CGlobal.m_BASE_PATH + CGlobal.m_PATCH_POOL_DIR + "/CLIENT_PATCH"+i+"/SCRIPT/" + "CLIENT_PATCH_SQLITE"+i+".SQL";
					break;
				}
	
				//-----------------------
				// Run Script		
				//-----------------------
				sMessage = "Begin to run script " + sScriptFile;
				CLog.fLog(sMessage);
				if (!CUpdateManager.fRunSQL(sScriptFile)) {
					sMessage = "Run script Error " + sScriptFile;
					CLog.fLog(sMessage);
					return false;
				}
	
			}
			
			//-----------------------
			// Update Table SYS_SYN_TABLE 
			//-----------------------
			if(bHavePatched){
				// Exceptions inside this call are caught and logged there, so a failure in it does
				// not stop the flag reset below.
				this.fSYS_SYN_TABLE_SETTING();
			}
			
			//-----------------------
			// Set UnPatching Flag
			//-----------------------
			sSQL = "update SYS_HOTPATCH set STATUS_FLG = 'N' where rec_key = 2";
			cdatabase.fExcuteSQL(CGlobal.m_Conn_Patch, sSQL);
			CGlobal.m_Conn_Patch.commit();
		
			
		 	//-----------------------
			// Update Notify
			//-----------------------
			switch (CGlobal.m_DB_TYPE) {
			case 0:
			case 2:
				sSQL = 
						"insert into EP_NOTIFY (REC_KEY,MSG_ID,MSG_TITLE,MSG,POPUP_FLG) values("
									+"(SELECT  CASE WHEN MAX(REC_KEY) IS NULL THEN 1 ELSE MAX(REC_KEY) + 1 END FROM EP_NOTIFY),"
									+"'PATCHSUCCESS',"
									+"'Patch Success to " + iPatch_VER_NUM_END + "',"
									+"'Patch Success to " + iPatch_VER_NUM_END + "',"
									+"'N'"
									+")";
				break;
			case 1:
				sSQL = 
						"insert into EP_NOTIFY (REC_KEY,MSG_ID,MSG_TITLE,MSG,POPUP_FLG) values("
									+"(SELECT NVL(MAX(REC_KEY)+1 ,1) FROM EP_NOTIFY),"
									+"'PATCHSUCCESS',"
									+"'Patch Success to " + iPatch_VER_NUM_END + "',"
									+"'Patch Success to " + iPatch_VER_NUM_END + "',"
									+"'N'"
									+")";
				break;
			}
			cdatabase.fExcuteSQL(CGlobal.m_Conn_Patch, sSQL);
			CGlobal.m_Conn_Patch.commit();
			
			// The finally block below runs on every return. On Windows it issues the start
			// command only once this run has stopped the transfer service.
			return true;

		} catch (Exception ex) {
			// Any exception is logged locally and uploaded, and the method returns false. The
			// finally block still restarts the service and releases the locks.
			sMessage = "CPatch.fPatch(): " + ex.toString();
			CLog.fLog(sMessage);
			CLog.fLogUpload(sMessage);
			return false;
		} finally {
			// Restarts the service with -t. Exceptions here are swallowed so the lock release
			// below still runs.
			try {
				if (bTransStopped)
				switch(CGlobal.m_OS_TYPE){
				case 0: // Windows
					//-----------------------
					// Start Transfer Service
					//-----------------------
					sMessage = "Begin to startup transfer service...";
					CLog.fLog(sMessage);
					
					sCMD = CGlobal.m_HOME_PATH + "Trans/Wrapper/wrapper.exe ";
					sParam = "-t wrapper.conf";
					sCmd_Param = sCMD + sParam;
					
					CLog.fLog(sCmd_Param);
					CRunCMD.fRunCMD(sCmd_Param);
					
					sMessage = "End startup transfer service...";
					CLog.fLog(sMessage);
					break;
				case 1: // Mac OS
					sMessage = "Mac OS ,Continue...";
					CLog.fLog(sMessage);
					break;
				}
			} catch (Exception exx) {
			}

			// Each cleanup step has its own try, so a failure in one does not skip the rest.
			try {
				if (clock != null) {
					clock.fUnLock();
				}
			} catch (Exception exx) {
				System.out.println(exx);
			}

			
			try {
				if (clockPatching != null) {
					clockPatching.fUnLock();
				}
			} catch (Exception exx) {
				System.out.println(exx);
			}
			
			try {
				if (CGlobal.m_Conn_Patch != null) {
					CGlobal.m_Conn_Patch.close();
				}
			} catch (Exception exx) {
				System.out.println(exx);
			}
			
			sMessage = "End CPatch.fPatch()";
			CLog.fLog(sMessage);
			sMessage = "===================";
			CLog.fLog(sMessage);
			sMessage = "End Patch...";
			CLog.fLog(sMessage);
			sMessage = "===================";
			CLog.fLog(sMessage);
		}
	}

	
	/**
	 * Handles every SYS_SYN_TABLE_SETTING row with INIT_FLG 'Y'. For each table it deletes its
	 * SYS_SYN_TABLE row, inserts a new one with REC_KEY 0 and SITE_NUM 0, and sets INIT_FLG to
	 * 'N'. Each table is committed separately, so tables finished before a later failure stay
	 * done.
	 */
	private void fSYS_SYN_TABLE_SETTING() throws Exception{
		String sMessage = "";
		String sSQL = "";
		ResultSet rst = null;
		Statement stmt = null;
		
		try {
			CDatabase cdatabase = new CDatabase();
			stmt = CGlobal.m_Conn_Patch.createStatement();
			
			sSQL = "select * from SYS_SYN_TABLE_SETTING where INIT_FLG = 'Y'";
			rst = stmt.executeQuery(sSQL);
			while (rst.next()) {
				
				//-----------------------
				// Get Value
				//-----------------------
				String sTABLE_NAME = rst.getString("TABLE_NAME");
				String sPRIORITY_NO = rst.getString("PRIORITY_NO");
				
				//-----------------------
				// Delete Table
				//-----------------------
				sSQL = "delete from SYS_SYN_TABLE where table_name = '" + sTABLE_NAME.replaceAll("'", "''") + "'";
				cdatabase.fExcuteSQL(CGlobal.m_Conn_Patch, sSQL);
				
				//-----------------------
				// Insert Table
				//-----------------------
				sSQL = "insert into SYS_SYN_TABLE (REC_KEY,SITE_NUM,TABLE_NAME,PRIORITY_NO) values("
						+ "0," + "0" + "," + "'" + sTABLE_NAME.replaceAll("'", "''") + "'" + "," 
						+ sPRIORITY_NO
						+ ")";
				// The return value of fExcuteSQL is treated as a row count; zero or less counts as
				// failure.
				int iReturn = cdatabase.fExcuteSQL(CGlobal.m_Conn_Patch, sSQL);
				// A failed insert is logged and the delete is rolled back, so the old row stays and
				// INIT_FLG stays 'Y'.
				if (iReturn <= 0) {
					sMessage = "Run SQL Error " + sSQL + "\r\n"
							+ cdatabase.sMessage;
					CLog.fLog(sMessage);
					CGlobal.m_Conn_Patch.rollback();
					continue;
				} else {
					sMessage = "Run SQL " + sSQL;
					CLog.fLog(sMessage);
				}

				//-----------------------
				// Update INIT_FLG
				//-----------------------
				sSQL = "Update SYS_SYN_TABLE_SETTING set INIT_FLG = 'N' where table_name = '"+sTABLE_NAME.replaceAll("'", "''")+"'";
				cdatabase.fExcuteSQL(CGlobal.m_Conn_Patch, sSQL);
				CGlobal.m_Conn_Patch.commit();

				
			}

			
		} catch (Exception ex) {
			sMessage = "fSYS_SYN_TABLE_SETTING() " + ex + "\r\n" + sSQL;
			CLog.fLog(sMessage);
			try {
				CGlobal.m_Conn_Patch.rollback();
			} catch (Exception exx) {
			}
		} finally {
			try {
				if (rst != null) {
					rst.close();
					rst = null;
				}
				if (stmt != null) {
					stmt.close();
					stmt = null;
				}
			} catch (Exception exx) {
			}
			
		}
	}
	/**
	 * Fills CGlobal with paths, OS and database type, settings from the XML and from the database,
	 * and a web service port. It then sets both version numbers that fPatch compares. Any failure
	 * is logged and rethrown.
	 */
	public boolean fGetSetting_Once() throws Exception {
		String sMessage = "";
		try {
			//==================================
			// Get Setting
			//==================================
			CSetting csetting = new CSetting();
			
			//----------------------
			// DEV_FLG
			//----------------------
			CGlobal.fGet_DEV_FLG();
			
			//----------------------
			// OS_TYPE
			//----------------------
			CGlobal.m_OS_TYPE = CSystem.getOS_TYPE();
			
			//----------------------
			// For Develop Flag
			//----------------------
			if(CGlobal.m_DEV_FLG){
				//----------------------
				// Use Setting for DEV
				//----------------------
				CGlobal.m_BASE_PATH = "C:/EPBrowser/";
				CGlobal.m_HOME_PATH = "C:/EPBrowser/EPB/";
				CGlobal.m_TRANS_PATH = "C:/EPBrowser/EPB/Trans/";
				CGlobal.m_LOG_PATH = CGlobal.m_TRANS_PATH + "log/";
				
				sMessage = "m_BASE_PATH=" + CGlobal.m_BASE_PATH;
				CLog.fLogDebug(sMessage);
				sMessage = "m_HOME_PATH=" + CGlobal.m_HOME_PATH;
				CLog.fLogDebug(sMessage);
	
				sMessage = "m_TRANS_PATH=" + CGlobal.m_TRANS_PATH;
				CLog.fLogDebug(sMessage);
				sMessage = "m_LOG_PATH=" + CGlobal.m_LOG_PATH;
				CLog.fLogDebug(sMessage);
				
				//-----------------------
				// Fixed home and transfer URL for DEV
				//-----------------------
				CGlobal.m_HOME = "EPB";
				CGlobal.m_TRANS_URL = "http://localhost:8080/EPB_TRANS_EPB/EPB_TRANSService?wsdl";
	

				sMessage = "m_HOME=" + CGlobal.m_HOME;
				CLog.fLogDebug(sMessage);
				sMessage = "m_TRANS_URL=" + CGlobal.m_TRANS_URL;
				CLog.fLogDebug(sMessage);
	
				sMessage = "m_DEBUG=" + Boolean.toString(CGlobal.m_DEBUG);
				CLog.fLogDebug(sMessage);
			}else{
				//----------------------
				// Use Setting for NON DEV
				//----------------------
				CGlobal.m_DB_TYPE = csetting.fGetDBTYPE();
				CGlobal.m_BASE_PATH = csetting.fGetBasePath();
				CGlobal.m_HOME_PATH = csetting.fGetHomePath();
				CGlobal.m_TRANS_PATH = csetting.fGetTransPath();
				// The log folder is always the transfer path plus log/, so the transfer path must
				// end with a separator.
				CGlobal.m_LOG_PATH = CGlobal.m_TRANS_PATH + "log/";
				
				sMessage = "m_BASE_PATH=" + CGlobal.m_BASE_PATH;
				CLog.fLogDebug(sMessage);
				sMessage = "m_HOME_PATH=" + CGlobal.m_HOME_PATH;
				CLog.fLogDebug(sMessage);
	
				sMessage = "m_TRANS_PATH=" + CGlobal.m_TRANS_PATH;
				CLog.fLogDebug(sMessage);
				sMessage = "m_LOG_PATH=" + CGlobal.m_LOG_PATH;
				CLog.fLogDebug(sMessage);
	
				//-----------------------
				// Get Data from Setting XML
				//-----------------------
				csetting.fGetSettingXML();
				CGlobal.m_HOME = csetting.m_HOME;
				CGlobal.m_TRANS_URL = csetting.m_TRANS_URL;
				CGlobal.m_DEBUG = csetting.m_DEBUG;

				sMessage = "m_HOME=" + CGlobal.m_HOME;
				CLog.fLogDebug(sMessage);
				sMessage = "m_TRANS_URL=" + CGlobal.m_TRANS_URL;
				CLog.fLogDebug(sMessage);
	
				sMessage = "m_DEBUG=" + Boolean.toString(CGlobal.m_DEBUG);
				CLog.fLogDebug(sMessage);
			}
			
			
			//-----------------------
			// For Internal Only
			//-----------------------
			CGlobal.m_INTERNAL = csetting.m_INTERNAL;
						
			sMessage = "CGlobal.m_DB_TYPE=" + CGlobal.m_DB_TYPE;
			CLog.fLogDebug(sMessage);
			
			

			//-----------------------
			// Get Data from Setting DB
			//-----------------------
			csetting.fGetSettingDB(CGlobal.m_HOME);
			CGlobal.m_EP_VER_NUM = csetting.m_EP_VER_NUM; 
			CGlobal.m_SITE_NUM = csetting.m_SITE_NUM;
			CGlobal.m_DB_ID = csetting.m_DB_ID;
			CGlobal.m_MAC_KEY = csetting.m_MAC_KEY;

			sMessage = "m_EP_VER_NUM=" + CGlobal.m_EP_VER_NUM;
			CLog.fLogDebug(sMessage);
			sMessage = "m_SITE_NUM=" + CGlobal.m_SITE_NUM;
			CLog.fLogDebug(sMessage);
			sMessage = "m_MAC_KEY=" + CGlobal.m_MAC_KEY;
			CLog.fLogDebug(sMessage);
			
			//-----------------------
			// Transfer Web Service
			//-----------------------
			try {
				if (CGlobal.m_Service_Patch != null) {
					CGlobal.m_Service_Patch = null;
				}
				// The same URL serves both as the WSDL location and, on the next lines, as the
				// explicit endpoint address of the port.
				CGlobal.m_Service_Patch = new EPBTRANSService(new URL(CGlobal.m_TRANS_URL),new QName("http://trans.bririren.com/", "EPB_TRANSService"));
				CGlobal.m_Port_Patch = CGlobal.m_Service_Patch.getEPBTRANSPort();
				((BindingProvider) CGlobal.m_Port_Patch).getRequestContext().put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY,CGlobal.m_TRANS_URL);
				final BindingProvider bp = (BindingProvider) CGlobal.m_Port_Patch;
				final Map<String, Object> context = bp.getRequestContext();

				// wait for maximum 30 seconds
				context.put("com.sun.xml.ws.connect.timeout", 30000);
				// for 2 minutes timeout
				context.put("com.sun.xml.ws.request.timeout", 120000);
 
		
			} catch (MalformedURLException ex2) {
				sMessage = "CPatch.fGetSetting_Once(): "
						+ ex2.toString()
						+ "\r\n"
						+ CGlobal.m_TRANS_URL;
				CLog.fLog(sMessage);
				throw new Exception(sMessage);
			}

	 
			//-----------------------
			// Get Server Version
			//----------------------- 
			CGlobal.m_Current_Home_AP_Version = CGlobal.m_Port_Patch.fGetAPVER2(CGlobal.m_Password,CGlobal.m_DB_ID);
			CGlobal.m_Current_Home_Client_Version = Integer.parseInt(CGlobal.m_EP_VER_NUM);
			
			return true;
		} catch (Exception ex) {
			sMessage = "CPatch.fGetSetting_Once() " + ex;
			CLog.fLog(sMessage);
			throw ex;
		}
	}

	/**************************************************
	 * fCompare_BaseVersion()
	 * 
	 * Compare the Version
	 * 
	 * iVER_NUM
	 * 
	 * iVER_NUM , the Version need to compare to
	 * 
	 **************************************************/
	public boolean fCompare_BaseVersion(int iVER_NUM) throws Exception {
		// Returns true when the patch's BASE folder should be copied. A missing local Version.xml
		// gives true and a missing patch Version.xml gives false. Otherwise it gives true only if
		// local is lower, so 3 against 4 is true and 4 against 4 is false.
		String sMessage = "";
		try {
	
			String sBaseVersionFile1;
			String sBaseVersionFile2;
 
			//-----------------------
			// Get Version (Local)
			//-----------------------
			sBaseVersionFile1 = CGlobal.m_BASE_PATH
					+ "Version.xml";

			
			sMessage = "sBaseVersionFile1 =" + sBaseVersionFile1;
			CLog.fLogDebug(sMessage);

			File f1 = new File(sBaseVersionFile1);
			if(!f1.exists()){
				return true;
			}

			
			
			String sBaseVersion1;
			DocumentBuilderFactory dbf1 = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities
			dbf1.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf1.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder db1 = dbf1.newDocumentBuilder();
			Document doc1 = db1.parse(sBaseVersionFile1);
			// Reads the text of the first VER_NUM element and strips spaces, CR and LF, so "
			// 12\r\n" becomes "12". A missing element throws, and the catch logs and rethrows.
			sBaseVersion1 = doc1.getElementsByTagName("VER_NUM").item(0).getFirstChild().getNodeValue();			
			sBaseVersion1 = sBaseVersion1.replaceAll(" ", "");
			sBaseVersion1 = sBaseVersion1.replaceAll("\r", "");
			sBaseVersion1 = sBaseVersion1.replaceAll("\n", "");
			
			sMessage = "sBaseVersion1 =" + sBaseVersion1;
			CLog.fLogDebug(sMessage);
			
			
			
			//-----------------------
			// Get Version (In Patch)
			//-----------------------
			sBaseVersionFile2 = CGlobal.m_BASE_PATH
					+ CGlobal.m_PATCH_POOL_DIR
					+ "/CLIENT_PATCH"+iVER_NUM+"/BASE/Version.xml";

			
			sMessage = "sBaseVersionFile2 =" + sBaseVersionFile2;
			CLog.fLogDebug(sMessage);
			
			


			
			
			File f2 = new File(sBaseVersionFile2);
			if(!f2.exists()){
				return false;
			}

			
			String sBaseVersion2;
			DocumentBuilderFactory dbf2 = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities
			dbf2.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf2.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder db2 = dbf2.newDocumentBuilder();
			Document doc2 = db2.parse(sBaseVersionFile2);
			sBaseVersion2 = doc2.getElementsByTagName("VER_NUM").item(0).getFirstChild().getNodeValue();			
			sBaseVersion2 = sBaseVersion2.replaceAll(" ", "");
			sBaseVersion2 = sBaseVersion2.replaceAll("\r", "");
			sBaseVersion2 = sBaseVersion2.replaceAll("\n", "");
			
			sMessage = "sBaseVersion2 =" + sBaseVersion2;
			CLog.fLogDebug(sMessage);
			
			// Both values must be plain integers; anything else throws NumberFormatException to
			// the catch below.
			int iBaseVersion1 = Integer.parseInt(sBaseVersion1);
			int iBaseVersion2 = Integer.parseInt(sBaseVersion2);
			
			if (iBaseVersion1 >= iBaseVersion2) {
				return false;
			} else {
				return true;
			}

		} catch (Exception ex) {
			sMessage = "CPatch.fCompare_BaseVersion() " + ex;
			CLog.fLog(sMessage);
			throw ex;
		}
	}
	
	/**************************************************
	 * main
	 **************************************************/
	public static void main(String[] args) {
		// Runs one patch pass; the boolean result is not used to set any exit status.
		try {
			CPatch cpatch = new CPatch();
			cpatch.fPatch();
		} catch (Exception ex) {
			CLog.fLog(ex.toString());
		}
	}
	
	/**************************************************
	 * fCheckShellRunning()
	 **************************************************/
	private boolean fCheckShellRunning(){
		// Looks for files in the Shell folder whose names start with SHELL_LOCK_ and tries to lock
		// each one. A file that cannot be locked means a shell holds it, so the method returns
		// true. Locks it does obtain are released at once.
		String sMessage = "";
		CLock clock = null;
		
		try{
			clock = new CLock();
			String sShellPath = CGlobal.m_HOME_PATH + "Shell";
			File f = new File(sShellPath);
			// If the Shell folder does not exist, listFiles returns null and the length access
			// throws. The catch then returns true, treating it as a running shell.
			File[] ff = f.listFiles();
	
			int iCount = ff.length;
			for(int i = 0;i < iCount;i++){
	
				//----------------------
				// File Only
				//----------------------
				if(ff[i].isFile()){
	
					//----------------------
					// Check Lock Flag
					//----------------------
					String sFileName = ff[i].getName();
					// An indexOf of 0 means the name begins with the prefix, not merely contains
					// it.
					if(sFileName.indexOf("SHELL_LOCK_") == 0){
						clock.m_File = CGlobal.m_HOME_PATH + "Shell/" + sFileName;
						if(!clock.fLock()){
							sMessage = "Lock "
									+ clock.m_File
									+ " fail.\r\n"
									+ "Shell running";
							CLog.fLog(sMessage);
							
							return true;
						}else{
							try {
								clock.fUnLock();
							} catch (Exception exx) {
							}
						}
					}
					
				}
				
			}
	
			return false;
		}catch(Exception ex){
			sMessage = "fCheckShellRunning() " + ex;
			CLog.fLog(sMessage);
			return true;
		}finally{
			try {
				clock.fUnLock();
			} catch (Exception exx) {
			}
		}
	}
}

/*
 * Runs a patch version's SQL script on CGlobal.m_Conn_Patch: the statements are split on
 * CGlobal.m_Split and run one by one; all of them commit together, or a failure rolls them back.
 */
package com.bririren.client_patch;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class CUpdateManager {
	//執行SQL script,全部成功才commit
	public static boolean fRunSQL(String sScriptFile) {
		try {
			String sScript=new String(Files.readAllBytes(Paths.get(sScriptFile)),StandardCharsets.UTF_8);
			CDatabase cdatabase=new CDatabase();
			for(String sSQL : sScript.split(CGlobal.m_Split)) {
				if(sSQL.trim().equals("")) {
					continue;
				}
				if(cdatabase.fExcuteSQL(CGlobal.m_Conn_Patch,sSQL)<0) {
					CLog.fLog("CUpdateManager.fRunSQL() "+cdatabase.sMessage);
					CGlobal.m_Conn_Patch.rollback();
					return false;
				}
			}
			CGlobal.m_Conn_Patch.commit();
			return true;
		} catch(Exception ex) {
			CLog.fLog("CUpdateManager.fRunSQL() "+sScriptFile+" "+ex);
			return false;
		}
	}
}

/*
 * Log lines for the patch program: each line is stamped with the time, printed to standard output
 * and appended to a daily file in CGlobal.m_LOG_PATH. Logging never throws.
 */
package com.bririren.client_patch;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CLog {
	//寫log到畫面及log檔
	public static synchronized void fLog(String sMessage) {
		Date date=new Date();
		String sLine=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(date)+" "+sMessage;
		System.out.println(sLine);
		if(CGlobal.m_LOG_PATH.equals("")) {
			return;
		}
		try {
			(new File(CGlobal.m_LOG_PATH)).mkdirs();
			String sFile=CGlobal.m_LOG_PATH+"Patch_"+new SimpleDateFormat("yyyyMMdd").format(date)+".log";
			try(FileOutputStream output=new FileOutputStream(sFile,true)) {
				output.write((sLine+System.lineSeparator()).getBytes(StandardCharsets.UTF_8));
			}
		} catch(Exception ex) {
			System.out.println("CLog.fLog() "+ex);
		}
	}
	//m_DEBUG時才寫log
	public static void fLogDebug(String sMessage) {
		if(CGlobal.m_DEBUG) {
			fLog(sMessage);
		}
	}
	//寫log並上傳到transfer service,上傳失敗只寫log
	public static void fLogUpload(String sMessage) {
		fLog(sMessage);
		try {
			CGlobal.m_Port_Patch.fUploadLog(CGlobal.m_Password,CGlobal.m_DB_ID,sMessage);
		} catch(Exception ex) {
			fLog("CLog.fLogUpload() "+ex);
		}
	}
}

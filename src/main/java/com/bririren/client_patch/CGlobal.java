/*
 * Process-wide settings held in public static fields that other classes read and write directly,
 * with no synchronisation: paths, site and version values, the patch database connection and web
 * service handles. fGet_DEV_FLG fills m_DEV_FLG from system preferences, so it must run before
 * that flag is read.
 */
package com.bririren.client_patch;

import com.bririren.trans.EPBTRANS;
import com.bririren.trans.EPBTRANSService;

import java.sql.Connection;
import java.util.prefs.Preferences;

public class CGlobal {
	public static boolean m_DEV_FLG=false;
	public static String m_Version="1.8";
	public static String m_Password="<password>";
	//中間符號
	public static String m_Split="\r@#\\$\n";
	/**
	 * Differs from m_Split only by the backslash before $; as a regular expression, the escaped
	 * form matches a literal $ rather than an anchor.
	 */
	public static String m_Split2="\r@#$\n";
	public static int m_OS_TYPE=0;//0:WIN
	public static String m_SITE_NUM="";
	public static String m_MAC_KEY="";
	public static String m_EP_VER_NUM="1";
	public static int m_Current_Home_Client_Version=0;
	public static int m_Current_Home_AP_Version=0;
	public static String m_HOME="";
	public static String m_DB_ID="";
	//連結centur網址
	public static String m_TRANS_URL="";
	public static boolean m_DEBUG=true;
	//patch pool folder under m_BASE_PATH
	public static String m_PATCH_POOL_DIR="EPB_CLIENT_PATCH";
	//0:PostgreSQL,1:Oracle,2:SQLite
	public static int m_DB_TYPE=0;
	public static boolean m_INTERNAL=false;
	public static Connection m_Conn_Patch=null;
	public static String m_BASE_PATH="";
	public static String m_HOME_PATH="";
	public static String m_TRANS_PATH="";
	public static String m_LOG_PATH="";
	public static EPBTRANSService m_Service_Patch=null;
	public static EPBTRANS m_Port_Patch=null;
	//由systemRoot的/epbrowser設定取得dev_flg,設定m_DEV_FLG
	public static void fGet_DEV_FLG() {
		try {
			// Reads the system root, shared by all users, not the user root; only the exact value
			// "Y" sets the flag, and any failure leaves m_DEV_FLG as it was.
			Preferences pre=Preferences.systemRoot().node("/epbrowser");
			String sDEV_FLG=pre.get("dev_flg", "N");
			if(sDEV_FLG.equals("Y")) {
				m_DEV_FLG=true;
			} else {
				m_DEV_FLG=false;
			}
		} catch(Exception ex) {}
	}
}

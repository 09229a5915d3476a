/*
 * Reads the patch program's settings: DB type and install paths from the system preferences node
 * /epbrowser, HOME, TRANS_URL, DEBUG and INTERNAL from <m_HOME_PATH>Setting.xml, and the site's
 * version, number, DB id and MAC key from SYS_SETTING of the home database.
 */
package com.bririren.client_patch;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.prefs.Preferences;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Fields stay at "" or false until fGetSettingXML and fGetSettingDB fill them, while the
 * preference getters keep nothing and read the node again on every call.
 */
public class CSetting {
	public String m_HOME="";
	public String m_TRANS_URL="";
	public boolean m_DEBUG=false;
	public boolean m_INTERNAL=false;
	public String m_EP_VER_NUM="";
	public String m_SITE_NUM="";
	public String m_DB_ID="";
	public String m_MAC_KEY="";

	//---------------------------------------
	// System preferences (/epbrowser)
	//---------------------------------------
	public int fGetDBTYPE() throws Exception {
		// A missing key gives "0", and a value that is not an integer after trimming makes
		// parseInt throw NumberFormatException.
		return Integer.parseInt(fGetPreference("db_type","0"));
	}
	//路徑以/結尾
	public String fGetBasePath() throws Exception {
		return fGetPreference("base_path","");
	}
	public String fGetHomePath() throws Exception {
		return fGetPreference("home_path","");
	}
	public String fGetTransPath() throws Exception {
		return fGetPreference("trans_path","");
	}
	private String fGetPreference(String sKey,String sDefault) throws Exception {
		// Each call opens the /epbrowser node under the system root, so flushed changes show up at
		// once; a missing key falls back to sDefault before the trim.
		Preferences pre=Preferences.systemRoot().node("/epbrowser");
		return pre.get(sKey,sDefault).trim();
	}

	//---------------------------------------
	// Setting.xml
	//---------------------------------------
	public void fGetSettingXML() throws Exception {
		String sSettingFile=CGlobal.m_HOME_PATH+"Setting.xml";
		DocumentBuilderFactory dbf=DocumentBuilderFactory.newInstance();
		// Do not resolve external entities
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		DocumentBuilder db=dbf.newDocumentBuilder();
		// Parsing comes before any assignment, so a missing or malformed Setting.xml leaves all
		// four fields unchanged; a missing element part-way leaves the earlier fields already set.
		Document doc=db.parse(sSettingFile);
		m_HOME=fGetElement(doc,"HOME");
		m_TRANS_URL=fGetElement(doc,"TRANS_URL");
		// Only an exact "Y" turns a flag on, so "y" or "Yes" leave it false.
		m_DEBUG=fGetElement(doc,"DEBUG").equals("Y");
		m_INTERNAL=fGetElement(doc,"INTERNAL").equals("Y");
	}
	private String fGetElement(Document doc,String sTag) throws Exception {
		// Takes the text of the first element with that tag; a missing tag or an empty element
		// yields null in this chain and a NullPointerException.
		String sValue=doc.getElementsByTagName(sTag).item(0).getFirstChild().getNodeValue();
		// Every space is stripped, not only those at the ends, so " C:/a b " becomes "C:/ab";
		// carriage returns and line feeds go too, but tabs stay.
		sValue=sValue.replaceAll(" ", "");
		sValue=sValue.replaceAll("\r", "");
		sValue=sValue.replaceAll("\n", "");
		return sValue;
	}

	//---------------------------------------
	// SYS_SETTING of the home database
	//---------------------------------------
	public void fGetSettingDB(String sHome) throws Exception {
		CDatabase cdatabase=new CDatabase();
		Connection conn=cdatabase.fGetConnect(sHome);
		try(Statement stmt=conn.createStatement();
				ResultSet rst=stmt.executeQuery("select EP_VER_NUM,SITE_NUM,DB_ID,MAC_KEY from SYS_SETTING")) {
			// Only the first row is read, and any further rows are ignored.
			if(!rst.next()) {
				throw new Exception("CSetting.fGetSettingDB() SYS_SETTING has no row");
			}
			m_EP_VER_NUM=rst.getString("EP_VER_NUM");
			m_SITE_NUM=rst.getString("SITE_NUM");
			m_DB_ID=rst.getString("DB_ID");
			m_MAC_KEY=rst.getString("MAC_KEY");
		} finally {
			// Try-with-resources closes the result set and statement first, then this finally
			// closes the connection even when the query or the empty-table check throws.
			conn.close();
		}
	}
}

/*
 * Connections to the home database for the persistence helpers, and quiet, null-safe closing of
 * what they open.
 */
package com.bririren.persistence;

import com.bririren.client_patch.CDatabase;
import com.bririren.client_patch.CGlobal;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

public class LocalPersistence {
	//連線home資料庫
	public static Connection getConnection() throws Exception {
		return new CDatabase().fGetConnect(CGlobal.m_HOME);
	}
	public static void closeResultSet(ResultSet rs) {
		close(rs);
	}
	public static void closeStatement(Statement stmt) {
		close(stmt);
	}
	public static void closeConnection(Connection conn) {
		close(conn);
	}
	private static void close(AutoCloseable closeable) {
		try {
			if(closeable!=null) {
				closeable.close();
			}
		} catch(Exception ex) {}
	}
}

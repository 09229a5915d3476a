/*
 * Opens PostgreSQL connections with auto-commit off and runs single update statements on them,
 * reporting failure as -1 plus text in the instance field sMessage instead of throwing. Each
 * statement runs under its own savepoint, so a failing statement is undone alone and earlier work
 * in the transaction survives; committing is left to the caller. The paired methods try one
 * statement and fall back to the other when the first fails or touches no rows, joining both
 * messages. Every call rewrites sMessage, so read it right after the call it belongs to, and do
 * not share one instance across threads.
 */
package com.bririren.client_patch;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Savepoint;
import java.sql.Statement;

public class CDatabase {
	/**
	 * Error text of the latest call; each execute method clears it on entry, so it is empty after
	 * a success.
	 */
	public String sMessage="";
	//連線資料庫---------------------------------------
    public Connection fGetConnect(String sHome_Name) throws Exception {
    	Connection Conn=null;
    	String sDriver="org.postgresql.Driver";
    	String sURL = "jdbc:postgresql://localhost:5432/" + sHome_Name;
		String sUser = "EPB";
		String sPassword = "<db-password>";
		// Loads the driver before connecting; a missing driver throws to the caller without the
		// retry below.
		Class.forName(sDriver);
		try {
			Conn = DriverManager.getConnection(sURL,sUser,sPassword);
			// Auto-commit is off so that the savepoints set in fExcuteSQL can be taken and nothing
			// is committed until the caller commits.
			Conn.setAutoCommit(false);
	    	return Conn;
		} catch (Exception ex) {
			// Any failure connecting by the name localhost leads to one more try at the loopback
			// address; an exception from that try goes to the caller.
			sURL = "jdbc:postgresql://127.0.0.1:5432/" + sHome_Name;
			Conn = DriverManager.getConnection(sURL,sUser,sPassword);
			Conn.setAutoCommit(false);
	    	return Conn;
		}
    }
    //執行SQL---------------------------------------
	//int iCount:執行SQL 影響的筆數
	//==-1:若發生Exception,建立sMessage傳回訊息
	public int fExcuteSQL(Connection Conn,String sSQL) {
        // Returns the executeUpdate count, which is 0 when no rows changed, or -1 after any
        // exception.
        sMessage="";
		Statement stmt=null;
		Savepoint savePoint=null;
		try {
			// The savepoint marks the state before this statement, so a failure undoes only it;
			// without the rollback, a PostgreSQL error leaves the whole transaction aborted and
			// later statements rejected.
			savePoint=Conn.setSavepoint();
			stmt=Conn.createStatement();
    		int iCount = stmt.executeUpdate(sSQL);
    		return iCount;
		} catch (Exception ex) {
			try {
				if(savePoint!=null) {
					// Errors from the rollback are swallowed so that the statement's own exception
					// is the one reported.
					Conn.rollback(savePoint);
				}
			} catch(Exception exx) {}
			sMessage="CDatabase.fExcuteSQL() Exception \r\nSQL="+sSQL+"\r\n"+ex.toString();
    		return -1;
		} finally {
			try {
				if(stmt!=null) {
					stmt.close();
		    		stmt=null;
				}
				if(savePoint!=null) {
					// Released on both paths, success and rollback, so savepoints do not pile up
					// over many calls on one connection.
					Conn.releaseSavepoint(savePoint);
					savePoint=null;
				}
			} catch(Exception ex) {}
		}
    }
	/**
	 * Same as the two-argument form, but on a Statement the caller owns and leaves open, so one
	 * Statement can serve many calls.
	 */
	public int fExcuteSQL(Connection Conn, Statement stmt,String sSQL) {
        sMessage="";
        Savepoint savePoint=null;
		try {
			savePoint=Conn.setSavepoint();
    		int iCount = stmt.executeUpdate(sSQL);
    		return iCount;
		} catch(Exception ex) {
			try {
				if(savePoint!=null) {
					Conn.rollback(savePoint);
				}
			} catch(Exception exx) {}
			sMessage="CDatabase.fExcuteSQL() Exception \r\nSQL="+sSQL+"\r\n"+ex.toString();
    		return -1;
		} finally {
			try {
				if(savePoint!=null) {
					Conn.releaseSavepoint(savePoint);
					savePoint=null;
				}
			} catch(Exception ex) {}
		}
    }
	//執行SQL[先Insert再Update]
	//iCount=-1:若發生錯誤，建立sMessage傳回訊息
    public int fExcuteInsertUpdate(Connection Conn, Statement stmt, String sInsert, String sUpdate) {
    	// A 0 from the insert counts as failure just like -1, so the update runs in both cases;
    	// e.g. the insert throws (-1) and the update returns 1, so 1 is returned and sMessage is
    	// empty again, because each fExcuteSQL call clears it.
    	try {
    		sMessage="";
    		int iCount=0;
    		String sMessage_Insert="";
    		String sMessage_Update="";
    		//若Insert----------------------------------------
    		iCount=fExcuteSQL(Conn, stmt, sInsert);
    		if(iCount<=0) {
    			sMessage_Insert=sMessage;
    			//若Insert失敗,就Update------------------------------------
        		iCount=fExcuteSQL(Conn, stmt, sUpdate);
        		if(iCount<=0) {
        			sMessage_Update=sMessage;
        			// An update that runs cleanly but matches no rows leaves sMessage empty, so a
        			// message naming the update SQL is built here instead.
        			if(sMessage_Update.equals("")){
        				sMessage_Update="Run Update SQL Return <=0\r\nSQL="+sUpdate;
        			}
        			sMessage="CDatabase.fExcuteInsertUpdate() Error\r\n"+sMessage_Insert+"\r\n"+sMessage_Update;
        		}
    		}
    		// When both fail, the update's count (0 or -1) is returned, so callers must test for
    		// <=0 rather than -1.
    		return iCount;
		} catch(Exception ex) {
			sMessage="CDatabase.fExcuteInsertUpdate() Exception \r\n"+
					"Update="+sUpdate+"\r\n"+
					 "Insert="+sInsert+"\r\n"+
					 ex.toString();
			return -1;
		}
    }
  //執行SQL[先Update再Insert]
  //iCount=-1:若發生錯誤，建立sMessage傳回訊息
    public int fExcuteUpdateInsert(Connection Conn, Statement stmt, String sInsert, String sUpdate) {
    	// Tries the update first and inserts only when no row matched or the update failed; the
    	// parameters still come insert first, then update.
    	try {
    		sMessage="";
    		int iCount=0;
    		String sMessage_Insert="";
    		String sMessage_Update="";
    		//若Update----------------------------------------
    		iCount=fExcuteSQL(Conn, stmt, sUpdate);
    		if(iCount<=0) {
    			sMessage_Update=sMessage;
    			//若Update失敗,就Insert------------------------------------
        		iCount=fExcuteSQL(Conn, stmt, sInsert);
        		if(iCount<=0) {
        			sMessage_Insert=sMessage;
        			if(sMessage_Update.equals("")){
        				sMessage_Update="Run Update SQL Return <=0\r\nSQL="+sUpdate;
        			}
        			sMessage="CDatabase.fExcuteUpdateInsert() Error\r\n"+sMessage_Update+"\r\n"+sMessage_Insert;
        		}
    		}
    		return iCount;
		} catch(Exception ex) {
			sMessage="CDatabase.fExcuteUpdateInsert() Exception \r\n"+
					"Update="+sUpdate+"\r\n"+
					"Insert="+sInsert+"\r\n"+
					ex.toString();
			return -1;
		}
    }
    //執行SQL[先Update再Insert]
    //iCount=-1:若發生錯誤，建立sMessage傳回訊息
    public int fExcuteUpdateInsert(Connection Conn, String sInsert, String sUpdate) {
    	// Creates its own Statement for the pair and closes it in finally, so the caller passes
    	// only the connection.
    	Statement stmt=null;
    	try {
    		sMessage="";
    		int iCount=0;
    		String sMessage_Insert="";
    		String sMessage_Update="";
    		stmt=Conn.createStatement();
    		//若Update----------------------------------------
    		iCount=fExcuteSQL(Conn, stmt, sUpdate);
    		if(iCount<=0) {
    			sMessage_Update=sMessage;
    			//若Update失敗,就Insert------------------------------------
        		iCount=fExcuteSQL(Conn, stmt, sInsert);
        		if(iCount<=0) {
        			sMessage_Insert=sMessage;
        			if(sMessage_Update.equals("")){
        				sMessage_Update="Run Update SQL Return <=0\r\nSQL="+sUpdate;
        			}
        			sMessage="CDatabase.fExcuteUpdateInsert() Error\r\n"+sMessage_Update+"\r\n"+sMessage_Insert;
        		}
    		}
    		return iCount;
		} catch(Exception ex) {
			sMessage="CDatabase.fExcuteUpdateInsert() Exception \r\n"+
					"Update="+sUpdate+"\r\n"+
					"Insert="+sInsert+"\r\n"+
					ex.toString();
			return -1;
		} finally {
			try {
				if(stmt!=null) {
					stmt.close();
					stmt=null;
				}
			} catch(Exception ex) {}
		}
    }
    //執行SQL[先Insert再Update]
    //iCount=-1:若發生錯誤，建立sMessage傳回訊息
    public int fExcuteInsertUpdate(Connection Conn, String sInsert, String sUpdate) {
    	// Same flow as the four-argument fExcuteInsertUpdate, with a Statement created here and
    	// closed in finally.
    	Statement stmt=null;
    	try {
    		sMessage="";
    		int iCount=0;
        		String sMessage_Insert="";
        		String sMessage_Update="";
        		stmt=Conn.createStatement();
        		//若Insert----------------------------------------
        		iCount=fExcuteSQL(Conn, stmt, sInsert);
        		if(iCount<=0) {
        			sMessage_Insert=sMessage;
        			//若Insert失敗,就Update------------------------------------
            		iCount=fExcuteSQL(Conn, stmt, sUpdate);
            		if(iCount<=0) {
            			sMessage_Update=sMessage;
            			if(sMessage_Update.equals("")){
            				sMessage_Update="Run Update SQL Return <=0\r\nSQL="+sUpdate;
            			}
            			sMessage="CDatabase.fExcuteInsertUpdate() Error\r\n"+sMessage_Insert+"\r\n"+sMessage_Update;
            		}
        		}
        		return iCount;
		} catch(Exception ex) {
			sMessage="CDatabase.fExcuteInsertUpdate() Exception \r\n"+
					"Update="+sUpdate+"\r\n"+
					"Insert="+sInsert+"\r\n"+
					ex.toString();
			return -1;
		} finally {
			try {
				if(stmt!=null) {
					stmt.close();
					stmt=null;
				}
			} catch(Exception ex) {}
		}
    }
	public static void main(String[] args) {
    }
}

/*
 * Checks the statement helpers of CDatabase on one connection per test. fExcuteSQL must return the
 * row count, or -1 with the error in sMessage. The two fallback helpers run one statement and then
 * the other, both with and without a Statement supplied by the caller.
 */
package com.bririren.client_patch;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.Statement;

import org.junit.*;

/**
 * CDatabase against the home database that db/setup.sh makes; each test works in a transaction
 * that it rolls back.
 */
public class CDatabaseTest {
	private static final String INSERT="insert into EP_USER (USER_ID,ADMIN_FLG) values ('DB_TEST','Y')";
	private static final String UPDATE="update EP_USER set ADMIN_FLG = 'N' where USER_ID = 'DB_TEST'";
	private CDatabase m_Database=new CDatabase();
	private Connection m_Conn;

	@Before
	public void fConnect() throws Exception {
		m_Conn=m_Database.fGetConnect("EPB");
	}
	@After
	public void fClose() throws Exception {
		m_Conn.rollback();
		m_Conn.close();
	}

	@Test
	public void testFailingStatementIsUndoneAloneUnderItsSavepoint() throws Exception {
		assertEquals(1,m_Database.fExcuteSQL(m_Conn,INSERT));
		// UPDATE then returning 1 proves the inserted row outlived the failed statement, and a
		// success resets sMessage to "".
		assertEquals(-1,m_Database.fExcuteSQL(m_Conn,"update NO_SUCH_TABLE set A = 1"));
		assertTrue(m_Database.sMessage.contains("NO_SUCH_TABLE"));
		assertEquals(1,m_Database.fExcuteSQL(m_Conn,UPDATE));
		assertEquals("",m_Database.sMessage);
	}

	@Test
	public void testInsertUpdateFallsBackToUpdate() throws Exception {
		try(Statement stmt=m_Conn.createStatement()) {
			assertEquals(1,m_Database.fExcuteInsertUpdate(m_Conn,stmt,INSERT,UPDATE));
			// The second INSERT hits the existing DB_TEST key, so the helper falls back to UPDATE,
			// which changes one row.
			assertEquals(1,m_Database.fExcuteInsertUpdate(m_Conn,stmt,INSERT,UPDATE));
			assertEquals("",m_Database.sMessage);
		}
		assertEquals(1,m_Database.fExcuteInsertUpdate(m_Conn,INSERT,UPDATE));
		// With the UPDATE aimed at a user that does not exist, both steps fail, and sMessage must
		// carry the insert error and the update note.
		assertTrue(m_Database.fExcuteInsertUpdate(m_Conn,INSERT,UPDATE.replace("DB_TEST","NOBODY"))<=0);
		assertTrue(m_Database.sMessage.contains("duplicate key"));
		assertTrue(m_Database.sMessage.contains("Run Update SQL Return <=0"));
	}

	@Test
	public void testUpdateInsertFallsBackToInsert() throws Exception {
		try(Statement stmt=m_Conn.createStatement()) {
			// No DB_TEST row exists yet, so the UPDATE changes nothing and the INSERT supplies the
			// 1.
			assertEquals(1,m_Database.fExcuteUpdateInsert(m_Conn,stmt,INSERT,UPDATE));
		}
		assertEquals(1,m_Database.fExcuteUpdateInsert(m_Conn,INSERT,UPDATE));
		assertTrue(m_Database.fExcuteUpdateInsert(m_Conn,"insert into NO_SUCH_TABLE values (1)",UPDATE.replace("DB_TEST","NOBODY"))<=0);
		assertTrue(m_Database.sMessage.contains("Run Update SQL Return <=0"));
		assertTrue(m_Database.sMessage.contains("no_such_table"));
	}
}

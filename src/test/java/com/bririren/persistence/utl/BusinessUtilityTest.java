/*
 * Checks that today() falls on the current day with hour, minute, second and millisecond all zero.
 * It also checks that isAdmin is true only for a user whose ADMIN_FLG is Y, and false for N or an
 * unknown user.
 */
package com.bririren.persistence.utl;

import static org.junit.Assert.*;

import com.bririren.client_patch.CGlobal;
import com.bririren.client_patch.CPatchTest;

import java.util.Calendar;

import org.junit.*;

/**
 * BusinessUtility: today() and isAdmin() through the home database that db/setup.sh makes.
 */
public class BusinessUtilityTest {
	@Test
	public void testTodayIsMidnight() {
		Calendar cal=Calendar.getInstance();
		cal.setTime(BusinessUtility.today());
		assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR),cal.get(Calendar.DAY_OF_YEAR));
		assertEquals(0,cal.get(Calendar.HOUR_OF_DAY)+cal.get(Calendar.MINUTE)+cal.get(Calendar.SECOND)+cal.get(Calendar.MILLISECOND));
	}

	@Test
	public void testIsAdminOnlyForFlagY() throws Exception {
		// Sets the shared home name to EPB, the database that fSQL writes the two users into.
		CGlobal.m_HOME="EPB";
		CPatchTest.fSQL("delete from EP_USER where USER_ID in ('ADMIN','USER')",
				"insert into EP_USER (USER_ID,ADMIN_FLG) values ('ADMIN','Y'),('USER','N')");
		assertTrue(BusinessUtility.isAdmin("ADMIN"));
		assertFalse(BusinessUtility.isAdmin("USER"));
		assertFalse(BusinessUtility.isAdmin("NOBODY"));
	}
}

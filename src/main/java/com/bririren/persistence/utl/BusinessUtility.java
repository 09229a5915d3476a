/*
 * Static helpers for a midnight date stamp for today and a per-user admin check that reads one
 * flag from the EP_USER table through a connection from LocalPersistence.
 */
package com.bririren.persistence.utl;

import com.bririren.persistence.LocalPersistence;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BusinessUtility {
    
    /**
     * Builds the current local date with the time of day zeroed, so two calls on the same day
     * return equal Dates.
     */
    public static synchronized Date today(){
        Calendar cal = Calendar.getInstance();
        cal.set(
                cal.get(Calendar.YEAR), 
                cal.get(Calendar.MONTH), 
                cal.get(Calendar.DAY_OF_MONTH), 
                0, 0, 0);
        // The six-argument set leaves milliseconds untouched, so without this line results would
        // differ by up to 999 ms.
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }
    
    public static synchronized boolean isAdmin(String userId){
        Connection cn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try{
            cn = LocalPersistence.getConnection();
            ps = cn.prepareStatement(
                    "SELECT ADMIN_FLG FROM EP_USER WHERE USER_ID = ?", 
                    ResultSet.TYPE_FORWARD_ONLY, 
                    ResultSet.CONCUR_READ_ONLY);
            ps.setObject(1, userId);
            rs = ps.executeQuery();
            // Only a row whose flag is exactly "Y" counts; a missing row, null flag or "y" all
            // give false.
            return rs.next() && Y.equals(rs.getString(1));
                        
        }catch(Throwable t){
            // Any Throwable is logged and swallowed, so a failed query reports the user as
            // non-admin.
            LOG.error("error checking isAdmin", t);
        }finally{
            LocalPersistence.closeResultSet(rs);
            LocalPersistence.closeStatement(ps);
            LocalPersistence.closeConnection(cn);
        }
        return false;
    }
    private static final Log LOG = 
            LogFactory.getLog(BusinessUtility.class);
    private static final String Y = "Y";
}

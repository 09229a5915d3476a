/*
 * Port interface of the transfer web service (EPB_TRANSService): the client reads the server's AP
 * version for its DB id and uploads log lines; both calls carry the shared password.
 */
package com.bririren.trans;

import javax.jws.WebService;

@WebService(name = "EPB_TRANS", targetNamespace = "http://trans.bririren.com/")
public interface EPBTRANS {
	//取得server AP版本
	public int fGetAPVER2(String sPassword, String sDB_ID);
	//上傳log
	public void fUploadLog(String sPassword, String sDB_ID, String sLog);
}

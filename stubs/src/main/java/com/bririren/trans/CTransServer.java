/*
 * STAND-IN for the transfer web service server, which this machine can't have. It publishes
 * EPB_TRANSService at the URL it is given and answers from a properties file: the key "password"
 * holds the password the clients must send, and every other key is a DB id whose value is that
 * site's AP version. The file is read at each call. Uploaded log lines are printed.
 *
 * java com.bririren.trans.CTransServer <properties file> [url]
 */
package com.bririren.trans;

import java.io.FileInputStream;
import java.util.Properties;

import javax.jws.WebService;
import javax.xml.ws.Endpoint;
import javax.xml.ws.WebServiceException;

@WebService(serviceName = "EPB_TRANSService", portName = "EPB_TRANSPort",
		targetNamespace = "http://trans.bririren.com/", endpointInterface = "com.bririren.trans.EPBTRANS")
public class CTransServer implements EPBTRANS {
	public static final String DEFAULT_URL = "http://localhost:8080/EPB_TRANS_EPB/EPB_TRANSService";
	private final String m_File;

	public CTransServer(String sFile) {
		m_File = sFile;
	}
	//發布service,傳回Endpoint供呼叫者stop
	public static Endpoint fPublish(String sFile, String sURL) {
		return Endpoint.publish(sURL, new CTransServer(sFile));
	}
	public static void main(String[] args) {
		String sURL = args.length > 1 ? args[1] : DEFAULT_URL;
		fPublish(args[0], sURL);
		System.out.println("EPB_TRANSService published at " + sURL + "?wsdl");
	}

	public int fGetAPVER2(String sPassword, String sDB_ID) {
		Properties properties = fCheck(sPassword);
		if (sDB_ID == null || sDB_ID.equals("password") || properties.getProperty(sDB_ID) == null) {
			throw new WebServiceException("Unknown DB id " + sDB_ID);
		}
		return Integer.parseInt(properties.getProperty(sDB_ID).trim());
	}
	public void fUploadLog(String sPassword, String sDB_ID, String sLog) {
		fCheck(sPassword);
		System.out.println("[" + sDB_ID + "] " + sLog);
	}
	//讀properties並檢查密碼
	private Properties fCheck(String sPassword) {
		Properties properties = new Properties();
		try (FileInputStream input = new FileInputStream(m_File)) {
			properties.load(input);
		} catch (Exception ex) {
			throw new WebServiceException("Can't read " + m_File + ": " + ex);
		}
		if (!properties.getProperty("password", "").equals(sPassword)) {
			throw new WebServiceException("Wrong password");
		}
		return properties;
	}
}

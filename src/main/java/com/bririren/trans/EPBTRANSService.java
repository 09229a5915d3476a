/*
 * Client-side service of the transfer web service: built from the WSDL URL and service name, it
 * hands out the EPB_TRANSPort proxy.
 */
package com.bririren.trans;

import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;

public class EPBTRANSService extends Service {
	public EPBTRANSService(URL wsdlLocation, QName serviceName) {
		super(wsdlLocation, serviceName);
	}
	public EPBTRANS getEPBTRANSPort() {
		return super.getPort(new QName("http://trans.bririren.com/", "EPB_TRANSPort"), EPBTRANS.class);
	}
}

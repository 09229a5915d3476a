/*
 * Tells which operating system runs the program, as the OS type that CGlobal.m_OS_TYPE holds.
 */
package com.bririren.client_patch;

public class CSystem {
	//0:Windows,1:Mac OS,2:其他
	public static int getOS_TYPE() {
		String sOS=System.getProperty("os.name","");
		if(sOS.startsWith("Windows")) {
			return 0;
		} else if(sOS.startsWith("Mac")) {
			return 1;
		} else {
			return 2;
		}
	}
}

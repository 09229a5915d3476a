/*
 * Runs a command line, waits for it to end and logs what it printed.
 */
package com.bririren.client_patch;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class CRunCMD {
	//執行命令並等待結束
	public static void fRunCMD(String sCmd_Param) throws Exception {
		Process process=new ProcessBuilder(sCmd_Param.trim().split("\\s+")).redirectErrorStream(true).start();
		try(BufferedReader reader=new BufferedReader(new InputStreamReader(process.getInputStream()))) {
			String sLine;
			while((sLine=reader.readLine())!=null) {
				CLog.fLog(sLine);
			}
		}
		CLog.fLog("fRunCMD() exit "+process.waitFor()+": "+sCmd_Param);
	}
}

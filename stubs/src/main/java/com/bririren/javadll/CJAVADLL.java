/*
 * STAND-IN for the Windows native library's Java wrapper (CJAVADLL). The real call hands a staged
 * file to Windows, which replaces the locked target at the next restart; this stand-in moves the
 * staged file onto the target at once.
 */
package com.bririren.javadll;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

public class CJAVADLL {
	//將暫存檔搬到目標檔
	public boolean fFileRebootCopy(String sFileFrom, String sFileTo) {
		try {
			Files.move(Paths.get(sFileFrom), Paths.get(sFileTo), StandardCopyOption.REPLACE_EXISTING);
			return true;
		} catch(Exception ex) {
			return false;
		}
	}
}

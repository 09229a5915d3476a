/*
 * Static helpers for the file system: counting entries under a directory, copying a whole tree,
 * deleting files and trees, and carrying over modification times. fCopyPathFile walks the source
 * tree and copies each file with fCopyFile; when a direct copy fails it falls back to
 * fFileRebootCopy, which on Windows stages a copy next to the target and passes it to a native
 * CJAVADLL call. Results come back as booleans, with messages written through CLog or to standard
 * output, and the first failure stops a walk.
 */
package com.bririren.client_patch;

import com.bririren.javadll.CJAVADLL;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class CFileFunction {
	//取得目錄或檔案數 iType=0:目錄數,iType=1:檔案數,iType=2:全部,其他:0
	public static int fFileCount(String sPath,int iType) throws Exception {
		int iFileCount=0;
		int iDirectoryCount=0;
		File f=new File(sPath);
		// The path must exist; a path that is a regular file gives 0 for every iType.
		if(!f.isFile()) {
			File[] ff=f.listFiles();
			int iCount=ff.length;
			for(int i=0;i<iCount;i++) {
				// Only direct children are counted, and anything that is not a regular file adds
				// to the directory count.
				if(ff[i].isFile()) {
					iFileCount=iFileCount+1;
				} else {
					iDirectoryCount=iDirectoryCount+1;
				}
			}
		}
		if(iType==0) {
			return iDirectoryCount;
		} else if(iType==1) {
			return iFileCount;
		} else if(iType==2) {
			return iFileCount+iDirectoryCount;
		} else {
			return 0;
		}
	}
	//遞迴取得所有子目錄或檔案數,iType同fFileCount
	public static int fFileAllCount(String sPath,int iType) throws Exception {
		int iFileCount=0;
		int iDirectoryCount=0;
		File f=new File(sPath);
		if(!f.isFile()) {
			File[] ff=f.listFiles();
			int iCount=ff.length;
			for(int i=0;i<iCount;i++) {
				if(ff[i].isFile()) {
					iFileCount=iFileCount+1;
				} else {
					iDirectoryCount=iDirectoryCount+1;
					// Each subdirectory is walked twice, once for directories and once for files;
					// e.g. a directory holding a subdirectory b with two files gives 1 directory
					// and 2 files, 3 for iType 2.
					iDirectoryCount=iDirectoryCount+fFileAllCount(ff[i].getAbsolutePath(),0);
					iFileCount=iFileCount+fFileAllCount(ff[i].getAbsolutePath(),1);
				}
			}
		}
		if(iType==0) {
			return iDirectoryCount;
		} else if(iType==1) {
			return iFileCount;
		} else if(iType==2) {
			return iFileCount+iDirectoryCount;
		} else {
			return 0;
		}
	}
	//設定檔案最後修改日期
	public static void fSetModifyTime(String sFileFrom,String sFileTo) {
		// Copies the source's last-modified time onto the target; exceptions are only logged and
		// the result of setLastModified is not checked.
		try {
			File fileFrom=new File(sFileFrom);
			File fileTo=new File(sFileTo);
			//取得fileFrom檔最後修改時間
			long lModifyTime=fileFrom.lastModified();
			//設定fileTo檔最後修改時間
			fileTo.setLastModified(lModifyTime);
		} catch(Exception ex) {
			CLog.fLog("fSetModifyTime() "+ex.toString());
		}
	}
	//取得path,若path最後一個字是/則清除
	public static String fGetPath(String sPath) throws Exception {
		String sPathToTemp=sPath;
		// Removes one trailing slash only; e.g. "dir//" becomes "dir/", a backslash is left alone,
		// and an empty string comes back unchanged.
		if(sPathToTemp.length()>0) {
			String sTemp=sPathToTemp.substring(sPathToTemp.length()-1);
			if(sTemp.equals("/")) {
				sPathToTemp=sPathToTemp.substring(0,sPathToTemp.length()-1);
			}
		}
		return sPathToTemp;
	}
	//複製資料夾底下的檔案
	public static boolean fCopyPathFile(String sPathFrom, String sPathTo) throws Exception {
		return fCopyPathFile(sPathFrom, sPathTo, false);
	}
	//複製資料夾底下的檔案,目標檔不存在或較舊才複製
	public static boolean fCopyPathFile_CompareModifyTime(String sPathFrom, String sPathTo) throws Exception {
		return fCopyPathFile(sPathFrom, sPathTo, true);
	}
	private static boolean fCopyPathFile(String sPathFrom, String sPathTo, boolean bCompareModifyTime) throws Exception {
		String sMessage="";
		(new File(sPathTo)).mkdirs();   //如果資料夾不存在 則建立新的資料夾
		//取得有效目錄
		File[] file=(new File(sPathFrom)).listFiles();
		// The target tree is created first; the source directory must exist for listFiles to
		// return entries.
		for(int i=0; i<file.length; i++) {
			//檔案
			if(file[i].isFile()) {
				String sFileFrom=file[i].getAbsolutePath();
				String sFileTo=sPathTo+"/"+file[i].getName();
				if(bCompareModifyTime && (new File(sFileTo)).lastModified()>=file[i].lastModified()) {
					continue;
				}
				sMessage=sFileFrom+" to "+sFileTo;
				CLog.fLog(sMessage);
				//直接複製
				if(!fCopyFile(sFileFrom,sFileTo)) {
					//直接複製失敗,更新檔案被lock,使是重開機後更新
					try {
						sMessage="fFileRebootCopy() "+sFileFrom+" to "+sFileTo;
						CLog.fLog(sMessage);
						// Tried only after a direct copy fails; its failure or exception ends the
						// whole walk with false, leaving files copied so far in place.
						if(!fFileRebootCopy(sFileFrom,sFileTo)) { 
							sMessage="fFileRebootCopy() Error";
							CLog.fLog(sMessage);
							return false;
						}
					} catch(Exception exRoot) {
						CLog.fLog("fCopyPathFile() "+exRoot.toString());
						return false;
					}
				}
			}
			//如果file[i]是文件夾則完整複製
			if(file[i].isDirectory()) {
				// Recurses by joining names with "/", and a false result from the subtree stops
				// this level too.
				if(!fCopyPathFile(sPathFrom+"/"+file[i].getName(),sPathTo+"/"+file[i].getName(),bCompareModifyTime)) {
					return false;
				}
			}
		}
		return true;
	}
	//直接複製檔案
	public static boolean fCopyFile(String sFileFrom, String sFileTo) throws Exception {
		try {
			// Removes any existing target first; the outcome of that delete is ignored and the
			// copy is still tried.
			fDeleteFileNoException(sFileTo);
			
			File file=new File(sFileFrom);
			FileInputStream input=new FileInputStream(file);
			FileOutputStream output=new FileOutputStream(sFileTo);
			// Copies through a 5120-byte buffer and writes only the len bytes each read returned,
			// since the last read is usually short.
			byte[] b=new byte[5120];
			int len;
			while((len=input.read(b))!=-1) {
				output.write(b,0,len);
			}
			output.flush();
			output.close();
			input.close();
			// The time is copied after the output is closed, so no later write changes it again.
			fSetModifyTime(sFileFrom,sFileTo);
			return true;
		} catch(Exception ex) {
			// Any exception becomes false, which fCopyPathFile takes as the signal to try
			// fFileRebootCopy.
			return false;
		}
	}
	//先複製成.epb暫存檔,重開機後再更新原檔(僅Windows)
	public static boolean fFileRebootCopy(String sFileFrom,String sFileTo) throws Exception {
		if(CGlobal.m_OS_TYPE==0) {
			// Copies to the target name plus ".epb", then hands the staged path and the real
			// target to the native call; on other OS types nothing is copied and false is
			// returned.
			String sFileToTemp=sFileTo+".epb";
			if(!fCopyFile(sFileFrom,sFileToTemp)) {
				return false;
			}
			CLog.fLog("fFileRebootCopy()-"+sFileFrom);
			CJAVADLL cjavadll=new CJAVADLL();
			return cjavadll.fFileRebootCopy(sFileToTemp,sFileTo);
		} else {
			CLog.fLog("fFileRebootCopy(): Because OS is not windows,copy file error,to be continue...");
			return false;
		}
	}
	// 刪除檔案或目錄,
	public static boolean fDeleteDirFile(String sfileName) throws Exception {
		// A missing path gives false and a line on standard output, not an exception; otherwise it
		// dispatches on file or directory.
		File file=new File(sfileName);
		// 判斷目錄或檔案是否存在
		if (!file.exists()) {
			System.out.println("Delete file fail：" + sfileName + " don't exist");
			return false;
		} else {
			// 判斷是否為檔案
			if (file.isFile()) {
				// 為檔案時呼叫刪除檔案方法
				return fDeleteFile(sfileName);
			} else {
				// 為目錄時呼叫刪除目錄方法
				return fDeleteDirectory(sfileName);
			}
		}
	}
	//刪除檔案(手動抓Exception)
	public static boolean fDeleteFileNoException(String fileName) {
		try {
			// 路徑為檔案且存在則進行刪除
			File file = new File(fileName);
			// true means only that a regular file was there; the result of delete is not checked.
			if (file.isFile() && file.exists()) {
				file.delete();
				return true;
			} else {
				return false;
			}
		} catch(Exception ex) {
			CLog.fLog("fDeleteFileNoException() delete " + fileName + " fail！"+ex);
			return false;
		}
	}
	// 刪除檔案,
	public static boolean fDeleteFile(String fileName) throws Exception {
		File file=new File(fileName);
		// 路徑為檔案且存在則進行刪除
		if (file.isFile() && file.exists()) {
			file.delete();
			return true;
		} else {
			System.out.println("delete " + fileName + " fail！");
			return false;
		}
	}
	// 刪除目錄及下面的檔案,
	public static boolean fDeleteDirectory(String sDir) throws Exception {
		// 如果sDir不以檔案分隔符結尾,自動添加檔案分隔符
		if (!sDir.endsWith(File.separator)) {
			// File drops a trailing separator again, so dirFile still names the same directory.
			sDir = sDir + File.separator;
		}
		File dirFile = new File(sDir);
		// 如果dir對應的檔案不存在,或者不是一個目錄,則退出
		if ((!dirFile.exists()) || (!dirFile.isDirectory())) {
			System.out.println("delete directory fail " + sDir + " don't exist！");
			return false;
		}
		boolean flag = true;
		// 刪除檔案夾下所有檔案(包括子目錄)
		File[] files = dirFile.listFiles();
		// Deletes depth first and stops at the first failure; the directory itself is removed only
		// after all children, since delete fails on a non-empty directory.
		for (int i = 0; i < files.length; i++) {
			// 刪除子檔案
			if (files[i].isFile()) {
				flag = fDeleteFile(files[i].getAbsolutePath());
				// 如果刪除失敗,則退出循環
				if (!flag)
					break;
			}
			// 刪除子目錄
			else {
				flag = fDeleteDirectory(files[i].getAbsolutePath());
				// 如果刪除失敗,則退出循環
				if (!flag)
					break;
			}
		}
		if (!flag)
			return false;
		
		// 刪除當前目錄
		if (dirFile.delete()) {
			return true;
		} else {
			return false;
		}
	}
	public static void main(String temp[]) {
		new CFileFunction();
	}
}

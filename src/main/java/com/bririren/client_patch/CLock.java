/*
 * Exclusive lock on the file named by m_File, held until fUnLock: it keeps two processes, or two
 * calls in one process, from running the same work. The file stays after unlocking.
 */
package com.bririren.client_patch;

import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;

public class CLock {
	public String m_File="";
	private RandomAccessFile m_RandomAccessFile=null;
	private FileLock m_FileLock=null;
	//取得lock,已被其他process或本process lock時傳回false
	public boolean fLock() throws Exception {
		fUnLock();
		m_RandomAccessFile=new RandomAccessFile(m_File,"rw");
		FileChannel channel=m_RandomAccessFile.getChannel();
		try {
			m_FileLock=channel.tryLock();
		} catch(OverlappingFileLockException ex) {
			m_FileLock=null;
		}
		if(m_FileLock==null) {
			fUnLock();
			return false;
		}
		return true;
	}
	//解除lock並關閉檔案,重複呼叫無影響
	public void fUnLock() throws Exception {
		if(m_FileLock!=null) {
			m_FileLock.release();
			m_FileLock=null;
		}
		if(m_RandomAccessFile!=null) {
			m_RandomAccessFile.close();
			m_RandomAccessFile=null;
		}
	}
}

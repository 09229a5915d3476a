/*
 * Builds the same small tree before each test and checks counting, recursive copying, deleting,
 * trailing-slash trimming and the reboot copy against it. The reboot copy test switches the shared
 * CGlobal.m_OS_TYPE and always puts the old value back, so later tests see it unchanged.
 */
package com.bririren.client_patch;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.*;
import org.junit.rules.TemporaryFolder;

/**
 * CFileFunction on real files in a temporary folder: a tree of a/1.txt, a/b/2.txt, a/b/3.txt.
 */
public class CFileFunctionTest {
	@Rule public TemporaryFolder m_Folder=new TemporaryFolder();
	private String m_Root;

	@Before
	public void fSetUp() throws Exception {
		m_Root=m_Folder.getRoot().getPath();
		CPatchTest.fWrite(m_Root+"/a/1.txt","1");
		CPatchTest.fWrite(m_Root+"/a/b/2.txt","2");
		CPatchTest.fWrite(m_Root+"/a/b/3.txt","3");
		// A fixed past time lets the copy test tell a kept modify time apart from the time the
		// copy was made.
		new File(m_Root+"/a/b/2.txt").setLastModified(1000000000000L);
	}

	@Test
	public void testCountByType() throws Exception {
		assertEquals(1,CFileFunction.fFileCount(m_Root+"/a",0));
		assertEquals(1,CFileFunction.fFileCount(m_Root+"/a",1));
		// Folder a holds 1.txt and folder b, so type 2, counting both, gives 2; fFileAllCount also
		// walks b, giving 3 for the three text files and 4 with b.
		assertEquals(2,CFileFunction.fFileCount(m_Root+"/a",2));
		assertEquals(0,CFileFunction.fFileCount(m_Root+"/a",3));
		assertEquals(3,CFileFunction.fFileAllCount(m_Root+"/a",1));
		assertEquals(4,CFileFunction.fFileAllCount(m_Root+"/a",2));
	}

	@Test
	public void testCopyTreeKeepsModifyTime() throws Exception {
		assertTrue(CFileFunction.fCopyPathFile(m_Root+"/a",m_Root+"/c"));
		assertEquals("3",CPatchTest.fRead(m_Root+"/c/b/3.txt"));
		assertEquals(1000000000000L,new File(m_Root+"/c/b/2.txt").lastModified());
		assertEquals(4,CFileFunction.fFileAllCount(m_Root+"/c",2));
	}

	@Test
	public void testDeleteFileTreeAndMissingPath() throws Exception {
		assertTrue(CFileFunction.fDeleteDirFile(m_Root+"/a/1.txt"));
		assertTrue(CFileFunction.fDeleteDirFile(m_Root+"/a"));
		assertFalse(new File(m_Root+"/a").exists());
		assertFalse(CFileFunction.fDeleteDirFile(m_Root+"/a"));
	}

	@Test
	public void testGetPathDropsOneTrailingSlash() throws Exception {
		// Only one slash comes off, so "dir//" gives "dir/", and a path without a trailing slash
		// is returned unchanged.
		assertEquals("dir/",CFileFunction.fGetPath("dir//"));
		assertEquals("dir",CFileFunction.fGetPath("dir"));
		assertEquals("",CFileFunction.fGetPath(""));
	}

	@Test
	public void testRebootCopyOnlyOnWindows() throws Exception {
		int iOS_TYPE=CGlobal.m_OS_TYPE;
		try {
			CGlobal.m_OS_TYPE=1;
			// OS type 1 must refuse the copy and return false.
			assertFalse(CFileFunction.fFileRebootCopy(m_Root+"/a/1.txt",m_Root+"/a/b/2.txt"));
			CGlobal.m_OS_TYPE=0;
			assertTrue(CFileFunction.fFileRebootCopy(m_Root+"/a/1.txt",m_Root+"/a/b/2.txt"));
			assertEquals("1",CPatchTest.fRead(m_Root+"/a/b/2.txt"));
			// No .epb file may stay beside the target once the copy is done.
			assertFalse(new File(m_Root+"/a/b/2.txt.epb").exists());
		} finally {
			CGlobal.m_OS_TYPE=iOS_TYPE;
		}
	}
}

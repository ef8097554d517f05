/*
 * Static helpers for the local file system: recursive directory deletion and copy, whole-file byte
 * reads and writes, renaming that replaces an existing target, and listing files whose names match
 * or avoid given fragments. Nothing is kept between calls, so the helpers can be called in any
 * order. The list-filling variants append to a caller-owned List and then sort the whole list by
 * File's natural path order. Most reads return null for a missing file instead of throwing, while
 * writes and copies pass IOException on to the caller.
 */
package com.lordara.safedb.crypto.util;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileUtil {

	/**
	 * Always returns a carriage return plus line feed, whatever the platform's own line separator
	 * is.
	 */
	public static String getDelimeter() {
		return "\r\n";
	}

	/**
	 * Depth-first: subdirectories are emptied and removed through recursion before the directory
	 * itself. Results of child deletions are ignored, so the returned value reflects only the
	 * final delete of path. A missing path returns false without touching anything.
	 */
	public static boolean deleteDirectory(File path) {
	    if(!path.exists()) {
	    	return false;
	    }
	    
	    File[] files = path.listFiles();
	    for(int i=0; i<files.length; i++)
	    {
	    	File file = files[i];
	        if(file.isDirectory()) {
	            deleteDirectory(file);
	        }
	        else {
		        file.delete();
	        }
	    }
	    
	    return path.delete();
	}

	/**
	 * Does nothing when the file is missing, and ignores the result of delete.
	 */
	public static void deleteFile(String name) {
		File file = new File(name);
		if(file.exists())
		{
			file.delete();
		}
	}

	/**
	 * Every element must be a File, or the cast throws ClassCastException. Failed deletions are
	 * not reported.
	 */
	public static void deleteFiles(ArrayList<?> fileList) {
		for(int i=0; i<fileList.size(); i++)
		{
			File file = (File)fileList.get(i);
			file.delete();
		}
	}

	/**
	 * The path and filename are joined with no separator, so path must already end with one. The
	 * finally block closes the stream even if write fails.
	 */
	public static void saveToFile(String path, String filename, byte[] data) throws IOException
	{
		FileOutputStream fos = new FileOutputStream(path + filename);
		try {
			fos.write(data);
		} finally {
			fos.close();
		}
	}
	
	public static void saveToFile(String filepath, byte[] data) throws IOException
	{
		// An existing file is truncated and overwritten.
		FileOutputStream fos = new FileOutputStream(filepath);
		fos.write(data);
		fos.close();
	}

	public static void saveToFileBeforeDelete(String filepath, byte[] data) throws IOException
	{
		// Passing an empty filename makes the joined output name equal to filepath itself.
		saveToFileBeforeDelete(filepath, "", data);
	}

	public static void saveToFileBeforeDelete(String path, String filename, byte[] data) throws IOException
	{
		deleteFile(path+File.separator+filename);
		// The output name is path plus filename with no separator added, matching the other
		// two-part saveToFile.
		FileOutputStream fos = new FileOutputStream(path + filename);
		fos.write(data);
		fos.close();
	}
	
	public static void saveToFileUTF8(String filepath, byte[] data) throws IOException
	{
		saveToFileUTF8(filepath, "", data);
	}

	public static void saveToFileUTF8(String filepath, String fileName, byte[] data) throws IOException
	{

	    // The bytes are first turned into text with the platform default charset and then written
	    // back out encoded as UTF-8.
	    Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filepath + fileName), "UTF8"));
	    out.write(new String(data));
	    out.flush();
	    out.close();
	}
	
	public static byte[] loadFromFile(String path, String filename) throws IOException
	{
		// Returns null when the file is absent. An empty file skips the loop and returns an empty
		// array.
		File file = new File(path, filename);
		if(file.exists() == true)
		{
			long l = 0;
			int i = 0;
			int READ_BLOCK_SIZE = 1024;
			long bl = file.length();
			byte[] t = null;
			FileInputStream fis = new FileInputStream(file);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			try {
			// The counter advances by a full block each pass, whatever read returns. For example,
			// a 2500-byte file loops three times, with l going 1024, 2048, 3072. Each write copies
			// only the i bytes actually read.
			while (l < bl)
			{
				t = new byte[READ_BLOCK_SIZE];
				i = fis.read(t, 0, READ_BLOCK_SIZE);
				baos.write(t, 0, i);
				l += READ_BLOCK_SIZE;
			}
			} finally {
				// Closes the input stream whether or not reading succeeded.
				fis.close();
			}

			byte[] rt = baos.toByteArray();

			return rt;
		}
		else {
			return null;
		}
	}

	public static byte[] loadFromFile(String fileName) throws IOException
	{
		// Same block loop as the path-and-name overload, with the name taken as a single path. The
		// stream is closed only when the loop finishes normally.
		File file = new File(fileName);
		if(file.exists() == true)
		{
			long l = 0;
			int i = 0;
			int READ_BLOCK_SIZE = 1024;
			long bl = file.length();
			byte[] t = null;
			FileInputStream fis = new FileInputStream(file);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			while (l < bl)
			{
				t = new byte[READ_BLOCK_SIZE];
				i = fis.read(t, 0, READ_BLOCK_SIZE);
				baos.write(t, 0, i);
				l += READ_BLOCK_SIZE;
			}
			fis.close();

			byte[] rt = baos.toByteArray();

			return rt;
		}
		else {
			return null;
		}
	}

	public static byte[] loadFromFile(File f) throws IOException
	{
		// Same block loop as the other overloads, but it starts from an existing File object.
		if(f.exists() == true)
		{
			long l = 0;
			int i = 0;
			int READ_BLOCK_SIZE = 1024;
			long bl = f.length();
			byte[] t = null;
			FileInputStream fis = new FileInputStream(f);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			while (l < bl)
			{
				t = new byte[READ_BLOCK_SIZE];
				i = fis.read(t, 0, READ_BLOCK_SIZE);
				baos.write(t, 0, i);
				l += READ_BLOCK_SIZE;
			}
			fis.close();

			byte[] rt = baos.toByteArray();

			return rt;
		}
		else {
			return null;
		}
	}

	/**
	 * Copies a file or a whole tree. For a directory, the target is created with mkdir, which
	 * needs its parent to exist, and each child is copied under the same name. For a file,
	 * targetdirectory is the destination file itself.
	 */
	public static void lotate(File sourcelocation, File targetdirectory) throws IOException {

		if (sourcelocation.isDirectory()) {
			if (!targetdirectory.exists()) {
				targetdirectory.mkdir();
			}

			String[] children = sourcelocation.list();
			for (int i=0; i<children.length; i++) {
				lotate(new File(sourcelocation, children[i]), new File(targetdirectory, children[i]));
			}
		}
		else {
			InputStream in = new FileInputStream(sourcelocation);
			try {
			OutputStream out = new FileOutputStream(targetdirectory);
			try {

			byte[] buf = new byte[1024];

			int len;
			// read returns -1 at end of stream, which ends the loop. Each write copies only the
			// bytes just read.
			while ((len = in.read(buf)) > 0){
				out.write(buf, 0, len);
			}
			} finally {
				out.close();
			}
			} finally {
				in.close();
			}

		}
	}

	public static void rename(File sourcelocation, File targetdirectory) throws IOException {

    	boolean result = false;
    	// Any existing target is deleted first so that renameTo can take its name. Both branches
    	// then make the same renameTo call.
    	if(targetdirectory.exists())  	{
    		targetdirectory.delete();
    		result = sourcelocation.renameTo(targetdirectory);
    	}
    	else
    	{
    		result = sourcelocation.renameTo(targetdirectory);
    	}

    	// A false result is printed to standard output and then raised as IOException, with both
    	// paths in the message.
    	if(!result) {
    		System.out.println("File rename fail : " + sourcelocation.getParent() + "/" + sourcelocation.getName() + " to " + targetdirectory.getParent() + "/" + targetdirectory.getName());
    		throw new IOException("File rename fail  : " + sourcelocation.getParent() + "/" + sourcelocation.getName() + " to " + targetdirectory.getParent() + "/" + targetdirectory.getName());
    	}
	}

	/**
	 * Recursively adds every regular file under f. A path that is neither a file nor a directory
	 * adds nothing.
	 */
	public static void getAllSubFiles(File f, List fList) {
	    if(f.isFile())  {
	    	fList.add(f);
	    }
	    else if(f.isDirectory()) {
	        File[] child = f.listFiles();
	        for(int i=0; i<child.length; i++) {
	        	getAllSubFiles(child[i], fList);
	        }
	    }
	    // The list is re-sorted after every recursive call, so it ends sorted by path even though
	    // it is appended out of order.
	    Collections.sort(fList);
	}
	
	public static void getIncludesFiles(File f, List fList, final String[] includes)
	{
		// Uses substring matching, not suffix matching.
		getIncludesFiles(f, fList, includes, false);
	}
	
	/**
	 * Looks one level deep only. Directories whose names match are added as well as files.
	 */
	public static void getIncludesFiles(File f, List fList, final String[] includes, final boolean isExt) {
	    
		File[] files = null;
		
		// With isExt, a name is kept if it ends with any entry. Otherwise it is kept if it
		// contains any entry. For example, includes {".log"} rejects "a.log.bak" in suffix mode
		// but keeps it in substring mode.
		if(isExt) {
			files = f.listFiles(new FilenameFilter() {
				public boolean accept(File dir, String name) {
					boolean flag = false;
					for(int i=0; i<includes.length; i++) {
						if(name.endsWith(includes[i])) {
							flag = true;
						}
					}
					return flag;
				}
			});
		} else {
			files = f.listFiles(new FileFilter() {
				public boolean accept(File file) {
					boolean flag = false;
					for(int i=0; i<includes.length; i++) {
						if(file.getName().indexOf(includes[i]) > -1) {
							flag = true;
						}
					}
					return flag;
				}
			});
		}

		for(int i=0; i<files.length; i++)
		{
			fList.add(files[i]);
		}
		
	    Collections.sort(fList);
	}

	/**
	 * Same matching as the list-filling overload, but the listFiles result is returned as is, in
	 * no guaranteed order.
	 */
	public static File[] getIncludesFiles(File folder, final String[] includes, final boolean isExt) {
		File[] files = null;
		
		if(isExt) {
			files = folder.listFiles(new FilenameFilter() {
				public boolean accept(File dir, String name) {
					boolean flag = false;
					for(int i=0; i<includes.length; i++) {
						if(name.endsWith(includes[i])) {
							flag = true;
						}
					}
					return flag;
				}
			});
		} else {
			files = folder.listFiles(new FileFilter() {
				public boolean accept(File file) {
					boolean flag = false;
					for(int i=0; i<includes.length; i++) {
						if(file.getName().indexOf(includes[i]) > -1) {
							flag = true;
						}
					}
					return flag;
				}
			});
		}
		
		return files;
	}
	
	public static File[] getIncludesFiles(File folder, final String startsWith, final String endsWith) {
		File[] files = null;
		// A name is kept only if it has both the given prefix and the given suffix.
		files = folder.listFiles(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				boolean flag = false;
				if(name.startsWith(startsWith) && name.endsWith(endsWith)) {
					flag = true;
				}
				return flag;
			}
		});
		return files;
	}


	public static void getExclueFiles(File f, List fList, final String[] excludes)
	{
		// Uses substring matching for the exclusions.
		getExclueFiles(f, fList, excludes, false);
	}
	
	/**
	 * The inverse of getIncludesFiles: a name is kept unless it matches any exclusion, by suffix
	 * when isExt is set and by substring otherwise.
	 */
	public static void getExclueFiles(File f, List fList, final String[] excludes, final boolean isExt) {
		File[] files = null;
		
		if(isExt) {
			files = f.listFiles(new FilenameFilter() {
				public boolean accept(File dir, String name) {
					boolean flag = true;
					for(int i=0; i<excludes.length; i++) {
						if(name.endsWith(excludes[i])) {
							flag = false;
						}
					}
					return flag;
				}
			});
		} else {
			files = f.listFiles(new FileFilter() {
				public boolean accept(File file) {
					boolean flag = true;
					for(int i=0; i<excludes.length; i++) {
						if(file.getName().indexOf(excludes[i]) > -1) {
							flag = false;
						}
					}
					return flag;
				}
			});
		}

		for(int i=0; i<files.length; i++) {
			// Unlike the include variant, only regular files are added, so subdirectories are
			// dropped.
			if(files[i].isFile())
			{
				fList.add(files[i]);
			}
		}
		
	    Collections.sort(fList);
	}
	
}

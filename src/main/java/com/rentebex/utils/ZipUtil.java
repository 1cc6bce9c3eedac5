/*
 * Extracts the entries of a zip file under a target prefix and can delete a file tree recursively.
 * unzip returns false when the archive is missing or any exception occurs, and true otherwise,
 * even when some entries were skipped.
 */
package com.rentebex.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public abstract class ZipUtil {
	public static boolean unzip(String file, String path) {
        try{
	        File f = new File(file);
	        if(f.exists()){
		        ZipFile zf = new ZipFile(file);
		        try {
		        for (Enumeration<? extends ZipEntry> entries = zf.entries(); entries.hasMoreElements();) {
		            ZipEntry entry = ( ZipEntry ) entries.nextElement();
		            // Entries whose name would leave the target are skipped without failing the
		            // whole extraction.
		            if (!staysInside(path, entry.getName())) {
		                continue;
		            }
		            if (entry.isDirectory()) { 
		                (new File(path+entry.getName())).mkdirs();
		                continue;
		            }
		            BufferedInputStream bis = new BufferedInputStream(zf.getInputStream(entry)); 
		            try {
		            // path is joined to the entry name with no separator added, so it should end
		            // with one.
		            File etmp = new File(path+entry.getName());
		            etmp.getParentFile().mkdirs();
		            // Any existing file is removed before the new contents are written.
		            etmp.delete();
		            FileOutputStream fos = new FileOutputStream(etmp);            
		            try {
		            BufferedOutputStream bos = new BufferedOutputStream(fos, 8192);
		            int count;
		            byte data[] = new byte[8192];
		            while ((count = bis.read(data, 0, 8192)) != -1) {
		                bos.write(data, 0, count);
		            }
		            bos.flush();
		            bos.close();
		            } finally {
		            fos.close();
		            }
		            } finally {
		            bis.close();
		            }
		        }     
		        } finally {
		        zf.close();
		        }
	        }else{
	        	return false;
	        }
        }catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
        return true;
    }

	private static boolean staysInside(String path, String name) {
		// With an empty target a leading slash or backslash makes the name absolute, so it is
		// refused.
		if ((path == null || path.length() == 0)
				&& (name.startsWith("/") || name.startsWith("\\")))
			return false;
		int depth = 0;
		// Counts depth by segment, splitting on either slash; .. steps up and any step above the
		// start rejects the name. Example: a/../../b goes 1, 0, -1 and is refused, while a/../b
		// ends at 1 and is kept.
		for (String part : name.split("[/\\\\]")) {
			if (part.equals("..")) {
				if (--depth < 0)
					return false;
			} else if (part.length() > 0 && !part.equals(".")) {
				depth++;
			}
		}
		return true;
	}

	/** Deletes a file, or a folder with all that unzip put in it. */
	public static void delete(File file) {
		// listFiles gives null for a plain file, so only folders recurse, and children go before
		// the parent, which must be empty to delete.
		File[] children = file.listFiles();
		if (children != null)
			for (File child : children)
				delete(child);
		file.delete();
	}
}

/*
 * Extracts a zip archive into a target directory. The constructor stores both paths and creates
 * the directory, and then unzip streams each entry to disk. It rejects any entry whose canonical
 * path leaves the directory and makes folders only for directory entries.
 */
package com.solralix.snake.utils;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Decompress {

	private String _zipFile;
	private String _location;

	public Decompress(String zipFile, String location) {
		_zipFile = zipFile;
		_location = location;

		// Creating the base directory up front lets top-level files be written even when the
		// archive has no directory entry for it.
		_dirChecker("");
	}

	public boolean unzip() {
		boolean success=false;
		FileInputStream fin = null;
		ZipInputStream zin =null;
		try{
			fin = new FileInputStream(_zipFile);
			zin = new ZipInputStream(fin);
			ZipEntry ze = null;
			while ((ze = zin.getNextEntry()) != null) {
				Log.v("Decompress", "Unzipping " + ze.getName());

				// Checked before anything is written, so a name like ../x aborts the whole
				// extraction; files already written stay on disk and unzip returns false.
				if (!_isInsideLocation(_location + "/" + ze.getName())) {
					throw new IOException("Entry is outside of the target dir: " + ze.getName());
				}

				if(ze.isDirectory()) {
					_dirChecker(ze.getName());
				} else {
					// Only directory entries create folders, so a file whose parent folder had no
					// earlier directory entry fails to open here, and the extraction stops.
					FileOutputStream fout = new FileOutputStream(_location + "/" + ze.getName());
					try {
						byte[] buffer = new byte[2048];
						int length;
						while ((length = zin.read(buffer)) != -1) {
							fout.write(buffer, 0, length);
						}
						zin.closeEntry();
					} finally {
						fout.close();
					}
				}
			}
			success=true;
		} catch(Exception e) {
			Log.e("Decompress", "unzip", e);
		} finally{
			if(fin!=null){
				try {
					fin.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(zin!=null){
				try {
					zin.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return success;
	}

	private boolean _isInsideLocation(String path) throws IOException {
		String base = new File(_location + "/").getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		// The trailing separator keeps a sibling such as /data/outX from matching the base
		// /data/out.
		return target.equals(base) || target.startsWith(prefix);
	}

	private void _dirChecker(String dir) {
		File f = new File(_location + "/" + dir);

		if(!f.isDirectory()) {
			f.mkdirs();
		}
	}
}

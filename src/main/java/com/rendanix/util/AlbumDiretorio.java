/*
 * Resolves an album folder as a child of the shared public DCIM directory on external storage.
 */
package com.rendanix.util;

import android.os.Environment;

import java.io.File;

public final class AlbumDiretorio extends AlbumStorageDirFactory  {

	public File getAlbumStorageDir(String albumName) {
		return new File (
				Environment.getExternalStoragePublicDirectory(
						Environment.DIRECTORY_DCIM
					), albumName
				);
    }
}

package com.tornerio.camera;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Folders of the camera's photos and videos, and their listing.
 */
public class FileOperateUtil {
	/** Type of the photo folder. */
	public static final int TYPE_IMAGE = 2;

	/**
	 * The folder of that type under the given root on external storage: "image" for photos,
	 * "video" otherwise.
	 */
	public static String getFolderPath(Context context, int type, String root) {
		File folder = new File(Environment.getExternalStorageDirectory(),
				root + File.separator + (type == TYPE_IMAGE ? "image" : "video"));
		folder.mkdirs();
		return folder.getPath();
	}

	/** The files of the folder whose names end with the suffix. */
	public static List<File> listFiles(String folder, String suffix) {
		List<File> result = new ArrayList<File>();
		File[] files = new File(folder).listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isFile() && file.getName().endsWith(suffix)) {
					result.add(file);
				}
			}
		}
		return result;
	}

	/** Sorts by time of change: oldest first when asc, newest first otherwise. */
	public static void sortList(List<File> files, final boolean asc) {
		Collections.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				int order = Long.compare(a.lastModified(), b.lastModified());
				if (order == 0) {
					order = a.getName().compareTo(b.getName());
				}
				return asc ? order : -order;
			}
		});
	}
}

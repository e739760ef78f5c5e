/*
 * Checks whether external storage is mounted and writes byte arrays to files there. Each public
 * save returns false instead of throwing when the name is empty, storage is absent or the file
 * cannot be opened. Both save methods hand the opened stream to doSave, which writes the whole
 * array and closes the stream.
 */
package com.melrivik.legend.util;

import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SDCardUtil {

	public static boolean avaiableSDCard() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED))// 存在SDCard
		{
			Logs.v("=====有SD卡======");
			return true;
		} else {
			Logs.v("=====无SD卡======");
			return false;
		}
	}

	public static File getSDCardRoot() {
		// Null when storage is not mounted. getSDCardRootPath checks first, so it also returns
		// null instead of dereferencing that null.
		return avaiableSDCard() ? Environment.getExternalStorageDirectory()
				: null;
	}

	public static String getSDCardRootPath() {
		return avaiableSDCard() ? getSDCardRoot().getPath() : null;
	}

	public static boolean save(String fileName, byte[] fileContent) {
		// A null or empty name is rejected before any file is touched.
		if (fileName == null || "".equals(fileName))
			return false;
		File file = new File(getSDCardRoot(), fileName);
		Logs.v("save path:"+file.toString());
		if (avaiableSDCard())
			try {
				return doSave(new FileOutputStream(file), fileContent);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		return false;
	}
	public static boolean save(String folderPath,String fileName, byte[] fileContent) {
		if (fileName == null || "".equals(fileName))
			return false;		
		File folder = new File(folderPath);
		// The folder is created before the mounted check, so it can be made even when the method
		// then returns false.
		if(!folder.exists()){
			folder.mkdirs();
		}
		File file = new File(folderPath, fileName);
		if(!file.exists()){

		}
		Logs.v("save path:"+file.toString());
		if (avaiableSDCard())
			try {
				return doSave(new FileOutputStream(file), fileContent);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		return false;
	}	

	/**
	 * Closes the stream on both paths. Returns false on IOException, and partial bytes may stay
	 * in the file.
	 */
	private static boolean doSave(FileOutputStream fileOutputStream,
			byte[] fileContent) {
		Logs.v("======DOSAVE=====");
		try {
			fileOutputStream.write(fileContent);
			fileOutputStream.close();
			Logs.v("sdutils save success!");
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			try {
				fileOutputStream.close();
			} catch (IOException closeError) {
				closeError.printStackTrace();
			}
		}
		return false;
	}
}

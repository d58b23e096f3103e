/*
 * Picks the folder for downloaded images and writes bitmaps to the external image path from
 * Constants, falling back to the app's private files directory when external storage is not
 * usable. hasSDCard checks storage and also creates the apk directory.
 */
package com.galvevio.mobile.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

public class FileUtils {
    public static String getImageDownloadDir(Context context){
        String filePath="";
        if (hasSDCard()) {
        	filePath =Constants.STORE_IMG_PATH;
		
        }else {
			String dirPath = context.getFilesDir().getPath();
			filePath =dirPath+File.separator+"mcwl_myhelper/image"+ File.separator;
		}
        return filePath;
    }
    /**
     * Returns true only if external storage is mounted and STORE_APK_PATH exists or mkdirs creates
     * it; a failed mkdirs gives false.
     */
    public static boolean  hasSDCard()
    {
        boolean flag=false;
        if(android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED))
        {
            File tempFile = new File(Constants.STORE_APK_PATH);
            if(!tempFile.exists())
            {
                flag = tempFile.mkdirs();
            }else {
                flag = true;
            }
        }
        return flag;
    }
    public static void saveToSDCard(Bitmap bm, String url) {
        String downFilePath = Constants.STORE_IMG_PATH;
        saveBitamp(bm, url, downFilePath);
    }
    private static void saveBitamp(Bitmap bm, String url, String downFilePath) {
        try {
            File dirFile = new File(downFilePath);
            if(!dirFile.exists()) {
                dirFile.mkdirs();
            }
            // The file name is the text after the last slash, or the whole url when it has none,
            // since lastIndexOf then returns -1; an existing file is left untouched.
            File file = new File(downFilePath + url.substring(url.lastIndexOf("/") + 1));
            if(!file.exists()) {

                FileOutputStream outStream = new FileOutputStream(file);
                // Only a name ending in .png is kept as PNG; any other name is written as JPEG at
                // quality 100.
                if (url.endsWith(".png")) {
                    bm.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                } else {
                    bm.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                }

                outStream.flush();
                outStream.close();
            }
        } catch (Exception e) {

            // Any failure is logged and not rethrown.
            Log.e("Exception", "Exception", e);
        }
    }
}

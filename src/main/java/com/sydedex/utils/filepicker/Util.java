package com.sydedex.utils.filepicker;

import android.os.Environment;
import android.text.TextUtils;

import com.sydedex.HippoConfig;

import java.io.File;

/**
 * Names and folders of the chat's files on this device, all under the app's external files
 * directory (no storage permission needed).
 */
public class Util {

    /**
     * The local name of a message's file: the muid goes before the extension, so two messages
     * with files of the same name keep separate copies ("manual.pdf" becomes "manual_<muid>.pdf").
     */
    public static String buildFileName(String fileName, String muid) {
        if (TextUtils.isEmpty(muid)) {
            return fileName;
        }
        if (TextUtils.isEmpty(fileName)) {
            return muid;
        }
        int dot = fileName.lastIndexOf('.');
        if (dot <= 0) {
            return fileName + "_" + muid;
        }
        return fileName.substring(0, dot) + "_" + muid + fileName.substring(dot);
    }

    /**
     * Folder of downloaded files of one kind (a FuguAppConstant.FOLDER_TYPE value), made if missing.
     */
    public static String getDownloadDirectory(String folder) {
        return directory(Environment.DIRECTORY_DOWNLOADS, folder);
    }

    /**
     * Folder of downloaded images of one kind (a FuguAppConstant.FOLDER_TYPE value), made if missing.
     */
    public static String getImageDirectory(String folder) {
        return directory(Environment.DIRECTORY_PICTURES, folder);
    }

    private static String directory(String type, String folder) {
        File base = new File(HippoConfig.getInstance().getContext().getExternalFilesDir(type), "Hippo");
        File directory = folder == null ? base : new File(base, folder);
        directory.mkdirs();
        return directory.getAbsolutePath();
    }
}

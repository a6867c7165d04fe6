package com.sydedex.utils.fileUpload;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.sydedex.utils.filepicker.Util;

import java.io.File;
import java.util.Locale;

/**
 * Finds the local copies of the chat's files and opens them in another app.
 */
public class FileManager {

    private static FileManager instance;

    /**
     * What the caller of openFile is told; onFailure when no app can open the file.
     */
    public interface FileCopyListener {
        void onFailure();

        void onComplete(boolean success, FileuploadModel model);

        void onStarted();
    }

    public static synchronized FileManager getInstance() {
        if (instance == null) {
            instance = new FileManager();
        }
        return instance;
    }

    /**
     * Path of the local copy of a file (a name from Util.buildFileName) in the download or image
     * folder of its kind; null when it was never downloaded.
     */
    public String getLocalFilePath(String fileName, String folder) {
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        for (String directory : new String[]{Util.getDownloadDirectory(folder), Util.getImageDirectory(folder)}) {
            File file = new File(directory, fileName);
            if (file.exists()) {
                return file.getAbsolutePath();
            }
        }
        return null;
    }

    /**
     * Opens the file with an ACTION_VIEW intent, shared through the app's FileProvider
     * (authority "<package>.provider") with read permission.
     */
    public void openFile(Activity activity, String path, FileCopyListener listener) {
        File file = new File(path);
        try {
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, getMimeType(file.getName()));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(intent);
        } catch (ActivityNotFoundException | IllegalArgumentException e) {
            listener.onFailure();
        }
    }

    private String getMimeType(String fileName) {
        int dot = fileName.lastIndexOf('.');
        String type = dot < 0 ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileName.substring(dot + 1).toLowerCase(Locale.ENGLISH));
        return type == null ? "*/*" : type;
    }
}

// Stand-in for PRDownloader (com.downloader): told of a download's progress.
package com.downloader;

public interface OnProgressListener {
    void onProgress(Progress progress);
}

// Stand-in for PRDownloader (com.downloader): told when a download starts or resumes.
package com.downloader;

public interface OnStartOrResumeListener {
    void onStartOrResume();
}

// Stand-in for PRDownloader (com.downloader): the entry point; download(url, dirPath, fileName).build() makes a request that start() runs.
package com.downloader;

/**
 * Downloads files over HTTP(S) into a folder; see DownloadRequest.
 */
public class PRDownloader {

    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }
}

package com.hyphenate.chat;

/**
 * Stand-in for the hosted chat service's SDK: the content of a file message. Nothing is
 * uploaded: the body keeps the local file's URI and name.
 */
public class EMNormalFileMessageBody extends EMMessageBody {
    private final String localUrl;
    private final String fileName;

    public EMNormalFileMessageBody(String localUrl, String fileName) {
        this.localUrl = localUrl;
        this.fileName = fileName;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public String getFileName() {
        return fileName;
    }
}

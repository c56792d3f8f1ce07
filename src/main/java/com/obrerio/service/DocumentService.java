package com.obrerio.service;

import com.obrerio.document.FileObj;

public class DocumentService {
    public static String getMimeType(String fileName_) {
        throw new UnsupportedOperationException("getMimeType");
    }

    public static FileObj getFileObj(String path_) throws Exception {
        throw new UnsupportedOperationException("getFileObj");
    }
}

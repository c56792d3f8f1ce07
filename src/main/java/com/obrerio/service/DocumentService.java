package com.obrerio.service;

import com.obrerio.document.FileObj;
import com.obrerio.document.Folder;
import com.obrerio.entity.Criteria;

import java.net.URLConnection;
import java.util.Vector;

public class DocumentService {
    /** The type by the name's extension, or null when it is not known. */
    public static String getMimeType(String fileName_) {
        return URLConnection.guessContentTypeFromName(fileName_);
    }

    /** The file at a path such as /Root/Users/admin/notes.txt, or null when there is none. */
    public static FileObj getFileObj(String path_) throws Exception {
        // For /Root/Users/admin/notes.txt this gives parentPath "/Root/Users/", folder "admin" and
        // file "notes.txt". A path with fewer than two slashes gives null.
        int fileAt = path_.lastIndexOf("/");
        int folderAt = path_.lastIndexOf("/", fileAt - 1);
        if (folderAt < 0)
            return null;
        Vector folders = new Folder().find(new Criteria(new String[] {"parentPath", "name"},
                new Object[] {path_.substring(0, folderAt + 1), path_.substring(folderAt + 1, fileAt)}), null);
        if (folders.size() == 0)
            return null;
        Vector files = new FileObj().find(new Criteria(new String[] {"parentId", "name"},
                new Object[] {new Long(((Folder) folders.elementAt(0)).getId()), path_.substring(fileAt + 1)}), null);
        return files.size() == 0 ? null : (FileObj) files.elementAt(0);
    }
}

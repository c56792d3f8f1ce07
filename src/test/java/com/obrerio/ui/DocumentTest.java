/*
 * Drives the document pages over HTTP as the logged-in admin and as a reader. The tests create a
 * subfolder, upload files as multipart posts to upload.jsp, list a folder and download through
 * DownLoadFile.jsp. The helpers build the requests by hand, and fileId takes the new file's id
 * from the page that answers an upload. Downloads go through a separate HttpClient that shares the
 * browser's cookies, so the session decides what the user may read. The class setup logs in admin
 * and creates the reader.
 */
package com.obrerio.ui;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obrerio.TestServer;
import com.obrerio.TestServer.Browser;
import com.obrerio.community.User;
import com.obrerio.document.FileObj;
import com.obrerio.document.Folder;
import com.obrerio.security.UserAcl;
import com.obrerio.service.DocumentService;
import com.obrerio.service.SecurityService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 9, 10 and 11: folders, upload and download. */
public class DocumentTest {
    static Browser admin;
    static User reader;

    @BeforeClass
    public static void installed() throws Exception {
        TestServer.installed();
        admin = TestServer.login("admin", "admin");
        reader = TestServer.user("reader", "Employee");
    }

    /** InstallTest counts the seeded users and folders, whichever class runs first */
    @AfterClass
    public static void removed() throws Exception {
        reader.delete();
        folder("Docs").delete();
    }

    /** posts upload.jsp as multipart: the fields name1, value1, ...; a part "file" when fileName is not null */
    static String upload(Browser browser, String fileName, String type, byte[] data, String... fields) throws Exception {
        String boundary = "----obrerio7d1";
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // fields come in name and value pairs, so the index steps by two and each pair becomes one
        // form part.
        for (int i = 0; i < fields.length; i += 2) {
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n"
                    + fields[i + 1] + "\r\n").getBytes(UTF_8));
        }
        if (fileName != null) {
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName
                    + "\"\r\nContent-Type: " + type + "\r\n\r\n").getBytes(UTF_8));
            // The raw bytes follow the part headers, so binary data is sent unchanged, and the
            // CRLF after them ends the part.
            body.write(data);
            body.write("\r\n".getBytes(UTF_8));
        }
        // The closing line adds two dashes after the boundary, which ends the multipart body.
        body.write(("--" + boundary + "--\r\n").getBytes(UTF_8));
        // The value of TestServer.installed() is used as the base URL the page path is added to.
        return browser.send(HttpRequest.newBuilder(URI.create(TestServer.installed() + "Document/upload.jsp"))
                .header("Content-Type", "multipart/form-data; boundary=" + boundary)
                .POST(BodyPublishers.ofByteArray(body.toByteArray())));
    }

    static HttpResponse<byte[]> download(Browser browser, String fileId) throws Exception {
        // A new HttpClient with the browser's cookie handler sends the same session but reads the
        // body as bytes, so binary downloads can be compared exactly.
        return HttpClient.newBuilder().cookieHandler(browser.cookies).build().send(HttpRequest.newBuilder(
                URI.create(TestServer.installed() + "Document/DownLoadFile.jsp?fileId=" + fileId)).build(),
                HttpResponse.BodyHandlers.ofByteArray());
    }

    static String fileId(String page) {
        // The upload answer shows the new file's id in a span with id fileId; if the span is
        // missing, the test fails with the whole page as its message.
        Matcher m = Pattern.compile("<span id=\"fileId\">(\\d+)</span>").matcher(page);
        assertTrue(page, m.find());
        return m.group(1);
    }

    static Folder folder(String name) throws Exception {
        return (Folder) new Folder().restore(name);
    }

    @Test
    public void subfolderUploadsVersionsAndDownloads() throws Exception {
        assertTrue(admin.get("Document/folder.jsp").contains("<h1 id=\"path\">/Root/</h1>"));
        // a subfolder takes its parent's path and rights
        SecurityService.setPermissions(reader, folder("Users"), 1, 0);
        String page = admin.post("Document/folder.jsp", "parentId", "" + folder("Users").getId(), "name", "Docs");
        assertTrue(page, page.contains("Created folder /Root/Users/Docs"));
        Folder docs = folder("Docs");
        assertEquals("/Root/Users/", docs.getParentPath());
        assertEquals(1, new UserAcl().restore(reader.getId(), "Folder", docs.getId()).getGrantRights());

        // two files: the type from the browser, or from the name when the browser says octet-stream
        byte[] text = "first notes\n".getBytes(UTF_8);
        // 9 MB from a fixed seed, so every run sends the same bytes, and the download must match
        // them exactly.
        byte[] big = new byte[9 * 1024 * 1024];
        new Random(7).nextBytes(big);
        String textId = fileId(upload(admin, "notes.txt", "text/plain", text, "parentId", "" + docs.getId()));
        String bigId = fileId(upload(admin, "big.zip", "application/octet-stream", big, "parentId", "" + docs.getId()));
        page = admin.get("Document/folder.jsp?folderId=" + docs.getId());
        assertTrue(page, page.contains("notes.txt") && page.contains("big.zip"));
        HttpResponse<byte[]> got = download(admin, textId);
        assertEquals("text/plain", got.headers().firstValue("Content-Type").get());
        assertArrayEquals(text, got.body());
        got = download(admin, bigId);
        // The browser declared octet-stream, so the zip type must come from the .zip name.
        assertEquals("application/zip", got.headers().firstValue("Content-Type").get());
        assertArrayEquals(big, got.body());

        // a second version, its type from the form
        byte[] second = "second notes\n".getBytes(UTF_8);
        // fileObjId names an existing file, so this saves a new version of it: the name field
        // keeps notes.txt although the upload is notes2.txt, and mimeType replaces the type the
        // browser sent.
        page = upload(admin, "notes2.txt", "text/plain", second, "fileObjId", textId, "name", "notes.txt",
                "mimeType", "text/x-notes");
        assertTrue(page, page.contains("Saved notes.txt, version 1"));
        // The reader downloads through a session of their own; the read right inherited from Users
        // lets them get the new version.
        got = download(TestServer.login("reader", "reader"), textId);
        assertEquals("text/x-notes", got.headers().firstValue("Content-Type").get());
        assertArrayEquals(second, got.body());
        // Looking the file up by its path gives the same id, so the new version kept the file
        // object.
        assertEquals(textId, "" + DocumentService.getFileObj("/Root/Users/Docs/notes.txt").getId());
    }

    @Test
    public void refusedUploadsAndDownloads() throws Exception {
        long projects = folder("Projects").getId();
        // An empty file name counts as no file, a post without parentId gives the no-folder
        // message, and a link may not carry uploaded data.
        assertTrue(upload(admin, "", "application/octet-stream", new byte[0], "parentId", "" + projects)
                .contains("No file given"));
        assertTrue(upload(admin, "a.txt", "text/plain", "a".getBytes(UTF_8)).contains("No folder given"));
        assertTrue(upload(admin, "a.txt", "text/plain", "a".getBytes(UTF_8), "parentId", "" + projects,
                "isLink", "true", "linkType", "http:", "linkPath", "http://localhost/").contains("Cannot upload file for a link"));

        // a link to a folder, without data, gives the folder back
        String linkId = fileId(upload(admin, null, null, null, "parentId", "" + projects, "name", "to ProjData",
                "isLink", "true", "linkType", "Folder", "linkId", "" + folder("ProjData").getId()));
        FileObj link = (FileObj) new FileObj(Long.parseLong(linkId)).restore();
        assertEquals("ProjData", link.getLinkedObject().getName());
        // An id the test never created gives the page's message in the body.
        assertTrue(new String(download(admin, "999999").body(), UTF_8).contains("No such file"));
    }

    @Test
    public void fileTheUserMayNotReadIsRefused() throws Exception {
        // Closed is saved directly, not through the page, and the reader gets no right on it here,
        // so the reader's download is refused with a message in the body.
        Folder closed = new Folder("Closed", Folder.getRootFolder().getId());
        closed.setParentPath("/Root/");
        closed.save();
        String secret = fileId(upload(admin, "secret.txt", "text/plain", "s".getBytes(UTF_8),
                "parentId", "" + closed.getId()));
        assertTrue(new String(download(TestServer.login("reader", "reader"), secret).body(), UTF_8)
                .contains("No read permission"));
    }

    @Test
    public void streamIsStoredUnderTheNewObjectsId() throws Exception {
        FileObj file = new FileObj("stream.txt", folder("ClubData").getId());
        // Reading through a freshly restored FileObj shows that saveStream stored the data under
        // the id of the object it saved.
        file.saveStream(new ByteArrayInputStream("streamed".getBytes(UTF_8)), true);
        assertEquals("streamed", new String(((FileObj) new FileObj(file.getId()).restore()).loadData(), UTF_8));
        // read from the end of the file on: nothing
        assertEquals(0, file.loadData(8, 0, 0).length);
    }
}

/*
 * Turns document-management form submissions into FileObj and Folder entities and saves them.
 * populateFileObj parses a multipart upload, buffers the uploaded bytes and fills a FileObj,
 * restoring it first when an id is given; it returns every form value together with that object.
 * saveFileObj then chooses a metadata-only save or a data save, depending on whether bytes were
 * buffered. populateFolder reads plain request parameters, and saveFolder derives the parent path
 * before saving. Both save methods return an empty string on success or a user-facing message
 * otherwise.
 */
package com.obrerio.ui;

import com.obrerio.document.FileAccessException;
import com.obrerio.document.FileObj;
import com.obrerio.document.Folder;
import com.obrerio.entity.EntityException;
import com.obrerio.entity.NotFoundException;
import com.obrerio.service.DocumentService;
import com.obrerio.service.SecurityService;
import com.oreilly.servlet.multipart.FilePart;
import com.oreilly.servlet.multipart.MultipartParser;
import com.oreilly.servlet.multipart.ParamPart;
import com.oreilly.servlet.multipart.Part;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

public class DocumentMgmtPage {
	/**
	 * 10 MiB, or 10,485,760 bytes: used both as the parser's request size limit and as the size of
	 * each file buffer.
	 */
	public static final int MAX_BUFSIZE = 10 * 1024 * 1024;

	public static HashMap populateFileObj(HttpServletRequest request,
			FileObj fileObj) throws IOException, EntityException,
			NotFoundException {
		// The returned map holds each non-openId form value by name, and a repeated name keeps its
		// last value; the FileObject and openIds entries are added at the end.
		HashMap map = new HashMap();
		// get all open IDs - associated with a many-to-many relationship in open edit

		HashMap openIds = new HashMap();

		MultipartParser multi = null;
		String contentType = null;
		byte[] inbuf = null;
		String fileObjId = null;
		String name = null;
		String parentId = null;
		String ownerId = null;
		String ownerGroupId = null;
		String lockerId = null;
		String mimeType = null;
		String summary = null;
		String isLink = null;
		String linkType = null;
		String linkId = null;
		String linkPath = null;
		String description = null;
		// create a MultipartParser
		// (this is ready to receive a file,
		// 10Mb maximum)
		multi = new MultipartParser(request, MAX_BUFSIZE);

		// walk through all parts: file parts give the uploaded data
		// and its original filename, param parts give form values

		Part nextPart = multi.readNextPart();
		String filename = null;
		while (nextPart != null) {
			// Each file part overwrites filename, so with several file parts the last one's name
			// wins, while the bytes come from the last part that had a filename.
			if (nextPart.isFile()) {
				filename = ((FilePart) nextPart).getFileName();
				if (filename != null) {
					contentType = ((FilePart) nextPart).getContentType();
					// get input stream
					InputStream filein = ((FilePart) nextPart).getInputStream();

					int bytes = 0;
					int len = MAX_BUFSIZE;
					inbuf = new byte[len];

					// read until the buffer is full or the stream ends
					int read;
					// A single read may return fewer bytes than requested, so reading loops until
					// the buffer is full or the stream reports -1; any data beyond 10 MiB is not
					// read.
					while (bytes < len
							&& (read = filein.read(inbuf, bytes, len - bytes)) != -1) {
						bytes += read;
					}

					// Shrinks the buffer to the bytes actually read. For example, a 3,000-byte
					// upload leaves a 3,000-byte array, and an empty upload gives a zero-length
					// array rather than null.
					if (bytes < len) {
						byte[] smallBuf = new byte[bytes];
						for (int i = 0; i < smallBuf.length; i++)
							smallBuf[i] = inbuf[i];
						inbuf = smallBuf;
					}
				}

			} else if (nextPart.isParam()) {
				String paramName = nextPart.getName();
				String value = ((ParamPart) nextPart).getStringValue();
				// Repeated openId values are collected as map keys, so duplicate values collapse
				// into one entry.
				if ("openId".equals(paramName)) {
					openIds.put(value, "");
				} else {
					map.put(paramName, value);
				}
			}

			nextPart = multi.readNextPart();
		}

		// retrieve all parameters
		fileObjId = (String) map.get("fileObjId");

		name = (String) map.get("name");
		parentId = (String) map.get("parentId");

		ownerId = (String) map.get("ownerId");
		ownerGroupId = (String) map.get("ownerGroupId");

		lockerId = (String) map.get("lockerId");

		mimeType = (String) map.get("mimeType");

		summary = (String) map.get("summary");

		isLink = (String) map.get("isLink");
		linkType = (String) map.get("linkType");
		linkId = (String) map.get("linkId");
		linkPath = (String) map.get("linkPath");

		description = (String) map.get("description");

		if (name == null || name.trim().length() == 0) {
			name = filename;
		}

		if (mimeType == null || mimeType.trim().length() == 0) {
			mimeType = contentType;
		}

		// MIME type precedence is the form's mimeType, then the part's content type, then a lookup
		// by filename suffix when the type is still null or generic. application/octet-stream is
		// used as a default only when a file was named.
		if (mimeType == null
				|| mimeType.equals("application/octet-stream")) {
			if (filename != null) {
				String suffixMime = DocumentService.getMimeType(filename);
				if (suffixMime != null) {
					mimeType = suffixMime;
				}
				if (mimeType == null) {
					mimeType = "application/octet-stream";
				}
			}
		}
		if (mimeType != null && mimeType.equals("image/pjpeg")) {
			mimeType = "image/jpeg";
		}

		fileObj.setId(HTMLUtils.getLong(fileObjId));
		// Restoring the existing record first means fields missing from the form keep their stored
		// values; only non-null parameters overwrite them.
		if (fileObj.getId() > 0) {
			fileObj.restore();
		}

		// Null when no file was uploaded, which makes saveFileObj do a metadata-only save.
		fileObj.setData(inbuf);

		if (name != null)
			fileObj.setName(name);

		if (parentId != null)
			fileObj.setParentId(HTMLUtils.getLong(parentId));

		if (ownerId != null)
			fileObj.setOwnerId(HTMLUtils.getLong(ownerId));

		if (ownerGroupId != null)
			fileObj.setOwnerGroupId(HTMLUtils.getLong(ownerGroupId));

		if (lockerId != null)
			fileObj.setLockerId(HTMLUtils.getLong(lockerId));

		if (mimeType != null)
			fileObj.setMimeType(mimeType);

		if (summary != null)
			fileObj.setSummary(summary);

		if (isLink != null)
			fileObj.setIsLink(HTMLUtils.getBoolean(isLink));

		// Set even when null, so a form without a description clears the stored one.
		fileObj.setDescription(description);

		if (fileObj.getIsLink()) {
			fileObj.setLinkType(linkType);
			fileObj.setLinkId(HTMLUtils.getInt(linkId));
			fileObj.setLinkPath(linkPath);
		} else {
			fileObj.setLinkType(null);
			fileObj.setLinkId(0);
			fileObj.setLinkPath(null);
		}

		map.put("FileObject", fileObj);
		map.put("openIds", openIds);

		return map;
	}

	public static Folder populateFolder(HttpServletRequest request,
			Folder targetFolder) {
		// Builds a fresh Folder from ordinary request parameters; absent parameters leave the
		// Folder's defaults in place.
		Folder folder = new Folder();

		String name = request.getParameter("name");
		String parentId = request.getParameter("parentId");
		String ownerId = request.getParameter("ownerId");
		String ownerGroupId = request.getParameter("ownerGroupId");
		String parentPath = request.getParameter("parentPath");

		String description = request.getParameter("description");

		if (name != null)
			folder.setName(name);

		if (parentId != null)
			folder.setParentId(HTMLUtils.getLong(parentId));

		if (ownerId != null)
			folder.setOwnerId(HTMLUtils.getLong(ownerId));

		if (ownerGroupId != null)
			folder.setOwnerGroupId(HTMLUtils.getLong(ownerGroupId));

		if (description != null)
			folder.setDescription(description);

		if (parentPath != null) {
			folder.setParentPath(parentPath);
		}

		return folder;
	}

	public static String saveFileObj(FileObj fileObj) throws EntityException,
			FileAccessException, IOException {
		// Without buffered data only metadata is saved. Uploaded bytes are refused for a link, and
		// in that case permissions are not copied from the parent.
		if (fileObj.getData() == null) {
			fileObj.save();
		} else {
			if (fileObj.getIsLink()) {
				return "Cannot upload file for a link";
			}
			fileObj.saveData();
		}

		SecurityService.setPermissionsFromParent(fileObj);
		return "";
	}

	public static String saveFolder(Folder targetFolder) throws EntityException {
		// A missing parent path is derived by restoring the parent folder and appending its name
		// to its own path; for example, a parent with path /docs/ and name reports gives
		// /docs/reports/.
		if (targetFolder.getParentPath() == null
				|| targetFolder.getParentPath().trim().length() == 0) {
			Folder folder = new Folder(targetFolder.getParentId());
			try {
				folder.restore();
				targetFolder.setParentPath(folder.getParentPath()
						+ folder.getName() + "/");
			} catch (NotFoundException x) {
				return "Unable to retrieve parent folder " + x.getMessage();
			}
		}
		targetFolder.save();
		SecurityService.setPermissionsFromParent(targetFolder);
		return "";
	}
	
}

package com.solralix.snake.entity.net;

import java.io.Serializable;

/**
 * A file to upload, or one already uploaded: local path, type (300 picture, 400 voice...), size,
 * suffix, SHA-1 fingerprint, the server id (mid) the upload reply gives, the net folder it goes
 * to and the upload state (see UploadFileThread.uploadOne). As an Uploadable it uploads itself:
 * a successful upload copies the server's result into it. The chat's
 * oldmessage.oldentity.XFile extends it with its picture formats.
 */
public class XFile implements Serializable, Uploadable {
	private static final long serialVersionUID = -3151860773562183573L;
	/** Result code of a successful UploadFileThread upload. */
	public static final int UPLOAD_SUCCESS = 1;

	private String fullPath;
	private int type;
	private long size;
	private String suffix;
	private String mid;
	private String fingerprint;
	private String netFolderID;
	private int uploadState;

	public String getFullPath() {
		return fullPath;
	}

	public void setFullPath(String fullPath) {
		this.fullPath = fullPath;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	/**
	 * Never returns null: a missing suffix reads as an empty string.
	 */
	public String getSuffix() {
		if (suffix == null) {
			suffix = "";
		}
		return suffix;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	/**
	 * Null until computed: UploadUtils.openFile computes it only when this is null.
	 */
	public String getFingerprint() {
		return fingerprint;
	}

	public void setFingerprint(String fingerprint) {
		this.fingerprint = fingerprint;
	}

	/**
	 * Never returns null (it goes into the upload URL): no folder reads as an empty string.
	 */
	public String getNetFolderID() {
		if (netFolderID == null) {
			netFolderID = "";
		}
		return netFolderID;
	}

	public int getUploadState() {
		return uploadState;
	}

	@Override
	public String getFilePath() {
		return fullPath;
	}

	/**
	 * On success the uploaded copy's mid, size, suffix and fingerprint are taken over, so this
	 * file then carries its server id. A failed upload changes nothing.
	 */
	@Override
	public void onUploaded(int code, XFile xfile) {
		if (code == UPLOAD_SUCCESS && xfile != null && xfile != this) {
			mid = xfile.getMid();
			size = xfile.getSize();
			suffix = xfile.getSuffix();
			fingerprint = xfile.getFingerprint();
		}
	}
}

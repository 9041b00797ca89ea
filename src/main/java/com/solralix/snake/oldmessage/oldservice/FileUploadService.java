package com.solralix.snake.oldmessage.oldservice;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.solralix.snake.SolraLixSnakeApp;
import com.solralix.snake.entity.net.Uploadable;
import com.solralix.snake.oldmessage.oldentity.XFile;
import com.solralix.snake.utils.UploadFileThread;
import com.solralix.snake.utils.dLog;

/**
 * Uploads the file in the extra "file" (an oldentity.XFile, e.g. a recorded voice comment of type
 * 400), one request at a time. On success it sends a local broadcast with the action
 * FileUploadService.action, "state" 10 and "file" = the same XFile carrying the server mid.
 */
public class FileUploadService extends IntentService {

	private static final String TAG = "FileUploadService";

	public static final int STATE_UPLOADED = 10;

	public static String action = "com.solralix.snake.fileupload.action";

	public FileUploadService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		final XFile file = (XFile) intent.getSerializableExtra("file");
		if (file == null) {
			return;
		}
		Uploadable uploadable = new Uploadable() {

			@Override
			public void onUploaded(int code, com.solralix.snake.entity.net.XFile uploaded) {
				// On success UploadFileThread has filled in the mid from the server reply.
				if (code == com.solralix.snake.entity.net.XFile.UPLOAD_SUCCESS
						&& !TextUtils.isEmpty(uploaded.getMid())) {
					file.setMid(uploaded.getMid());
					Intent result = new Intent(action);
					result.putExtra("state", STATE_UPLOADED);
					result.putExtra("file", file);
					LocalBroadcastManager.getInstance(SolraLixSnakeApp.app).sendBroadcast(result);
				} else {
					dLog.e(TAG, "upload failed (" + code + "): " + file.getFullPath());
				}
			}

			@Override
			public String getFilePath() {
				return file.getFullPath();
			}
		};
		// Runs the upload on this service's worker thread.
		new UploadFileThread(uploadable, null).run();
	}
}

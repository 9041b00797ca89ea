/*
 * Uploads one local file over a raw socket as a task, resuming from a server-supplied offset when
 * the file's upload state asks for it. call or run drives uploadOne through its prepare, continue,
 * send and finish states, closes the file, then reports the numeric result to the Uploadable and,
 * if one was given, to the UploadUI. Sending goes through connectServer, which opens the socket
 * and output stream kept in fields. It then goes through uploadFile, which streams 4 KB blocks,
 * broadcasts progress and reads the server's JSON reply for the mid value. Each instance holds
 * per-upload stream state, so it serves one file.
 */
package com.solralix.snake.utils;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.solralix.snake.SolraLixSnakeApp;
import com.solralix.snake.entity.net.UploadInfo;
import com.solralix.snake.entity.net.Uploadable;
import com.solralix.snake.entity.net.XFile;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.net.Socket;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadFileThread implements Callable<XFile>{

    /**
     * Action of the local broadcast, which carries "progress" (percent) and "file" (full path)
     * extras.
     */
    public static final String UPLOAD_PROGRESS_ACTION = "com.solralix.upload.progress";

    public static String LOGTAG = "upser";

    private OutputStream uploadStream;

    private Socket socket;

    /**
     * Loop condition for uploadFile; it stays true, so the block loop ends only at end of file or
     * on an I/O error.
     */
    private boolean upload = true;

    /**
     * Block size in bytes for each read and write in uploadFile.
     */
    private final int BLOCK_MAX = 4*1024;

    /**
     * Result codes handed to onUploaded and onUploadedUIUpdate; uploadOne returns 1, -1 or -3.
     */
    private final int UPLOAD_ONE_SUCC = 1;
    private final int UPLOAD_ONE_ERR = -1;
    //网络原因中断
    private final int UPLOAD_ONE_INTERRUPT = -2;
    private final int UPLOAD_ONE_SPACEFULL = -3;


    private XFile file;
    private RandomAccessFile fileInStream;
    private Uploadable uploadable;
    private UploadUI uploadUI;
    /**
     * Held weakly, so a listener that has been garbage collected is skipped.
     */
    private WeakReference<UploadProgressListener> progressListener;
    public interface UploadUI {

        void onUploadedUIUpdate(int result,Uploadable uploadable,XFile file);
    }
    public interface UploadProgressListener {

        void onProgress(String filePath, int percent);
    }

    /**
     * With a null uploadable no XFile is built, so call and run do nothing and call returns null.
     */
    public  UploadFileThread(Uploadable uploadable,UploadUI uploadUI) {
        this.uploadable = uploadable;
        this.uploadUI = uploadUI;
        if(uploadable != null){
            file = new XFile();
            file.setFullPath(uploadable.getFilePath());
        }
    }

    @Override
    public XFile call() throws Exception {
        // closeFileStream runs after every uploadOne return, early error returns included, because
        // uploadOne opens the file first.
        if(file != null){

            int result = uploadOne(file);
            closeFileStream();

            if(uploadable != null){
                uploadable.onUploaded(result, file);
                if(uploadUI != null)
                    uploadUI.onUploadedUIUpdate(result, uploadable, file);
            }
        }
        return file;
    }

    /**
     * Adds a per-file progress callback alongside the local broadcast.
     */
    public UploadFileThread(Uploadable uploadable, UploadUI uploadUI, WeakReference<UploadProgressListener> progressListener) {
        this(uploadable, uploadUI);
        this.progressListener = progressListener;
    }

    /**
     * Same flow as call, without a return value.
     */
    public void run() {
         if(file != null){

           int result = uploadOne(file);
           closeFileStream();

           if(uploadable != null){
               uploadable.onUploaded(result, file);
               if(uploadUI != null)
                   uploadUI.onUploadedUIUpdate(result, uploadable, file);
           }
       }
    }

    // upload states: 0 prepare, 3 register to server, 4 continue,
    // 5 uploaded without end, 30 handle interrupt
    private int uploadOne(XFile xFile){

        //准备 连接服务器，获取封装类
        int uploadState = xFile.getUploadState();

        UploadInfo uploadInfo;

        // Opened before any state check so the continue path can seek in it; call or run closes it
        // afterwards.
        fileInStream = UploadUtils.openFile(xFile, SolraLixSnakeApp.app.getContentResolver());

        if(uploadState == 0){
        	
            // Status 1 or 2 means already uploaded and counts as success, and 5 means no space.
            // Status -3 and a missing server IP are errors. Any other status moves on to sending
            // from offset 0.
            uploadInfo = UploadUtils.prepareForUpload(xFile);

            if(uploadInfo != null){
            	
                dLog.d(LOGTAG, "prepare ret:"+uploadInfo.getStatus());

                if(uploadInfo.getStatus() == 1 || uploadInfo.getStatus() == 2 ){//已经上传
                    return UPLOAD_ONE_SUCC;
                }else if(uploadInfo.getStatus() == 5){
                    //空间已满
                    return UPLOAD_ONE_SPACEFULL;
                }else if(uploadInfo.getStatus() == -3){
                    return UPLOAD_ONE_ERR;
                }
                else if(uploadInfo.getServerIP() == null){
                    return UPLOAD_ONE_ERR;
                }else{
                    uploadState = 3;
                }
            }else {
            	
                return UPLOAD_ONE_ERR;
            }

        }else{
            // States other than 0 still fetch upload info; states 3 and 4 need it, which is
            // checked just below.
            uploadInfo = UploadUtils.prepareForUpload(xFile);
        }
        long startPos = 0;

        if((uploadState == 3 || uploadState == 4) && uploadInfo == null){
            return UPLOAD_ONE_ERR;
        }

        if(uploadState == 4){
            //断点续传
                startPos = UploadUtils.getContinueOffset(uploadInfo, xFile.getSuffix());
                dLog.d(LOGTAG, "STATE_TO_CONTINUE "+startPos);

                if(startPos == -1){
                    return UPLOAD_ONE_ERR;
                }

                try {
                    fileInStream.seek(startPos);
                } catch (IOException e) {
                    e.printStackTrace();
                    return UPLOAD_ONE_ERR;
                }
                uploadState = 3;
        }

        if(uploadState == 3){
            //请求 上传服务器

            if (!connectServer(xFile, uploadInfo, startPos)) {
                dLog.d(LOGTAG, " connectServer fail");
                return UPLOAD_ONE_ERR;
            }

            //开始上传
            if (!uploadFile(startPos, xFile, uploadInfo)) {

                return UPLOAD_ONE_ERR;
            }
            // Sending finished and the server's reply was read.
            uploadState = 5;

        }

        if(uploadState == 5 ){
            //上传成功，检查结束结果
            dLog.d(LOGTAG, "endupload");
            int nRes = 200;
            dLog.d(LOGTAG, "endupload ret:" + nRes);


            final int ERR_DAMAGED = 510;
            final int ERR_NO_ENOUGH_SPACE = 520;
            final int ERR_NO_PRIVI = 530;

            // Codes 510, 520 and 530, and any value other than 200, turn a finished upload into an
            // error result.
            if(nRes == ERR_DAMAGED || nRes == ERR_NO_ENOUGH_SPACE || nRes == ERR_NO_PRIVI){
                dLog.d(LOGTAG, "file damaged,upload again");

                return UPLOAD_ONE_ERR;
            }else if(nRes != 200){

                dLog.d(LOGTAG, "endUpload false");
                return UPLOAD_ONE_ERR;
            }
        }

        if(uploadState == 30){
            dLog.d(LOGTAG, "STATE_HANDLE_INTERRUPT");
        }
        // Any state not rejected above ends here as success, including 30, which is only logged.
        return UPLOAD_ONE_SUCC;
    }

    /**
     * Returns true only when both the socket and its output stream, set up for uploadPos, were
     * created. Both are stored in fields for uploadFile.
     */
    private boolean connectServer(XFile fileItem, UploadInfo uploadInfo, long uploadPos) {

        boolean res = false;
        dLog.d(LOGTAG, "connectServer: "+uploadInfo.getServerIP()+":"+uploadInfo.getPort());
        long start = System.currentTimeMillis();

        socket = UploadUtils.createSocket(fileItem, uploadInfo);
        dLog.d(LOGTAG, "connect return");
        if (socket != null) {
            uploadStream = UploadUtils.initOutputStream(socket, fileItem, uploadInfo, uploadPos);
            dLog.d(LOGTAG, "uploadStream return");
            if (uploadStream != null) {
                res = true;
            }
        }
        return res;
    }

    /**
     * Needs connectServer to have set socket and uploadStream, and fileInStream to sit at
     * startPos. Returns true only when every byte was sent and the reply was read without an
     * exception. It closes the upload stream and the file in every case.
     */
    public boolean uploadFile(long startPos, XFile file, UploadInfo uploadInfo) {

        boolean sockClean = false;

        long start = System.currentTimeMillis();

        int total = 0;

        long now = System.currentTimeMillis();

        byte[] buf = new byte[BLOCK_MAX];

        while(upload){

            // Each pass sends the smaller of the remaining bytes and one block. A 10000-byte file
            // from offset 0 goes out as 4096, 4096 and 1808 bytes; then the remaining count
            // reaches 0 and ends the loop as a clean finish.
            long currentSize = file.getSize() - startPos;

            if(currentSize > BLOCK_MAX){
                currentSize = BLOCK_MAX;
            }

            if(currentSize <= 0)
            {
                sockClean = true;
                break;
            }

            try {

                fileInStream.read(buf, 0, (int) currentSize);
                uploadStream.write(buf,0,(int) currentSize);
                uploadStream.flush();
                startPos += currentSize;
                total += currentSize;
                // Percent of the whole file, not of this session, so a resumed upload starts above
                // zero; after the first 4096 of 10000 bytes it is 40. The long offset is
                // multiplied by 100 before dividing so the integer result does not drop to 0.
                sendUpdateBroadcast((int) ((startPos * 100) / file.getSize()), file.getFullPath());
            } catch (IOException e) {
                e.printStackTrace();
                dLog.d(LOGTAG, "up io exception");
                // An I/O error leaves sockClean false, so the method reports failure.
                break;
            }
        }

        if (sockClean) {
            try {
                dLog.d(LOGTAG, "upload file over:" + startPos);
                long startRead = System.currentTimeMillis();
                InputStream inputStream = socket.getInputStream();
                
                byte[] recvBuffer = new byte[2*1024];
                // The reply is read in 2 KB chunks until it parses or the stream ends. Text before
                // the first "{" is dropped so the rest parses as JSON.
                ByteArrayOutputStream recvData = new ByteArrayOutputStream();
                int n;
                while ((n = inputStream.read(recvBuffer, 0, recvBuffer.length)) != -1) {
                    recvData.write(recvBuffer, 0, n);
                    // Stops as soon as the buffered text parses, without waiting for the server to
                    // close the connection.
                    if (isCompleteReply(new String(recvData.toByteArray()))) {
                        break;
                    }
                }
                String str = new String(recvData.toByteArray());
                dLog.d(LOGTAG, "socket resp2:" + str);
                try {
                	int index = str.indexOf("{");
                	if (index != -1) {
                		str = str.substring(index);
                		JSONObject jsonObject = new JSONObject(str);
                		JSONObject att = jsonObject.optJSONObject("attachment");
                		if (att != null) {
                			// The attachment's mid becomes both the upload info's net id and the
                			// file's mid. A reply without an attachment object leaves both
                			// unchanged.
                			uploadInfo.setNetFID(att.optString("mid"));
                			file.setMid(att.optString("mid"));
						}
					}
				} catch (JSONException e) {
					// A malformed reply is only logged, and the upload still counts as successful.
					e.printStackTrace();
				}
                inputStream.close();
                socket.close();

                long end = System.currentTimeMillis();
                dLog.d(LOGTAG, "socketclose:"+(end-startRead)+"ms");

                // The final 100 percent is sent only after the reply has been handled.
                sendUpdateBroadcast(100, file.getFullPath());

            } catch (Exception e) {
                // Any failure while reading the reply or closing the socket turns the result into
                // failure.
                sockClean = false;
                dLog.d(LOGTAG, "socket read exception");
                e.printStackTrace();
            }
        }
        try {
            uploadStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fileInStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sockClean;
    }

    private boolean isCompleteReply(String str) {
        // Returns true only once the text from the first "{" parses as a JSON object, so a reply
        // split across reads keeps the loop reading.
        int index = str.indexOf("{");
        if (index == -1) {
            return false;
        }
        try {
            new JSONObject(str.substring(index));
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    private void closeFileStream() {
        if (fileInStream != null) {
            try {
                fileInStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void sendUpdateBroadcast(int progress, String filePath) {
        // Sent through LocalBroadcastManager, so only receivers registered inside this app process
        // get it.
        Intent intent = new Intent(UPLOAD_PROGRESS_ACTION);
        intent.putExtra("progress", progress);
        intent.putExtra("file", filePath);
        LocalBroadcastManager.getInstance(SolraLixSnakeApp.app).sendBroadcast(intent);
        if (progressListener != null) {
            UploadProgressListener listener = progressListener.get();
            if (listener != null) {
                listener.onProgress(filePath, progress);
            }
        }
    }
}

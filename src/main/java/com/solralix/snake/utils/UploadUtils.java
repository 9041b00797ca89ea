/*
 * Prepares and sends single-file uploads over a raw socket: prepareForUpload supplies fixed server
 * details, openFile resolves the file, records its suffix, size and SHA-1 fingerprint and opens it
 * read-only, createSocket connects to the server, and initOutputStream writes a hand-built HTTP
 * POST header carrying the user's id and token, the fingerprint and the size. openFile must run
 * before initOutputStream so the fingerprint is filled in; otherwise the query carries the text
 * null. compressFile separately writes a downscaled JPEG copy of wide images into the base folder.
 * The state constants are the status codes an upload record can take.
 */
package com.solralix.snake.utils;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.solralix.snake.SolraLixSnakeApp;
import com.solralix.snake.entity.net.UploadInfo;
import com.solralix.snake.entity.net.XFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.MessageDigest;

public class UploadUtils {

    /**
     * Sent as the upchannel query parameter by initOutputStream; being public and non-final,
     * callers can change it before a request is built.
     */
    public static String upchannel = "3";

    public final static int MAX_CONNECT_ERR = 6;
    public final static int PIC_MAX_WIDTH = 800;
    private final static String LOGTAG = "upload";

    /**
     * Upload status codes stored on UploadInfo; prepareForUpload starts a record at 3, which is
     * STATE_TO_UPLOAD.
     */
    public static final int STATE_TO_PREPARE = 0;
    public static final int STATE_TO_UPLOAD = 3;
    public static final int STATE_TO_CONTINUE = 4;
    public static final int STATE_TO_ENDUPLOAD = 5;
    public static final int STATE_TO_SHARE = 7;
    public static final int STATE_COMPLETE = 10;
    public static final int STATE_NETWORKERR = 20;
    public static final int STATE_WIFIONLY = 21;
    public static final int STATE_PAUSED = 22;
    public static final int STATE_SPACEFULL = 23;
    public static final int STATE_WAITTO_RETRY = 24;
    public static final int STATE_LIST_CLEARED = 25;
    public static final int STATE_HANDLE_INTERRUPT = 30;
    public static final int STATE_NOT_UPLOAD = -1;
    public static final int STATE_CANCELED = -2;
    public static final int STATE_FAILED = -3;
    public static final int STATE_SHARE_INCOMPLETE = -4;


    /**
     * Ignores its argument and returns the same fixed server host, port 80, upload id 0 and status
     * STATE_TO_UPLOAD for every file.
     */
    public static UploadInfo prepareForUpload(XFile xFile) {

        UploadInfo upInfo = new UploadInfo();

        upInfo.setServerIP("media.server.example");
        upInfo.setPort("80");
        upInfo.setUpID("0");
        upInfo.setStatus(3);


        return upInfo;
    }
    /**
     * Reads only the bounds first so narrow images are never fully decoded; wider ones are
     * decoded, scaled and saved as JPEG at quality 70 to temp.jpg in the base folder, replacing
     * any earlier temp.jpg. The XFile itself is left unchanged.
     */
    public static void compressFile(XFile xFile){
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds=true;
        BitmapFactory.decodeFile(xFile.getFullPath(), opts);
        if(opts.outWidth>800)
        {
            // scale down to 800px wide, keeping the aspect ratio
            int x=800;
            // The ratio is kept to three decimals in integer math: a 1600x1200 image gives
            // 1200*1000/1600 = 750, then 750*800/1000 = 600, so the result is 800x600.
            int y= opts.outHeight*1000/opts.outWidth*x/1000;
            Bitmap map= BitmapFactory.decodeFile(xFile.getFullPath(), null);
            Bitmap smallbmp= Bitmap.createScaledBitmap(map,x, y, false);

            String picpath=Utils.getBaseFilePath()+File.separator+"temp.jpg";
            File file=new File(picpath);
            FileOutputStream osm;
            try {
                osm= new FileOutputStream(file);
                smallbmp.compress(Bitmap.CompressFormat.JPEG, 70, osm);
                osm.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static void getFileInfo(ContentResolver resolver, XFile xFile) {

    }



    /**
     * Returns null when no path is known or the file does not exist, and also when opening fails,
     * since those exceptions are only printed.
     */
    public static RandomAccessFile openFile(XFile xfile, ContentResolver cResolver) {
        if (xfile.getFullPath() == null) {
            getFileInfo(cResolver, xfile);
            if (xfile.getFullPath() == null)
                return null;
        }

        dLog.d(LOGTAG, "" + xfile.getFullPath());
        File f = new File(xfile.getFullPath());
        dLog.d(LOGTAG, "f:" + f);
        if (f == null || !f.exists()) {
            dLog.d(LOGTAG, "not exist");
            return null;
        }

        // With no dot, lastIndexOf gives -1 and the suffix becomes the whole path.
        int dot = xfile.getFullPath().lastIndexOf('.');

        xfile.setSuffix(xfile.getFullPath().substring(dot + 1));
        // An existing fingerprint and a non-zero size are kept, so the file is hashed, which reads
        // it entirely, only once per XFile.
        if (xfile.getFingerprint() == null)
            xfile.setFingerprint(computeFileFingerprint(f));

        RandomAccessFile openFile = null;
        try {
            openFile = new RandomAccessFile(f, "r");
            if (xfile.getSize() == 0)
                xfile.setSize(f.length());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return openFile;
    }

    /**
     * Hashes the file with SHA-1 in 1024-byte chunks and returns 40 lowercase hex characters;
     * returns null for directories or missing files and for any failure while reading, and logs
     * the time taken in milliseconds.
     */
    public static String computeFileFingerprint(File file) {
        String strComputedFingerprint = null;
        if (file.isFile() == false)
            return strComputedFingerprint;

        byte[] abDataRead = new byte[1024];
        MessageDigest digest;

        dLog.d(LOGTAG, "filelen:" + file.length());
        long starttime = System.currentTimeMillis();
        try {
            digest = MessageDigest.getInstance("SHA-1");
            FileInputStream fin = new FileInputStream(file);
            int nLen;
            while (true) {
                nLen = fin.read(abDataRead, 0, 1024);
                if (nLen == -1) {
                    break;
                }
                digest.update(abDataRead, 0, nLen);
            }
            fin.close();

            strComputedFingerprint = byte2Hex(digest.digest());
            dLog.d(LOGTAG, strComputedFingerprint);
            long stoptime = System.currentTimeMillis();
            dLog.d(LOGTAG, "use:" + (stoptime - starttime));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return strComputedFingerprint;
    }

    private static String byte2Hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        String temp = null;
        for (int i = 0; i < b.length; i++) {
            // Masking removes sign extension, so byte -1 becomes 255 (ff), and values up to 15 get
            // a leading zero so each byte is two characters, e.g. 10 becomes 0a.
            int value = (b[i] & 0xff);
            if (value <= 0x0f)
                sb.append(0);
            temp = Integer.toHexString(value);
            sb.append(temp);
        }
        return sb.toString();
    }

    /**
     * Opens a blocking connection to the UploadInfo host and port; reads then time out after 120
     * seconds. Returns null if the host is unknown or the connection fails.
     */
    public static Socket createSocket(XFile xfile, UploadInfo upinfo) {

        Socket s = null;
        try {
            s = new Socket(upinfo.getServerIP(), Integer.parseInt(upinfo.getPort()));
            s.setSoTimeout(120 * 1000);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Always 0, which matches the uploadpos=0 sent by initOutputStream, so every upload starts
     * from the beginning.
     */
    public static int getContinueOffset(UploadInfo info, String uptoken) {
        return 0;
    }

    /**
     * Writes only the request line and headers; the blank line ending them means the next bytes
     * written to the returned stream are the body, whose length must equal the file size sent as
     * Content-Length. Returns null if writing fails.
     */
    public static OutputStream initOutputStream(Socket s, XFile xfile, UploadInfo upinfo, long totalpos) {
        OutputStream out = null;
        try {
            out = s.getOutputStream();
            File f = new File(xfile.getFullPath());
            // The size is re-read from disk here and stored on the XFile, overriding any earlier
            // value.
            long size = f.length();
            xfile.setSize(size);
            int pt = -1;
            if (xfile != null && xfile.getFullPath() != null) {
                pt = xfile
                        .getFullPath()
                        .lastIndexOf(".");
            }
            // Used when the path has no dot.
            String suffix = "jpg";
            if (pt != -1) {
                suffix = xfile.getFullPath().substring(pt + 1, xfile.getFullPath()
                        .length());
            }
            // Both stay empty when the app user has no id, so the request is sent without
            // credentials.
            String uid = "";
            String uToken = "";
            if(!TextUtils.isEmpty(SolraLixSnakeApp.user.getId())){
                uid=SolraLixSnakeApp.user.getId();
                uToken=SolraLixSnakeApp.user.getToke();
            }
            String mini = "mini";

            String post = new String("POST /v2/" + mini + ".json"
                    + "?lossless=1"+ "&uid=" + uid + "&token=" + uToken + "&sha1="
                    + xfile.getFingerprint() +"&size=" + size + "&uploadpos=0" + "&upchannel=" + upchannel
                    +  "&filename=newaudio"+ "&suffix=" +suffix
                    + "&folderid=" + xfile.getNetFolderID() + " HTTP/1.1" + "\r\n" + "Host:media.server.example" + "\r\n" + "Content-Length:" + size + "\r\n\r\n");

            // The token is masked before the request is logged.
            dLog.d("upser", post.replace("&token=" + uToken, "&token=***"));
            byte[] data = post.getBytes();

            out.write(data);

        } catch (IOException e) {
            e.printStackTrace();
            out = null;
        }
        return out;

    }

}

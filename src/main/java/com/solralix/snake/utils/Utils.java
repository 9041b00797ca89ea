/*
 * Collects app-wide helpers: folder paths rooted at an ising folder on mounted external storage or
 * the app cache, file copying, bitmap decoding and conversion, gallery registration, WebView setup
 * and small sleep, unit and string helpers. Most path getters call getBaseFilePath, which creates
 * the base folder first, and then create their own single subfolder with mkdir.
 * saveImageToLocalDir drives a chain through copyfile and addImageAsApplication: copy a cached
 * picture into the download folder, announce the result through a com.solralix.toast broadcast,
 * ask the media scanner to scan it and insert it into the image media store.
 */
package com.solralix.snake.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore.Images;
import android.text.format.DateFormat;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.widget.Toast;

import com.solralix.snake.SolraLixSnakeApp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Utils {
	public static int KEY = 20120822;
	public interface TaskStatusListener{
		public void onTaskComplete(boolean success);
	}
	public interface OnIntResultListener{
		public void OnIntResult(int result);
	}
	public interface OnBoolResultListener{
		public void OnBoolResult(boolean result);
	}

    /**
     * Shows a long toast asking for an SD card when external storage is not mounted; otherwise
     * copies the cached image for PicAddress to a time-named .jpg in the download folder. The .jpg
     * ending is needed by addImageAsApplication.
     */
    public static void saveImageToLocalDir(Context context,String PicAddress) {
        if (Utils.checkSDCard()) {
            File fromFile = new File(
            		OfflineUtil.makeCacheBitmapPath(PicAddress));
            File toFile = new File(getDownloadPicPath() + File.separator
                    + TimeUtil.getDownloadPicName() + ".jpg");
            copyfile(context.getApplicationContext(), fromFile, toFile, false);
        } else {
            Toast.makeText(context, "请插入sd卡后重试", 1).show();
        }
    }
    /**
     * Does nothing when the source is missing or not a plain file, and never overwrites: an
     * existing target only triggers an already-downloaded broadcast. Any exception during copying
     * or media registration ends the method quietly, after the streams are closed by their finally
     * blocks.
     */
    public static void copyfile(Context context,File fromFile, File toFile,
            Boolean rewrite) {

        if (!fromFile.exists() || !fromFile.isFile()) {

            return;
        }
        if (!toFile.getParentFile().exists()) {
            toFile.getParentFile().mkdirs();

        }

        if (toFile.exists()) {
            Intent intent = new Intent("com.solralix.toast");
            intent.putExtra("str", "此图片已下载");
            context.sendBroadcast(intent);

        } else {
            try {
                FileInputStream fosfrom = new FileInputStream(fromFile);
                try {
                    FileOutputStream fosto = new FileOutputStream(toFile);
                    try {
                        byte bt[] = new byte[1024];
                        int c;
                        while ((c = fosfrom.read(bt)) > 0) {
                            fosto.write(bt, 0, c);
                        }
                    } finally {
                        fosto.close();
                    }
                } finally {
                    fosfrom.close();
                }

                // Success is announced first, then the media scanner is asked to index the file,
                // and then a row is inserted directly.
                Intent intent = new Intent("com.solralix.toast");
                intent.putExtra("str", "图片已保存到" + toFile.getParent() + "目录下");
                context.sendBroadcast(intent);
                context.getApplicationContext().sendBroadcast(
                        new Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(toFile)));
                addImageAsApplication(context.getContentResolver(), toFile);
            } catch (Exception e) {
            }
        }
    }
    private static final int IMAGE_MAX_SIZE = 300;
    private static final int IO_BUFFER_SIZE = 4 * 1024;
    /**
     * Decodes the bytes twice: a bounds-only pass to learn the size, then a real decode with a
     * power-of-two inSampleSize so the longer side lands near IMAGE_MAX_SIZE pixels. Returns null
     * if the bytes are not a decodable image.
     */
    public static Bitmap getFromByteArray(byte[] b) throws Exception {
        ByteArrayInputStream bais = new ByteArrayInputStream(b);
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        o.inPurgeable=true;

        BitmapFactory.decodeStream(bais, null, o);
        bais.close();

        int scale = 1;
        if (o.outHeight > IMAGE_MAX_SIZE || o.outWidth > IMAGE_MAX_SIZE) {
            // The exponent is log base 0.5 of 300 over the longer side, rounded: a 1200-pixel side
            // gives 0.25, exponent 2, scale 4 (300 pixels); 500 gives 0.6, exponent about 0.74
            // rounded to 1, scale 2 (250 pixels).
            scale = (int) Math.pow(
                    2,
                    (int) Math.round(Math.log(IMAGE_MAX_SIZE
                            / (double) Math.max(o.outHeight, o.outWidth))
                            / Math.log(0.5)));
        }

        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inSampleSize = scale;
        o2.inPurgeable=true;
        o2.inInputShareable=true;

        ByteArrayInputStream bais1 = new ByteArrayInputStream(b);

        Bitmap bitmap = BitmapFactory.decodeStream(bais1, null, o2);
        bais1.close();
        return bitmap;
    }

	/**
	 * Copies until end of stream in 4 KB chunks; neither stream is closed or flushed here.
	 */
	public static void copy(InputStream in, OutputStream out) throws IOException { 
		byte[] b = new byte[IO_BUFFER_SIZE];
		int read;
		while ((read = in.read(b)) != -1) {
			out.write(b, 0, read);
		}
	}
	
	/**
	 * True only for a read-write mount; a read-only mount or a missing card returns false.
	 */
	public static boolean checkSDCard() {
        boolean canUseSD = false;
        String status = Environment.getExternalStorageState();

        if (status.equals(Environment.MEDIA_MOUNTED)) {
            canUseSD = true;
        }
        return canUseSD;
    }


	/**
	 * Buffers the whole stream in memory and returns null if a read fails, dropping the bytes read
	 * so far; the stream is left open.
	 */
	public static byte[] read(InputStream in) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte buffer[] = new byte[1024];
		int len = 0;
		try {
			while ((len = in.read(buffer)) != -1) {
				baos.write(buffer, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		byte b[] = baos.toByteArray();
		return b;
	}

	/**
	 * Unlike the getters below, this and getCachePath do not create their folders.
	 */
	public static String getResPath() {
		return getBaseFilePath() + File.separator + "res";
	}
	public static String getCachePath() {
		return getBaseFilePath() + File.separator + "cache";
	}
	
	/**
	 * getBaseFilePath runs before mkdir, so the parent exists and the single-level mkdir can
	 * succeed.
	 */
	public static String getMusicPath(){
        File file=new File(getBaseFilePath()+File.separator+"music");
        if(!file.exists()){
        	file.mkdir();
        }
        return getBaseFilePath()+File.separator+"music";
	}
	public static String getMusicTempPath()
    {
        File file=new File(getBaseFilePath()+File.separator+"temp");
        if(!file.exists())
            file.mkdir();
        return getBaseFilePath()+File.separator+"temp";
    }
    public static String getRecordPath()
    {
        File file=new File(getBaseFilePath()+File.separator+"record");
        if(!file.exists())
        {file.mkdir();;}
        return getBaseFilePath()+File.separator+"record";
    }
    public static String getRecordTempPath()
    {

        File file=new File(getBaseFilePath()+File.separator+"rectemp");
        if(!file.exists())
        {file.mkdir();;}
        return getBaseFilePath()+File.separator+"rectemp";
    }
	/**
	 * When storage is mounted, creates the ising folder if needed and returns it; otherwise
	 * returns the app's internal cache folder, so the result can change between calls as the card
	 * is mounted or removed.
	 */
	public static String getBaseFilePath() {
		String basefile;
		if (checkSDCard()) {
			File file = new File(Environment.getExternalStorageDirectory()
					.getPath()
					+ File.separator + "ising");
			if (!file.exists()) {
				file.mkdir();
			}
			basefile = Environment.getExternalStorageDirectory().getPath()
					+ File.separator + "ising";
		} else {
			basefile = SolraLixSnakeApp.app.getCacheDir().getAbsolutePath();
		}
		return basefile;
	}
    public static String getPictempPath()
    {
        File file=new File(getBaseFilePath()+File.separator+"pictemp");
        if(!file.exists())
            file.mkdir();
        return getBaseFilePath()+File.separator+"pictemp";
    }
	/**
	 * Always on external storage, without checking the mount or creating the folder; copyfile
	 * creates it on demand.
	 */
	public static String getDownloadPicPath() {
		return Environment.getExternalStorageDirectory().getPath()
				+ File.separator + "ishDownload";
	}
	
    /**
     * Formats a millisecond timestamp with underscores between fields, giving a name without
     * spaces or colons.
     */
    public static String makeFilenameByTime(Context context,long time) {
        String fileName=DateFormat.format("yyyy_MM_dd_kk_mm_ss",
                time).toString();
        return fileName ;
    }
	/**
	 * Interruption is printed and swallowed, and Thread.sleep has cleared the interrupt flag, so
	 * callers cannot see it.
	 */
	public static void TestSleep(long howmuch)
	{
		try {
			Thread.sleep(howmuch);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Waits on a Long created here, which no other thread can reach to notify, so only the timeout
	 * or an interrupt ends the wait; a value of 0 means waiting with no timeout.
	 */
	public static void RealSleep(long millis)
	{
		Long mLock=new Long(millis);
		synchronized(mLock)
		{
			try {
				mLock.wait(millis);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
    /**
     * Rounds to the nearest pixel: 11 dp at density 1.5 gives 16.5 + 0.5 = 17, so halves round up.
     */
    public static int dp2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }
    /**
     * Turns on plugins, JavaScript, DOM storage and a 100 MB application cache kept in the base
     * folder, with the default cache mode.
     */
    public static void initWebView(final WebView wb)
    {
        wb.getSettings().setPluginState(PluginState.ON);
        wb.getSettings().setJavaScriptEnabled(true);
        wb.getSettings().setAppCacheEnabled(true);
        wb.getSettings().setAppCacheMaxSize(100*1024*1024);
        wb.getSettings().setAppCachePath(getBaseFilePath());
        wb.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        wb.getSettings().setDomStorageEnabled(true);
     }
    /**
     * DATE_TAKEN is filled with the name before .jpg, so the name must contain .jpg; otherwise
     * indexOf gives -1 and substring throws.
     */
    public static void addImageAsApplication( ContentResolver cr, File file) {
        ContentValues values =  new ContentValues(7);
        values.put(Images.Media.TITLE,file.getName());
        values.put(Images.Media.DISPLAY_NAME,file.getName());
        values.put(Images.Media.DATE_TAKEN, file.getName().substring(0, file.getName().indexOf(".jpg")));
        values.put(Images.Media.MIME_TYPE, "image/jpeg");
        values.put(Images.Media.DATA,file.getPath());
        cr.insert(Images.Media.EXTERNAL_CONTENT_URI, values);

    }
    /**
     * Renders the drawable at its intrinsic size, using RGB_565 for opaque drawables to halve
     * memory and ARGB_8888 when alpha is needed.
     */
    public static Bitmap drawableToBitmap(Context context, Drawable drawable)
    {
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(), drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                : Bitmap.Config.RGB_565);

        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

        drawable.draw(canvas);
        return bitmap;
    }
    /**
     * Overwrites dest and returns true only when every byte was copied and the output closed
     * without error; the input is closed in the outer finally whatever happens. Uses a 512 KB
     * buffer.
     */
    public static boolean copyFile(File source, File dest)
    {
        boolean result = false;
        FileInputStream in = null;
        FileOutputStream out = null;
        try
        {
            in = new FileInputStream(source);

            try
            {
                out = new FileOutputStream(dest);

                byte[] buffer = new byte[512 * 1024];
                int nbLecture;

                while((nbLecture = in.read(buffer)) != -1)
                {
                    out.write(buffer, 0, nbLecture);
                }
            }
            finally
            {
                if (out != null)
                    out.close();
            }

            result = true;
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            try
            {
                if (in != null)
                    in.close();
            }
            catch (IOException ex)
            {
                ex.printStackTrace();
            }
        }
        return result;
    }
    /**
     * Only null and the empty string count as empty; whitespace such as a single space returns
     * false.
     */
    public static boolean stringIsEmpty(String str)
    {
        if(str==null || str.equals(""))
            return true;
        return false;
    }
}

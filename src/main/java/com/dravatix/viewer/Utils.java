/*
 * Static helpers for an Android viewer: decoding image files into views, with smaller sample sizes
 * tried after OutOfMemoryError, releasing drawables from a view tree, dp/pixel conversion,
 * applying a typeface down a view tree, recursive file deletion and sizing, network checks, HTTP
 * downloads to a file, and zip extraction. The methods share no mutable state; the only
 * class-level values are the NET_* constants. Downloads and both unzip variants call
 * checkDirectory to create parent folders before writing, and unzip resolves every entry through
 * getEntryFile so that only paths inside the target folder get written. Rotate3DAnimation is a
 * separate animation type whose Camera state is owned by each instance.
 */
package com.dravatix.viewer;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Utility holder; every method is static, so callers never need an instance except to build the
 * inner Rotate3DAnimation.
 */
public class Utils {

    /**
     * Values passed to ConnectivityManager.getNetworkInfo as network types and compared with
     * NetworkInfo.getType(); NET_NONE is what getNetworkInfo(Context) returns when no network is
     * active.
     */
    public static final int NET_3G = 0;
    public static final int NET_WIFI = 1;
    public static final int NET_NONE = 2;

    /**
     * An empty or null path returns false before any File is made; otherwise the result comes from
     * setImageByFile.
     */
    public static boolean setImageByPath(ImageView iv, String path){

        return TextUtils.isEmpty(path) ? false : setImageByFile(iv, new File(path));
    }

    /**
     * Decodes at full size first and, only on OutOfMemoryError, retries with inSampleSize 2 and
     * then 4; a 4000x3000 file would come out 2000x1500 and then 1000x750. A null result from the
     * first decode returns false at once without trying smaller sizes.
     */
    public static boolean setImageByFile(ImageView iv, File file){

        if(file == null || !file.exists()) return false;

        Bitmap bitmap = null;

        try{

            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());

            if(bitmap == null) return false;
        }
        catch(OutOfMemoryError oome){ // sample size 1 failed

            Log.w("N2G", "[Utils]setImageByFile - failed (sampleSize = 1) : " + file.getAbsolutePath());

            try{

                BitmapFactory.Options opt = new BitmapFactory.Options();
                opt.inSampleSize = 2;

                bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), opt);
            }
            catch(OutOfMemoryError oome2){ // sample size 2 failed

                Log.w("N2G", "[Utils]setImageByFile - failed (sampleSize = 2) : " + file.getAbsolutePath());

                try{

                    BitmapFactory.Options opt = new BitmapFactory.Options();
                    opt.inSampleSize = 4;

                    bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), opt);
                }
                catch(OutOfMemoryError oome3){ // sample size 4 failed

                    Log.w("N2G", "[Utils]setImageByFile - failed (sampleSize = 4) : " + file.getAbsolutePath());
                    oome3.printStackTrace();
                }
            }

            // Reached after the fallbacks: bitmap is still null when all three decodes failed or
            // the last one returned null, and the ImageView is left untouched.
            if(bitmap == null) return false;
        }

        iv.setImageBitmap(bitmap);

        return true;
    }

    /**
     * Builds a bare ProgressBar dialog and shows it at once; the caller keeps the returned Dialog
     * and must dismiss it.
     */
    public static Dialog showProgress(Activity activity, boolean cancelable, DialogInterface.OnCancelListener cancelListener){

        Dialog progress = new Dialog(activity, R.style.Progress);
        progress.addContentView(new ProgressBar(activity), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        progress.setCancelable(cancelable);

        if(cancelListener != null) progress.setOnCancelListener(cancelListener);

        // Touches outside never cancel; back-key cancel depends only on the cancelable flag, and
        // the listener fires only then.
        progress.setCanceledOnTouchOutside(false);
        progress.show();

        return progress;
    }

    /**
     * Walks the tree depth-first, clearing children before the container's own background, so a
     * whole screen can be released with one call on its root.
     */
    public static void clearImageCache(View view){

        if(view != null){

            try{

                if(view instanceof ViewGroup){

                    ViewGroup container = (ViewGroup)view;

                    int loop = container.getChildCount();

                    for(int i=0;i<loop;i++){

                        try{

                            clearImageCache(container.getChildAt(i));
                        }
                        catch(Exception e){

                            e.printStackTrace();
                            // An exception from one child stops the loop, so later siblings of
                            // that container are not cleared, but the container's background still
                            // is.
                            break;
                        }
                    }

                    Drawable d = container.getBackground();

                    container.setBackgroundDrawable(null);

                    if(d != null) d.setCallback(null);
                }
                else if(view instanceof ImageView){

                    ImageView iv = (ImageView)view;

                    Drawable d = iv.getDrawable();

                    // The drawable is detached before its bitmap is recycled so the view cannot
                    // draw a recycled bitmap; the bitmap must not be in use by any other view.
                    iv.setImageDrawable(null);

                    if(d != null){

                        if(d instanceof BitmapDrawable){

                            BitmapDrawable bd = (BitmapDrawable)d;

                            Bitmap bitmap = bd.getBitmap();

                            bitmap.recycle();

                            // Clearing the callback drops the drawable's reference back to the
                            // view.
                            d.setCallback(null);
                        }
                    }

                    Drawable bgd = iv.getBackground();

                    iv.setBackgroundDrawable(null);

                    if(bgd != null) bgd.setCallback(null);
                }
                else{

                    Drawable d = view.getBackground();

                    view.setBackgroundDrawable(null);

                    if(d != null) d.setCallback(null);
                }
            }
            catch(IllegalArgumentException e){

                e.printStackTrace();
            }
            catch(Exception e){

                e.printStackTrace();
            }
        }
    }

    // DP to PIXEL
    public static int convertDpToPixel(float dp, Context context){

        // Scales by densityDpi/160, then truncates: at 480 dpi 10 dp gives 30 px, and at 240 dpi
        // 10.5 dp gives 15.75, returned as 15.
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);

        return (int)px;
    }

    // PIXEL to DP
    public static float convertPixelsToDp(float px, Context context){

        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Inverse of convertDpToPixel without rounding: 30 px at 480 dpi gives 10.0 dp.
        float dp = px / (metrics.densityDpi / 160f);

        return dp;
    }

    public static void setFont(View view, Typeface typeface){

        if(view != null){

            // Both checks run independently, so children are handled first and a view that is a
            // TextView gets the typeface as well.
            if(view instanceof ViewGroup){

                ViewGroup viewTree = (ViewGroup)view;

                int loop = viewTree.getChildCount();

                for(int i=0;i<loop;i++){

                    setFont(viewTree.getChildAt(i), typeface);
                }
            }

            if(view instanceof TextView){

                TextView text = (TextView)view;

                text.setTypeface(typeface);
            }
        }
    }

    public static void setFont(Context context, View view, String font){

        // Loads the asset on each call; a missing asset path makes createFromAsset throw before
        // any view is touched.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), font);

        setFont(view, typeface);
    }

    public static void deleteFolder(String folderPath){

        if(TextUtils.isEmpty(folderPath)) return;

        File folder = new File(folderPath);

        deleteFolder(folder);
    }

    /**
     * Deletes children before the directory itself, because File.delete fails on a non-empty
     * directory. Every exception is swallowed, so the caller gets no signal when something is left
     * behind.
     */
    public static void deleteFolder(File path){

        try{

            if(path == null || !path.exists()) return;

            if(path.isDirectory()){

                try{

                    // If listFiles fails here, the inner catch still lets the delete of this path
                    // be attempted.
                    for(File file : path.listFiles()) deleteFolder(file);
                }
                catch(Exception e){}
            }

            path.delete();
        }
        catch(Exception e){}
    }

    public static void deleteOnlyFiles(String folderPath){

        if(TextUtils.isEmpty(folderPath)) return;

        File folder = new File(folderPath);

        deleteOnlyFiles(folder);
    }

    /**
     * Removes regular files at every depth but leaves the directory tree itself in place;
     * exceptions are not caught here and reach the caller.
     */
    public static void deleteOnlyFiles(File path){

        if(path == null || !path.exists()) return;

        if(path.isDirectory()){

            for(File file : path.listFiles()) deleteOnlyFiles(file);
        }
        else{

            path.delete();
        }
    }

    public static long getFileSize(String path){

        if(!TextUtils.isEmpty(path)){

            return getFileSize(new File(path));
        }
        else{

            return 0;
        }
    }

    /**
     * Sums every file below a directory plus the length File reports for each directory entry
     * itself; a missing or null file counts as 0.
     */
    public static long getFileSize(File file){

        long size = 0;

        if(file == null || !file.exists()) return size;

        if(file.isDirectory()){

            for(File child : file.listFiles()) size += getFileSize(child);
        }

        size += file.length();

        return size;
    }

    /**
     * Reads as UTF-8 line by line and ends every line with a newline, so "a\r\nb" becomes "a\nb\n"
     * and an empty file gives "". Any failure returns null after both streams are closed.
     */
    public static String getStringFromFile(File file){

        FileInputStream fis = null;
        BufferedReader reader = null;

        try{

            fis = new FileInputStream(file);
            reader = new BufferedReader(new InputStreamReader(fis, "UTF-8"));

            StringBuilder builder = new StringBuilder();
            String line;

            while((line = reader.readLine()) != null){

                builder.append(line).append("\n");
            }

            return builder.toString();
        }
        catch(Exception e){

            e.printStackTrace();
        }
        finally{

            if(reader != null){

                try{
                    reader.close();
                }
                catch(Exception e){}
            }

            if(fis != null){

                try{
                    fis.close();
                }
                catch(Exception e){}
            }
        }

        return null;
    }

    public static Bitmap getBitmapFromFile(File file){

        return getBitmapFromFile(file, 1);
    }

    /**
     * file must be non-null. The sample size is multiplied by rate, so rate 2 tries 2, 4, then 8,
     * each step only after an OutOfMemoryError; null is returned when the file is missing or every
     * attempt fails.
     */
    public static Bitmap getBitmapFromFile(File file, int rate){

        Bitmap bitmap = null;

        if(!file.exists()) return bitmap;

        BitmapFactory.Options opt = new BitmapFactory.Options();

        try{

            opt.inSampleSize = 1 * rate;

            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), opt);
        }
        catch(OutOfMemoryError e){ // sample size 1 failed

            try{

                opt.inSampleSize = 2 * rate;

                bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), opt);
            }
            catch(OutOfMemoryError e2){ // sample size 2 failed

                try{

                    opt.inSampleSize = 4 * rate;

                    bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), opt);
                }
                catch(OutOfMemoryError e3){ // sample size 4 failed

                    // failed to create bitmap
                }
            }
        }

        return bitmap;
    }

    /**
     * Returns the type of the active network as reported by NetworkInfo.getType(), or NET_NONE
     * when there is no active network.
     */
    public static int getNetworkInfo(Context context){

        ConnectivityManager conManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = conManager.getActiveNetworkInfo();

        int networkType = NET_NONE;

        if(networkInfo != null){

            networkType = networkInfo.getType();
        }

        return networkType;
    }

    public static boolean isMobileNetworkAvailable(Context context){

        ConnectivityManager conManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // NET_3G is passed as the network type to look up; the result is true only when that
        // network exists and reports available.
        NetworkInfo mobile_network = conManager.getNetworkInfo(NET_3G);

        if(mobile_network != null && mobile_network.isAvailable()){

            return true;
        }
        else{

            return false;
        }
    }

    public static boolean isWifiAvailable(Context context){

        ConnectivityManager conManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo wifi_network = conManager.getNetworkInfo(NET_WIFI);

        if(wifi_network != null && wifi_network.isAvailable()){

            return true;
        }
        else{

            return false;
        }
    }

    public static boolean downloadImage(String url, String savePath) throws Exception{

        return TextUtils.isEmpty(savePath) ? false : downloadImage(url, new File(savePath));
    }

    /**
     * Returns false without any I/O when url is empty or saveFile is null; a failure inside is
     * logged and rethrown, never turned into false.
     */
    public static boolean downloadImage(String url, File saveFile) throws Exception{

        if(!TextUtils.isEmpty(url) && saveFile != null){

            // Creates the parent folders first so createNewFile and FileOutputStream do not fail
            // on a missing directory.
            checkDirectory(saveFile);

            long totalSize = 0;
            long downloadSize = 0;

            HttpURLConnection con = null;
            InputStream is = null;
            FileOutputStream fos = null;

            try{

                URL Url = new URL(url);
                con = (HttpURLConnection)Url.openConnection();

                if(con != null){

                    // Only the connect phase is bounded at 10 seconds here; caching is turned off
                    // so each call fetches from the server.
                    con.setConnectTimeout(10000);
                    con.setUseCaches(false);

                    // Read before the response code; it is -1 when the server sends no length and
                    // is later compared with the bytes on disk.
                    totalSize = con.getContentLength();

                    if(con.getResponseCode() == HttpURLConnection.HTTP_OK){

                        saveFile.createNewFile();

                        int bufferSize = 1024;
                        byte[] tempBufferSize = new byte[bufferSize];
                        int readSize = 0;

                        is = con.getInputStream();
                        fos = new FileOutputStream(saveFile);

                        // Copies in 1 KB chunks until read returns -1 at end of stream.
                        while((readSize = is.read(tempBufferSize)) > 0){

                            fos.write(tempBufferSize, 0, readSize);
                        }

                        is.close();
                        fos.close();
                    }

                    // For a non-200 response nothing was written, so this is the length of
                    // whatever file already existed, or 0.
                    downloadSize = saveFile.length();

                    // This returns true when the byte count on disk equals Content-Length, or, for a
                    // response without a length (-1), when the whole body was read.
                    if(totalSize == downloadSize || (totalSize == -1 && is != null)){

                        return true;
                    }
                    else{

                        return false;
                    }
                }
                else{

                    return false;
                }
            }
            catch(Exception e){

                e.printStackTrace();

                throw e;
            }
            finally{

                if(con != null){

                    try{
                        con.disconnect();
                    }
                    catch(Exception e){}
                }

                if(fos != null){

                    try{
                        fos.close();
                    }
                    catch(Exception e){}
                }

                if(is != null){

                    try{
                        is.close();
                    }
                    catch(Exception e){}
                }

                // A partial file is deleted whenever the server announced a length that differs
                // from what was written. This happens on error, on a non-200 response, or when the
                // connection drops. When the length is unknown, getContentLength gives -1 and the
                // file is kept.
                if(totalSize > 0 && totalSize != saveFile.length()){

                    saveFile.delete();
                }
            }
        }
        else{

            return false;
        }
    }

    /**
     * Looks up the DATA column of the first row; a null cursor, an empty result or a missing
     * column all end in the catch and return null.
     */
    public static String getRealPathFromURI(Context context, Uri contentUri){

        Cursor cursor = null;

        try{

            String[] proj = { MediaStore.Images.Media.DATA};

            cursor = context.getContentResolver().query(contentUri,  proj, null, null, null);

            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

            cursor.moveToFirst();

            String path = cursor.getString(column_index);

            return path;
        }
        catch(Exception e){

            return null;
        }
        finally{

            // Closed on every path, including the early return of the path.
            if(cursor != null) cursor.close();
        }
    }

    /**
     * A null file is a no-op, which lets unzip call this before checking whether getEntryFile
     * returned null.
     */
    public static void checkDirectory(File file){

        if(file != null){

            File parent = file.getParentFile();

            if(!parent.exists()) parent.mkdirs();
        }
    }

    /**
     * Returns null when the entry resolves outside location after canonicalisation: with location
     * /data/x, "a/b.txt" gives /data/x/a/b.txt and is kept, while "../y" gives /data/y, lacks the
     * prefix /data/x/ and is rejected.
     */
    private static File getEntryFile(String location, String entryName) throws IOException{

        File file = new File(location + File.separator + entryName);

        String basePath = new File(location + File.separator).getCanonicalPath();
        String filePath = file.getCanonicalPath();

        // An entry that resolves to location itself, such as "." or an empty name, is allowed.
        if(filePath.equals(basePath)) return file;

        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;

        return filePath.startsWith(prefix) ? file : null;
    }

    /**
     * onProgress returns true to keep extracting and false to stop; a false makes unzip return
     * false.
     */
    public interface ZipProgressListener{

        public boolean onProgress(int progress);
    }

    public static boolean unzip(String zipFile, String location, ZipProgressListener listener){

        return unzip(zipFile, location, true, listener);
    }

    /**
     * Opens the archive twice: first as a ZipFile only to count entries for the percentage, then
     * as a stream to extract. Returns true only when every entry was handled and the listener
     * never stopped it.
     */
    public static boolean unzip(String zipFile, String location, boolean deleteWhenDone, ZipProgressListener listener){

        try{

            int size;

            ZipFile zf = new ZipFile(zipFile);

            int fileNumber = zf.size();
            int currentNumber = 0;
            
            zf.close();

            FileInputStream inputStream = null;
            ZipInputStream zipStream = null;
            int bufferSize = 4096;

            try{

                inputStream = new FileInputStream(zipFile);
                zipStream = new ZipInputStream(new BufferedInputStream(inputStream));

                ZipEntry zipEntry = null;

                while((zipEntry = zipStream.getNextEntry()) != null){

                    String entryName = zipEntry.getName();

                    // Entries are checked one by one, so those resolving inside location are still
                    // written even when another is skipped.
                    File file = getEntryFile(location, entryName);

                    checkDirectory(file);

                    if(file == null){

                        // entries that resolve outside location are not extracted
                    }
                    else if(zipEntry.isDirectory() && !file.exists()){

                        file.mkdirs();
                    }
                    else{

                        FileOutputStream fileOutputStream = null;
                        BufferedOutputStream bufferedOutputStream = null;
                        byte[] buffer = new byte[bufferSize];

                        try{

                            fileOutputStream = new FileOutputStream(file);
                            bufferedOutputStream = new BufferedOutputStream(fileOutputStream, bufferSize);

                            while((size = zipStream.read(buffer, 0, buffer.length)) != -1){

                                bufferedOutputStream.write(buffer, 0, size);
                            }

                            bufferedOutputStream.flush();
                        }
                        catch(Exception e){

                            // a failed entry fails the whole unzip, which then keeps the archive
                            e.printStackTrace();
                            throw e;
                        }
                        finally{

                            if(bufferedOutputStream != null){

                                try{
                                    bufferedOutputStream.close();
                                }
                                catch(Exception e){}
                            }

                            if(fileOutputStream != null){

                                try{
                                    fileOutputStream.close();
                                }
                                catch(Exception e){}
                            }
                        }
                    }

                    currentNumber++;

                    // Progress is a percentage of entries, not bytes: after 3 of 8 entries it is
                    // (int)37.5 = 37.
                    int progress = (int)(((float)currentNumber / (float)fileNumber) * 100);

                    if(listener != null){

                        // Stopping here returns before the delete below, so the archive is kept
                        // and entries already written stay on disk.
                        if(!listener.onProgress(progress)) return false;
                    }
                }

                // The archive is deleted only after every entry has been written.
                if(deleteWhenDone) new File(zipFile).delete();

                return true;
            }
            catch(Exception e){

                e.printStackTrace();
            }
            finally{

                if(zipStream != null){

                    try{
                        zipStream.close();
                    }
                    catch(Exception e){}
                }

                if(inputStream != null){

                    try{
                        inputStream.close();
                    }
                    catch(Exception e){}
                }
            }
        }
        catch(Exception e){

            e.printStackTrace();
        }

        return false;
    }

    /**
     * Reads entries from a caller-owned stream and closes that stream on every exit path, so it
     * cannot be reused afterwards.
     */
    public static boolean unzip(InputStream is, String location, ZipProgressListener listener){

        int size;

        FileInputStream inputStream = null;
        ZipInputStream zipStream = null;
        int bufferSize = 4096;

        try{

            zipStream = new ZipInputStream(is);

            // Progress here is raw bytes, not a percentage: available() at the start is taken as
            // the total, and each report is how much of it has been consumed.
            int total = is.available();

            ZipEntry zipEntry = null;

            while((zipEntry = zipStream.getNextEntry()) != null){

                String entryName = zipEntry.getName();

                File file = getEntryFile(location, entryName);

                checkDirectory(file);

                if(file == null){

                    // entries that resolve outside location are not extracted
                }
                else if(zipEntry.isDirectory() && !file.exists()){

                    file.mkdirs();
                }
                else{

                    FileOutputStream fileOutputStream = null;
                    BufferedOutputStream bufferedOutputStream = null;
                    byte[] buffer = new byte[bufferSize];

                    try{

                        fileOutputStream = new FileOutputStream(file);
                        bufferedOutputStream = new BufferedOutputStream(fileOutputStream, bufferSize);

                        while((size = zipStream.read(buffer, 0, buffer.length)) != -1){

                            bufferedOutputStream.write(buffer, 0, size);

                            int avail = is.available();

                            // With total 10000 and 7500 still available, the listener gets 2500.
                            int progress = total - avail;

                            if(listener != null){

                                if(!listener.onProgress(progress)) return false;
                            }
                        }

                        bufferedOutputStream.flush();
                    }
                    catch(Exception e){

                        // a failed entry fails the whole unzip
                        e.printStackTrace();
                        throw e;
                    }
                    finally{

                        if(bufferedOutputStream != null){

                            try{
                                bufferedOutputStream.close();
                            }
                            catch(Exception e){}
                        }

                        if(fileOutputStream != null){

                            try{
                                fileOutputStream.close();
                            }
                            catch(Exception e){}
                        }
                    }
                }
            }

            return true;
        }
        catch(Exception e){

            e.printStackTrace();
        }
        finally{

            if(zipStream != null){

                try{
                    zipStream.close();
                }
                catch(Exception e){}
            }

            if(inputStream != null){

                try{
                    inputStream.close();
                }
                catch(Exception e){}
            }

            if(is != null){

                try{
                    is.close();
                }
                catch(Exception e){}
            }
        }

        return false;
    }

    /**
     * Inner (non-static) class, so an instance needs an enclosing Utils object. It interpolates an
     * angle and spins the view around one screen axis while moving it along the depth axis.
     */
    public class Rotate3DAnimation extends Animation{

        private float mFromDegrees;
        private float mToDegrees;
        private float mPivotX;
        private float mPivotY;
        /**
         * Defaults used by the two-argument constructor: absolute pivot at (0, 0).
         */
        private int mPivotXType = Animation.ABSOLUTE;
        private int mPivotYType = Animation.ABSOLUTE;
        private float mPivotXValue = 0.0f;
        private float mPivotYValue = 0.0f;

        private Camera mCamera = new Camera();

        /**
         * Leaves the pivot at (0, 0) in absolute units, so the rotation is about the top-left
         * corner.
         */
        public Rotate3DAnimation(float fromDegrees, float toDegrees){

            mFromDegrees = fromDegrees;
            mToDegrees = toDegrees;
            mPivotX = 0.0f;
            mPivotY = 0.0f;
        }

        public Rotate3DAnimation(float fromDegrees, float toDegrees, float pivotX, float pivotY){

            mFromDegrees = fromDegrees;
            mToDegrees = toDegrees;
            mPivotXType = Animation.ABSOLUTE;
            mPivotYType = Animation.ABSOLUTE;
            mPivotXValue = pivotX;
            mPivotYValue = pivotY;

            initializePivotPoint();
        }

        /**
         * Pivot values are interpreted by type: an absolute value is in pixels, while a relative
         * type scales the value by a size only when initialize runs.
         */
        public Rotate3DAnimation(float fromDegrees, float toDegrees, int pivotXType, float pivotXValue,
                                 int pivotYType, float pivotYValue){

            mFromDegrees = fromDegrees;
            mToDegrees = toDegrees;

            mPivotXValue = pivotXValue;
            mPivotXType = pivotXType;
            mPivotYValue = pivotYValue;
            mPivotYType = pivotYType;

            initializePivotPoint();
        }

        /**
         * Only absolute pivots can be resolved before the view size is known; relative ones stay
         * unresolved until initialize.
         */
        private void initializePivotPoint(){

            if(mPivotXType == Animation.ABSOLUTE){

                mPivotX = mPivotXValue;
            }

            if(mPivotYType == Animation.ABSOLUTE){

                mPivotY = mPivotYValue;
            }
        }

        @TargetApi(11)
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation Transformation){

            final float fromDegrees = mFromDegrees;
            // Linear in interpolatedTime: from 0 to 90 degrees, time 0.25 gives 22.5.
            float degrees = fromDegrees + ((mToDegrees - fromDegrees) * interpolatedTime);

            float scale = 1;

            try{

                // Falls back to 1 when the scale factor cannot be read, so pivots are then used
                // unscaled.
                scale = getScaleFactor();
            }
            catch(Exception e){

                e.printStackTrace();
            }

            if(mPivotX == 0.0f && mPivotY == 0.0f){

                Transformation.getMatrix().setRotate(degrees);
            }
            else{

                Transformation.getMatrix().setRotate(degrees, mPivotX * scale, mPivotY * scale);
            }

            final float centerX = mPivotX * scale;
            final float centerY = mPivotY * scale;
            final Camera camera = mCamera;
            final Matrix matrix = Transformation.getMatrix();

            // The camera is saved and restored around each frame so rotations do not accumulate
            // across calls.
            camera.save();

            // Starts 0.5 units deep at time 0 and reaches 0 at time 1.
            camera.translate(0.0F, 0.0F, 0.5F * (1.0F - interpolatedTime));

            // A non-zero x pivot value selects rotation about the Y axis; otherwise the rotation
            // is about the X axis.
            if(mPivotXValue != 0.0f){

                camera.rotateY(degrees);
            }
            else{

                camera.rotateX(degrees);
            }

            // The camera matrix is written into the Transformation's matrix.
            camera.getMatrix(matrix);
            camera.restore();

            // Shifting the pivot to the origin first and back afterwards makes the rotation happen
            // around the scaled pivot.
            matrix.preTranslate(-centerX, -centerY);
            matrix.postTranslate(centerX, centerY);
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight){

            super.initialize(width, height, parentWidth, parentHeight);

            // resolveSize turns the stored type and value into pixels once sizes are known:
            // RELATIVE_TO_SELF with 0.5 on a 200 px wide view gives 100.
            mPivotX = resolveSize(mPivotXType, mPivotXValue, width, parentWidth);
            mPivotY = resolveSize(mPivotYType, mPivotYValue, height, parentHeight);
        }
    }
}

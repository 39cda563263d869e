/*
 * Loads images by URL, first from a local cache chosen by ImageType (a file cache for book images,
 * the cache database for ads), then over the network when the connection and user setting allow
 * it. The download overloads bind the result to an ImageView. They tag the view with a placeholder
 * drawable that points to its ImageDownLoadTask, so a reused view can cancel or ignore a stale
 * download. downLoadImageByUrl instead runs a LoadImageTask, which sets a View background and/or
 * calls a DownLoadFinish callback. Both paths fetch through downLoadBitmap, which writes the bytes
 * back to the cache for the task's type. The pause flags are static and shared by all instances,
 * while bitmapType is per instance.
 */
package com.obdanex.assistant.util.imageload_util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.obdanex.assistant.constant.AppSettings;
import com.obdanex.assistant.user.UserSettings;
import com.obdanex.assistant.util.BitmapUtil;
import com.obdanex.assistant.util.file.FileOprateUtil;
import com.cysanix.lib_v1.app.AppCoreInfo;
import com.cysanix.lib_v1.app.AppMain;
import com.cysanix.lib_v1.app.AppUtil;
import com.cysanix.lib_v1.data.DataItemResult;
import com.cysanix.lib_v1.data.digest.Md5;
import com.cysanix.lib_v1.db.DataAppCacheDB;
import com.cysanix.lib_v1.net.NetworkManager;
import com.cysanix.lib_v1.net.http.DataHttpConnection;
import com.cysanix.lib_v1.task.SilentTask;

import java.lang.ref.WeakReference;

public class ImageDownLoadUtil {

    /**
     * These flags are written under their lock. A download task checks its flag and waits under the
     * same lock, so a resume cannot come between the two. Resuming wakes every waiting thread.
     */
    private static volatile boolean downLoadTaskHasBeenPaused = false;
    /**
     * ImageDownLoadTask.doInBackground waits on this lock while downLoadTaskHasBeenPaused is true.
     */
    private static final Object downLoadLock = new Object();//后台下载
    private static volatile boolean pauseSetPictureWork = false;
    private static final Object   setPictureLock = new Object();//加载图片

    /**
     * This is shared by every call on this instance. A non-null type passed to a download
     * overwrites it. Each fetch task keeps the type set when it was created, and its cache write
     * uses that.
     */
    private ImageType bitmapType = ImageType.BOOK_COMMON_TYPE;

    /**
     * The type decides both where getBitMapFromCache reads and where setBitMapToCache writes.
     */
    public static enum ImageType {
        BOOK_COMMON_TYPE,//用于下载图书时候的图片下载---有专门的缓存文件夹
        ADS_TYPE//广告图片---缓存在数据库中
    }


    /**
     * Receives the image bytes and the url they belong to. On some paths the bytes are null, and
     * one request can call this more than once.
     */
    public static interface DownLoadFinish {
        public void downLoadFinish(byte[] data, String url);
    }

    /**
     * Only ImageDownLoadTask checks this flag, and only before its request starts. LoadImageTask
     * never checks it.
     */
    public void setPuseDownLoadWork(boolean puseWork) {
        synchronized (downLoadLock) {
            downLoadTaskHasBeenPaused = puseWork;
            if (!downLoadTaskHasBeenPaused) {
                downLoadLock.notifyAll();
            }
        }
    }

    public void setPauseSetPictureWork(boolean pause) {
        synchronized (setPictureLock) {
            pauseSetPictureWork = pause;
            if (!pauseSetPictureWork) {
                setPictureLock.notifyAll();
            }
        }    }

    /**
     * Affects later cache reads and any task created after this call. Tasks already created keep
     * their own type.
     */
    public void setImageType(ImageType type) {
        this.bitmapType = type;
    }

    public void download(Activity activity,String url, ImageView imageView) {
        // These overloads pass defaultImage 0, meaning no placeholder image. A null type keeps the
        // current bitmapType.
        download(activity,url, imageView, 0, null, null);
    }

    public void download(Activity activity,String url, ImageView imageView, DownLoadFinish downLoadFinish) {
        download(activity,url, imageView, 0, null, downLoadFinish);
    }

    public void download(Activity activity,String url, ImageView imageView, ImageType type) {
        download(activity,url, imageView, 0, type, null);
    }

    public void download(Activity activity,String url, ImageView imageView, ImageType type, DownLoadFinish downLoadFinish) {
        download(activity,url, imageView, 0, type, downLoadFinish);
    }

    public void download(Activity activity,String url, ImageView imageView, int defaultImage) {
        download(activity,url, imageView, defaultImage, null, null);
    }

    public void downLoadImageByUrl(String url, ImageType type, DownLoadFinish downLoadFinish) {
        downLoadImageByUrl(null, url, type,0, downLoadFinish);
    }

    public void downLoadImageByUrl(View view, String url, ImageType type, int defaultImage, DownLoadFinish downLoadFinish) {
        if (!TextUtils.isEmpty(url)) {
            if (type != null) {
                this.bitmapType = type;
            }
            byte[] byteArr = getBitMapFromCache(url);
            // A cache hit is reported at once, but the network fetch below still runs when
            // allowed. The callback can therefore fire again with fresh bytes.
            if (byteArr != null && downLoadFinish != null) {
                downLoadFinish.downLoadFinish(byteArr, url);
            }
            if (NetworkManager.networkIsConnected()) {
                // On mobile data, the fetch runs only when the do-not-auto-load-pictures setting
                // is off. On a connected network that is neither Wi-Fi nor mobile, nothing is
                // fetched and no further callback fires.
                if (NetworkManager.isWIFI() || (NetworkManager.isMobileNetwork() && !UserSettings.getNotAutoLoadPicState())) {
                    downloadImage(view, url, defaultImage, downLoadFinish);
                }
            } else {
                if (downLoadFinish != null) {
                    // When offline, the callback gets the cached bytes or null. After a hit it is
                    // therefore called twice with the same bytes.
                    downLoadFinish.downLoadFinish(byteArr, url);
                }
            }
        }
    }

    private void downloadImage(View view, String url, int defaultImage, DownLoadFinish downLoadFinish) {
        LoadImageTask loadImageTask = new LoadImageTask(view, url, defaultImage, downLoadFinish);
        loadImageTask.execute();
    }

    /**
     * 根据类型获取图片的byte数据
     */
    private byte[] getBitMapFromCache(String url) {
        byte[] byteArr = null;

        // The lookup uses the instance's current bitmapType, not a type passed to this method.
        switch (bitmapType) {
            case BOOK_COMMON_TYPE:
                byteArr = FileOprateUtil.getByteFromCache(url);
                break;
            case ADS_TYPE:
                byteArr = getAdsBitMapFromDB(url);
        }
        return byteArr;
    }

    /**
     * 写入缓存---将下载的数据按类型记录到文件或数据库中
     */
    private void setBitMapToCache(String url, byte[] byte_arr, ImageType type) {
        switch (type) {
            case BOOK_COMMON_TYPE:
                // The cache file name is the MD5 of the url's bytes in the platform default
                // charset, so each url maps to one fixed name.
                String file_name = Md5.md5(url.getBytes());
                FileOprateUtil.setImageCache(file_name, byte_arr);
                break;
            case ADS_TYPE:
                // Ads are stored under one fixed category key, with the url as the entry key.
                AppCoreInfo.getCacheDB().setBinValue("CACHE_HOMEPAGE_ADS_DATA", url, byte_arr);
                break;
        }
    }

    /**
     * 从数据库获取广告图片数据
     */
    private byte[] getAdsBitMapFromDB(String url) {
        DataAppCacheDB cacheDB = AppCoreInfo.getCacheDB();
        // Old entries for this url are cleared first, using the two-hour limit. An expired ad then
        // reads as a miss.
        cacheDB.clearBinDataType("CACHE_HOMEPAGE_ADS_DATA", url, AppSettings.SECONDS_IN_TWO_HOUR);
        return cacheDB.getBinValue("CACHE_HOMEPAGE_ADS_DATA", url);
    }

    private class LoadImageTask extends SilentTask {

        private int mDefaultImage;
        /**
         * This field initializer copies the outer bitmapType when the task is constructed, so a
         * later setImageType does not change where this task caches.
         */
        private ImageType mType = bitmapType;
        private String mUrl;
        private byte[] byteArr = null;
        private DownLoadFinish mDownLoadFinish;
        private WeakReference<View> viewReference;

        public LoadImageTask(View view, String url, int defaultImage, DownLoadFinish downLoadFinish) {
            if (view != null) {
                viewReference = new WeakReference<View>(view);
            }
            this.mUrl = url;
            this.mDefaultImage =defaultImage;
            this.mDownLoadFinish = downLoadFinish;
        }

        @Override
        protected DataItemResult doInBackground(String... strings) {
            // The result is kept in a field because this method returns null. onTaskFinished reads
            // byteArr instead.
            byteArr = downLoadBitmap(mUrl, mType);
            return null;
        }

        @Override
        protected void onTaskFinished(DataItemResult taskResult) {
            // With a view and no bytes, the default image is set as the background only when
            // defaultImage > 0, and no callback fires. With bytes, the background and callback
            // happen only if the bytes decode to a drawable.
            if (viewReference != null) {
                if (byteArr == null) {
                   if (mDefaultImage > 0) {
                       BitmapDrawable drawable = BitmapUtil.getBitmapDrawableFormResource(mDefaultImage);
                       View view = viewReference.get();
                       if(drawable != null && view != null){
                           view.setBackgroundDrawable(drawable);
                       }
                   }
                }else{
                    View view = viewReference.get();
                    BitmapDrawable drawable =BitmapUtil.getBitmapDrawableFormByte(byteArr);
                    if (drawable != null) {
                        if (view != null) {
                            view.setBackgroundDrawable(drawable);
                        }
                        if (mDownLoadFinish != null) {
                            mDownLoadFinish.downLoadFinish(byteArr, mUrl);
                        }
                    }
                }
            } else if(viewReference == null && mDownLoadFinish != null) {
                // With no view, the callback always fires, even when the fetch failed and byteArr
                // is null.
                mDownLoadFinish.downLoadFinish(byteArr, mUrl);
            }
        }
    }

    private byte[] downLoadBitmap(String url, ImageType type) {
        byte[] bitmapByteArr = null;
        try {
            DataHttpConnection dataHttpConnection = new DataHttpConnection();
            // If the request throws, null is returned. If writing the cache throws, the downloaded
            // bytes are still returned, because they were already assigned.
            bitmapByteArr = dataHttpConnection.Request(url);
            if (bitmapByteArr != null && url != null) {
                setBitMapToCache(url, bitmapByteArr, type);
            } else {
                bitmapByteArr = null;
            }
        } catch (Exception e) {
            AppUtil.print(e);
        }
        return bitmapByteArr;
    }


    static class ImageDownLoadDrawable extends BitmapDrawable {
        /**
         * This weak reference is how getImageDownLoadTask finds the task still running for an
         * ImageView.
         */
        private final WeakReference<ImageDownLoadTask> imageDownLoadTaskReference;

        public ImageDownLoadDrawable(ImageDownLoadTask imageDownLoadTask) {
            super();
            imageDownLoadTaskReference = new WeakReference<ImageDownLoadTask>(imageDownLoadTask);
        }

        public ImageDownLoadDrawable(ImageDownLoadTask imageDownLoadTask, int defult) {
            // Uses the default resource bitmap as the placeholder shown while the download runs.
            super(AppMain.getApp().getResources(), BitmapUtil.getBitmapFromResource(defult));
            imageDownLoadTaskReference = new WeakReference<ImageDownLoadTask>(imageDownLoadTask);
        }

        public ImageDownLoadTask getImageDownLoadTask() {
            return imageDownLoadTaskReference.get();
        }
    }

    class ImageDownLoadTask extends AsyncTask<String, Integer, byte[]> {

        private DownLoadFinish mDownLoadFinish;
        private ImageType mType = bitmapType;
        private WeakReference<ImageView> imageViewReference;

        public ImageDownLoadTask(Activity activity, ImageView imageView, DownLoadFinish downLoadFinish) {
            imageViewReference = new WeakReference<ImageView>(imageView);
            mDownLoadFinish = downLoadFinish;
            // The activity may be null, in which case ImageDownLoadTasks.addTask uses the current
            // activity.
            curActivity = activity;
        }

        private String mUrl;
        private Activity curActivity = null;

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // AsyncTask does not call onPostExecute after a cancel, so this is where a cancelled
            // task is unregistered.
            ImageDownLoadTasks.removeTask(this);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The task is registered before doInBackground starts, so it can be found and removed
            // while it is waiting or running.
            ImageDownLoadTasks.addTask(curActivity, this);
        }

        @Override
        protected byte[] doInBackground(String... strings) {
            synchronized (downLoadLock) {
                while (downLoadTaskHasBeenPaused) {
                    try {
                        downLoadLock.wait();
                    } catch (InterruptedException e) {
                        // An interrupt is only printed, and the loop checks the flag again, so a
                        // paused task stays blocked until resumed.
                        AppUtil.print(e);
                    }
                }
            }
            // mUrl is set only after the pause wait. While the task is paused,
            // cancelPotentialDownload sees a null url and cancels it, even for a request with the
            // same url.
            mUrl = strings[0];
            return downLoadBitmap(mUrl, mType);
        }

        @Override
        protected void onPostExecute(byte[] byteArr) {
            if (imageViewReference != null) {
                ImageView imageView = imageViewReference.get();
                ImageDownLoadTask task = getImageDownLoadTask(imageView);
                // The result is applied only if the view's drawable still points to this task.
                // Example: the view was reused for url b after this task began for url a. It now
                // holds b's placeholder, so a's bytes are not shown.
                if (this == task) {
                    Bitmap bitmap = BitmapUtil.getBitmapFromByte(byteArr);
                    // The callback needs non-null bytes but does not need them to decode. The
                    // bitmap is set only when decoding succeeds.
                    if (mDownLoadFinish != null && byteArr != null) {
                        mDownLoadFinish.downLoadFinish(byteArr, mUrl);
                    }
                    if (bitmap != null && imageView != null) {
                        imageView.setImageBitmap(bitmap);
                    }
                }
            }
            // The task is unregistered whether or not its result was used.
            ImageDownLoadTasks.removeTask(this);
        }
    }


    public void download(Activity activity, String url, ImageView imageView, int defaultImage, ImageType type, DownLoadFinish downLoadFinish) {
        // A url that is empty after trim returns without touching the view or calling the
        // callback.
        if (url == null || url.trim().length() < 1) {
            return;
        }
        if (type != null) {
            this.bitmapType = type;
        }
        byte[] byteArr = getBitMapFromCache(url);
        if (byteArr != null && downLoadFinish != null) {
            downLoadFinish.downLoadFinish(byteArr, url);
        }
        // Null or undecodable bytes both count as a cache miss.
        Bitmap bitmap = BitmapUtil.getBitmapFromByte(byteArr);
        if (bitmap == null) {
            // Unlike downLoadImageByUrl, this does not check networkIsConnected first. When the
            // fetch is not allowed, an empty drawable replaces any placeholder, so a task still
            // running for this view will have its result ignored.
            if (NetworkManager.isWIFI() || (NetworkManager.isMobileNetwork() && (!UserSettings.getNotAutoLoadPicState()))) {
                forceDownload(activity, url, imageView, defaultImage, downLoadFinish);
            } else {
                imageView.setImageDrawable(new BitmapDrawable());
            }
        } else {
            // Cancels a pending task for a different url. A pending task for the same url is not
            // cancelled, but setImageBitmap replaces its placeholder, so its result is discarded.
            cancelPotentialDownload(url, imageView);
            imageView.setImageBitmap(bitmap);
        }

    }

    private void forceDownload(Activity activity, String url, ImageView imageView, int defaultImage, DownLoadFinish downLoadFinish) {
        // Nothing new starts when this view already has a task for the same url.
        if (cancelPotentialDownload(url, imageView)) {
            ImageDownLoadTask task = new ImageDownLoadTask(activity, imageView, downLoadFinish);
            ImageDownLoadDrawable downloadedDrawable;
            if (defaultImage > 0) {
                downloadedDrawable = new ImageDownLoadDrawable(task,defaultImage);
            }else{
                downloadedDrawable = new ImageDownLoadDrawable(task);
            }
            // The placeholder is set before execute, so onPostExecute's check finds this task on
            // the view.
            imageView.setImageDrawable(downloadedDrawable);
            task.execute(url);
        }
    }

    /**
     * Returns true when the view has no task, or has one for a different or not-yet-set url, which
     * is cancelled. Returns false when the same url is in flight. Example: a view loading a that
     * is asked for b cancels a's task and returns true. Asked for a again, it returns false.
     */
    private static boolean cancelPotentialDownload(String url, ImageView imageView) {
        ImageDownLoadTask imageDownLoadTask = getImageDownLoadTask(imageView);
        if (imageDownLoadTask != null) {
            String taskUrl = imageDownLoadTask.mUrl;
            if (taskUrl == null || !taskUrl.equals(url)) {
                imageDownLoadTask.cancel(true);
            } else
                return false;
        }
        return true;
    }

    /**
     * Returns null for a null view, for a drawable that is not a placeholder, or when the weakly
     * held task is gone.
     */
    private static ImageDownLoadTask getImageDownLoadTask(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof ImageDownLoadDrawable) {
                ImageDownLoadDrawable downLoadDrawable = (ImageDownLoadDrawable) drawable;
                return downLoadDrawable.getImageDownLoadTask();
            }
        }
        return null;
    }

}

/*
 * Downloads one category's offline package over HTTP into a local file per category, and reports
 * start, progress, finish, cancel and failure to a listener. A start call picks a category ID
 * through categoryManager and builds the URL from that ID and the timestamp stored for it. It then
 * runs an AsyncTask that streams the response body to disk and posts coded messages, which the
 * handler turns into listener calls. The counters and the enableDownLoad and isDownloading flags
 * are shared between callers and the background task. stopLoad makes the read loop end and turns
 * the run into a cancellation, and cancelDownLoad drops the task, deletes the download file and
 * clears the category list.
 */
package com.obdanex.assistant.util.file;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

import com.obdanex.assistant.R;
import com.obdanex.assistant.models.DataMainProcess;
import com.obdanex.assistant.ui.BasicActivity;
import com.obdanex.assistant.util.AppMainForAssistant;
import com.obdanex.assistant.util.DownloadHttpClient;
import com.obdanex.assistant.util.LocalCacheSavePathUtil;
import com.cysanix.lib_v1.app.AppCoreInfo;
import com.cysanix.lib_v1.app.AppUtil;
import com.cysanix.lib_v1.data.DataItemDetail;
import com.cysanix.lib_v1.misc.StringCoreUtil;
import com.cysanix.lib_v1.settings.LocalSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

@SuppressLint("HandlerLeak")
public class DownLoadFileUtil {
    /**
     * Message codes posted to the handler; handleMessage maps each one to a single listener
     * method.
     */
    public final static int PROGRESS_START = 4097;
    public final static int PROGRESS_LOADING = 4098;
    public final static int PROGRESS_FINISH = 4099;
    public final static int PROGRESS_CANCEL = 4100;
    public final static int PROGRESS_FAILURE = 4101;
    /**
     * Empty until the first getDownLoadFilePath() call fills it, and then kept for the life of the
     * process.
     */
    private static String cacheFilePath = "";
    /**
     * Checked by the background loop after every read; false ends the loop and makes the run count
     * as a stop.
     */
    private boolean enableDownLoad = true;
    /**
     * Bytes announced by Content-Length; stays 0 when the header is missing or the body is gzip.
     */
    private long totalLength = 0;
    private long currentLength = 0;
    /**
     * Overwritten by downLoadData before each task starts, and read by the task in the background.
     */
    private String strURL = "";
    private DownLoadListener mlistener = null;
    private CategoryManager categoryManager = new CategoryManager();
    /**
     * Set true when a task is built, and false again on finish, failure, cancel or a cleared
     * category.
     */
    private boolean isDownloading = false;
    private DownLoadTask downLoadTask = null;

    private BasicActivity activity;

    /**
     * The activity must be a BasicActivity or the cast throws ClassCastException; the handler
     * delivers nothing while the listener or activity is null.
     */
    public DownLoadFileUtil(FragmentActivity _activity, DownLoadListener listener) {
        this.activity = (BasicActivity) _activity;
        this.mlistener = listener;
    }

    /**
     * Pairs the ID with the timestamp last recorded for it, which is an empty string when none was
     * stored.
     */
    private String getDownUrl(String categoryID) {
        return DataMainProcess.jobbook_get_category_package(categoryID, getOffLineTimestamp(categoryID));
    }

    private void initProgres() {
        this.totalLength = 0;
        this.currentLength = 0;
    }

    public void clearCategoryManager() {
        categoryManager.clear();
    }

    public void openLoad() {
        this.enableDownLoad = true;
    }

    public void stopLoad() {
        this.enableDownLoad = false;
    }

    public long getTotalLength() {
        return this.totalLength;
    }

    public long getCurrentLength() {
        return this.currentLength;
    }

    public void downLoadNext() {
        start(categoryManager.getNeedDownloadCategoryID());
    }

    /**
     * Null is ignored; any start that reaches the task replaces this value with a URL built for
     * the category.
     */
    public void setDownLoadUrl(String Url) {
        if (Url != null) this.strURL = Url.trim();
    }

    /**
     * Percent done; without a known size it can only report 0 or 50. Example: total 0 with 3000
     * bytes read gives 0, and with 5000 gives 50; total 200000 with 50000 read gives
     * 50000*100/200000 = 25. The product is done in long.
     */
    public int getDownProgress() {
        if (this.totalLength < 1) {
            if (this.currentLength <= 4096) {
                return 0;
            } else {
                return 50;
            }
        } else {
            return (int) (this.currentLength * 100 / this.totalLength);
        }
    }

    /**
     * 删除下载文件
     */
    public static void deleteDownLoadFile() {
        FileOprateUtil.deleteAllFiles(DownLoadFileUtil.getDownLoadFilePath());
    }

    /**
     * 获取下载的文件保存路径
     */
    public static String getDownLoadFilePath() {
        // An empty string marks the path as not yet resolved.
        if (cacheFilePath.length() < 1) {
            cacheFilePath = LocalCacheSavePathUtil.getSavePositon();
        }
        return cacheFilePath + FileOprateUtil.CACHE_FILE_NAME;
    }

    /**
     * The path is the save position plus head, ID and tail; a null or empty ID falls back to the
     * shared cache path.
     */
    public static String getDownLoadFilePath(String categorieID) {
        if (categorieID != null && categorieID.length() >= 1) {
            return LocalCacheSavePathUtil.getSavePositon() + FileOprateUtil.DOWN_LOAD_FILE_HEAD + categorieID + FileOprateUtil.DOWN_LOAD_FILE_TAIL;
        } else {
            return getDownLoadFilePath();
        }
    }

    /**
     * 记录当前下载到了什么时间
     */
    public static void setOffLineTimestamp(String timestimp, String categoryID) {
        // Null and empty are both stored as an empty string.
        if (timestimp == null || timestimp.length() < 1) {
            timestimp = "";
        }
        AppCoreInfo.getCacheDB().setStrValue("CACHE_OFFLINE_DOWNLOAD_TIMESTIMP", categoryID, timestimp);
    }

    /**
     * 获取记录的信息
     */
    public static String getOffLineTimestamp(String categoryID) {
        String timesTamp = AppCoreInfo.getCacheDB().getStrValue("CACHE_OFFLINE_DOWNLOAD_TIMESTIMP", categoryID);
        // A missing entry becomes "" so the URL builder never gets null.
        if (timesTamp == null) {
            timesTamp = "";
        }
        return timesTamp;
    }

    /**
     * A null listener keeps the current one.
     */
    public void setDownLoadListener(DownLoadListener listener) {
        if (listener != null) {
            this.mlistener = listener;
        }
    }

    public String getFirstCategoryID() {
        return categoryManager.getNeedDownloadCategoryID();
    }

    public void sendMessageToUpdateDownLoadUI() {
        handler.sendEmptyMessage(PROGRESS_CANCEL);
    }

    /**
     * A finished task is not cancelled, but its category is still cleared, so a running loop
     * returns null at its next progress check. Afterwards no task is referenced, and the files and
     * category list are cleared. The background thread also calls this when a stop is seen.
     */
    public void cancelDownLoad() {
        this.currentLength = 0;
        this.isDownloading = false;
        if (this.downLoadTask != null) {
            if (AsyncTask.Status.PENDING.equals(downLoadTask.getStatus()) || AsyncTask.Status.RUNNING.equals(downLoadTask.getStatus())) {
                this.downLoadTask.cancel(true);
                this.downLoadTask.onCancelled();
            }
            this.downLoadTask.clearCategory();
            this.downLoadTask = null;
        }
        deleteDownLoadFile();
        clearCategoryManager();
    }

    public boolean getDownloadingStates() {
        return isDownloading;
    }

    public void start() {
        start(getFirstCategoryID());
    }


    /**
     * 下载指定的分类
     *
     * @param curCategoryID 分类ID
     */
    public void start(String curCategoryID) {
        downLoadData(curCategoryID);
    }

    /**
     * curCategoryID must not be null, because length() is called on it. When the manager has no
     * data, only a FAILURE without an item is posted.
     */
    private void downLoadData(String curCategoryID) {
        if (!categoryManager.isAvailableData()) {
            handler.sendMessage(handler.obtainMessage(PROGRESS_FAILURE));
        } else {
            if (curCategoryID.length() < 1) {
                // An empty ID is replaced by the "all categories" string resource.
                curCategoryID = AppMainForAssistant.getApp().getString(R.string.book_home_category_all);
            }
            DataItemDetail categoryItem = categoryManager.getItem(curCategoryID);
            // Clears any earlier stopLoad so the new run can read.
            this.enableDownLoad = true;
            if (categoryItem != null) {
                this.strURL = getDownUrl(categoryItem.getString("id"));
            } else {
                // An ID unknown to the manager is used as given, with a made-up item that has the
                // "all" title.
                this.strURL = getDownUrl(curCategoryID);
                categoryItem = new DataItemDetail();
                categoryItem.setStringValue("id", curCategoryID);
                categoryItem.setStringValue("title", AppMainForAssistant.getApp().getString(R.string.book_home_category_all_text));
            }
            this.downLoadTask = new DownLoadTask(categoryItem);
            this.downLoadTask.execute("");
        }
    }

    /**
     * The String parameters are unused, and progress goes through handler messages rather than
     * publishProgress.
     */
    private class DownLoadTask extends AsyncTask<String, Integer, File> {
        /**
         * Starts true and becomes false when the download fails. onPostExecute sends FINISH only
         * while it is true.
         */
        private Boolean isSuccess = true;
        private DataItemDetail category;

        /**
         * isDownloading becomes true as soon as the task is built, before execute runs.
         */
        private DownLoadTask(DataItemDetail category) {
            isDownloading = true;
            this.category = category;
        }

        public void clearCategory() {
            this.category = null;
        }

        @SuppressLint("DefaultLocale")
        @Override
        protected File doInBackground(String... paths) {
            // Counters are reset on every run, so progress never carries over from the previous
            // category.
            initProgres();
            File tempFile = null;
            // The field is read into a local before each use, since cancelDownLoad may clear it at
            // any time from the UI thread.
            DataItemDetail item = category;
            if (item == null) {
                return null;
            }
            handler.sendMessage(handler.obtainMessage(PROGRESS_START, item));
            HttpClient httpClient = null;
            InputStream inputStream = null;
            FileOutputStream fileOutputStreamTemp = null;
            // The last percent posted. LOADING is sent only when the percent changes and is at
            // most 99, so completion is reported by FINISH alone.
            int lastProgress = 0;
            Uri fullUri = DownloadHttpClient.buildFullURI(strURL);
            try {
                httpClient = DownloadHttpClient.buildHttpClient();
                final HttpGet request = new HttpGet(fullUri.toString());
    		    request.setHeader("User-Agent", LocalSettings.REQUEST_USER_AGENT);
    		    // Asks for gzip; whether the body is packed is decided later from
    		    // Content-Encoding.
    		    request.setHeader("Accept-Encoding", "gzip");
                final HttpResponse response = httpClient.execute(request);
                // An error answer is no package; it fails like an unreachable server.
                if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                    throw new IOException("HTTP " + response.getStatusLine().getStatusCode());
                }

                //获取数据大小
                Header contentLengthHeader = response.getFirstHeader("Content-Length");
                if (contentLengthHeader != null) {
                    // If the header is missing, or the body is gzip (see below), totalLength is 0
                    // and getDownProgress uses its fallback.
                    totalLength = StringCoreUtil.strToInt(contentLengthHeader.getValue());
                }

                //写入到本地
                tempFile = new File(DownLoadFileUtil.getDownLoadFilePath(item.getString("id")));
                // Any earlier file for this ID is removed before writing.
                if (tempFile.exists() && tempFile.isFile()) {
                    tempFile.delete();
                }
                fileOutputStreamTemp = new FileOutputStream(tempFile);
                if (fileOutputStreamTemp != null) {
                    try {
                        byte[] sbuffer = new byte[2048];
                        int sbyte = 0;
                        inputStream = response.getEntity().getContent();
                        Header contentEncoding = response.getFirstHeader("Content-Encoding");
                        // The body is unwrapped only when the server says it is gzip. The match is
                        // a case-insensitive substring. The length header then gives the packed
                        // size while unpacked bytes are counted, so it is not used.
                        if (contentEncoding != null && contentEncoding.getValue().toLowerCase().indexOf("gzip") > -1) {
                            inputStream = new GZIPInputStream(inputStream);
                            totalLength = 0;
                        }
                        // The read happens before the flag test, so the chunk read just as a stop
                        // arrives is not written.
                        while ((sbyte = inputStream.read(sbuffer)) != -1 && enableDownLoad) {
                            currentLength += sbyte;
                            fileOutputStreamTemp.write(sbuffer, 0, sbyte);
                            // Example: with a 10000-byte total, the first 2048-byte chunk gives 20
                            // and posts LOADING; each later change posts again. In the fallback
                            // case only the step from 0 to 50 past 4096 bytes posts.
                            if (lastProgress != getDownProgress() && getDownProgress() <= 99) {
                                // the task was cleared while downloading
                                item = category;
                                if (item == null) {
                                    return null;
                                }
                                handler.sendMessage(handler.obtainMessage(PROGRESS_LOADING, item));
                                lastProgress = getDownProgress();
                            }
                        }
                        // After a forced stop the task returns a file, but onPostExecute does
                        // nothing because enableDownLoad is false.
                        if (!enableDownLoad) {//如果强制停止下载
                            cancelDownLoad();
                            isDownloading = false;
                            sendMessageToUpdateDownLoadUI();
                        }
                    } finally {
                        if (fileOutputStreamTemp != null) {
                            try {
                                // Runs on every path out of the inner try, including the early
                                // return for a cleared category.
                                fileOutputStreamTemp.flush();
                                fileOutputStreamTemp.close();
                            } catch (IOException iox) {
                                AppUtil.print(iox);
                            }
                        }
                        if (inputStream != null) {
                            try {
                                // Aborted first, so that closing does not read the rest of a
                                // stopped download.
                                request.abort();
                                inputStream.close();
                            } catch (IOException iox) {
                                AppUtil.print(iox);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // The request, the file or the read of the body failed; the streams are closed by
                // then.
                AppUtil.print(e);
                // An exception during a stop is reported as a cancel. cancel(true) makes AsyncTask
                // call onCancelled instead of onPostExecute.
                if (!enableDownLoad) {//如果强制停止下载
                    cancelDownLoad();
                    cancel(true);
                    sendMessageToUpdateDownLoadUI();
                } else {
                    // Failure messages carry no item, since the listener gets only hasNext.
                    handler.sendMessage(handler.obtainMessage(PROGRESS_FAILURE));
                }
                isDownloading = false;
                // Keeps onPostExecute from sending FINISH even if a partial file exists.
                isSuccess = false;
            }
            if (httpClient != null) {
                try {
                    // Releases the connections after a normal run and after the catch.
                    httpClient.getConnectionManager().shutdown();
                } catch (Exception e) {
                    AppUtil.print(e);
                }
            }
            // The file may be non-null after a failure; isSuccess tells onPostExecute not to send
            // FINISH.
            return tempFile;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            isDownloading = false;
        }

        @Override
        protected void onPostExecute(File tempFile) {
            super.onPostExecute(tempFile);
            // A null result with downloads enabled means the category was cleared, so only the
            // flag is reset. When the flag is false, the short circuit in the next test stops
            // before tempFile is touched.
            if (enableDownLoad && tempFile == null) {
                isDownloading = false;
            } else if (enableDownLoad && tempFile.exists() && tempFile.isFile() && tempFile.length() > 0) {
                if (isSuccess) {
                    isDownloading = false;
                    currentLength = 0;
                    handler.sendMessage(handler.obtainMessage(PROGRESS_FINISH, category));
                }
            }
        }
    }

    /**
     * new Handler() binds to the looper of the thread that builds this object, so listener calls
     * run there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mlistener != null && activity != null) {
                DataItemDetail item = null;
                // START, LOADING and FINISH carry the category item; CANCEL and FAILURE carry
                // none.
                if (msg.obj != null) {
                    item = (DataItemDetail) msg.obj;
                }
                switch (msg.what) {
                    case PROGRESS_START:
                        mlistener.downLoadStart(item.getString("title"));
                        break;
                    case PROGRESS_LOADING:
                        // Progress is read when the message is handled, which can be later than
                        // when it was posted.
                        mlistener.downLoading(item.getString("title"), getDownProgress());
                        break;
                    case PROGRESS_FINISH:
                        mlistener.downLoadFinish(item.getString("id"),
                                item.getString("title"),
                                categoryManager.hasNext());
                        break;
                    case PROGRESS_CANCEL:
                        mlistener.downLoadCancel();
                        break;
                    case PROGRESS_FAILURE:
                        mlistener.downLoadFailure(categoryManager.hasNext());
                        break;
                }
            }
        }
    };

    /**
     * All callbacks arrive through the handler, on the thread that built the DownLoadFileUtil.
     */
    public interface DownLoadListener {
        public void downLoadStart(String category);

        public void downLoading(String category, int progress);

        public void downLoadCancel();

        public void downLoadFinish(String categoryID, String category, boolean hasNext);

        public void downLoadFailure(boolean hasNext);
    }

}

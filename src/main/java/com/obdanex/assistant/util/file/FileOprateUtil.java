/*
 * Unpacks a category's downloaded zip package into the app cache and serves the cached articles,
 * topics and images back out. setZipFileToCache reads package-info.json from the category zip,
 * records its timestamp, and stores article.json as the article list. It then stores each listed
 * article and topic JSON under the MD5 of its id and copies each listed image into the image
 * folder, before deleting the zip. Every read reopens the archive through getFileFromZip, so the
 * zip must stay on disk until the last step. Images live as files named by a hash plus
 * IMAGE_EXPANDED_NAME, with write times kept in the cache DB for expiry checks in imageIsExist.
 */
package com.obdanex.assistant.util.file;

import android.os.Environment;

import com.obdanex.assistant.R;
import com.obdanex.assistant.constant.AppSettings;
import com.obdanex.assistant.util.LocalCacheSavePathUtil;
import com.obdanex.assistant.views.dialog.TipDialog;
import com.cysanix.lib_v1.app.AppCoreInfo;
import com.cysanix.lib_v1.app.AppMain;
import com.cysanix.lib_v1.app.AppUtil;
import com.cysanix.lib_v1.data.DataItemDetail;
import com.cysanix.lib_v1.data.DataItemResult;
import com.cysanix.lib_v1.data.DataJsonResult;
import com.cysanix.lib_v1.data.digest.Md5;
import com.cysanix.lib_v1.data.parser.JsonDataParser;
import com.cysanix.lib_v1.db.DataAppCacheDB;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileOprateUtil {
    /**
     * Suffix of every cached image file; setImageCache, writeFromZipToFile, imageIsExist and
     * getImagePath all build names with it, so files written by one are found by the others.
     */
    public static final String IMAGE_EXPANDED_NAME = ".bin";
    public static String CACHE_FILE_NAME = "get_category_package.zip";
    public static String DOWN_LOAD_FILE_HEAD = "get_category_package_";
    public static String DOWN_LOAD_FILE_TAIL = ".zip";

    // 存储位置
    public static boolean isExternalStorageState() {
        String extStorageSate = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(extStorageSate)) {
            return true;
        } else {
            return false;
        }
    }

    // 获取文件  读取文本内容
    public static String getCacheFile(String fileName) {
        try {
            File myTempFile = new File(fileName);
            if (!myTempFile.isFile()) {
                TipDialog.showTips(AppMain.getApp().getString(R.string.offline_file_not_exists));
                return "";
            }
            FileInputStream inputStream = new FileInputStream(myTempFile);
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = -1;
            while ((len = inputStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
            }
            if (outStream != null) {
                outStream.close();
            }
            if (inputStream != null) {
                inputStream.close();
            }
            byte[] data = outStream.toByteArray();
            // Decodes with the platform default charset.
            return new String(data);

        } catch (FileNotFoundException e) {
            AppUtil.print(e);
        } catch (IOException e) {
            AppUtil.print(e);
        }
        return "";
    }

    // 删除文件或文件夹中的所有文件
    public static void deleteAllFiles(String fileName) {
        File file = new File(fileName);
        if (!file.exists())
            return;
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (int i = 0, len = files.length; i < len; i++) {
                deleteAllFiles(files[i].getPath());
            }
        } else {
            file.delete();
        }
    }

    /**
     * Returns true only when package-info.json has result "1" and every step ran without a
     * JSONException. An empty string from getFileFromZip (no zip, no entry or a read error) leaves
     * the zip in place and returns false.
     */
    public static boolean setZipFileToCache(String category_id, String category_title) {
        boolean result = false;
        String jsonStr = getFileFromZip(package_info_name, category_id);
        if (!"".equals(jsonStr)) {
            try {
                JSONObject object = new JSONObject(jsonStr);
                // optString turns a numeric 1 into "1" too, so either form passes.
                if ("1".equals(object.optString("result"))) {
                    DownLoadFileUtil.setOffLineTimestamp(object.optString("timestamp"), category_id);
                    // The article list comes from a separate article.json entry, not from
                    // package-info.json.
                    setArticleListDataToDB(category_id);

                    // A JSONException thrown inside the steps below skips the deletion of the zip,
                    // returns false and keeps whatever was already stored.
                    JSONArray array = object.optJSONArray(ArticlesType.ARTICLES.value);
                    setArticlesDataToDB(array, category_id);
                    setTopicsDataToDB(object.optJSONArray(ArticlesType.TOPICS.value), category_id);
                    setImageDataToCache(object.optJSONArray(ArticlesType.IMAGES.value), category_id);
                    // Deletion comes last because each step above reopens the same zip by path.
                    deleteAllFiles(DownLoadFileUtil.getDownLoadFilePath(category_id));
                    result = true;
                } else {
                    // A package whose result is not "1" is discarded without storing anything.
                    deleteAllFiles(DownLoadFileUtil.getDownLoadFilePath(category_id));
                }
            } catch (JSONException e) {
                AppUtil.print(e);
            }

        }
        return result;
    }

    /**
     * 参数  fileName 是含有文件路径的路径
     */
    private static String getFileFromZip(String fileName, String categorID) {
        String srcPath;
        if (categorID.length() > 0) {
            srcPath = DownLoadFileUtil.getDownLoadFilePath(categorID);
        } else {
            srcPath = DownLoadFileUtil.getDownLoadFilePath();
        }
        File srcFile = new File(srcPath);
        if (!srcFile.exists()) {
            return "";
        }
        ZipFile mZipFile = null;
        try {
            mZipFile = new ZipFile(srcFile);
            ZipEntry zipEntry = mZipFile.getEntry(fileName);
            // A directory entry is treated the same as a missing one.
            if (zipEntry == null || zipEntry.isDirectory()) {
                return "";
            }
            InputStream inputStream = mZipFile.getInputStream(zipEntry);
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = -1;
            while ((len = inputStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
            }
            if (outStream != null) {
                outStream.close();
            }
            if (inputStream != null) {
                inputStream.close();
            }
            byte[] data = outStream.toByteArray();
            return new String(data);

        } catch (FileNotFoundException e) {
            AppUtil.print(e);
        } catch (IOException e) {
            AppUtil.print(e);
        } finally {
            // Runs on the early return above as well, so the archive is closed on every path.
            closeZipFile(mZipFile);
        }
        return "";
    }

    private static String package_info_name = "package-info.json";

    /**
     * Any exception while parsing article.json, including one from a missing entry, is logged and
     * the rest of the import continues.
     */
    private static void setArticleListDataToDB(String category_id) {
        String jsonStr = getFileFromZip(article_name, category_id);
        try {
            DataItemResult result = new DataJsonResult(jsonStr).toDataItemResult();
            setArticleListCache(category_id, result);
        } catch (Exception e) {
            AppUtil.print(e);
        }
    }

    private static String article_name = "article.json";

    /**
     * Each element must be a JSON object, or getJSONObject throws and ends the whole import. For
     * example {"article-id":"42","article-name":"a.json"} reads entry "articles/a.json" and stores
     * it under md5("42") with has_read 0, so a re-import resets the read flag.
     */
    private static void setArticlesDataToDB(JSONArray mArray, String category_id) throws JSONException {
        if (null != mArray) {
            for (int i = 0, len = mArray.length(); i < len; i++) {
                JSONObject object = mArray.getJSONObject(i);
                String itemID = object.optString(ArticlesKeys.ARTICLES.value);
                String itemName = object.optString(ArticlesValues.ARTICLES.value);
                if (itemID.length() > 0 && itemName.length() > 0) {
                    String jsonStr = getFileFromZip(ArticlesType.ARTICLES.value + "/" + itemName, category_id);
                    if (!"".equals(jsonStr)) {
                        setArticleCache(itemID, jsonStr, 0);
                    }
                }
            }
        }
    }

    /**
     * Same pattern as articles, but entries come from the "special-topics" folder and each store
     * also records the current time in milliseconds.
     */
    private static void setTopicsDataToDB(JSONArray mArray, String category_id) throws JSONException {
        if (null != mArray) {
            for (int i = 0, len = mArray.length(); i < len; i++) {
                JSONObject object = mArray.getJSONObject(i);
                String itemID = object.optString(ArticlesKeys.TOPICS.value);
                String itemName = object.optString(ArticlesValues.TOPICS.value);
                if (itemID.length() > 0 && itemName.length() > 0) {
                    String jsonStr = getFileFromZip(ArticlesType.TOPICS.value + "/" + itemName, category_id);
                    if (!"".equals(jsonStr)) {
                        setTopicCache(itemID, jsonStr, 0, String.valueOf(System.currentTimeMillis()));
                    }
                }
            }
        }
    }

    /**
     * The id here is the image's real URL, so the file is named md5(url) and getByteFromCache,
     * which hashes the same URL, finds it.
     */
    private static void setImageDataToCache(JSONArray mArray, String categoryID) throws JSONException {
        if (null != mArray) {
            for (int i = 0, len = mArray.length(); i < len; i++) {
                JSONObject object = mArray.getJSONObject(i);
                String itemID = object.optString(ArticlesKeys.IMAGES.value);
                String itemName = ArticlesType.IMAGES.value + "/" + object.optString(ArticlesValues.IMAGES.value);
                // itemName always has the "images/" prefix and is never empty, so only the id
                // check can skip an element.
                if (itemID.length() > 0 && itemName.length() > 0) {
                    // No entry is made in CACHE_IMAGE_URL_INFO here, so imageIsExist finds no time
                    // for these images and does not expire them.
                    writeFromZipToFile(DownLoadFileUtil.getDownLoadFilePath(categoryID), itemName, Md5.md5(itemID.getBytes()));
                }
            }
        }
    }

    private static void writeFromZipToFile(String srcPath, String fileName, String destName) {
        File srcFile = new File(srcPath);
        if (!srcFile.exists()) {
            return;
        }
        ZipFile mZipFile = null;
        FileOutputStream outputStream = null;
        try {
            mZipFile = new ZipFile(srcFile);
            ZipEntry zipEntry = mZipFile.getEntry(fileName);
            // A missing or directory entry returns quietly and writes nothing.
            if (zipEntry == null || zipEntry.isDirectory()) {
                return;
            }
            InputStream inputStream = mZipFile.getInputStream(zipEntry);

            // The target folder is not created here; if it is missing, the open fails, is logged,
            // and the image is skipped. An existing file is overwritten; one that fails part way
            // is deleted, so no cut image stays in the cache.
            outputStream = new FileOutputStream(LocalCacheSavePathUtil.getImagesSavePositon() + destName + IMAGE_EXPANDED_NAME);
            byte[] buffer = new byte[1024];
            int len = -1;
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
            if (outputStream != null) {
                outputStream.close();
            }
            if (inputStream != null) {
                inputStream.close();
            }

        } catch (FileNotFoundException e) {
            AppUtil.print(e);
        } catch (IOException e) {
            AppUtil.print(e);
            if (outputStream != null) {
                new File(LocalCacheSavePathUtil.getImagesSavePositon() + destName + IMAGE_EXPANDED_NAME).delete();
            }
        } finally {
            // Closes again in case the copy stopped early; closing a FileOutputStream that is
            // already closed has no effect.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    AppUtil.print(e);
                }
            }
            closeZipFile(mZipFile);
        }
    }

    private static void closeZipFile(ZipFile zipFile) {
        // Closing the archive also closes every entry stream still open on it.
        if (zipFile != null) {
            try {
                zipFile.close();
            } catch (IOException e) {
                AppUtil.print(e);
            }
        }
    }

    /**
     * Field in each package-info.json element that holds the file name inside the archive folder.
     */
    private enum ArticlesValues {
        ARTICLES("article-name"), IMAGES("image-name"), TOPICS("topic-name");
        String value;

        ArticlesValues(String value) {
            this.value = value;
        }
    }

    /**
     * Field in each package-info.json element that holds the id hashed into the cache key.
     */
    private enum ArticlesKeys {
        ARTICLES("article-id"), IMAGES("image-real-url"), TOPICS("topic-id");
        String value;

        ArticlesKeys(String value) {
            this.value = value;
        }
    }

    /**
     * Each value is both the array name in package-info.json and the folder prefix of the entries
     * in the zip.
     */
    private enum ArticlesType {
        ARTICLES("articles"), IMAGES("images"), TOPICS("special-topics");
        String value;

        ArticlesType(String value) {
            this.value = value;
        }
    }

    // 离线数据存储
    public static void setArticleListCache(String category_id, DataItemResult result) {
        // Overwrites any list already saved for the same category id.
        AppCoreInfo.getCacheDB().saveItemsCache("CACHE_ARTICLES_LIST", category_id, result);
    }

    public static DataItemResult getArticleListCache(String category_id) {
        // Checks the bin entry "items." plus the category id before reading, and returns null when
        // it is absent.
        if (!AppCoreInfo.getCacheDB().hasBinItem("CACHE_ARTICLES_LIST", "items." + category_id)) {
            return null;
        }
        return AppCoreInfo.getCacheDB().getItemsCache("CACHE_ARTICLES_LIST", category_id);
    }

    /**
     * Both tables are keyed by md5 of the id, so the content and its has_read flag stay paired;
     * content is encoded with the default charset.
     */
    public static void setArticleCache(String itemID, String content, int hasRead) {
        DataAppCacheDB db = AppCoreInfo.getCacheDB();
        String storeKey = Md5.md5(itemID.getBytes());
        db.setBinValue("CACHE_ARTICLES_DETAIL", storeKey, content.getBytes());
        DataItemDetail dataItemDetail = new DataItemDetail();
        dataItemDetail.setIntValue("has_read", hasRead);
        db.saveItemCache("CACHE_ARTICLES_HAS_READ", storeKey, dataItemDetail);
    }

    public static DataJsonResult getArticleCache(String itemID) {
        DataAppCacheDB db = AppCoreInfo.getCacheDB();
        // clearBinDataType runs before the lookup, so any entry it removes reads as missing below.
        String storeKey = Md5.md5(itemID.getBytes());
        // The age limit passed is ninety days counted in seconds, matching the image expiry below.
        db.clearBinDataType("CACHE_ARTICLES_DETAIL", storeKey, AppSettings.SECONDS_IN_THREE_MONTH);
        if (!db.hasBinItem("CACHE_ARTICLES_DETAIL", storeKey)) {
            return null;
        }
        DataJsonResult dataResult = JsonDataParser.parserJSON(db.getBinValue("CACHE_ARTICLES_DETAIL", storeKey));
        // Content that fails to parse is treated like a missing entry.
        if (dataResult.getHasError()) {
            return null;
        }
        return dataResult;
    }

    /**
     * Like setArticleCache, but the has_read record also carries the given time string.
     */
    public static void setTopicCache(String itemID, String content, int hasRead, String time) {
        DataAppCacheDB db = AppCoreInfo.getCacheDB();
        String storeKey = Md5.md5(itemID.getBytes());
        db.setBinValue("CACHE_TOPIC_DETAIL", storeKey, content.getBytes());
        DataItemDetail dataItemDetail = new DataItemDetail();
        dataItemDetail.setIntValue("has_read", hasRead);
        dataItemDetail.setStringValue("time", time);
        db.saveItemCache("CACHE_TOPIC_HAS_READ", storeKey, dataItemDetail);
    }

    /**
     * Same lookup and expiry handling as getArticleCache, against the topic tables.
     */
    public static DataJsonResult getTopicCache(String itemID) {
        DataAppCacheDB db = AppCoreInfo.getCacheDB();
        String storeKey = Md5.md5(itemID.getBytes());
        db.clearBinDataType("CACHE_TOPIC_DETAIL", storeKey, AppSettings.SECONDS_IN_THREE_MONTH);
        if (!db.hasBinItem("CACHE_TOPIC_DETAIL", storeKey)) {
            return null;
        }
        DataJsonResult dataResult = JsonDataParser.parserJSON(db.getBinValue("CACHE_TOPIC_DETAIL", storeKey));
        if (dataResult.getHasError()) {
            return null;
        }
        return dataResult;
    }

    // 图片缓存
    public static boolean setImageCache(String url, byte[] bytes) {
        boolean result = true;
        File tempRootFile = new File(LocalCacheSavePathUtil.getSavePositon());
        if (!tempRootFile.exists()) {
            tempRootFile.mkdirs();
        }
        File tempImageFile = new File(LocalCacheSavePathUtil.getImagesSavePositon());
        if (!tempImageFile.exists()) {
            tempImageFile.mkdirs();
        }
        // URLs starting with "http" are hashed; any other value is used as the file name as given,
        // and the same value keys the time record.
        if (url.startsWith("http")) {
            url = Md5.md5(url.getBytes());
        }
        String fullPath = LocalCacheSavePathUtil.getImagesSavePositon() + url + IMAGE_EXPANDED_NAME;
        // Empty or null bytes return false after the folders have already been created.
        if (bytes == null || bytes.length < 1) {
            return false;
        }
        File file = new File(fullPath);
        // An existing file is not rewritten: the method returns true and its stored time is not
        // refreshed, so its expiry still counts from the first save.
        if (!file.exists()){
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                fos.write(bytes);
                fos.flush();
                fos.close();
                if (file.exists()) {
                    DataItemDetail detail = new DataItemDetail();
                    detail.setStringValue("time", System.currentTimeMillis() + "");
                    // The time is saved under the same name used for the file, the key
                    // imageIsExist looks up.
                    AppCoreInfo.getCacheDB().saveItemCache("CACHE_IMAGE_URL_INFO", url, detail);
                } else {
                    result = false;
                }
            } catch (Exception e) {
                AppUtil.print(e);
                result = false;
                // A cut file would count as cached on the next call, so it is not kept.
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException iox) {
                        AppUtil.print(iox);
                    }
                    file.delete();
                }
            }
        }
        return result;
    }

    /**
     * imageUrl is the file name without suffix, usually an MD5. If the stored time is older than
     * MILLISECONDS_IN_THREE_MONTH, the file is deleted and false is returned; with no time record
     * the file's presence alone decides.
     */
    public static boolean imageIsExist(String imageUrl) {
        File imageFile = new File(LocalCacheSavePathUtil.getImagesSavePositon() + imageUrl + IMAGE_EXPANDED_NAME);
        DataItemDetail detail = AppCoreInfo.getCacheDB().getItemCache("CACHE_IMAGE_URL_INFO", imageUrl);
        if (detail != null) {
            if (System.currentTimeMillis() - Long.parseLong(detail.getString("time")) > AppSettings.MILLISECONDS_IN_THREE_MONTH) {
                imageFile.delete();
            }
        }
        return imageFile.exists();
    }

    public static String getImagePath(String imageUrlMd5) {
        // An empty name returns "" rather than the bare image folder path.
        return "".equals(imageUrlMd5) ? "" : LocalCacheSavePathUtil.getImagesSavePositon() + imageUrlMd5 + IMAGE_EXPANDED_NAME;
    }

    /**
     * Takes the raw URL and hashes it itself. Null, empty, missing or expired images return null;
     * a read error is logged and the bytes gathered so far are returned, which may be an empty
     * array.
     */
    public static byte[] getByteFromCache(String imageUrl) {
        byte[] wResult = null;
        if (imageUrl != null && imageUrl.length() >= 1) {

            if (FileOprateUtil.imageIsExist(Md5.md5(imageUrl.getBytes()))) {

                File file = new File(FileOprateUtil.getImagePath(Md5.md5(imageUrl.getBytes())));
                ByteArrayOutputStream out = new ByteArrayOutputStream();

                InputStream in = null;
                try {
                    in = new FileInputStream(file);

                    byte[] buffer = new byte[1024];
                    int len = -1;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }

                } catch (Exception e) {
                    AppUtil.print(e);
                } finally {
                    if (in != null) {

                        try {

                            in.close();

                        } catch (IOException e) {

                            AppUtil.print(e);

                        }

                    }

                }
                wResult = out.toByteArray();

            }

        }
        return wResult;

    }

    /**
     * 获取目录文件大小
     */
    public static long getFolderSize(File file) throws Exception {
        long size = 0;
        File[] fileList = file.listFiles();
        for (int i = 0; i < fileList.length; i++) {
            // 如果下面还有文件
            if (fileList[i].isDirectory()) {
                size = size + getFolderSize(fileList[i]);
            } else {
                size = size + fileList[i].length();
            }
        }
        return size;
    }
}

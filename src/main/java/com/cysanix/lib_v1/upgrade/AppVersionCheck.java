/*
 * Downloads and verifies an upgrade package on its own thread, reporting through the caller's
 * Handler so that progress is shown on that handler's thread. checkIntent reads the version, the
 * link and the expected digest, then takes each step in order and stops at the first that fails:
 * validate the fields, prepare external storage, download, compare MD5. Each run sends the start
 * message and then exactly one success or failure message.
 */
package com.cysanix.lib_v1.upgrade;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.cysanix.lib_v1.app.AppException;
import com.cysanix.lib_v1.app.AppUtil;
import com.cysanix.lib_v1.data.DataItemDetail;
import com.cysanix.lib_v1.data.digest.Md5;
import com.cysanix.lib_v1.net.http.DataHttpConnection;
import com.cysanix.lib_v1.settings.LocalStrings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Downloads a new client package. The handler hears: 0 start, 1 progress (arg1 = percent),
 * 2 done and verified, 3 failed (obj = message).
 */
public class AppVersionCheck {

    private static final int MSG_START = 0;
    private static final int MSG_PROGRESS = 1;
    private static final int MSG_SUCCEED = 2;
    private static final int MSG_FAILED = 3;

    /**
     * Fetches clientInfo's "downloadurl" into external storage + folder as
     * "51job-VERSIONNAME.apk" on its own thread, and checks it against the MD5 in "valid". A file
     * that fails the check is deleted.
     */
    public static void checkIntent(DataItemDetail clientInfo, String folder, final Handler handler) {
        // Values are trimmed so stray whitespace from the server stays out of the file name, the
        // URL and the digest; valid is also lowercased before the comparison.
        final String versionName = clientInfo.getString("versionname").trim();
        final String downloadUrl = clientInfo.getString("downloadurl").trim();
        final String valid = clientInfo.getString("valid").trim().toLowerCase();
        // folder is appended to the storage path as it stands, so it needs its own leading
        // separator; for example, "/upgrade" gives <storage>/upgrade.
        final File dir = new File(Environment.getExternalStorageDirectory().getPath() + folder);
        new Thread() {
            @Override
            public void run() {
                handler.sendEmptyMessage(MSG_START);
                String error;
                // An earlier file with the same version name is overwritten, since
                // FileOutputStream truncates it.
                File file = new File(dir, "51job-" + versionName + ".apk");
                try {
                    // Thirty-two is the length of an MD5 hex digest. A URL shorter than 10
                    // characters is also reported as an invalid response.
                    if (versionName.length() < 1 || valid.length() != 32 || downloadUrl.length() < 10) {
                        error = LocalStrings.version_check_tips_invalid_response;
                    } else if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !(dir.isDirectory() || dir.mkdirs())) {
                        error = LocalStrings.version_check_tips_no_sdcard;
                    } else if (!download(downloadUrl, file, handler)) {
                        error = LocalStrings.version_check_tips_download_fail;
                    } else if (!valid.equals(Md5.md5_file(file.getPath()))) {
                        // On a digest mismatch the downloaded file is deleted, so the rejected
                        // package isn't left on disk.
                        file.delete();
                        error = LocalStrings.version_check_tips_verify_failed;
                    } else {
                        handler.sendEmptyMessage(MSG_SUCCEED);
                        return;
                    }
                } catch (Exception e) {
                    AppUtil.print(e);
                    // Any exception, including I/O errors during the download, becomes a failure
                    // message built from the upgrade-failed text and the exception's description.
                    error = LocalStrings.version_check_tips_upgrade_failed + AppException.getErrorString(e, LocalStrings.version_check_tips_unkown_error);
                }
                // The error string travels in Message.obj for the handler to show.
                handler.sendMessage(Message.obtain(handler, MSG_FAILED, error));
            }
        }.start();
    }

    private static boolean download(String url, File file, Handler handler) throws Exception {
        HttpURLConnection conn = DataHttpConnection.open(url);
        try {
            // Only status 200 counts as success. Any other status returns false before the output
            // file is opened, so nothing is written.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            // getContentLength is -1 when the server sends no length; total is then not positive
            // and no progress messages are sent.
            long total = conn.getContentLength();
            long done = 0;
            int percent = 0;
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    // Progress is posted only when the whole percentage rises, and done is a long
                    // so done * 100 stays safe for large files. For example, with a total of
                    // 200000, a first read of 8192 bytes gives 819200 / 200000 = 4, so 4% is
                    // posted.
                    if (total > 0 && (int) (done * 100 / total) > percent) {
                        percent = (int) (done * 100 / total);
                        handler.sendMessage(Message.obtain(handler, MSG_PROGRESS, percent, 0));
                    }
                }
            } finally {
                // Both streams are closed even when a read or write fails, and the exception still
                // reaches checkIntent.
                out.close();
                in.close();
            }
            return true;
        } finally {
            conn.disconnect();
        }
    }
}

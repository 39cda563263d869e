/*
 * Drives UpgradeTool's upgrade dialogs under Robolectric against a local ApiServer reached through
 * the app's debug proxy, with mounted external storage, a connected Wi-Fi network and a current
 * activity set up before each test. The helper upgrade opens the optional dialog, clicks its left
 * button, then idles the main looper until notification 291 exists and UpgradeTool.isUpgradeing is
 * false. The tests check the downloaded file's MD5, the failure text and removed file on a wrong
 * MD5, the finished notification's installer intent, and that Back leaves the forced dialog open.
 */
package com.obdanex.assistant.util.upgrade_uitl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cysanix.lib_v1.app.AppActivities;
import com.cysanix.lib_v1.app.AppUtil;
import com.cysanix.lib_v1.data.DataItemDetail;
import com.cysanix.lib_v1.data.digest.Md5;
import com.cysanix.lib_v1.settings.LocalStrings;
import com.obdanex.assistant.R;
import com.obdanex.assistant.models.DataMainProcess;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.ApiServer;

/** UpgradeTool's confirm dialog downloading the stand-in's APK through AppVersionCheck.checkIntent. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeToolTest {

    private ApiServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The tests expect the downloaded APK at this path under external storage and check whether it
     * exists, its MD5, or its deletion.
     */
    private final File apk = new File(Environment.getExternalStorageDirectory(), "51jobbook/51job-1.1.apk");

    @Before
    public void setUp() throws Exception {
        // Port 0 picks a free port, and the debug proxy is pointed at that port so the app's
        // requests for the API host reach this server.
        server = ApiServer.start(0, new File("stubs/data"));
        AppUtil.setDebugProxyHttpHost("127.0.0.1", server.port());
        AppUtil.setDebugProxyEnable(true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        AppActivities.setCurrentActivity(Robolectric.buildActivity(Activity.class).setup().get());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Notification upgrade(DataItemDetail client) throws Exception {
        new UpgradeTool().normalUpgradeInfo(client);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg_remind_left).performClick();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits at most 1000 rounds of 10 ms, about 10 seconds, idling the main looper each round
        // so posted callbacks run.
        for (int i = 0; i < 1000 && (shadowOf(nm).getNotification(291) == null || UpgradeTool.isUpgradeing); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // This fails if the loop ran out before the download finished.
        assertFalse(UpgradeTool.isUpgradeing);
        return shadowOf(nm).getNotification(291);
    }

    private DataItemDetail offeredClient() {
        // Item 0 of the version answer is the client row, whose valid field holds the MD5 of the
        // served APK.
        DataItemDetail client = DataMainProcess.get_version().getItem(0);
        assertEquals("client", client.getString("type"));
        return client;
    }

    @Test
    public void downloadsAndChecksTheApk() throws Exception {
        DataItemDetail client = offeredClient();
        upgrade(client);
        assertTrue(apk.isFile());
        assertEquals(client.getString("valid"), Md5.md5_file(apk.getPath()));
        // The URI is recorded in absolute form because the request came through the proxy.
        assertTrue(server.requests().contains("GET " + ApiServer.BASE + "download/app.apk"));
    }

    @Test
    public void wrongMd5FailsAndDropsTheFile() throws Exception {
        DataItemDetail client = offeredClient();
        // A hex digest that differs from the APK's, so verification fails.
        client.setStringValue("valid", "0123456789abcdef0123456789abcdef");
        Notification n = upgrade(client);
        assertFalse(apk.exists());
        TextView text = (TextView) n.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.download_progress_text);
        assertEquals(LocalStrings.version_check_tips_verify_failed, text.getText().toString());
    }

    @Test
    public void theFinishedNotificationOpensTheInstaller() throws Exception {
        Notification n = upgrade(offeredClient());
        Intent install = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(apk), install.getData());
    }

    @Test
    public void backKeepsTheForcedUpgradeDialog() throws Exception {
        new UpgradeTool().forceUpgradeInfo(offeredClient());
        Dialog d = ShadowDialog.getLatestDialog();
        // Back is sent as both down and up, then the looper is idled so any dismissal has run
        // before the check.
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(d.isShowing());
    }
}

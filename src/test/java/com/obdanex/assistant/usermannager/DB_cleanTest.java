/*
 * Checks under Robolectric that DB_clean.cleanDataBase, when the stored version code differs from
 * the app's, removes seeded settings and cache entries and stores the current code, and that a
 * second call with a matching code leaves the cache alone.
 */
package com.obdanex.assistant.usermannager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cysanix.lib_v1.app.AppCoreInfo;
import com.cysanix.lib_v1.db.DataAppCacheDB;
import com.cysanix.lib_v1.db.DataAppCoreDB;
import com.obdanex.assistant.user.UserSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DB_cleanTest {

	@Test
	public void newVersionClearsCachesAndSettingsOnce() {
		DataAppCoreDB core = AppCoreInfo.getCoreDB();
		DataAppCacheDB cache = AppCoreInfo.getCacheDB();
		// 应用启动时已清理过一次并记下当前版本；模拟从旧版本升级
		assertEquals(1, core.getIntValue("CORE_APP_VERSION_INFO", "appVersionCode"));
		// Storing 0 makes the recorded version differ from the current 1, so the next
		// cleanDataBase sees an upgrade; the entries below are seeded in both databases so their
		// removal can be checked.
		core.setIntValue("CORE_APP_VERSION_INFO", "appVersionCode", 0);
		core.setIntValue("CORE_APP_SETTINGS", "user_help_is_start", 1);
		core.setStrValue("CORE_APP_UPGRADE", "LastCheckVersionTime", "5");
		core.setIntValue("CORE_APP_SETTING", "CORE_APP_SETTING_ACCEPT_PUSH", 0);
		cache.setBinValue("CACHE_ARTICLES_DETAIL", "a", new byte[] { 1 });
		cache.setStrValue("CACHE_OFFLINE_DOWNLOAD_TIMESTIMP", "1", "t");

		DB_clean.cleanDataBase();
		assertEquals(1, core.getIntValue("CORE_APP_VERSION_INFO", "appVersionCode"));
		assertFalse(core.hasIntItem("CORE_APP_SETTINGS", "user_help_is_start"));
		assertEquals("", core.getStrValue("CORE_APP_UPGRADE", "LastCheckVersionTime"));
		assertFalse(cache.hasBinItem("CACHE_ARTICLES_DETAIL", "a"));
		assertEquals("", cache.getStrValue("CACHE_OFFLINE_DOWNLOAD_TIMESTIMP", "1"));
		assertFalse(UserSettings.getAcceptPushState());

		// Re-seeding one cache entry shows whether the second call cleans again now that the
		// version matches.
		cache.setBinValue("CACHE_ARTICLES_DETAIL", "a", new byte[] { 1 });
		DB_clean.cleanDataBase();// 同一版本不再清理
		assertTrue(cache.hasBinItem("CACHE_ARTICLES_DETAIL", "a"));
	}
}

package com.obdanex.assistant.user;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cysanix.lib_v1.settings.LocalSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserSettingsTest {

	@Test
	public void settingsDefaultToOnAndKeepAChange() {
		assertTrue(UserSettings.getAcceptPushState());
		assertTrue(UserSettings.getNotAutoLoadPicState());
		assertTrue(UserSettings.getListViewAutoLoadState());

		UserSettings.setAcceptPushState(false);
		UserSettings.setNotAutoLoadPicState(false);
		UserSettings.setListViewAutoLoadState(false);
		assertFalse(UserSettings.getAcceptPushState());
		assertFalse(UserSettings.getNotAutoLoadPicState());
		assertFalse(UserSettings.getListViewAutoLoadState());
		assertFalse(LocalSettings.LIST_VIEW_AUTO_TURNPAGE);
		UserSettings.setListViewAutoLoadState(true);
		assertTrue(LocalSettings.LIST_VIEW_AUTO_TURNPAGE);
	}
}

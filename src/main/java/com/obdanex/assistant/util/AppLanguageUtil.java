/*
 * Keeps the app's chosen language in a static field and applies it by swapping the locale in the
 * context's resource configuration. Until localizedManually runs, the field holds zh_CN, so
 * isZH_CN returns true and getLanguageStatus returns "c". Those two read only the field, not the
 * locale actually in effect.
 */
package com.obdanex.assistant.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class AppLanguageUtil
{
	public static enum LANGUAGE_TYPE
	{
		zh_CN,
		en_US
	}

	public static LANGUAGE_TYPE language_type = LANGUAGE_TYPE.zh_CN;

	public static void localizedManually(final Context context, final LANGUAGE_TYPE type)
	{
		final Resources res = context.getResources();
		// Works on a copy, then pushes it back with updateConfiguration, which changes the locale
		// of the Resources behind this context.
		final Configuration config = new Configuration(res.getConfiguration());
		language_type = type;

		if (language_type == LANGUAGE_TYPE.zh_CN)
			config.locale = Locale.SIMPLIFIED_CHINESE;
		else if (language_type == LANGUAGE_TYPE.en_US)
			config.locale = Locale.US;
		res.updateConfiguration(config, context.getResources().getDisplayMetrics());
	}

	public static boolean isZH_CN()
	{
		// A null type reaches the final else and also counts as Chinese.
		if (language_type == LANGUAGE_TYPE.zh_CN)
			return true;
		else if (language_type == LANGUAGE_TYPE.en_US)
			return false;
		else
			return true;
	}

	public static String getLanguageStatus()
	{
		if (language_type == LANGUAGE_TYPE.zh_CN)
			return "c";
		else if (language_type == LANGUAGE_TYPE.en_US)
			return "e";
		else
			return "c";
	}

}

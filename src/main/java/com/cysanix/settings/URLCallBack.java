/*
 * Action handlers that each take a DataItemDetail of named string fields and start a page, the
 * browser, a share dialog or another action against the activity that AppActivities reports as
 * current. Each handler returns false when a required field is empty, or, for exit_current_page,
 * when there is no current activity. It returns true once the action has been started. The two URL
 * handlers can first substitute the %partner%, %uuid% and %guid% placeholders.
 */
package com.cysanix.settings;

import android.content.Intent;
import android.net.Uri;

import com.obdanex.assistant.pages.AboutUsActivity;
import com.obdanex.assistant.pages.BookFavoriteListActivity;
import com.obdanex.assistant.pages.DiagnosisActivity;
import com.obdanex.assistant.pages.FeedBackActivity;
import com.obdanex.assistant.pages.SystemSettingActivity;
import com.obdanex.assistant.pages.TextSizeSettingActivity;
import com.obdanex.assistant.pages.TopicDetailInfoActivity;
import com.obdanex.assistant.pages.book_detail.BookDetailInfoActivity;
import com.obdanex.assistant.pages.search.BookSearchActivity;
import com.obdanex.assistant.pages.search.BookSearchListActivity;
import com.obdanex.assistant.pages.share.ContentShareUtil;
import com.obdanex.assistant.ui.BasicActivity;
import com.obdanex.assistant.ui.ShowWebPageActivity;
import com.cysanix.lib_v1.app.AppActivities;
import com.cysanix.lib_v1.data.DataItemDetail;
import com.cysanix.lib_v1.device.DeviceUtil;
import com.cysanix.lib_v1.fs.AssetsLoader;
import com.cysanix.lib_v1.misc.StringCoreUtil;

public class URLCallBack
{

    public URLCallBack()
    {

    }

    /**
     * @brief 显示指定URL网页
     */
    public static boolean show_webpage(DataItemDetail data)
    {
        String url = data.getString("url");
        String title = data.getString("title");
        // An empty url aborts with false before any page is opened; an empty title is passed on as
        // it is.
        if (url.length() < 1)
            return false;
        // With enablevar set, every occurrence of each placeholder is replaced. For example,
        // ?p=%partner%&u=%uuid% gets the trimmed contents of the client.sign asset and the device
        // UUID. Without enablevar the URL is used literally.
        if (data.getBoolean("enablevar"))
        {
            url = url.replace("%partner%", AssetsLoader.loadFileString("client.sign").trim());
            url = url.replace("%uuid%", DeviceUtil.getUUID());
            url = url.replace("%guid%", DeviceUtil.getAppGuid());
        }
        // The web page is started from whichever activity is current at call time.
        ShowWebPageActivity.showWebPage(AppActivities.getCurrentActivity(), title, url);

        return true;
    }

    /**
     * @brief 显示指定文章
     */
    public static boolean show_article(DataItemDetail data)
    {
        String article_id = data.getString("articleid");
        if (article_id.length() < 1)
            return false;
        // Only the article id is passed; the two further arguments are given as empty strings.
        BookDetailInfoActivity.showBookPage(AppActivities.getCurrentActivity(), article_id, "", "");
        return true;
    }

    /**
     * @brief 显示指定专题
     */
    public static boolean show_topic(DataItemDetail data)
    {
        String special_id = data.getString("topicid");
        if (special_id.length() < 1)
            return false;
        TopicDetailInfoActivity.showSpecialPage(AppActivities.getCurrentActivity(), special_id, "");
        return true;
    }

    /**
     * @brief 在系统浏览器中打开指定URL网页
     */
    public static boolean open_url_by_system(DataItemDetail data)
    {
        String url = data.getString("url");
        if (url.length() < 1)
            return false;
        // Uses the same placeholder substitution as show_webpage, so the two URL handlers must be
        // changed together.
        if (data.getBoolean("enablevar"))
        {
            url = url.replace("%partner%", AssetsLoader.loadFileString("client.sign").trim());
            url = url.replace("%uuid%", DeviceUtil.getUUID());
            url = url.replace("%guid%", DeviceUtil.getAppGuid());
        }
        // ACTION_VIEW hands the URL to whichever app can view it, usually the system browser. If
        // no app can, startActivity throws ActivityNotFoundException, which is not caught here.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        AppActivities.getCurrentActivity().startActivity(intent);
        return true;
    }

    /**
     * @brief 显示收藏夹
     */
    public static boolean show_my_favorite(DataItemDetail data)
    {
        // The cast requires the current activity to be a BasicActivity; any other type throws
        // ClassCastException.
        BookFavoriteListActivity.showBookFavorite((BasicActivity) AppActivities.getCurrentActivity());
        return true;
    }

    /**
     * @brief 开始离线下载
     */
    public static boolean start_offline_download(DataItemDetail data)
    {
        {
            // Reads no fields: it only posts the offlineDownLoadStart notice with true through
            // AppActivities and reports success.
            AppActivities.noticeActivity("offlineDownLoadStart", true);
            return true;
        }
    }

    /**
     * @brief 文章过滤搜索
     */
    public static boolean show_articles_search(DataItemDetail data)
    {
        BookSearchActivity.showNewsSearch(AppActivities.getCurrentActivity());

        return true;
    }

    /**
     * @brief 显示新闻搜索结果
     */
    public static boolean show_articles_search_result(DataItemDetail data)
    {
        String keywordsType = data.getString("keywords_type");
        String keywords = data.getString("keywords");
        // Both fields are required. keywords_type arrives as text and is converted to an int by
        // StringCoreUtil.strToInt.
        if (keywordsType.length() < 1 || keywords.length() < 1)
            return false;
        BookSearchListActivity.showBookSearchPage(AppActivities.getCurrentActivity(), keywords, StringCoreUtil.strToInt(keywordsType));
        return true;
    }

    /**
     * @brief 系统设置
     */
    public static boolean show_system_settings(DataItemDetail data)
    {
        SystemSettingActivity.showSystemSetting(AppActivities.getCurrentActivity());
        return true;
    }

    /**
     * @brief 显示用户反馈
     */
    public static boolean show_feedback_form(DataItemDetail data)
    {
        FeedBackActivity.showFeedBack(AppActivities.getCurrentActivity());
        return true;
    }

    /**
     * @brief 字体大小设置
     */
    public static boolean show_textsize_setting(DataItemDetail data)
    {
        TextSizeSettingActivity.showTextSizeSetting(AppActivities.getCurrentActivity());
        return true;
    }

    /**
     * @brief 关于我们
     */
    public static boolean show_util_about_us(DataItemDetail data)
    {
        AboutUsActivity.showAboutUs(AppActivities.getCurrentActivity());
        return true;
    }

    /**
     * @brief 显示诊断页面
     */
    public static boolean show_util_diagnosis(DataItemDetail data)
    {
        DiagnosisActivity.showDiagnosisActivity(AppActivities.getCurrentActivity());
        return true;
    }

    public static boolean show_content_share(DataItemDetail data)
    {
        String weibosharetxt = data.getString("weibosharetxt");
        String smssharetxt = data.getString("smssharetxt");
        String emailsharetxt = data.getString("emailsharetxt");
        // weibosharetxt is the only required text, and it is the fallback for the other two.
        if (weibosharetxt.length() < 1)
            return false;

        // The fallbacks are written back into data itself, so ContentShareUtil sees all three
        // fields filled and the caller's object is changed. For example, with only weibosharetxt
        // set, the sms and email texts become that same string.
        if (smssharetxt.length() < 1)
        {
            data.setStringValue("smssharetxt", weibosharetxt);
        }

        if (emailsharetxt.length() < 1)
        {
            data.setStringValue("emailsharetxt", weibosharetxt);
        }

        new ContentShareUtil(AppActivities.getCurrentActivity(), data).show();
        return true;
    }

    public static boolean exit_current_page(DataItemDetail data)
    {
        // Only this handler checks for a missing current activity, and the cast still requires a
        // BasicActivity.
        BasicActivity activity = (BasicActivity) AppActivities.getCurrentActivity();
        if (activity != null)
        {
            activity.finish();
            return true;
        }
        else
        {
            return false;
        }
    }
}

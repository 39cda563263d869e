/*
 * Shows one topic: a banner image, a title, a summary cut to three lines, and a list of entries
 * that each open a book page. showData takes the topic from a per-topic file cache when both it
 * and a "CACHE_TOPIC_HAS_READ" record exist and that record's time is within two hours. Otherwise
 * getSpecialTopicTask fetches the topic; on error it falls back to the cache, or else shows an
 * error panel that retries when tapped. updateTopicView writes the data back to the cache, fills
 * the list, then sets the text and swaps the spinner for the content. showData runs on the first
 * onResume, on each onNewIntent and on each error retry.
 */
package com.obdanex.assistant.pages;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obdanex.assistant.R;
import com.obdanex.assistant.constant.AppSettings;
import com.obdanex.assistant.models.DataMainProcess;
import com.obdanex.assistant.pages.book_detail.BookDetailInfoActivity;
import com.obdanex.assistant.ui.BasicActivity;
import com.obdanex.assistant.util.HasReadUtil;
import com.obdanex.assistant.util.WebViewCopyUtil;
import com.obdanex.assistant.util.file.FileOprateUtil;
import com.obdanex.assistant.util.imageload_util.ImageDownLoadUtil;
import com.cysanix.lib_v1.app.AppCoreInfo;
import com.cysanix.lib_v1.app.AppUtil;
import com.cysanix.lib_v1.data.DataItemDetail;
import com.cysanix.lib_v1.data.DataItemResult;
import com.cysanix.lib_v1.data.DataJsonResult;
import com.cysanix.lib_v1.data.digest.Md5;
import com.cysanix.lib_v1.list.DataListAdapter;
import com.cysanix.lib_v1.list.DataListView;
import com.cysanix.lib_v1.list.ListViewCell;
import com.cysanix.lib_v1.task.SilentTask;

/**
 * One listener handles list row taps; another handles taps on both the error panel and the summary
 * text, told apart in onClick.
 */
public class TopicDetailInfoActivity extends BasicActivity implements AdapterView.OnItemClickListener, View.OnClickListener
{
    private DataListView listView;
    private TextView summaryText;
    private RelativeLayout progressLayout, errorTips, topicRelativelayout;
    private ScrollView contentLayout;
    private TextView errorTipsText, title;
    private ImageView image;
    private String topicID = "";
    private String summaryContent = "";
    /**
     * Shared between threads: doInBackground assigns it off the UI thread, and onTaskFinished and
     * the view code read it afterwards.
     */
    private DataJsonResult mTopicData = null;
    /**
     * Makes the first onResume load the data; later resumes only refresh the banner and the list's
     * read colours.
     */
    private boolean isFirstShowing = true;
    /**
     * Not used for display here; it is only passed on to the book page.
     */
    private String imageUrl = "";
    public WebViewCopyUtil copy;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-activity context start the page.
     */
    public static void showSpecialPage(Context context, String id, String imageurl)
    {
        Intent intent = new Intent();
        intent.setClass(context, TopicDetailInfoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("topicid", id);
        bundle.putString("image_url", imageurl);
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * A running instance that receives another topic shows the spinner, takes the new ID and image
     * URL, and reloads.
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
        AppUtil.print("new intent");
        progressLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
        topicID = intent.getExtras().getString("topicid");
        imageUrl = intent.getExtras().getString("image_url");
        showData();
        super.onNewIntent(intent);
    }

    @Override
    protected void onInitParams(Bundle bundle)
    {
        topicID = bundle.getString("topicid");
        imageUrl = bundle.getString("image_url");
    }

    @Override
    protected void setupViews(Bundle savedInstanceState)
    {
        setContentView(R.layout.topic_detailinfo);
        summaryText = (TextView) findViewById(R.id.summary);
        progressLayout = (RelativeLayout) findViewById(R.id.loadingview);
        contentLayout = (ScrollView) findViewById(R.id.scoll_view);
        image = (ImageView) findViewById(R.id.special_topic_image);
        listView = (DataListView) findViewById(R.id.special_topic_listview);
        title = (TextView) findViewById(R.id.title);
        errorTips = (RelativeLayout) findViewById(R.id.error_layout);
        errorTipsText = (TextView) findViewById(R.id.error_tips);
        topicRelativelayout = (RelativeLayout) findViewById(R.id.special_topic_relative);
        // Sets the banner container's height from the screen width, the same way
        // TopicSummaryActivity sizes its image.
        topicRelativelayout.setLayoutParams(TopicImageSize.mathAdsViewParam());
        errorTips.setOnClickListener(this);
        summaryText.setOnClickListener(this);
    }

    private void showData()
    {
        // The file cache is read before deciding, so a fresh cached copy shows without any network
        // call.
        mTopicData = FileOprateUtil.getTopicCache(topicID);
        // The record is keyed by the MD5 of the topic ID's bytes, not by the raw ID.
        DataItemDetail item = AppCoreInfo.getCacheDB().getItemCache("CACHE_TOPIC_HAS_READ",
                Md5.md5(topicID.getBytes()));
        // 缓存时间超过2小时就再请求一次数据
        if (item != null && mTopicData != null)
        {
            String previousTime = item.getString("time");
            // Math.abs also treats a saved time in the future as stale. "time" must hold a numeric
            // string or Long.valueOf throws.
            if (Math.abs(System.currentTimeMillis() - Long.valueOf(previousTime).longValue()) > AppSettings.MILLISECONDS_IN_TWO_HOUR)
            {
                // The task replaces mTopicData, so the cached copy read above is used only if the
                // fetch fails.
                new getSpecialTopicTask().execute("");
            }
            else
            {
                updateTopicView();
            }
        }
        else
        {
            new getSpecialTopicTask().execute("");
        }
    }

    /**
     * Line count is only known after layout, so the work waits for a global layout pass. The
     * listener is removed first so that the setText and append calls inside run only once.
     */
    private void formatSummaryText()
    {
        ViewTreeObserver vto = summaryText.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                ViewTreeObserver obs = summaryText.getViewTreeObserver();
                obs.removeGlobalOnLayoutListener(this);

                if (summaryText.getLineCount() > 3)
                {
                    // getLineEnd(2) is the end offset of the third line. For example, 60 keeps
                    // characters 0–54 and adds "...", giving 58 characters. The first four are
                    // drawn large and dark, the rest grey.
                    int lineEndIndex = summaryText.getLayout().getLineEnd(2);
                    String text = summaryText.getText().subSequence(0, lineEndIndex - 5) + "...";
                    String html = "<font color='#4c4c4c'><big>" + text.substring(0, 4) + "</big></font>";
                    CharSequence charSequence = Html.fromHtml(html + "<font color='#808080'>" + text.substring(4, text.length()) + "</font>");
                    summaryText.setText(charSequence);
                    summaryText.setMovementMethod(LinkMovementMethod.getInstance());
                }
                // The " >>" marker is added whether or not the text was cut.
                summaryText.append(" ");
                summaryText.append(Html.fromHtml("<font color='#808080'><b>>></b></font>"));
            }
        });
    }

    private void updateTopicView()
    {

        // Stores the current data with the current time in milliseconds as a string, whether the
        // data came from the network or the cache.
        FileOprateUtil.setTopicCache(topicID, mTopicData.toString(), 1, String.valueOf(System.currentTimeMillis()));
        setLocalView();
        // Kept in a field so onSaveInstanceState can save it.
        summaryContent = getBodyContent();
        // runOnUiThread runs the block at once when already on the UI thread, and otherwise posts
        // it.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                title.setText(mTopicData.getString("title"));
                summaryText.setText(getString(R.string.topic_detail_summary_tips) + summaryContent);
                // Must follow setText so the layout listener measures the new text.
                formatSummaryText();
                progressLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    private String getBodyContent()
    {
        return mTopicData.getString("summary");
    }

    private void setLocalView()
    {
        ImageDownLoadUtil imageLoadUtil = new ImageDownLoadUtil();
        imageLoadUtil.download(this, mTopicData.getString("topic_img").trim(), image);
        listView.setOnItemClickListener(this);
        listView.setScrollEnable(false);
        listView.setEnableAutoHeight(true);
        // Each row's background and title colour are set per position when the row is drawn.
        listView.setDataCell(new ListViewCell(R.layout.topic_detailinfo_item)
        {
            @Override
            public View getView(DataListAdapter adapter, int position, View cachedView)
            {
                View view = super.getView(adapter, position, cachedView);
                TextView contentName = (TextView) view.findViewById(R.id.common_simple_delete_name);
                DataItemDetail detailItem = listView.getItem(position);
                
                // The first row gets the top shape, the last gets the bottom shape, and the others
                // the middle one. With a single row, position 0 matches first, so it gets the top
                // shape.
                if(position==0)
                {
					view.setBackgroundResource(R.drawable.common_item_selector_up);
				}				
				else if(position==listView.getDataCount()-1){
					view.setBackgroundResource(R.drawable.common_item_selector_down);
					
				}
				else
				{
					view.setBackgroundResource(R.drawable.common_item_selector);
				}
                // Entries whose id is in "CACHE_ARTICLES_HAS_READ" get a different title colour.
                // onResume's statusChangedNotify redraws the rows after returning from a book
                // page.
                if (HasReadUtil.hasRead(detailItem.getString("id"), "CACHE_ARTICLES_HAS_READ"))
                {
                    contentName.setTextColor(getResources().getColor(R.color.topic_list_change_color));
                }
                else
                {
                    contentName.setTextColor(getResources().getColor(R.color.list_item_content));
                }
                return view;
            }
        });
        listView.setDivider(getResources().getDrawable(R.drawable.common_list_divider_line));
        listView.setDividerHeight(1);
        listView.setItemLayoutID(R.layout.topic_detailinfo_item);
        listView.bindTextKey(R.id.common_simple_delete_name, "title");
        // Clearing before the append keeps reloads (new intent, retry, stale refresh) from
        // duplicating rows.
        if (listView.getListData().maxCount > 0)
        {
            listView.getListData().clear();
        }
        listView.appendData(mTopicData.toDataItemResult());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // An empty summary is not saved. onRestoreInstanceState reads the key only if it is
        // present.
        if (summaryContent.length() > 0)
        {
            outState.putString("content", summaryContent);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.containsKey("content"))
        {
            summaryContent = savedInstanceState.getString("content");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        String itemId = listView.getItem(position).getString("id");
        // Passes the entry's id with this topic's ID and image URL.
        BookDetailInfoActivity.showBookPage(this, itemId, topicID, imageUrl);
    }

    @Override
    public void onClick(View v)
    {
        if (v == errorTips)
        {
            progressLayout.setVisibility(View.VISIBLE);
            errorTips.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
            // Retry runs the same cache-or-fetch decision as the first load.
            showData();
        }
        else if (v == summaryText)
        {
            // Opens the full summary, trimmed, on its own page.
            TopicSummaryActivity.showEditorNoteActivity(this, mTopicData.getString("summary").trim(), topicID);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (isFirstShowing)
        {
            isFirstShowing = false;
            showData();
        }
        if (mTopicData != null)
        {
            if (mTopicData.getString("topic_img").trim().length() > 0)
            {
                ImageDownLoadUtil imageLoadUtil = new ImageDownLoadUtil();
                imageLoadUtil.download(this, mTopicData.getString("topic_img").trim(), image);
            }
        }
        listView.statusChangedNotify();
    }

    /**
     * The result is stored in mTopicData rather than returned, so doInBackground returns null and
     * onTaskFinished ignores its parameter.
     */
    private class getSpecialTopicTask extends SilentTask
    {
        @Override
        protected DataItemResult doInBackground(String... params)
        {
            mTopicData = DataMainProcess.jobbook_get_special_topic_info(topicID);
            return null;
        }

        @Override
        protected void onTaskFinished(DataItemResult result)
        {
            if (mTopicData.getHasError())
            {
                // 请求失败时退回到本地缓存
                DataJsonResult cachedData = FileOprateUtil.getTopicCache(topicID);
                if (cachedData == null)
                {
                    progressLayout.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.GONE);
                    errorTips.setVisibility(View.VISIBLE);
                    // The server's message is shown only when it is flagged as a parse error and
                    // is non-empty; otherwise a generic no-data text is shown.
                    if (mTopicData.getParseError() && mTopicData.getMessage() != null && mTopicData.getMessage().length() > 0)
                    {
                        errorTipsText.setText(mTopicData.getMessage());
                    }
                    else
                    {
                        errorTipsText.setText(getString(R.string.common_text_network_error_not_data));
                    }
                }
                else
                {
                    // A failed fetch still shows cached data, even if it is stale.
                    mTopicData = cachedData;
                    updateTopicView();
                }
            }
            else
            {
                updateTopicView();
            }
        }
    }
}

/*
 * Shows a topic's full summary under its banner image. The text comes from the launching intent,
 * while the image URL is read from the topic's cached data. The image gets the same width-scaled
 * height as the topic page's banner.
 */
package com.obdanex.assistant.pages;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdanex.assistant.R;
import com.obdanex.assistant.ui.BasicActivity;
import com.obdanex.assistant.util.file.FileOprateUtil;
import com.obdanex.assistant.util.imageload_util.ImageDownLoadUtil;
import com.cysanix.lib_v1.data.DataJsonResult;

public class TopicSummaryActivity extends BasicActivity
{
    private ImageView image;
    private TextView summaryText;
    private String topicID;
    private String summary;
    private DataJsonResult mTopicData = null;

    /**
     * Called when the topic page's summary is tapped; FLAG_ACTIVITY_NEW_TASK lets a non-activity
     * context start it.
     */
    public static void showEditorNoteActivity(Context context, String summary, String id)
    {
        Intent intent = new Intent();
        intent.setClass(context, TopicSummaryActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("summary_text", summary);
        bundle.putString("topicid", id);
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onInitParams(Bundle bundle)
    {
        summary = bundle.getString("summary_text");
        topicID = bundle.getString("topicid");
    }

    @Override
    protected void setupViews(Bundle savedInstanceState)
    {
        setContentView(R.layout.topic_editor_note);
        image = (ImageView) findViewById(R.id.special_topic_image);
        image.setLayoutParams(TopicImageSize.mathAdsViewParam());
        summaryText = (TextView) findViewById(R.id.summary);
        // Two full-width spaces indent the first line like a paragraph.
        summaryText.setText("　　" + summary);
        // The image URL is taken from the topic cache, so the topic's data should already be
        // cached under this ID, as the topic page does before it opens this page.
        mTopicData = FileOprateUtil.getTopicCache(topicID);
        ImageDownLoadUtil imageLoadUtil = new ImageDownLoadUtil();
        imageLoadUtil.download(this, mTopicData.getString("topic_img").trim(), image);
    }
}

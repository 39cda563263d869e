/*
 * Shows one image full screen with zoom enabled. The caller passes the image's file path through
 * showBigPicture under the "name" extra, onInitParams stores it in picName, and setupViews decodes
 * that file into the zoomable view.
 */
package com.obdanex.assistant.pages;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obdanex.assistant.R;
import com.obdanex.assistant.ui.BasicActivity;
import com.obdanex.assistant.util.BitmapUtil;
import com.cysanix.lib_v1.view.ZoomableImageView;

/**
 * 显示大图activity
 */
public class DisplayBigPictureActivity extends BasicActivity {
    // 图片名
    private String picName = "";
    // ZoomableImageView
    private ZoomableImageView imageView;

    /**
     * 显示大图activity
     *
     * @param rootActivity <br>
     *              Activity，启动本activity的根activity
     * @param picName <br>
     *              String，要显示大图的名字
     */
    public static void showBigPicture(Activity rootActivity, String picName){
        // The key "name" must match the one read in onInitParams.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("name", picName);
        intent.putExtras(bundle);
        intent.setClass(rootActivity, DisplayBigPictureActivity.class);
        rootActivity.startActivity(intent);
    }


    @Override
    protected void onInitParams(Bundle extraInfo) {
        // Bundle.getString returns null when the key is missing, so picName can become null here.
        picName = extraInfo.getString("name");
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.display_bigpicture);
        imageView = (ZoomableImageView)findViewById(R.id.bigpicture);
        // picName is used as a file path, and the bitmap is decoded from that file.
        imageView.setImageBitmap(BitmapUtil.getBitmapFromFilePath(picName));
        imageView.setZoomEnable(true);//设置可以缩放的
    }

}

/*
 * Renders the placeholder view the favorites list shows when it has no rows. getView inflates the
 * view and keeps references to its layout, image and message views. The setters act on those
 * references, so they do nothing until getView has run, and they affect the view most recently
 * returned. When the list data carries an error flag, its message, or the default empty text if
 * blank, is shown in small grey text.
 */
package com.obdanex.assistant.pages;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdanex.assistant.R;
import com.cysanix.lib_v1.app.AppCoreInfo;
import com.cysanix.lib_v1.data.DataItemResult;
import com.cysanix.lib_v1.list.DataListAdapter;
import com.cysanix.lib_v1.list.ListViewCell;

public class BookFavoriteListEmptyCell extends ListViewCell {

    private TextView nullMessage;
    
    private ImageView nullImage;
    
    private RelativeLayout nullLayout;
    
    public BookFavoriteListEmptyCell() {
    	super(R.layout.book_favorite_empty_view);
    }
    /**
     * Any layout passed here must contain nullLayout, nullImage and nullMessage, because getView
     * casts those views.
     */
    public BookFavoriteListEmptyCell(int resID)
    {
        super(resID);
    }
    


    /**
     * 设置空白页高度
     * @param height
     */
    public void setLayoutHeght(int height){
    	// Only a positive height is applied. For example, 0 from a list not yet measured leaves
    	// the current height in place.
    	if(nullLayout != null){
    		if(height > 0){
    			ViewGroup.LayoutParams l = nullLayout.getLayoutParams();
				l.height = height;
				nullLayout.setLayoutParams(l);
    		}
    	}
    }

    /**
     * 设置空白页宽度
     * @param width
     */
    public void setLayoutWidth(int width){
    	if(nullLayout != null){
    		if(width > 0){
    			ViewGroup.LayoutParams l = nullLayout.getLayoutParams();
				l.width = width;
				nullLayout.setLayoutParams(l);
    		}
    	}
    }
    
    
    public void setEmptyText() {
        setEmptyText("");
    }

    public void setEmptyText(String emptyText) {
        if (nullMessage != null)
        {
            // Only the exact empty string is replaced by the default text. A string of spaces is
            // shown as given.
            if ("".equals(emptyText))
                emptyText = AppCoreInfo.getString(R.string.book_favorite_empty);
            nullMessage.setText(emptyText);
        }
    }
    

    public void setImageResource(int imageRes) {
    	if(nullImage != null) {
    		// An id of 0 or below hides the image. Any other id is shown and made visible.
    		if(imageRes <= 0)
    			nullImage.setVisibility(View.GONE);
    		else {
    			nullImage.setImageResource(imageRes);
    			nullImage.setVisibility(View.VISIBLE);
    		}
    	}
    }
    
    /**
     * 设置空页内容
     * @param imageRes 图片内容
     * @param text 说明文字
     * @param buttonText 操作按钮文字
     */
    public void setEmptyCellText(int imageRes, String text, String buttonText) {
    	// Both overloads set only the image and the message text.
    	setImageResource(imageRes);
    	setEmptyText(text);
    }
    
    public void setEmptyCellText(int imageRes, String text, String buttonText, NullButtonClick listener) {
    	setImageResource(imageRes);
    	setEmptyText(text);
    }
    
	public interface NullButtonClick{
		void onNullButtonClick();
	}
    
    @Override
    public View getView(final DataListAdapter dataListAdapter,final int position, View convertView) {
        convertView = super.getView(dataListAdapter, position, convertView);
        // A listener on the placeholder makes it take taps itself, so tapping it does not count as
        // a list item click.
        convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
        DataItemResult listData = dataListAdapter.getListData();
       
        // On error, nullMessage is looked up here because setEmptyText needs it before the field
        // assignments below. A blank message falls back to the default empty text.
        if (listData != null && listData.hasError)
        {
            String message = listData.message.trim();
            if (message.length() < 1)
                message = AppCoreInfo.getString(R.string.book_favorite_empty);
            nullMessage = (TextView)convertView.findViewById(R.id.nullMessage);

            nullMessage.setTextSize(12);
            nullMessage.setTextColor(Color.parseColor("#A6A6A6"));
            setEmptyText(message);
        }
       
        // These fields are refreshed on every call, even when convertView is reused, so later
        // setter calls act on the view just returned.
        nullLayout = (RelativeLayout)convertView.findViewById(R.id.nullLayout);
        nullImage = (ImageView)convertView.findViewById(R.id.nullImage);
        nullMessage = (TextView)convertView.findViewById(R.id.nullMessage);
        return convertView;
    }
}

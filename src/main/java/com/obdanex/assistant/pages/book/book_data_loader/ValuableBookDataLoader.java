/*
 * Loads pages of articles for one category and chains the requests through a timestamp. Page 1 is
 * requested with an empty timestamp, and every valid result stores the timestamp it returns for
 * the next page. A valid first page is also written to the article list cache under the category
 * id. fetchData wraps the request with optional TaskFinish callbacks posted to the activity's UI
 * thread, one before and one after. It also registers a refresh listener that ends the
 * pull-to-refresh state when page 1 was loaded.
 */
package com.obdanex.assistant.pages.book.book_data_loader;

import android.annotation.SuppressLint;
import android.support.v4.app.FragmentActivity;

import com.obdanex.assistant.models.DataMainProcess;
import com.obdanex.assistant.util.file.FileOprateUtil;
import com.obdanex.assistant.views.listview.DataPullListView;
import com.cysanix.lib_v1.data.DataItemResult;
import com.cysanix.lib_v1.list.DataListAdapter;
import com.cysanix.lib_v1.list.DataListView;
import com.cysanix.lib_v1.list.DataLoader;
import com.cysanix.lib_v1.list.DataRefreshedListener;

/**
 * @Description: 文章列表加载类
 */

@SuppressLint("SimpleDateFormat")
public class ValuableBookDataLoader implements DataLoader {

    private String category_id;
    /**
     * getTask overwrites this with each valid result, so it belongs to the page after the last one
     * fetched.
     */
    private String timestamp;
    protected FragmentActivity activity;
    protected DataPullListView listView;
    protected TaskFinish taskFinish;


    /**
     * Leaves every field null. setTaskFinish and setTimeStamp are the only setters, so activity,
     * listView and category_id stay unset.
     */
    public ValuableBookDataLoader(){

    }

    /**
     * 构造参数
     * @param context           context
     * @param listView          DataPullListView
     * @param category_id       分类id
     * @param timestamp      上次请求时间
     */
    public ValuableBookDataLoader(FragmentActivity context, DataPullListView listView, String category_id, String timestamp) {
        this.activity = context;
        this.listView = listView;
        this.category_id = category_id;
        this.timestamp = timestamp;
    }

    /**
     * 构造参数
     * @param context            context
     * @param listView           DataPullListView
     * @param category_id        分类ID
     * @param timestamp      上次请求时间
     * @param taskfinish         taskFinish接口
     */
    public ValuableBookDataLoader(FragmentActivity context, DataPullListView listView, String category_id, String timestamp, TaskFinish taskfinish) {
        this.activity = context;
        this.listView = listView;
        this.category_id = category_id;
        this.timestamp = timestamp;
        this.taskFinish = taskfinish;
    }

    /**
     * 设置TaskFinish接口
     * @param taskfinish       taskFinish接口
     */
    public void setTaskFinish(TaskFinish taskfinish){

        this.taskFinish = taskfinish;
    }

    /**
     * 设置时间戳参数
     * @param time      上次请求时间
     */
    public void setTimeStamp(String time){

        timestamp = time;
    }

    private String getCategoryId(){

        return category_id;
    }

    /**
     * Optional callbacks, each posted to the UI thread: onTaskLoading before the request, and
     * onTaskFinish with the result whether it is valid or not.
     */
    public interface TaskFinish{

        public void onTaskLoading();
        public void onTaskFinish(DataItemResult result);
    }

    public DataItemResult getTask(DataListAdapter adapter,final int pageAt,int pageSize) {

        // Page 1 always starts over with an empty timestamp. For example, a pull-to-refresh after
        // paging to page 3 drops the timestamp saved from page 3.
        timestamp = pageAt == 1 ? "" : timestamp;

        DataItemResult result = DataMainProcess.jobbook_get_articles(category_id,pageAt,pageSize,timestamp);
        if (result.isValidListData()){

            if (pageAt == 1){
                FileOprateUtil.setArticleListCache(getCategoryId(),result);
            }
            // Only a valid result advances the timestamp. After an invalid one the old value stays
            // for the next request.
            timestamp = result.detailInfo.getString("timestamp");
        }
        return result;
    }

    @Override
    public DataItemResult fetchData(DataListAdapter adapter,final int pageAt, int pageSize) {

        if (taskFinish != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    taskFinish.onTaskLoading();
                }
            });
        }
        // items is final so the runnable posted below can hand this same result to onTaskFinish.
        final DataItemResult items = getTask(adapter,pageAt,pageSize);
        // This is set on every fetch, and its callback captures this call's pageAt. Only a refresh
        // that follows a page-1 fetch calls onRefreshComplete.
        listView.setOnRefreshedListener(new DataRefreshedListener() {

            @Override
            public void onRefreshed(DataListView listview) {

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(pageAt == 1){
                            listView.onRefreshComplete();
                        }
                    }
                });
            }
        });

        if (taskFinish != null){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    taskFinish.onTaskFinish(items);
                }
            });
        }
        return items;
    }
}

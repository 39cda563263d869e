/*
 * Tests DataListView paging. The data loader is called with a page number and page size, its rows
 * are appended, and a trailing status cell shows "next page", the loader's error message, a
 * loading row or an empty-data message until maxCount rows are present. Clicking the status cell
 * loads the next page or retries the failed one. With auto turn page on, showing the loading row
 * starts the next page by itself. The last test checks that DataPullListView reports clicks as
 * data positions below its header.
 */
package com.cysanix.lib_v1.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.cysanix.lib_v1.data.DataItemDetail;
import com.cysanix.lib_v1.data.DataItemResult;
import com.cysanix.lib_v1.settings.LocalSettings;
import com.cysanix.settings.AppSettings;
import com.obdanex.assistant.R;
import com.obdanex.assistant.views.listview.DataPullListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DataListViewTest {

    private Activity activity;
    private DataListView list;
    /**
     * Page numbers the loader was called with, in call order.
     */
    private final List<Integer> pages = new ArrayList<Integer>();
    private int refreshed;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new DataListView(activity); // not laid out: rows show only when the test asks
    }

    @After
    public void restoreAutoTurnPage() {
        // LIST_VIEW_AUTO_TURNPAGE is a static shared by all tests, so it is put back to the app
        // default after each one.
        LocalSettings.LIST_VIEW_AUTO_TURNPAGE = AppSettings.LIST_VIEW_AUTO_TURNPAGE;
    }

    private static DataItemResult rows(int from, int count, int max) {
        DataItemResult r = new DataItemResult();
        for (int i = from; i < from + count; i++) {
            DataItemDetail d = new DataItemDetail();
            d.setStringValue("title", "t" + i);
            r.addItem(d);
        }
        r.maxCount = max;
        return r;
    }

    private void waitLoaded() throws InterruptedException {
        // Polls up to 500 times at 10 ms, about 5 seconds, idling the main looper so a finished
        // load is delivered. The assertion fails if loading never ends.
        for (int i = 0; i < 500 && list.getDataListAdapter().dataLoadNow(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertFalse(list.getDataListAdapter().dataLoadNow());
    }

    private String rowText(int position) {
        View v = list.getDataListAdapter().getView(position, null, list);
        TextView t = (TextView) v.findViewById(R.id.textView1);
        // Reads R.id.textView1 when the row has it, otherwise the ListViewCell text view.
        return (t != null ? t : (TextView) v.findViewById(ListViewCell.TextViewID)).getText().toString();
    }

    private String statusText() {
        // The status cell is the last adapter row, after the data rows.
        return rowText(list.getDataListAdapter().getCount() - 1);
    }

    @Test
    public void pagesThroughMoreErrorAndEmptyCells() throws Exception {
        LocalSettings.LIST_VIEW_AUTO_TURNPAGE = false;
        list.setPageSize(2);
        list.setOnRefreshedListener(l -> refreshed++);
        list.setDataLoader((adapter, pageAt, pageSize) -> {
            pages.add(pageAt);
            // Only the second call fails, so page 2 errors once and is then asked for again.
            if (pages.size() == 2) {
                DataItemResult failed = new DataItemResult();
                failed.hasError = true;
                failed.message = "网络错误";
                return failed;
            }
            // Page 1 gives pageSize rows and later pages give one. With maxCount 3, pages 1 and 2
            // complete the list, and page 2 starts at (2 - 1) * 2 = 2, giving "t2".
            return rows((pageAt - 1) * pageSize, pageAt == 1 ? pageSize : 1, 3);
        });
        waitLoaded();
        assertEquals(2, list.getDataCount());
        assertEquals("下一页", statusText());

        // Position 2 is the cell after the two data rows.
        list.performItemClick(null, 2, 2); // the more cell
        waitLoaded();
        assertEquals(2, list.getDataCount());
        assertEquals("网络错误", statusText());

        list.performItemClick(null, 2, 2); // the error cell retries page 2
        waitLoaded();
        assertEquals(3, list.getDataCount());
        assertEquals(3, list.getAdapter().getCount()); // all rows there: no status cell
        assertEquals("t2", list.getItem(2).getString("title"));
        assertEquals(Arrays.asList(1, 2, 2), pages);
        // The refresh listener fired for each of the three loads, the failed one included.
        assertEquals(3, refreshed);

        // Setting a new loader reloads from the start. The empty result clears the rows and shows
        // the empty message.
        list.setDataLoader((adapter, pageAt, pageSize) -> new DataItemResult());
        waitLoaded();
        assertEquals(0, list.getDataCount());
        assertEquals("数据为空！", statusText());
    }

    @Test
    public void nextPageLoadsByItselfWhileAutoTurnPageIsOn() throws Exception {
        LocalSettings.LIST_VIEW_AUTO_TURNPAGE = true;
        list.setPageSize(2);
        list.setDataLoader((adapter, pageAt, pageSize) -> rows((pageAt - 1) * pageSize, pageAt == 1 ? 2 : 1, 3));
        waitLoaded();
        assertEquals(2, list.getDataCount());
        assertEquals("数据加载中…", statusText()); // showing the loading row starts page 2
        waitLoaded();
        assertEquals(3, list.getDataCount());
    }

    @Test
    public void clicksReachTheAppAsDataPositionsBelowHeaders() {
        final List<Object> clicks = new ArrayList<Object>();
        DataPullListView pull = new DataPullListView(activity);
        pull.bindTextKey(ListViewCell.TextViewID, "title");
        pull.setDataCell(new ListViewCell()); // keys bound before it stay bound
        pull.appendData(rows(0, 3, 0));
        pull.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> {
            clicks.add(parent);
            clicks.add(position);
        });
        assertEquals(1, pull.getHeaderViewsCount());
        pull.performItemClick(null, 0, 0); // the pull header
        // List position 2 arrives as data position 1 once the one header is subtracted. The header
        // click is not passed on, so only one click adds its two entries.
        pull.performItemClick(null, 2, 1);
        assertEquals(2, clicks.size());
        assertSame(pull, clicks.get(0));
        assertEquals(1, clicks.get(1));
        // Reuses rowText on the pull list. Adapter position 1 is the second data row, "t1".
        list = pull;
        assertEquals("t1", rowText(1));
    }
}

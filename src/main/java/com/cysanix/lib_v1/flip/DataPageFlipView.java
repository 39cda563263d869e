/*
 * ViewPager whose pages come from a DataListAdapter. initPageFlipView sizes a page array to the
 * adapter's row count; each page is created by reflection from the given class the first time it
 * is needed, then bound to its row. Pages stay cached in the array and are re-attached rather than
 * rebuilt. Selecting a page activates it and then tells the turn listener. setDrawAllPages takes
 * effect only if called before initPageFlipView.
 */
package com.cysanix.lib_v1.flip;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.cysanix.lib_v1.app.AppUtil;
import com.cysanix.lib_v1.list.DataListAdapter;

// 左右翻页视图：每条数据一页，页面由 DataPageFlipDetailView 子类构建
public class DataPageFlipView extends ViewPager {

    public interface OnPageTurnListener {
        void onPageTurn(DataPageFlipView flipView, int curindex);
    }

    private DataPageFlipDetailView[] pages = new DataPageFlipDetailView[0];
    private OnPageTurnListener pageTurnListener = null;
    private boolean drawAllPages = false;

    public DataPageFlipView(Context context) {
        super(context);
    }

    public DataPageFlipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * With all pages drawn every page is kept built, not only the neighbours of the current one.
     */
    public void setDrawAllPages(boolean drawAll) {
        drawAllPages = drawAll;
    }

    public void setOnPageTurnListener(OnPageTurnListener listener) {
        pageTurnListener = listener;
    }

    public void initPageFlipView(final DataListAdapter adapter, final Class<? extends DataPageFlipDetailView> pageClass, int startIndex) {
        // The page count is taken once here; later changes to the adapter's row count do not
        // change it.
        pages = new DataPageFlipDetailView[adapter.getDataCount()];
        if (drawAllPages && pages.length > 1) {
            // Keeps every other page attached, e.g. 5 rows give a limit of 4, so no page is
            // detached while turning.
            setOffscreenPageLimit(pages.length - 1);
        }
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                if (pages[position] == null) {
                    try {
                        // The page class needs a public constructor taking only a Context; any
                        // failure is logged and rethrown as IllegalArgumentException carrying the
                        // class name.
                        pages[position] = pageClass.getConstructor(Context.class).newInstance(getContext());
                    } catch (Exception e) {
                        AppUtil.print(e);
                        throw new IllegalArgumentException(pageClass.getName(), e);
                    }
                    pages[position].bindData(adapter, position);
                }
                // destroyItem only detaches the view, so a cached page is added back here without
                // being built again.
                container.addView(pages[position]);
                return pages[position];
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        setOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The selected page may not have been created yet, in which case activation is
                // skipped but the listener is still told.
                if (pages[position] != null) {
                    pages[position].activeView();
                }
                if (pageTurnListener != null) {
                    pageTurnListener.onPageTurn(DataPageFlipView.this, position);
                }
            }
        });
        setCurrentItem(startIndex, false);
    }
}

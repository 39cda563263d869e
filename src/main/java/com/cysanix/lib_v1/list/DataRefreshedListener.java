/*
 * Lets code react once a DataListView has finished a load, receiving that list.
 */
package com.cysanix.lib_v1.list;

// ListView 每次加载完成后的回调
public interface DataRefreshedListener {

    void onRefreshed(DataListView listview);
}

package com.cysanix.lib_v1.list;

import com.cysanix.lib_v1.data.DataItemResult;

// ListView 数据加载器，在后台线程中调用
public interface DataLoader {

    /**
     * Runs off the UI thread. pageAt counts from 1.
     */
    DataItemResult fetchData(DataListAdapter adapter, int pageAt, int pageSize);
}

/*
 * Runs an on-demand phone health check and shows the results as one sectioned list. The list's
 * loader is this activity: fetchData builds three groups of rows in order (network and data, OS,
 * hardware), each group starting with a row flagged "issection". Each row is a DataItemDetail with
 * "title" and "value" strings. A battery receiver registered in setupViews keeps batterLevel
 * current for the hardware group, and it is unregistered on back or destroy. The refresh button is
 * greyed out while a check runs and reloads the list when tapped.
 */
package com.obdanex.assistant.pages;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdanex.assistant.R;
import com.obdanex.assistant.models.DataMainProcess;
import com.obdanex.assistant.ui.BasicActivity;
import com.cysanix.lib_v1.app.AppCoreInfo;
import com.cysanix.lib_v1.app.AppMain;
import com.cysanix.lib_v1.app.AppUtil;
import com.cysanix.lib_v1.data.DataItemDetail;
import com.cysanix.lib_v1.data.DataItemResult;
import com.cysanix.lib_v1.device.DeviceUsageInfo;
import com.cysanix.lib_v1.device.DeviceUtil;
import com.cysanix.lib_v1.list.DataListAdapter;
import com.cysanix.lib_v1.list.DataListView;
import com.cysanix.lib_v1.list.DataLoader;
import com.cysanix.lib_v1.list.ListViewCell;
import com.cysanix.lib_v1.list.ListViewLoadingCell;
import com.cysanix.lib_v1.net.NetworkManager;

import java.io.File;
import java.util.List;

import org.apache.http.HttpHost;

/**
 * 手机诊断activity<br>
 * 用来诊断手机情况
 */
public class DiagnosisActivity extends BasicActivity implements DataLoader, View.OnClickListener{
    // 手机信号
    private TelephonyManager telephonyManager = null;
    /**
     * Set together with telephonyManager by init_diagnosis and read by the network check, so it
     * stays null until the first fetchData.
     */
    private ConnectivityManager cm = null;
    // 刷新按钮
    private ImageView refreshButton = null;
    // DataListView
    private DataListView listView = null;
    // 电池电量
    private int batterLevel = -1;
    // 监听电池电量变化
    private BroadcastReceiver batterReceiver = new BroadcastReceiver() {

        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the current level arrives soon after
        // registration and again on each change.
        @Override
        public void onReceive(Context context, Intent intent) {
            // Stays -1 when the extra is absent, and the hardware row then shows 未知.
            batterLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        }
    };

    // 显示diagnosisActivity
    public static void showDiagnosisActivity(Context context) {
        // No extras are needed; onInitParams ignores its bundle.
        Intent intent = new Intent(context, DiagnosisActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onInitParams(Bundle extraInfo) {
    }

    /**
     * The receiver is registered before the layout is built, so a level may already be known by
     * the first load.
     */
    @Override
    protected void setupViews(Bundle savedInstanceState) {
        // 设置电池状态监听
        registerReceiver(batterReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        setContentView(R.layout.system_diagnosis);
        refreshButton = (ImageView) findViewById(R.id.freshButton);
        refreshButton.setOnClickListener(this);
        listView = (DataListView) findViewById(R.id.diagnosisList);

        // One cell object serves every row, so its layout and tag are reassigned on each getView
        // call before delegating to the base cell.
        listView.setDataCell(new ListViewCell() {
            // 选择使用哪种layout文件
            protected Object SECTION_TAG = new Object();
            protected Object ITEM_TAG = new Object();

            // A row's layout comes from its "issection" flag. Section rows carry only a title, and
            // item rows carry a title and a value.
            public View getView(DataListAdapter myAdapter, int position, View cacheView) {
                boolean issection = myAdapter.getItem(position).getBoolean("issection");
                this.layoutID = (issection) ? R.layout.system_diagnosis_item_section : R.layout.system_diagnosis_item;
                // Section rows and item rows get distinct tag objects, so the two kinds of row
                // stay apart when the base cell is given a cached view.
                this.CELL_TAG = (issection) ? SECTION_TAG : ITEM_TAG;
                return super.getView(myAdapter, position, cacheView);
            }
        });
        // Maps the "title" and "value" keys of each row to the two text views. Extra keys such as
        // "error" and "stack" are not bound here.
        listView.bindTextKeys(new int[]{R.id.itemTitle, R.id.itemValue}, new String[]{"title", "value"});
        // 设置loading效果
        listView.setLoadingCell(new ListViewLoadingCell() {
            public View getView(DataListAdapter myAdapter, int position, View cacheView) {
                View tmpView = super.getView(myAdapter, position, cacheView);
                // 设置loading提示语
                TextView loadingMessage = (TextView) tmpView.findViewById(this.TextViewID);
                loadingMessage.setText("诊断中，请稍等……");
                return tmpView;
            }
        });

        // From here on the list fetches its rows through fetchData below.
        listView.setDataLoader(this);
    }

    @Override
    protected void backToParentActivity() {
        // The null check and reset make the receiver unregister only once, even though both this
        // method and onDestroy try to. Android throws IllegalArgumentException when a receiver
        // that is not registered is unregistered.
        synchronized (this) {
            if(batterReceiver != null) {
                unregisterReceiver(batterReceiver);
                batterReceiver = null;
            }
        }
        super.backToParentActivity();
    }

    @Override
    public void onDestroy() {
        // Also released when the page ends without going back, e.g. on rotation.
        synchronized (this) {
            if(batterReceiver != null) {
                unregisterReceiver(batterReceiver);
                batterReceiver = null;
            }
        }
        super.onDestroy();
    }

    // 设置刷新按钮的可用状态
    private void refreshButtonEnable(boolean enable){
        // runOnUiThread runs the change at once on the UI thread, or posts it there from any other
        // thread. That lets fetchData toggle the button whichever thread calls it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(enable){
                    // ImageView.setAlpha(int) takes 0–255, so 255 is fully opaque and 100 is
                    // dimmed. Clickability is switched off as well, so taps are ignored during a
                    // check.
                    refreshButton.setAlpha(255);
                    refreshButton.setClickable(true);
                }else{
                    refreshButton.setAlpha(100);
                    refreshButton.setClickable(false);
                }
            }
        });

    }

    // 初始化诊断要用到的值
    private void init_diagnosis() {
        // Looks up both system services only once; later refreshes reuse them.
        if (telephonyManager == null) {
            telephonyManager = (TelephonyManager) AppMain.getApp().getSystemService(Context.TELEPHONY_SERVICE);
            cm = (ConnectivityManager) AppMain.getApp().getSystemService(Context.CONNECTIVITY_SERVICE);
        }
    }

    /**
     * Appends the network and data section. The server-check part blocks the calling thread until
     * the request returns.
     */
    private void network_and_data_diagnosis(DataItemResult toAdd) {  // 网络和数据
        DataItemDetail item = null;

        // 区段标题
        item = new DataItemDetail();
        item.setStringValue("title", "网络和数据诊断");
        item.setBooleanValue("issection", true);
        toAdd.addItem(item);

        // The type, proxy and server rows are added only when a network is connected; otherwise a
        // single "no network" row is added.
        if (NetworkManager.networkIsConnected()) {// 网络情况检测
            item = new DataItemDetail();
            item.setStringValue("title", "网络情况");
            item.setStringValue("value", "有可用网络");
            toAdd.addItem(item);

            NetworkInfo netInfo = cm.getActiveNetworkInfo(); // 网络类型
            if (null == netInfo) {
                item = new DataItemDetail();
                item.setStringValue("title", "网络类型");
                item.setStringValue("value", "无法得知");
                toAdd.addItem(item);
            } else {
                String extraInfo = netInfo.getExtraInfo();
                item = new DataItemDetail();
                item.setStringValue("title", "网络类型");
                // Type name and extra info are joined with no separator; a null extra info adds
                // nothing.
                item.setStringValue("value", netInfo.getTypeName() + (extraInfo == null ? "" : extraInfo));
                toAdd.addItem(item);
                HttpHost proxy = NetworkManager.getProxyHttpHost();
                if (null == proxy) {
                    item = new DataItemDetail();
                    item.setStringValue("title", "网络代理");
                    item.setStringValue("value", "无");
                    toAdd.addItem(item);
                } else {
                    item = new DataItemDetail();
                    item.setStringValue("title", "网络代理");
                    item.setStringValue("value", proxy.toHostString());
                    toAdd.addItem(item);
                }
            }

            // 尝试连接服务器，检测响应情况和响应时间
            long start_time = System.currentTimeMillis();
            DataItemResult valid_request_result = DataMainProcess.jobbook_get_categories();
            long cost_time = System.currentTimeMillis() - start_time;
            boolean request_is_ok = valid_request_result.isValidListData();
            String request_status = "";
            // Under 3000 ms a label is added only when the request succeeded, while 3000 ms and
            // above is always labelled. For example, 1200 ms ok gives "正常 (网速很好)", 2000 ms failed
            // gives just "出错", and 6000 ms failed gives "出错 (网速超慢)".
            if (cost_time < 1500) {
                if (request_is_ok) {
                    request_status = "网速很好";
                }
            } else if (cost_time < 3000) {
                if (request_is_ok) {
                    request_status = "网速较慢";
                }
            } else if (cost_time < 5000) {
                request_status = "网速很慢";
            } else if (cost_time < 10000) {
                request_status = "网速超慢";
            } else {
                request_status = "网速巨慢无比";
            }
            if (request_status.length() > 0) {
                request_status = " (" + request_status + ")";
            }
            item = new DataItemDetail();
            item.setStringValue("title", "服务器通信");
            item.setStringValue("value", (request_is_ok ? "正常" : "出错") + request_status);

            // On failure the result's message and error stack go into the row under "error" and
            // "stack".
            if (!valid_request_result.isValidListData()) {
                item.setStringValue("error", valid_request_result.message);
                item.setStringValue("stack", valid_request_result.getErrorStack());
            }

            toAdd.addItem(item);
        } else {
            item = new DataItemDetail();
            item.setStringValue("title", "网络情况");
            item.setStringValue("value", "当前无可用网络");
            toAdd.addItem(item);
        }

        // 3G网络额外项目
        // Mobile Network Info 3G/GPRS...
        if (NetworkManager.isMobileNetwork()) {
            if (telephonyManager == null) {
                item = new DataItemDetail();
                item.setStringValue("title", "运营商");
                item.setStringValue("value", "无法获知");
                toAdd.addItem(item);
            } else {
                int simstatus = telephonyManager.getSimState();
                if (TelephonyManager.SIM_STATE_READY != simstatus) {
                    item = new DataItemDetail();
                    item.setStringValue("title", "运营商");
                    item.setStringValue("value", "SIM卡未就绪");
                    toAdd.addItem(item);
                } else {
                    String simOprName = telephonyManager.getSimOperatorName();
                    if (null == simOprName || simOprName.length() < 1) {
                        simOprName = "无";
                    }
                    // A non-empty subscriber id is appended in parentheses after the carrier name,
                    // and an empty one adds nothing.
                    String simNum = DeviceUtil.getSubscriberId();
                    if (simNum.length() > 0) {
                        simNum = " (" + simNum + ")";
                    }
                    item = new DataItemDetail();
                    item.setStringValue("title", "运营商");
                    item.setStringValue("value", simOprName + simNum);
                    toAdd.addItem(item);

                    // Adds the radio type and APN rows. An empty type shows 未知 and an empty APN
                    // shows UNKOWN.
                    if (NetworkManager.isMobileNetwork()) {
                        String netTypeName = DeviceUtil.getMobileNetworkTypeName();
                        item = new DataItemDetail();
                        item.setStringValue("title", "通信方式");
                        item.setStringValue("value", (netTypeName.length() <= 0 ? "未知" : netTypeName));
                        toAdd.addItem(item);

                        String apnType = NetworkManager.getActiveApn();
                        item = new DataItemDetail();
                        item.setStringValue("title", "接入点类型");
                        item.setStringValue("value", (apnType.length() <= 0 ? "UNKOWN" : apnType));
                        toAdd.addItem(item);
                    }
                }
                // Added whenever telephonyManager exists, including when the SIM is not ready.
                item = new DataItemDetail();
                item.setStringValue("title", "是否漫游");
                item.setStringValue("value", (telephonyManager.isNetworkRoaming() ? "是" : "否"));
                toAdd.addItem(item);
            }
        }

        // The persistence and serialization rows are added in every case, including when there is
        // no network.
        item = new DataItemDetail();
        item.setStringValue("title", "数据持久化");
        item.setStringValue("value", check_data_persistence());
        toAdd.addItem(item);

        item = new DataItemDetail();
        item.setStringValue("title", "数据序列化");
        item.setStringValue("value", getDataIsSerializable());
        toAdd.addItem(item);
    }

    // 操作系统诊断
    private void os_diagnosis(DataItemResult toAdd) { // 操作系统
        DataItemDetail item = null;

        // 区段标题
        item = new DataItemDetail();
        item.setStringValue("title", "手机系统诊断");
        item.setBooleanValue("issection", true);
        toAdd.addItem(item);

        item = new DataItemDetail();
        item.setStringValue("title", "手机型号");
        item.setStringValue("value", DeviceUtil.getDeviceModel());
        toAdd.addItem(item);

        item = new DataItemDetail();
        item.setStringValue("title", "系统版本");
        item.setStringValue("value", DeviceUtil.getOSMainVersion());
        toAdd.addItem(item);

        List<String> running_progs = DeviceUtil.getRunningPrograms();
        // An empty process list is reported as "unable to get the count", not as zero processes.
        if (running_progs.size() > 0) {
            item = new DataItemDetail();
            item.setStringValue("title", "系统进程");
            item.setStringValue("value", "共 " + running_progs.size() + " 个进程正在运行");
            toAdd.addItem(item);
        } else {
            item = new DataItemDetail();
            item.setStringValue("title", "系统进程");
            item.setStringValue("value", "无法获取当前进程数");
            toAdd.addItem(item);
        }

        item = new DataItemDetail();
        item.setStringValue("title", "是否root");
        item.setStringValue("value", getIsRoot());
        toAdd.addItem(item);

        item = new DataItemDetail();
        item.setStringValue("title", "用户身份");
        item.setStringValue("value", getUserIdentity());
        toAdd.addItem(item);

        item = new DataItemDetail();
        item.setStringValue("title", "客户端版本");
        item.setStringValue("value", AppUtil.appName() + " --> " + AppUtil.appVersionName());
        toAdd.addItem(item);
    }

    // 硬件检测
    private void hardware_diagnosis(DataItemResult toAdd) { // 硬件

        DataItemDetail item = null;

        // 区段标题
        item = new DataItemDetail();
        item.setStringValue("title", "硬件状况诊断");
        item.setBooleanValue("issection", true);
        toAdd.addItem(item);

        item = new DataItemDetail();
        item.setStringValue("title", "手机厂商");
        item.setStringValue("value", DeviceUtil.getDeviceManufacturer());
        toAdd.addItem(item);

        // Only the MEDIA_MOUNTED state counts as ready; any other state shows 未就绪.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // External Memory
            item = new DataItemDetail();
            item.setStringValue("title", "存储卡");
            item.setStringValue("value", this.getExternalStorage());
            toAdd.addItem(item);
        } else {
            // External Memory
            item = new DataItemDetail();
            item.setStringValue("title", "存储卡");
            item.setStringValue("value", "未就绪");
            toAdd.addItem(item);
        }

        item = new DataItemDetail();// device Memory
        item.setStringValue("title", "内部存储");
        item.setStringValue("value", this.getInternalStorage());
        toAdd.addItem(item);

        item = new DataItemDetail();// 电池电量
        item.setStringValue("title", "电池电量");
        // batterLevel is printed with a % sign, so a level of 57 shows "57%" and -1 shows 未知.
        item.setStringValue("value", (batterLevel < 0 ? "未知" : (batterLevel + "%")));
        toAdd.addItem(item);

        String freq = DeviceUtil.getCpuFrequency();
        int core_count = DeviceUtil.getCpuCoreCount();

        item = new DataItemDetail();// CPU主频
        item.setStringValue("title", "CPU主频");
        // For example, freq "1.8GHz" with 4 cores gives "1.8GHz * 4"; an empty freq with 0 cores
        // gives "未知".
        item.setStringValue("value", (freq.length() <= 0 ? "未知" : freq) + (core_count > 0 ? " * " + core_count : ""));
        toAdd.addItem(item);

        item = new DataItemDetail();// MemoryStatus
        item.setStringValue("title", "内存大小");
        item.setStringValue("value", this.getMemoryStatus());
        toAdd.addItem(item);
    }


    // 格式化为"已用 / 共"的使用情况
    private String getFormattedDeviceInfo(DeviceUsageInfo dev) {
        // Produces "已用 <used> / 共 <total>", with both sizes formatted by AppUtil.getStringSize.
        return String.format("已用 %s / 共 %s", AppUtil.getStringSize(dev.getUsedSize()),
                AppUtil.getStringSize(dev.getTotalSize()));
    }

    // External Storage
    private String getExternalStorage() {
        // With more than one extra volume, each gets its own "label: used / total" line, joined by
        // CRLF. With one volume or none, the primary external storage is reported instead.
        List<DeviceUsageInfo> additional_storage = DeviceUtil.getAdditionalStorageUsageInfo();
        if (additional_storage.size() > 1) {
            StringBuilder ext_st_str = new StringBuilder();
            for (DeviceUsageInfo ad_st : additional_storage) {
                if (ext_st_str.length() > 0)
                    ext_st_str.append("\r\n");
                ext_st_str.append(ad_st.getLabel());
                ext_st_str.append(": ");
                ext_st_str.append(getFormattedDeviceInfo(ad_st));
            }
            return ext_st_str.toString();
        } else {
            DeviceUsageInfo dev = DeviceUtil.getExternalStorageUsageInfo();
            return dev.isValid() ? getFormattedDeviceInfo(dev) : "无法读取";
        }
    }

    // Internal Storage
    private String getInternalStorage() {
        DeviceUsageInfo dev = DeviceUtil.getInternalStorageUsageInfo();
        return dev.isValid() ? getFormattedDeviceInfo(dev) : "无法读取";
    }

    // Get Memory Status
    private String getMemoryStatus() {
        DeviceUsageInfo dev = DeviceUtil.getMemoryUsageInfo();
        return dev.isValid() ? getFormattedDeviceInfo(dev) : "无法读取";
    }

    // 数据持久化检查
    private String check_data_persistence() {
        final String dbpath = AppUtil.getCoreDbPath();
        // An empty path means no core database, which reports 不支持 without touching the file
        // system.
        if (dbpath.length() < 1)
            return "不支持";
        File dbfile = new File(dbpath);
        // The && checks run left to right, so the table lookup runs only when the file exists and
        // is non-empty. All checks must pass for 支持.
        return dbfile.exists() && dbfile.length() > 0 && AppCoreInfo.getCoreDB().hasTable("DATA_BIN_VALUE") ? "支持" : "不支持";
    }

    // 数据是否可序列化并还原
    private String getDataIsSerializable() {
        // Round-trips a one-entry item, then a result holding it, through toBytes and fromBytes.
        // Each must come back equal to the original; null bytes at either step give 不支持.
        DataItemDetail test_item = new DataItemDetail();
        test_item.setStringValue("test-key", "test-value");
        byte[] test_item_data = test_item.toBytes();
        if (null == test_item_data)
            return "不支持";
        DataItemResult test_result = new DataItemResult();
        test_result.addItem(test_item);
        byte[] test_result_data = test_result.toBytes();
        if (null == test_result_data)
            return "不支持";

        return (DataItemDetail.fromBytes(test_item_data).equals(test_item) &&
                DataItemResult.fromBytes(test_result_data).equals(test_result)) ? "支持" : "不支持";
    }

    // Is root?
    private String getIsRoot() {
        // Root is reported as 是 when starting "su" throws nothing, and as 否 when exec throws.
        boolean has_root = true;
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("su");
        } catch (Exception e) {
            has_root = false;
        }
        // Any exception from the destroy call is swallowed, so it never changes the reported
        // answer.
        try {
            process.destroy();
        } catch (Exception ex) {
        }
        return has_root ? "是" : "否";
    }

    // Sytem user identity
    private String getUserIdentity() {
        // Uses the USER environment variable and falls back to Build.USER when it is null or
        // empty. 未知 is returned only if both are null, so an empty USER with a null Build.USER
        // returns an empty string.
        String usr = System.getenv("USER");
        if ((null == usr || usr.length() < 1) && Build.USER != null)
            usr = Build.USER;
        return null == usr ? "未知" : usr;
    }

    /**
     * pageAt and pageSize are ignored, so every call returns the full report. The call order sets
     * the section order on screen, and init_diagnosis must run before the network check reads cm.
     * The button is disabled at the start and re-enabled once all three sections are built.
     */
    @Override
    public DataItemResult fetchData(DataListAdapter myAdapter, int pageAt, int pageSize) {
        // 设置刷新按钮不可用
        refreshButtonEnable(false);
        // 获取诊断数据
        DataItemResult result = new DataItemResult();
        // 初始化诊断要用到的数据
        init_diagnosis();
        // 网络和数据方面诊断
        network_and_data_diagnosis(result);
        // OS诊断
        os_diagnosis(result);
        // 硬件诊断
        hardware_diagnosis(result);
        // 诊断完成之后，设置刷新按钮可用
        refreshButtonEnable(true);

        return result;
    }

    @Override
    public void onClick(View v) {
        // Asks the list to reload; its loader is this activity, set in setupViews.
        if(v == refreshButton){
            // 将listview刷新
            listView.refreshData();
        }
    }
}

/*
 * Counts how often named trace points are hit, in the USER_TRACE table, and builds a form-encoded
 * upload body from those counts. While an upload is pending, a shared static flag makes record
 * send new hits to TRACE_COUNT_ONSUBMIT, so they stay apart from the counts already sent.
 * cleanTrace must follow the upload to clear the flag and fold those held-back hits into
 * TRACE_COUNT. The public methods are synchronized on the class to guard the flag.
 */
package com.cysanix.lib_v1.business;

import com.cysanix.lib_v1.app.AppCoreInfo;
import com.cysanix.lib_v1.app.AppUtil;
import com.cysanix.lib_v1.data.digest.Md5;
import com.cysanix.lib_v1.db.DataAppCoreDB;
import com.cysanix.lib_v1.device.DeviceUtil;
import com.cysanix.lib_v1.misc.JavaReflectClass;
import com.cysanix.lib_v1.settings.LocalSettings;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.List;
import java.util.Vector;

public class TRACKING {

	
	/**
	 * 在提交期间，插入到 USER_TRACE中的数据，会放到 临时字段 TRACE_COUNT_ONSUBMIT中；
	 * 完成后 根据 TRACE_COUNT_ONSUBMIT 将数据累加到 TRACE_COUNT中
	 */
	private static boolean isSubmittingTraceInfor = false;
	
	/**
	 * Its static String fields name the known trace points; it is read only for debug logging.
	 */
	private static JavaReflectClass mTrackingPoints = new JavaReflectClass("com.cysanix.settings.TRACKING_POINTS");
	
	public static synchronized byte[] getTracePostData(){
		StringBuffer postData = new StringBuffer();
		postData.append("client_type=android&");
		postData.append("productname="+URLEncoder.encode(LocalSettings.APP_PRODUCT_NAME)+"&");
		postData.append("client_version="+AppUtil.appVersionName()+"&");
		postData.append("client_os=android OS "+DeviceUtil.getOSMainVersion()+"&");
		postData.append("client_uuid="+DeviceUtil.getUUID()+"&");
		
		// Null when the table has no rows; the flag then stays false and neither client_data nor
		// client_valid is sent.
		String userTraceData = getTraceData();
		if(userTraceData != null){
			isSubmittingTraceInfor = true;
			postData.append("client_data="+userTraceData+"&");
			// Hash over uuid, "-android", version and the data, hyphen-joined, tying the counts to
			// this device and version.
			postData.append("client_valid="+Md5.md5((DeviceUtil.getUUID()+"-android"+"-"+AppUtil.appVersionName()+"-"+userTraceData).getBytes()));
		}
		
		return postData.toString().getBytes();
	}
	
	/**
	 * Logs the name of the first static field whose String value equals the point name, or
	 * "failed" if none matches. A field that throws on access is printed and the scan continues.
	 */
	private static void record_debug(String tracePointName){
		if(mTrackingPoints.isValid()){
			List<Field> fieldArray = mTrackingPoints.getStaticFileds();
			for(Field field :fieldArray){
				try{
					Object filedObject = field.get(null);
					if(filedObject instanceof String){
						String curPointName = filedObject.toString();
						if(tracePointName.equals(curPointName)){
							AppUtil.error(AppUtil.getClassName(TRACKING.class), field.getName()+" => "+tracePointName);
							return;
						}
					}
				}catch(Exception e){
					AppUtil.print(e);
				}
			}
			AppUtil.error(AppUtil.getClassName(TRACKING.class), "failed: "+tracePointName);
		}else{
			AppUtil.error("没有找到配置数据跟踪点的类： com.cysanix.settings.TRACKING_POINTS");
		}
	}
	
	public static synchronized void record(String tracePointName){
		if(AppUtil.allowDebug()){
			record_debug(tracePointName);
		}
		
		// 转义单引号，防止拼接到 SQL 中出错
		String safePointName = tracePointName == null ? null : tracePointName.replace("'", "''");
		String traceRecordSQL;
		if(isSubmittingTraceInfor){
			traceRecordSQL = "UPDATE USER_TRACE SET TRACE_COUNT_ONSUBMIT = TRACE_COUNT_ONSUBMIT + 1 WHERE TRACE_POINT = '"+safePointName+"' ";
		}else{
			// Only existing rows are updated; a point with no row in the table changes nothing.
			traceRecordSQL = "UPDATE USER_TRACE SET TRACE_COUNT = TRACE_COUNT+1 WHERE TRACE_POINT = '"+safePointName+"' ";
		}
		DataAppCoreDB db = AppCoreInfo.getCoreDB();
		db.begin();
		db.execute(traceRecordSQL);
		db.commit();
	}

	/**
	 * 将TRACE_COUNT_ONSUBMIT中的数据累加到 TRACE_COUNT中
	 */
	private static void unlockTraceTable(){
		DataAppCoreDB db = AppCoreInfo.getCoreDB();
		db.begin();
		// Must run before the zeroing below, or the held-back hits would be lost.
		db.execute("UPDATE USER_TRACE SET TRACE_COUNT = TRACE_COUNT + TRACE_COUNT_ONSUBMIT");
		db.execute("UPDATE USER_TRACE SET TRACE_COUNT_ONSUBMIT = 0");
		db.commit();
	}
	
	/**
	 * 按 TRACE_POINT 排序，将 USER_TRACE 中每条记录的第三列用冒号连接；
	 * 没有记录时返回 null
	 */
	private static String getTraceData(){
		Vector<String []> traceVector = AppCoreInfo.getCoreDB().query("USER_TRACE", "", " TRACE_POINT ");
		if(traceVector.size() >= 1){
			StringBuffer traceSb = new StringBuffer();
			for(int i=0; i<traceVector.size(); i++ ){
				// Takes the third column of each row, in TRACE_POINT order; values 3, 0 and 5 give
				// ":3:0:5".
				traceSb.append(":"+traceVector.get(i)[2]);
			}
			// Drops the leading colon, giving "3:0:5".
			return traceSb.toString().substring(1);
		}
		
		return null;
	}
	
	public static synchronized void cleanTrace(boolean removeOldTrace){
		// Even when false, the held-back hits are still folded in below.
		if(removeOldTrace){
			DataAppCoreDB db = AppCoreInfo.getCoreDB();
			db.begin();
			db.execute("UPDATE USER_TRACE SET TRACE_COUNT = 0");
			db.commit();
		}
		
		// Cleared before folding, so later record calls count straight into TRACE_COUNT.
		isSubmittingTraceInfor = false;
		unlockTraceTable();
	}
	
	
}

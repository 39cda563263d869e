/*
 * Decides whether the installed app must or may be upgraded and, if the user agrees, downloads the
 * new APK to external storage, checks its MD5 and opens the system package installer.
 * checkAppVersionByUser and autoCheckAppVersion start a thread that runs executeAppVersionCheck,
 * which fetches version records through DataMainProcess.get_version, picks the "client" record and
 * passes it to checkAppClientVersion. That method compares the installed version code with the
 * record's minimum-compatible and newest codes and shows a forced or optional upgrade dialog whose
 * buttons start DownloadAndInstallTask. The static flag isCheckingAppVersionNow blocks overlapping
 * checks and must be cleared through onAppVersionCheckFinished wherever a path ends. The
 * "CORE_APP_UPGRADE" store keeps the last forced-upgrade flag, the last client record and the last
 * check time, so a forced upgrade is still enforced when the network fetch fails.
 */
package com.obdanex.assistant.util;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;

import com.obdanex.assistant.R;
import com.obdanex.assistant.constant.AppSettings;
import com.obdanex.assistant.models.DataMainProcess;
import com.obdanex.assistant.pages.slidmenu.SlidingMenuBaseActivity;
import com.obdanex.assistant.views.dialog.TipDialog;
import com.cysanix.lib_v1.app.AppActivities;
import com.cysanix.lib_v1.app.AppCoreInfo;
import com.cysanix.lib_v1.app.AppException;
import com.cysanix.lib_v1.app.AppUtil;
import com.cysanix.lib_v1.data.DataItemDetail;
import com.cysanix.lib_v1.data.DataItemResult;
import com.cysanix.lib_v1.data.digest.Md5;
import com.cysanix.lib_v1.net.NetworkManager;
import com.cysanix.lib_v1.settings.LocalSettings;
import com.cysanix.lib_v1.task.SilentTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

@SuppressLint("DefaultLocale")
public class AppVersionCheck {
	
	/**
	 * Folder under the external storage root where the APK is saved; it is joined directly to the
	 * root path and the file name, so both slashes are needed.
	 */
	private static final String APP_SAVE_FOLDER = "/51jobbook/";
	/**
	 * True when the running check was started by the user; it decides whether waiting tips, "no
	 * new version" and network-error messages are shown, and it is read from the worker thread.
	 */
	private static boolean isUserCheckAppVersion = false;
	/**
	 * Set when a check starts and cleared only by onAppVersionCheckFinished; while true,
	 * autoCheckAppVersion and checkAppVersionByUser start no new thread.
	 */
	private static boolean isCheckingAppVersionNow = false;
	
	/**
	 * 类描述：异步任务
	 */
	private static class DownloadAndInstallTask extends SilentTask {
		
		/**
		 * These fields are filled from the server's client record, each value trimmed; file_valid
		 * holds the expected MD5 checksum of the APK.
		 */
		private String version_name  = null;
		private String folder_path   = null;
		private String file_name     = null;
		private String download_url  = null;
		private String file_valid    = null;
		private String errorMessage  = "";
		/**
		 * Becomes true only after the downloaded file's MD5 matches file_valid; onTaskFinished
		 * uses it to choose between installing and showing errorMessage.
		 */
		private boolean fileDownloadSucceed = false;
		
		/**
		 * 构造函数
		 */
		public DownloadAndInstallTask(DataItemDetail clientInfo){
			
			version_name  = clientInfo.getString("versionname").trim();
			folder_path   = Environment.getExternalStorageDirectory().getPath() + APP_SAVE_FOLDER;
			// The version name goes straight into the file name, so version "5.2" gives the fixed
			// prefix, then "5.2", then ".apk".
			file_name     = "51job-" + version_name + ".apk";
			download_url  = clientInfo.getString("downloadurl").trim();
			file_valid    = clientInfo.getString("valid").trim();
			
			// The waiting dialog is shown as soon as the task is built, before execute, and the
			// task itself is passed to the dialog.
			beforeProcess();
		}
		
		@Override
		protected DataItemResult doInBackground(String... params) {
			
			// Reset so that the outcome reflects only this run.
			fileDownloadSucceed = false;
			
			try {
				
				// Rejects an incomplete record: it needs a non-empty version name, a 32-character
				// checksum (the length of a hex MD5), and a URL of at least 10 characters. Each
				// early return sends null, because onTaskFinished reads only the flag and
				// errorMessage.
				if (version_name.length() < 1 || file_valid.length() != 32 || download_url.length() < 10) {
					this.errorMessage = AppCoreInfo.getString(R.string.version_check_tips_invalid_response);
					return null;
				}
				
				// The APK is written to external storage, so that storage must be mounted.
				if (!Environment.MEDIA_MOUNTED.equals( Environment.getExternalStorageState()) ) {
					this.errorMessage = AppCoreInfo.getString(R.string.version_check_tips_no_sdcard);
					return null;
				}
				
				// Because the version name is part of the file name, the name must resolve to a
				// file directly inside the save folder. For example, a version name containing
				// "../x" resolves outside it and is rejected.
				if (!isFileInFolder(folder_path, file_name)) {
					this.errorMessage = AppCoreInfo.getString(R.string.version_check_tips_invalid_response);
					return null;
				}
				
		        Uri fullUri = DownloadHttpClient.buildFullURI(download_url);
		        
		        HttpClient httpClient = null;
		        
		        try {
					
		        	httpClient = DownloadHttpClient.buildHttpClient();
		        	HttpUriRequest request = new HttpGet(fullUri.toString());
		        	request.setHeader("User-Agent", LocalSettings.REQUEST_USER_AGENT);
		        	// Asks for gzip; the response's Content-Encoding header then decides whether
		        	// the stream is unwrapped.
		        	request.setHeader("Accept-Encoding", "gzip");
		        	
		        	HttpResponse response = httpClient.execute(request);
		        	
		        	// Removes an earlier copy with the same name, and mkdirs creates the save
		        	// folder on first use.
		        	File myTempFile = new File(folder_path + file_name);
		        	if (myTempFile.exists() && myTempFile.isFile()) {
		        		myTempFile.delete();
					}
		        	myTempFile.getParentFile().mkdirs();
		        	
		        	FileOutputStream fos = new FileOutputStream(myTempFile);

		        	// Copies the body in 4096-byte chunks until read returns -1. An IOException
		        	// here is only logged, and the partial file goes on to the checksum test,
		        	// which rejects it.
		        	try {
						
		        		InputStream inputStream = response.getEntity().getContent();
		        		Header contentEncoding = response.getFirstHeader("Content-Encoding");
		        		if (contentEncoding != null) {
		        			// Matches "gzip" anywhere in the header value, ignoring case.
		        			if (contentEncoding.getValue().toLowerCase().indexOf("gzip") > -1) {
		        				inputStream = new GZIPInputStream(inputStream);
		        			}
		        		}
		        		
				        int readSize = 0;
				        byte[] sBuffer = new byte[4096];
				        while ((readSize = inputStream.read(sBuffer)) != -1) {
				            fos.write(sBuffer, 0, readSize);
				        }
		        		
					} catch (IOException e) {
						AppUtil.print(e);
					} finally {
						if (fos != null) {
							try {
								fos.flush();
								fos.close();
							} catch (IOException e) {
								AppUtil.print(e);
							}
						}
					}
		        	
				} catch (Exception e) {
					AppUtil.print(e);
				} finally {
					if (httpClient != null) {
						try {
							// Shutting down the connection manager releases the client's
							// connections whether or not the download worked.
							httpClient.getConnectionManager().shutdown();
						} catch (Exception e) {
							AppUtil.print(e);
						}
					}
				}
				
		        // 验证文件完整性
		        String file_md5 = Md5.md5_file(folder_path + file_name);
		        
		        // String.equals is case-sensitive, so the server checksum must use the same letter
		        // case as Md5.md5_file returns. Both branches return null; the result travels
		        // through fileDownloadSucceed and errorMessage.
		        if (!file_valid.equals(file_md5)) {
		        	this.errorMessage = AppCoreInfo.getString(R.string.version_check_tips_verify_failed);
		        	return null;
		        } else {
		        	fileDownloadSucceed = true;
		        	return null;
		        }
				
			} catch (Exception e) {
				
				AppUtil.print(e);
				// The message is the "upgrade failed" text followed by the exception's error
				// string, or by the "unknown error" text that AppException.getErrorString falls
				// back to.
				String errmsg = AppException.getErrorString(e, AppCoreInfo.getString(R.string.version_check_tips_unkown_error));
				this.errorMessage = AppCoreInfo.getString(R.string.version_check_tips_upgrade_failed) + errmsg;
				return null;
			}
		}

		/**
		 * 判断文件是否直接位于指定目录下
		 */
		private static boolean isFileInFolder(String folder, String name) throws IOException {
			// Canonical forms resolve "." and ".." segments, so the check holds only if the
			// target's parent is exactly the base folder.
			File base = new File(folder).getCanonicalFile();
			File target = new File(base, name).getCanonicalFile();
			return base.equals(target.getParentFile());
		}

		@Override
		protected void onTaskFinished(DataItemResult result) {
			// 通知结束
			onAppVersionCheckFinished();
			TipDialog.hiddenWaitingTips();

			if (this.fileDownloadSucceed) {
				try {
					
					// 安装应用
					File appFile = new File(folder_path + file_name);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					// Names the system package installer activity explicitly; if starting it
					// throws, the error is only logged and the success alert below is still shown.
					intent.setClassName("com.android.packageinstaller", "com.android.packageinstaller.PackageInstallerActivity");
					intent.setDataAndType(Uri.fromFile(appFile), "application/vnd.android.package-archive");
					AppActivities.getCurrentActivity().startActivity(intent);

				} catch (Exception e) {
					AppUtil.print(e);
				}
				
				// The success text is formatted with the save folder path so the user can find the
				// file.
				String tips = String.format(AppCoreInfo.getString(R.string.version_check_tips_download_success), folder_path);
				TipDialog.showAlert(tips);
				
			} else {
				TipDialog.showAlert(errorMessage);
			}
		}

		/**
		 * 预处理短暂的等待提示
		 */
		protected void beforeProcess() {

			// The key listener returns true for every key, the back key included, so the waiting
			// dialog cannot be dismissed from the keyboard while the download runs.
			TipDialog.showWaitingTips(AppCoreInfo.getString(R.string.version_check_tips_going_now), this, new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						return true;
					}
					return true;
				}
			});
		}
	}
	
	/**
	 * 功能描述：用户手动进行APP版本的检测
	 */
	public static void checkAppVersionByUser() {

		// 更新标记
		isUserCheckAppVersion = true;
		
		// 已经开始检查就不再重复启动
		if (isCheckingAppVersionNow == false) {
			// The flag is set on the caller's thread before the worker starts, so quick repeated
			// taps start only one check. Because isUserCheckAppVersion is set even when a check is
			// already running, an automatic check in progress then shows its messages as if the
			// user had started it.
			isCheckingAppVersionNow = true;
			new Thread() {
				public void run() {
					executeAppVersionCheck();
				}
			}.start();
		}
	}
	
	/**
	 * 功能描述：自动进行APP版本检测
	 */
	public static void autoCheckAppVersion() {
		// 是否需要检测
		if (AppVersionCheck.needAutoCheckVersion()) {
			
			// 更新标记
			isUserCheckAppVersion = false;
			// needAutoCheckVersion has already confirmed that no check is running.
			isCheckingAppVersionNow = true;
			
			// 启动检测
			new Thread() {
				public void run() {
					executeAppVersionCheck();
				}
			}.start();
		}
	}
	
	/**
	 * 功能描述：结束APP检测的相关流程
	 */
	public static void onAppVersionCheckFinished() {
		// Must run on every path that ends a check; if it does not, later automatic and user
		// checks will never start.
		isCheckingAppVersionNow = false;
	}
	
	

	//////////////////////////////////////////////////////////////////////
	// 私有功能与方法
	//////////////////////////////////////////////////////////////////////
	
	/**
	 * 功能描述：弹出强制升级提示，并且不可取消
	 * @param clientInfo DataItemDetail 服务器返回的最新版本信息
	 */
	private static void showForceUpgradeInfo(final DataItemDetail clientInfo) {
		
		// Returns to the sliding-menu activity on the UI thread before showing the dialog that
		// cannot be cancelled.
		AppActivities.getCurrentActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AppActivities.popToActivity(SlidingMenuBaseActivity.class);
			}
		});
		
		String versionname = clientInfo.getString("versionname").trim();
		String updatelog = clientInfo.getString("updatelog").trim();
		// The dialog text is formatted with the version name, then the update log.
		String content = String.format(AppCoreInfo.getString(R.string.version_check_tips_force_upgrade), versionname, updatelog);
		// 确认升级声明
		TipDialog.showAlert(AppCoreInfo.getString(R.string.version_check_tips_new_version), content, 
				AppCoreInfo.getString(R.string.version_check_button_force_upgrade), 
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dlg, int whichButton) {

				// On mobile data a second confirmation about data cost is shown and declining it
				// ends the check; on Wi-Fi the download starts at once; with no network a tip is
				// shown and the check ends.
				if (NetworkManager.isMobileNetwork()) {
					// 当前为MOBILE网络，告知费用情况并确认
					TipDialog.showConfirm(AppCoreInfo.getString(R.string.common_dialog_confirm_title),
							AppCoreInfo.getString(R.string.version_check_tips_download_not_wifi),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									if (which == DialogInterface.BUTTON_POSITIVE) {
										new DownloadAndInstallTask(clientInfo).execute(new String[] { "" });
									} else {
										onAppVersionCheckFinished();
									}
								}
					});
				} else if (NetworkManager.isWIFI()) {
					// 当前为WIFI网络
					new DownloadAndInstallTask(clientInfo).execute(new String[]{""});
				} else {
					// 无网络连接
					TipDialog.showTips(AppCoreInfo.getString(R.string.version_check_tips_download_error));
					onAppVersionCheckFinished();
				}
			}
		}, new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Every key is consumed, so a forced-upgrade dialog cannot be closed with the back
				// key.
				return true;
			}
		});
	}
	
	/**
	 * 功能描述：弹出发现新版本信息
	 * @param clientInfo DataItemDetail 服务器返回的最新版本信息
	 */
	private static void showNormalUpgradeInfo(final DataItemDetail clientInfo) {
		
		String versionname = clientInfo.getString("versionname").trim();
		String updatelog = clientInfo.getString("updatelog").trim();
		String content = String.format(AppCoreInfo.getString(R.string.version_check_tips_has_new_version), versionname, updatelog);
		// 确认升级声明
		TipDialog.showConfirm(
				AppCoreInfo.getString(R.string.version_check_tips_new_version),
				content, 
				AppCoreInfo.getString(R.string.version_check_button_confirm_upgrade), 
				AppCoreInfo.getString(R.string.version_check_button_cancel_upgrade), 
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dlg, int whichButton) {
				
				// Only the positive button leads to a download; any other button ends the check.
				if (whichButton == DialogInterface.BUTTON_POSITIVE) {

					if (NetworkManager.isMobileNetwork()) {
						// 当前为MOBILE网络，告知费用情况并确认
						TipDialog.showConfirm(AppCoreInfo.getString(R.string.common_dialog_confirm_title),
								AppCoreInfo.getString(R.string.version_check_tips_download_not_wifi),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										if (which == DialogInterface.BUTTON_POSITIVE) {
											new DownloadAndInstallTask(clientInfo).execute(new String[] { "" });
										} else {
											onAppVersionCheckFinished();
										}
									}
								});
					} else if (NetworkManager.isWIFI()) {
						// 当前为WIFI网络
						new DownloadAndInstallTask(clientInfo).execute(new String[]{""});
					} else {
						// 无网络连接
						TipDialog.showTips(AppCoreInfo.getString(R.string.version_check_tips_download_error));
						onAppVersionCheckFinished();
					}
				} else {
					onAppVersionCheckFinished();
				}			
			}
		}, new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean done = true;
				// The back key returns false so it is passed on to the dialog's default handling,
				// and the check is ended; all other keys are consumed.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					done = false;
					onAppVersionCheckFinished();
				}
				return done;
			}
		});
	}
	
	/**
	 * 功能描述：执行APP更新检查工作
	 */
	private static void checkAppClientVersion(DataItemDetail clientInfo) {
		
		// 是否有版本信息提供
		boolean isNewAppInfo = clientInfo != null ? true : false;

		// 如果没有数据进来，则从本地数据库拿最后一次保存的版本信息实行检查
		if (clientInfo == null) {
			// With no fresh record, the record cached from the last successful fetch is used; if
			// none was ever cached, the check ends.
			clientInfo = AppVersionCheck.getLastAppVersionCheckResult();
			if (clientInfo == null) {
				onAppVersionCheckFinished();
				return;
			}
		}
		// 如果是从服务器上拿的最新版本的信息
		if (isNewAppInfo) {
			// 保存 DataItem 到本地数据库
			AppVersionCheck.saveLastAppVersionCheckResult(clientInfo);
		}

		// 兼容性版本号 (兼容性版号大于最新版号时，兼容性号无效)
		int compatible = clientInfo.getInt("compatible");
		// 最新版本号
		int versioncode = clientInfo.getInt("versioncode");
		// A compatible code above the newest one is treated as 0, which turns off forced upgrade.
		// For example, compatible 120 and versioncode 110 give 0.
		if (compatible > versioncode) {
			compatible = 0;
		}
		
		// 更新用户强制升级的记录状态
		boolean isForceUpgrade = AppUtil.appVersionCode() < compatible ? true : false;
		setLastForceUpgradeStatus(isForceUpgrade);

		// 是否需要升级
		if (AppUtil.appVersionCode() < compatible) {
			// 当前客户端版本低于最低支持的版本号，必须升级
			showForceUpgradeInfo(clientInfo);
		} else if (AppUtil.appVersionCode() < versioncode) {
			// 当前客户端版本低于最新版，但高于最低支持的版本号
			showNormalUpgradeInfo(clientInfo);
		} else {
			// 当前已经是最新版
			if (isUserCheckAppVersion == true) {
				// The "no new version" message is shown only to a user who asked for the check.
				showNoNewVersionInfo();
			}
			
			// 通知结束
			onAppVersionCheckFinished();
		}
	}
	
	/**
	 * 功能描述：显示网络发生错误的提示
	 */
	private static void showNetworkErrorInfo() {
		TipDialog.showTips(AppCoreInfo.getString(R.string.version_check_tips_network_error));
	}
	
	/**
	 * 功能描述：显示没有新版本的信息
	 */
	private static void showNoNewVersionInfo() {
		TipDialog.showAlert(AppCoreInfo.getString(R.string.version_check_tips_no_new_version));
	}
	
	/**
	 * 功能描述：执行升级提示检测过程（在单独的线程中）
	 */
	private static void executeAppVersionCheck() {
		
		// 是否需要强制升级
		boolean isForceUpgradeStatus = getLastForceUpgradeStatus();
		
		// 用户主动检测时，或者强制升级时，检测过程需要显示等待提示，并不可取消
		if (isForceUpgradeStatus == true || isUserCheckAppVersion == true) {
			// The waiting dialog is shown only for a user check or a pending forced upgrade;
			// automatic checks run without it.
			TipDialog.showWaitingTips(
					AppCoreInfo.getString(R.string.version_check_tips_check_version), null,
					new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_BACK) {
								return true;
							}
							return true;
						}
					});
		}

		// Set here as well because this method is reached from both entry points.
		isCheckingAppVersionNow = true;

		// 开始检查
		DataItemResult items = DataMainProcess.get_version();

		// 用户主动检测时，或者强制升级时，检测完毕即可隐藏等待提示
		if (isForceUpgradeStatus == true || isUserCheckAppVersion == true) {
			// Hidden under the same condition that showed it, so the dialog shows and hides in
			// pairs.
			TipDialog.hiddenWaitingTips();
		}

		// 是否有数据
		if (items.isValidListData() == false) {

			// When a forced upgrade is pending, a failed fetch falls back to the cached record, so
			// the forced dialog still appears offline.
			if (isForceUpgradeStatus == true) {
				checkAppClientVersion(null);
			} else {
				if (isUserCheckAppVersion == true) {
					// 手动版本更新检查
					showNetworkErrorInfo();
				}

				// 通知结束
				onAppVersionCheckFinished();
			}

		} else {

			DataItemDetail clientInfo = null;
			DataItemDetail ddInfo = null;
			// Scans all returned items; if a type appears more than once, the last one wins.
			for (int i = 0; i < items.getDataCount(); i++) {

				DataItemDetail item = items.getItem(i);
				if (item.getString("type").equalsIgnoreCase("client")) {
					// 最新版本信息
					clientInfo = item;

				} else if (item.getString("type").equalsIgnoreCase("dd")) {
					// 仅当DD信息与版本信息都返回时才记录检测时间
					ddInfo = item;
				}
			}

			// The check time is saved only when both the "dd" and "client" records arrived, so
			// after a partial response the next automatic check retries without waiting two hours.
			if (ddInfo != null && clientInfo != null) {
				AppVersionCheck.setLastCheckVersionTime(System.currentTimeMillis());
			}

			if (clientInfo != null) {
				// 有最新版本信息返回
				checkAppClientVersion(clientInfo);
			} else {

				// No client record but a pending forced upgrade: the cached record is used so that
				// the upgrade is still enforced.
				if (isForceUpgradeStatus) {
					// 需要强制升级时
					checkAppClientVersion(null);
				} else {
					// 用户主动检测时
					if (isUserCheckAppVersion == true) {
						showNoNewVersionInfo();
					}

					// 通知结束
					onAppVersionCheckFinished();
				}
			}
		}
	}
	
	/**
	 * 功能描述：设置上次的强制升级状态
	 * @param isForceUpgrade boolean 是否需要强制升级
	 */
	private static void setLastForceUpgradeStatus(boolean isForceUpgrade) {
		// Stored as 1 or 0 in the core key-value store.
		AppCoreInfo.getCoreDB().setIntValue("CORE_APP_UPGRADE", "isForceUpgrade", isForceUpgrade ? 1 : 0);
	}
	
	/**
	 * 功能描述：获取上次的强制升级状态
	 * @return boolean 上次是否需要强制升级
	 */
	private static boolean getLastForceUpgradeStatus() {
		// Any stored value other than 1 is read as false.
		return AppCoreInfo.getCoreDB().getIntValue("CORE_APP_UPGRADE", "isForceUpgrade") == 1 ? true : false;
	}

	/**
	 * 功能描述：保存上次检测结果实体类
	 */
	private static void saveLastAppVersionCheckResult(DataItemDetail result) {
		// The cached record is read back by checkAppClientVersion when no fresh record is
		// available.
		AppCoreInfo.getCoreDB().saveItemCache("CORE_APP_UPGRADE", "LastAppVersionCheckResult", result);
	}

	/**
	 * 功能描述：获取上次检测结果实体类
	 */
	private static DataItemDetail getLastAppVersionCheckResult() {
		return AppCoreInfo.getCoreDB().getItemCache("CORE_APP_UPGRADE", "LastAppVersionCheckResult");
	}

    /**
     * 功能描述： 判断当前时间与上次检测时间执行自动检测
     */
    private static boolean needAutoCheckVersion() {
        // Returns true only when no check is running and either a forced upgrade is pending, no
        // check time is stored, or more than two hours have passed. For example, a last check at
        // 10:00 and a current time of 11:30 give 1.5 hours, so no check runs.
        boolean needCheck = false;
        if (isCheckingAppVersionNow == false) {
            // 强制升级状态在上次设置为True
            if (AppVersionCheck.getLastForceUpgradeStatus() == true) {
                needCheck = true;
            } else {
                long lastCheckTime = getLastCheckVersionTime();
                if (lastCheckTime == 0) {
                    needCheck = true;
                } else {
                    long currentTime = System.currentTimeMillis();
                    // Math.abs means that moving the clock back by more than two hours also
                    // triggers a check.
                    if (Math.abs(currentTime - lastCheckTime) > AppSettings.MILLISECONDS_IN_TWO_HOUR) {
                        needCheck = true;
                    }
                }
            }
        }
        return needCheck;
    }

	/**
	 * 功能描述：获取上次检测版本的时间（毫秒）
	 */
	private static long getLastCheckVersionTime() {
		// The time is stored as a string; an empty or unparsable value gives 0, which
		// needAutoCheckVersion treats as never checked.
		long time = 0;
		String result = AppCoreInfo.getCoreDB().getStrValue("CORE_APP_UPGRADE", "LastCheckVersionTime");
		if ("".equals(result) == false) {
			try {
				time = Long.parseLong(result);
			} catch (Exception e) {
				time = 0;
				AppUtil.print(e);
			}
		}
		return time;
	}

	/**
	 * 功能描述：保存上次检测版本的时间（毫秒）
	 */
	private static boolean setLastCheckVersionTime(long checkTime) {
		// Returns true when the store reports a positive result from the write.
		return AppCoreInfo.getCoreDB().setStrValue("CORE_APP_UPGRADE", "LastCheckVersionTime", String.valueOf(checkTime)) > 0 ? true : false;
	}
}

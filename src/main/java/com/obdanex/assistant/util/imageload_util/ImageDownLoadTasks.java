/*
 * Keeps a process-wide map from each Activity to its own ImageDownLoadTaskManager, so one
 * activity's image downloads can be tracked and dropped together. An activity must first be
 * registered with createActivityDownLoadTask. Until then, addTask ignores tasks for it without any
 * error. Every read and write of the map is synchronized on the map itself.
 */
package com.obdanex.assistant.util.imageload_util;

import android.app.Activity;

import com.cysanix.lib_v1.app.AppActivities;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * 图片下载任务管理类
 */
public class ImageDownLoadTasks {
    private final static Map<Activity, ImageDownLoadTaskManager> mActivityImageDownLoadTaskMap = new HashMap<Activity, ImageDownLoadTaskManager>();

    public static void createActivityDownLoadTask(Activity activity) {
        if (activity != null) {
            synchronized (mActivityImageDownLoadTaskMap) {
                // A second call for the same activity puts a new manager in place of the old one,
                // and the old one is not cleared.
                ImageDownLoadTaskManager downLoadTask = new ImageDownLoadTaskManager();
                mActivityImageDownLoadTaskMap.put(activity, downLoadTask);
            }
        }
    }

    public static void addTask(Activity activity, ImageDownLoadUtil.ImageDownLoadTask task) {
        // A null activity falls back to the current one from AppActivities. If that is also null,
        // the task is dropped.
        if (activity == null) {
            activity = AppActivities.getCurrentActivity();
        }
        if (activity != null && task != null) {
            synchronized (mActivityImageDownLoadTaskMap) {
                if (mActivityImageDownLoadTaskMap.containsKey(activity)) {
                    mActivityImageDownLoadTaskMap.get(activity).addTask(task);
                }
            }

        }
    }

    public static void removeTask(ImageDownLoadUtil.ImageDownLoadTask task) {
        if (task != null) {
            synchronized (mActivityImageDownLoadTaskMap) {
                // A task does not record which activity it was filed under, so every manager is
                // asked to remove it.
                Collection<ImageDownLoadTaskManager> downLoadTasks = mActivityImageDownLoadTaskMap.values();
                for (ImageDownLoadTaskManager downLoadTask : downLoadTasks) {
                    downLoadTask.removeTask(task);
                }
            }
        }
    }

    public static void removeActivityTask(Activity activity) {
        if (activity != null) {
            synchronized (mActivityImageDownLoadTaskMap) {
                if (mActivityImageDownLoadTaskMap.containsKey(activity)) {
                    // The manager is cleared before its entry is removed from the map.
                    mActivityImageDownLoadTaskMap.get(activity).clear();
                    mActivityImageDownLoadTaskMap.remove(activity);
                }
            }
        }
    }

    /**
     * Every manager is cleared first, then the map is emptied. After that, addTask ignores tasks
     * until activities are registered again.
     */
    public static void removeAllTasks() {
        synchronized (mActivityImageDownLoadTaskMap) {
            Collection<ImageDownLoadTaskManager> downLoadTasks = mActivityImageDownLoadTaskMap.values();
            for (ImageDownLoadTaskManager downLoadTask : downLoadTasks) {
                downLoadTask.clear();
            }
            mActivityImageDownLoadTaskMap.clear();
        }
    }
}

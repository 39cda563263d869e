package com.obdanex.assistant.util.imageload_util;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个 Activity 的图片下载任务：登记、移除，界面销毁时全部取消
 */
public class ImageDownLoadTaskManager {

    private final List<ImageDownLoadUtil.ImageDownLoadTask> tasks = new ArrayList<ImageDownLoadUtil.ImageDownLoadTask>();

    public synchronized void addTask(ImageDownLoadUtil.ImageDownLoadTask task) {
        if (!tasks.contains(task)) {
            tasks.add(task);
        }
    }

    public synchronized void removeTask(ImageDownLoadUtil.ImageDownLoadTask task) {
        tasks.remove(task);
    }

    public synchronized void clear() {
        List<ImageDownLoadUtil.ImageDownLoadTask> running = new ArrayList<ImageDownLoadUtil.ImageDownLoadTask>(tasks);
        tasks.clear();
        for (ImageDownLoadUtil.ImageDownLoadTask task : running) {
            task.cancel(true);
        }
    }
}

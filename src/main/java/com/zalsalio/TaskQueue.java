/*
 * Holds pending task beans in the order they were added, for the single executor. Adding a task at
 * once asks the executor to run.
 */
package com.zalsalio;

import com.zalsalio.bean.TaskBean;

import java.util.ArrayList;

/**
 * 任务队列
 */
public class TaskQueue {
    private static TaskQueue mySingleton = new TaskQueue();
    private ArrayList<TaskBean> tasks;

    public static TaskQueue getInstance() {
        return mySingleton;
    }

    private TaskQueue() {
        tasks = new ArrayList<>();
    }

    public void add(TaskBean task) {

        tasks.add(task);
        start();
    }

    private void start() {

        TaskExcuter.getInstance().excute();
    }

    /**
     * Throws IndexOutOfBoundsException when the queue is empty, so callers must check isEmpty
     * first, as excute does.
     */
    public TaskBean getFirst() {
        // 移除并返回队列头部的元素
        return tasks.remove(0);
    }

    public boolean isEmpty() {
        return tasks.isEmpty();
    }

    public boolean remove(TaskBean taskBean) {

        return tasks.remove(taskBean);
    }

}

/*
 * Holds one status reply for an image generation task: TaskPoller branches on status (FAILED,
 * PENDING, STARTED, RETRY, SUCCESS) and passes position to onPending as the queue place. toString
 * prints only the status.
 */
package com.obvetro.meitubao.utils;

public class TextToImageInfo {
    public String status;//判断文生图生成的状况终止or成功...

    public String taskId;//每一张图成功效果的id
    public int position;//排队的序号position

    public String getStatus() {
        return this.status;
    }
    public String getTaskId() {
        return this.taskId;
    }

    public int getPosition() {
        return this.position;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTaskId(String id) {
        this.taskId = id;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public String toString() {
        return "TextToImagInfo{" +
                ", content='" + status + '\'' +
                '}';
    }
}

/*
 * Enumerates why participant streams are reloaded or reordered: floor, apply, join, window-swap
 * and poll changes, a plain reload, and video-status checks.
 */
package com.telvilix.mhapp.conference.others;

public enum LoadStreamTypeEnum {
    /**
     *正在重新加载流
     */
    RELOAD_SORT,
    /**
     *重新排序，有人拿了主持人权限，原来拿权限的人由拿权限转为需要申请
     */
    TAKE_FLOOR_SORT,
    /**
     *重新排序，有人取消了申请状态，从申请发言转为拿权限
     */
    APPLY_FLOOR_SORT,
    /**
     *重新排序，有人进入了会议,其实还是拿权限
     */
    IN_CONF_STATUS_SORT,
    /**
     *大小窗口切换
     */
    SWITCH_BIG_SMALL_SORT,
    /**
     *重新排序创建了投票
     */
    POLL_SORT,
    /**
     *判读视频状态加载视频
     */
    VIDEO_STATUS;
}

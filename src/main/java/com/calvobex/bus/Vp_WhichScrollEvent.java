package com.calvobex.bus;

/**
 * EventBus 事件：横向拖动图片结束，恢复页面的左右切换
 */
public class Vp_WhichScrollEvent {
}

package com.calvobex.bus;

/**
 * EventBus 事件：开始横向拖动图片，页面不可左右切换
 */
public class Vp_CanNotScrollEvent {
}

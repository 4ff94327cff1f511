package com.calvobex.bus;

/**
 * EventBus 事件：已滑到图文详情页
 */
public class CanNotScrollEvent {
}

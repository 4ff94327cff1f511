package com.calvobex.bus;

/**
 * EventBus 事件：图文详情页可以上下滑动（回到上页）
 */
public class CanScrollEvent {
}

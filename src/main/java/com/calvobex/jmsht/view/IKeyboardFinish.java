/*
 * Callback that is invoked when keyboard input is finished.
 */
package com.calvobex.jmsht.view;

public interface IKeyboardFinish {
    /**
     * 输入完成
     */
    void inputFinish();
}

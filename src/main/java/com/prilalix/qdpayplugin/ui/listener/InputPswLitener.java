/*
 * Callback that receives the entered password when a button is pressed.
 */
package com.prilalix.qdpayplugin.ui.listener;


public interface InputPswLitener {
	void btnOnClickAction(String password);
}

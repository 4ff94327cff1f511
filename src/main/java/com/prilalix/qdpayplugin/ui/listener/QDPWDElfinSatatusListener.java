/*
 * Subtype of QDElfinSatatusListener that adds no methods, only a distinct type.
 */
package com.prilalix.qdpayplugin.ui.listener;


public interface QDPWDElfinSatatusListener extends QDElfinSatatusListener {

}

/*
 * Bean for the bind-card reply; it adds nothing to QDBean.
 */
package com.prilalix.qdpayplugin.net.skydownload;
import com.prilalix.beans.QDBean;

public class QDSkydownloadBean extends QDBean {

}

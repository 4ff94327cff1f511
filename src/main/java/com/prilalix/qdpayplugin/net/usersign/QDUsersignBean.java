/*
 * Bean for the signature upload reply; it adds nothing to QDBean.
 */
package com.prilalix.qdpayplugin.net.usersign;
import com.prilalix.beans.QDBean;

public class QDUsersignBean extends QDBean {

}

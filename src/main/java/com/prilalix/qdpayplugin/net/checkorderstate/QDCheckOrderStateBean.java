/*
 * Holds a queried order's status flag and remark alongside QDBean's return code and description;
 * QDCheckOrderStateResponse fills both.
 */
package com.prilalix.qdpayplugin.net.checkorderstate;
import com.prilalix.beans.QDBean;

public class QDCheckOrderStateBean extends QDBean {
	private String sucflag = "";
	private String remark = "";

	public String getSucflag() {
		return sucflag;
	}

	public void setSucflag(String sucflag) {
		this.sucflag = sucflag;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

}

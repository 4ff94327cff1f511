/*
 * Maps a consume-transaction JSON reply onto a new QDConsumeBean, reading each value through
 * Constants.getJSONString. parseJSON stores the bean in a static field. getBean therefore returns
 * the bean from the most recent parse by any instance, and null if nothing has been parsed yet.
 */
package com.prilalix.qdpayplugin.net.consume;

import com.prilalix.beans.QDBean;
import com.prilalix.net.json.QDJsonParser;
import com.prilalix.qdpayplugin.tools.Constants;

import org.json.JSONObject;

public class QDConsumeJsonParser implements QDJsonParser {
	/**
	 * Static and shared by all instances, so a later parse replaces the bean that earlier callers
	 * read through getBean.
	 */
	public static QDConsumeBean bean;

	@Override
	public void parseJSON(JSONObject jsonObject) {
		Constants.log("消费"+jsonObject);
		// A fresh bean is created on every call, so values from an earlier reply never carry over.
		bean = new QDConsumeBean();
		// 添加返回码
		bean.setReturnCode(Constants.getJSONString(jsonObject, "@请求响应码"));
		// 设置返回描述
		bean.setDesc(Constants.getJSONString(jsonObject, "@请求响应描述"));
		bean.setPbcclientgid(Constants.getJSONString(jsonObject, "@请求类型"));
		// 设置订单编号
		bean.setApporderid(Constants.getJSONString(jsonObject, "@返回订单号"));
		bean.setSucflag(Constants.getJSONString(jsonObject, "@订单状态"));
		bean.setCardno(Constants.getJSONString(jsonObject, "@返回银行卡号"));
		bean.setCardtype(Constants.getJSONString(jsonObject, "@银行卡类型"));
		bean.setBankcardname(Constants.getJSONString(jsonObject, "@开户行名称"));
		bean.setModifytime(Constants.getJSONString(jsonObject, "@修改时间"));
		bean.setRemark(Constants.getJSONString(jsonObject, "@订单描述"));
		bean.setPaymoney(Constants.getJSONString(jsonObject, "@返回消费金额"));
		
		
		// These four remark keys carry no leading @, unlike every other key read here.
		bean.setRemark1(Constants.getJSONString(jsonObject, "返回备注1"));
		bean.setRemark2(Constants.getJSONString(jsonObject, "返回备注2"));
		bean.setRemark3(Constants.getJSONString(jsonObject, "返回备注3"));
		bean.setRemark4(Constants.getJSONString(jsonObject, "返回备注4"));
		bean.setPaymoney(Constants.getJSONString(jsonObject, "@返回消费金额"));
		bean.setModifytime(Constants.getJSONString(jsonObject, "@修改时间"));
		bean.setRemark(Constants.getJSONString(jsonObject, "@订单描述"));
		
	}

	@Override
	public QDBean getBean() {
		return bean;
	}

}

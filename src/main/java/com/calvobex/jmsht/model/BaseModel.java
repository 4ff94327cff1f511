/*
 * Base for models, holding the post_param string, which Gson also fills when it deserializes
 * subclasses.
 */
package com.calvobex.jmsht.model;

public class BaseModel {

	private String post_param;// 公共基础参数

	public String getPost_param() {
		return post_param;
	}

	public void setPost_param(String post_param) {
		this.post_param = post_param;
	}

}

/*
 * One search entry; setContent returns this so calls chain.
 */
package com.calvobex.jmsht.util;

/**
 * 搜索记录的一项
 */
public class SearchAutoData {
	private String id;
	private String content;

	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public SearchAutoData setContent(String content) {
		this.content = content;
		return this;
	}
}

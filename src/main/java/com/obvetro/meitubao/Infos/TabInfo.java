/*
 * Holds a numeric id, content text and an _instanceName string, all given to the constructor.
 */
package com.obvetro.meitubao.Infos;

public class TabInfo {

	private String _instanceName;
	private String content;
	private int id;

	/**
	 * Takes id first, then content and _instanceName; id is a primitive int and cannot be null.
	 */
	public TabInfo(int id, String content, String _instanceName){
		this.id = id;
		this.content = content;
		this._instanceName = _instanceName;
	}

	public String getContent() {
		return content;
	}

	public int getId() {
		return id;
	}

	public String get_instanceName() {
		return _instanceName;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void set_instanceName(String _instanceName) {
		this._instanceName = _instanceName;
	}

}

/*
 * Holds one shape entry: a display text, an icon value and a shape type, all set together by the
 * constructor and changeable through setters.
 */
package com.obvetro.meitubao.Infos;

public class ShapeInfo {

	Integer icon;
	public String text;
	Integer shapeType;

	

	/**
	 * Arguments come in the order text, icon, shapeType, which differs from the order the fields
	 * are declared in.
	 */
	public ShapeInfo(String text, Integer icon, Integer shapeType){
		this.text = text;
		this.icon = icon;
		this.shapeType = shapeType;
	}
	public Integer getIcon() {
		return icon;
	}

	public Integer getShapeType() {
		return shapeType;
	}

	public String getText() {
		return text;
	}

	public void setIcon(Integer icon) {
		this.icon = icon;
	}

	public void setShapeType(Integer shapeType) {
		this.shapeType = shapeType;
	}

	public void setText(String text) {
		this.text = text;
	}

}

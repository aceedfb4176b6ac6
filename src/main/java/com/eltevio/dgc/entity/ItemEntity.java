/*
 * One popup menu row as ItemAdapter draws it: a name, a name colour and an icon drawable id.
 */
package com.eltevio.dgc.entity;

public class ItemEntity {

	private String itemName;
	/**
	 * For both ints, 0 means none, so ItemAdapter then hides the icon or keeps the default text
	 * colour.
	 */
	private int itemNameColor;
	private int drawableId;

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public int getItemNameColor() {
		return itemNameColor;
	}

	public void setItemNameColor(int itemNameColor) {
		this.itemNameColor = itemNameColor;
	}

	public int getDrawableId() {
		return drawableId;
	}

	public void setDrawableId(int drawableId) {
		this.drawableId = drawableId;
	}
}

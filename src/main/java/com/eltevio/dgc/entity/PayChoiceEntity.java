/*
 * One pay option: an icon id, a title, a subtitle and whether it can be chosen. After construction
 * only canChoice can change, through setIsCanChoice.
 */
package com.eltevio.dgc.entity;

public class PayChoiceEntity {

	private int iconId;
	private String title;
	private String subTitle;
	private boolean canChoice;

	public PayChoiceEntity(int iconId, String title, String subTitle, boolean canChoice) {
		this.iconId = iconId;
		this.title = title;
		this.subTitle = subTitle;
		this.canChoice = canChoice;
	}

	public int getIconId() {
		return iconId;
	}

	public String getTitle() {
		return title;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public boolean isCanChoice() {
		return canChoice;
	}

	public void setIsCanChoice(boolean canChoice) {
		this.canChoice = canChoice;
	}
}

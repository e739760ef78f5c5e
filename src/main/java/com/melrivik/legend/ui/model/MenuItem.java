/*
 * Plain holder for one menu cell: an icon resource id, its label, and an action code in ation.
 */
package com.melrivik.legend.ui.model;

/**
 * 阅读菜单的一项：图标、文字和动作代号
 */
public class MenuItem {
	public int icon;
	public String text;
	public int ation;

	public MenuItem(int icon, String text, int ation) {
		this.icon = icon;
		this.text = text;
		this.ation = ation;
	}
}

/*
 * Plain holder for one grid cell's id, name and icon, set by the constructor and read through
 * public fields.
 */
package pw.zalvitix.xftec.bean;

/**
 * 首页九宫格的一格；menuName 为空的是占位格
 */
public class Menu {
	public String menuId;
	public String menuName;
	public String menuIcon;

	public Menu(String menuId, String menuName, String menuIcon) {
		this.menuId = menuId;
		this.menuName = menuName;
		this.menuIcon = menuIcon;
	}
}

/*
 * Wraps one city as an entry for the indexed contact-style list: the list reads fullName through
 * getItemForIndex as the index key and nickName through getDisplayInfo as the shown text.
 */
package pw.zalvitix.xftec.act.adapter;

import pw.zalvitix.xftec.libs.widget.ContactItemInterface;

/**
 * 城市列表的一项：nickName 是中文名，fullName 是它的拼音
 */
public class CityItem implements ContactItemInterface {

	private String nickName;
	private String fullName;

	public CityItem(String nickName, String fullName) {
		this.nickName = nickName;
		this.fullName = fullName;
	}

	public String getNickName() {
		return nickName;
	}

	public String getFullName() {
		return fullName;
	}

	@Override
	public String getItemForIndex() {
		return fullName;
	}

	@Override
	public String getDisplayInfo() {
		return nickName;
	}
}

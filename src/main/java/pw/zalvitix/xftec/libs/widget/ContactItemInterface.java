package pw.zalvitix.xftec.libs.widget;

/**
 * ContactListViewImpl 列表里的一项
 */
public interface ContactItemInterface {

	/** 排序和字母索引用的字符串（拼音），首字母决定分组 */
	String getItemForIndex();

	/** 列表里显示的文字 */
	String getDisplayInfo();
}

/*
 * Plain pair of a filter label and its query value, held in public, mutable fields.
 */
package pw.zalvitix.xftec.bean;

/**
 * 筛选项：key 是显示的文字，value 是查询时传的值
 */
public class KeyValue {
	public String key;
	public String value;

	public KeyValue(String key, String value) {
		this.key = key;
		this.value = value;
	}
}

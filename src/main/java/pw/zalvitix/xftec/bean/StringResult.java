/*
 * BaseResult subclass whose body is plain text.
 */
package pw.zalvitix.xftec.bean;

public class StringResult extends BaseResult {
	private static final long serialVersionUID = 1L;
	public String body;
}

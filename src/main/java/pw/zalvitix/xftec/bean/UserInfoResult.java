/*
 * BaseResult subclass whose body is a single UserInfo.
 */
package pw.zalvitix.xftec.bean;

public class UserInfoResult extends BaseResult {
	private static final long serialVersionUID = 1L;
	public UserInfo body;
}

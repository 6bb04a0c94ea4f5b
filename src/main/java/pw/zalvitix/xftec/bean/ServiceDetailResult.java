/*
 * BaseResult subclass whose body is a single ServiceInfo.
 */
package pw.zalvitix.xftec.bean;

public class ServiceDetailResult extends BaseResult {
	private static final long serialVersionUID = 1L;
	public ServiceInfo body;
}

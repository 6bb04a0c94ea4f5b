/*
 * BaseResult subclass whose body is a ServiceBody, so the list sits one level below the body.
 */
package pw.zalvitix.xftec.bean;

public class ServiceListResult extends BaseResult {
	private static final long serialVersionUID = 1L;
	public ServiceBody body;
}

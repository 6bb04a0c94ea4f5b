/*
 * BaseResult subclass whose body is a single WorkerInfo.
 */
package pw.zalvitix.xftec.bean;

public class WorkerDetailResult extends BaseResult {
	private static final long serialVersionUID = 1L;
	public WorkerInfo body;
}

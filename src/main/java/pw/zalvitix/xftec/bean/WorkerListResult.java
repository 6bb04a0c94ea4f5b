/*
 * BaseResult subclass whose body is a WorkerBody, so the list sits one level below the body.
 */
package pw.zalvitix.xftec.bean;

public class WorkerListResult extends BaseResult {
	private static final long serialVersionUID = 1L;
	public WorkerBody body;
}

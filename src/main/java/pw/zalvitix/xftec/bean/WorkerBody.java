/*
 * Serializable wrapper that holds the WorkerInfo list carried inside a worker-list response.
 */
package pw.zalvitix.xftec.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class WorkerBody implements Serializable {
	private static final long serialVersionUID = 1L;
	public ArrayList<WorkerInfo> list;
}

/*
 * BaseResult subclass whose body is the worker list itself, unlike WorkerListResult.
 */
package pw.zalvitix.xftec.bean;

import java.util.ArrayList;

public class WorkerListResult2 extends BaseResult {
    private static final long serialVersionUID = 1L;
    public ArrayList<WorkerInfo> body;
}

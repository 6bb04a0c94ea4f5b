/*
 * BaseResult subclass whose body is the supplier list itself, with no wrapper object.
 */
package pw.zalvitix.xftec.bean;

import java.util.ArrayList;

public class SupplierListResult extends BaseResult {
	private static final long serialVersionUID = 1L;
	public ArrayList<SupplierInfo> body;
}

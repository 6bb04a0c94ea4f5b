/*
 * Serializable wrapper that holds the ServiceInfo list carried inside a service-list response.
 */
package pw.zalvitix.xftec.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ServiceBody implements Serializable {
	private static final long serialVersionUID = 1L;
	public ArrayList<ServiceInfo> list;
}

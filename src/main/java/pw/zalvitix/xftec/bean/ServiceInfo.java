/*
 * Serializable description of one service: id, name, cost and description, all as text, plus a
 * creation time and attached media.
 */
package pw.zalvitix.xftec.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ServiceInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String id;
	public String serviceName;
	public String serviceCost;
	public String serviceDesc;

	public String createTime;

	public ArrayList<MediaInfo> medias;

	public ServiceInfo() {
	}

	/**
	 * Sets only the four text fields; createTime and medias stay null.
	 */
	public ServiceInfo(String id, String name, String cost, String desc) {
		this.id = id;
		this.serviceName = name;
		this.serviceCost = cost;
		this.serviceDesc = desc;
	}
}

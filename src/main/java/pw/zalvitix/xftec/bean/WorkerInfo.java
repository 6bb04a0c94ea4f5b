/*
 * Serializable worker profile: identity and login fields, supplier link, evaluation scores and the
 * list of evaluations, favorite flag, contact details and location as latitude and longitude text.
 */
package pw.zalvitix.xftec.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class WorkerInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id;
	public String workerRealName;
	public String workerIntroduction;
	public String supplierId;

	public String deviceId;
	public String username;
	public String password;

	public String createTime;
	public String workerHeadPic;
	public String workerNumber;

	public String evaluateSynthesis;
	public String evaluatePro;
	public String evaluateLinkup;
	public String evaluateTime;
	/**
	 * Primitive int, so it starts at 0, while isFavorite is a Boolean and can be null.
	 */
	public int evaluatesCount;
	public Boolean isFavorite;
	public String workerOrderTimes;
	public ArrayList<CommentInfo> evaluates;
	public String workerStars;
	public String phone;
	public String clientId;
	public String latitude;
	public String longitude;
	public String areaId;
	public String supplierName;
	public String userStatus;
}

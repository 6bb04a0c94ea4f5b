/*
 * Holds one propKey and propValue pair of Strings.
 */
package pw.zalvitix.xftec.bean;

import java.io.Serializable;

/**
 * 属性
 *
 */
public class PropInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	public String propKey;
	public String propValue;
}

/*
 * Serializable wrapper that holds the TradeInfo list carried inside a trade-list response.
 */
package pw.zalvitix.xftec.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class TradeBody implements Serializable {
	private static final long serialVersionUID = 1L;
	public ArrayList<TradeInfo> list;
}

/*
 * Holds one price entry of six String fields, listed under CardCISReadInfo.ACCU_GQ_DET.
 */
package pw.zalvitix.xftec.bean;

import java.io.Serializable;

public class CISPrice implements Serializable {
    private static final long serialVersionUID = 1L;
    public String PRC_LEVEL;
    public String PRC_NAME;
    public String PRC_VALUE;
    public String LEV_GQ;
    public String LEV_GQ_SUM;
    public String LEV_GQ_REMAIN;
}

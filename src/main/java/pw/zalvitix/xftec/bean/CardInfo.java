/*
 * Holds six String card fields and is returned as RetVal inside CardWriteInfo.
 */
package pw.zalvitix.xftec.bean;

import java.io.Serializable;

public class CardInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String CardInfo;
    public String VerifyPw;
    public String PwLength;
    public String WrLength;
    public String Offset;
    public String NewPw;
}

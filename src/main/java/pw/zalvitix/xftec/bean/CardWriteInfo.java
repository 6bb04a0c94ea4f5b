/*
 * Pairs a CardInfo RetVal with a String RetCode.
 */
package pw.zalvitix.xftec.bean;

import java.io.Serializable;

public class CardWriteInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public CardInfo RetVal;
    public String RetCode;
}

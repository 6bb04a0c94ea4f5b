/*
 * Holds CODE, DESC and RTN_RECORD strings plus an RTN_RESULT list of CardCISReadInfo records,
 * which themselves extend this class.
 */
package pw.zalvitix.xftec.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class CardCISInfo implements Serializable{
    private static final long serialVersionUID = 1L;
    public String CODE;
    public String DESC;
    public String RTN_RECORD;
    public ArrayList<pw.zalvitix.xftec.bean.CardCISReadInfo> RTN_RESULT;
}

/*
 * Holds one card record found in CardCISInfo.RTN_RESULT. Because it extends CardCISInfo, it also
 * carries CODE, DESC, RTN_RECORD and its own RTN_RESULT list. Every scalar field is a String, and
 * ACCU_GQ_DET lists CISPrice entries.
 */
package pw.zalvitix.xftec.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class CardCISReadInfo extends CardCISInfo implements  Serializable{
    private static final long serialVersionUID = 1L;
    public String CARD_NO;
    public String CONS_NO;
    public String MODEL_CODE;
    public String ORG_NO;
    public String REG_NO;
    public String CONS_NAME;
    public String CONS_ADDR;
    public String MADE_NO;
    public String METER_TYPE;
    public String METER_FLAG;
    public String WRITE_VALUE_MAX;
    public String PRODUCE_FACT;
    public String PURCH_REMAIN;
    public String PURCH_MAX;
    public String PURCH_MIN;
    public String AMT_NOWRITE;
    public ArrayList<CISPrice> ACCU_GQ_DET;
}

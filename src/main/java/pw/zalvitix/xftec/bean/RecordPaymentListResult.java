/*
 * Holds a Data list of RecrordPaymentData with a totalCount, and has no code or msg fields.
 */
package pw.zalvitix.xftec.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 充值记录
 *
 */
public class RecordPaymentListResult implements Serializable {

    public ArrayList<RecrordPaymentData> Data;
    public int totalCount;
}

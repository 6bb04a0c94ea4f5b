/*
 * Holds a Data list of RecrordDeductData with a totalCount, and has no code or msg fields.
 */
package pw.zalvitix.xftec.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 扣费记录
 *
 */
public class RecordDeductListResult implements Serializable {
    public ArrayList<RecrordDeductData> Data;
    public int totalCount;
}

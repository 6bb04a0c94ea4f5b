/*
 * Wraps the list of AccountDetailInfo entries sent as AccountDetailListResult's body.
 */
package pw.zalvitix.xftec.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 账户明细
 *
 */
public class AccountDetailBody implements Serializable {
    private static final long serialVersionUID = 1L;
    public ArrayList<AccountDetailInfo> list;
}

/*
 * Adds an AccountDetailBody to the inherited code and msg fields.
 */
package pw.zalvitix.xftec.bean;

/**
 * 账户明细
 *
 */
public class AccountDetailListResult extends BaseResult {
    private static final long serialVersionUID = 1L;
    public AccountDetailBody body;
}

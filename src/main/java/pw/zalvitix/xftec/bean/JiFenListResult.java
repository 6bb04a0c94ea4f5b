/*
 * Carries code and msg plus a JiFenBody holding the item list.
 */
package pw.zalvitix.xftec.bean;

/**
 * 积分
 *
 */
public class JiFenListResult extends BaseResult {
    private static final long serialVersionUID = 1L;
    public JiFenBody body;
}

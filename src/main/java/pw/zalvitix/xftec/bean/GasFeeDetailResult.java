/*
 * Adds one GasFeeInfo record as body to code and msg.
 */
package pw.zalvitix.xftec.bean;

/**
 * 匹配的用户信息
 *
 */
public class GasFeeDetailResult extends BaseResult {
    private static final long serialVersionUID = 1L;
    public GasFeeInfo body;
}

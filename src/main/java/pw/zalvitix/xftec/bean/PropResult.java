/*
 * Adds a single PropInfo pair as body to code and msg.
 */
package pw.zalvitix.xftec.bean;

/**
 * 属性
 *
 */
public class PropResult  extends BaseResult{
    private static final long serialVersionUID = 1L;
    public PropInfo body;
}

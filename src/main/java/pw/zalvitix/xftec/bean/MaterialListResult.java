/*
 * Adds a MaterialBody, which wraps MaterialDetail entries, to code and msg.
 */
package pw.zalvitix.xftec.bean;

/**
 * @info 材料
 *
 */
public class MaterialListResult extends BaseResult {
    private static final long serialVersionUID = 1L;
    public MaterialBody body;
}

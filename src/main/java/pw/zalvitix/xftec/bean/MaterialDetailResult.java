/*
 * Adds a single MaterialInfo as body to the inherited code and msg.
 */
package pw.zalvitix.xftec.bean;

/**
 * @info 材料
 *
 */
public class MaterialDetailResult extends BaseResult {
    private static final long serialVersionUID = 1L;
    public MaterialInfo body;
}

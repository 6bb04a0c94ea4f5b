/*
 * Holds one entry that groups several MaterialInfo records with their vendorName, an id and a
 * creation time.
 */
package pw.zalvitix.xftec.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @info 材料
 *
 */
public class MaterialDetail implements Serializable {
    private static final long serialVersionUID = 1L;
    public String id;
    public ArrayList<MaterialInfo> materials;
    public String vendorName;
    public String createTime;
}

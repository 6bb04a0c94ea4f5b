/*
 * Holds one material with its name, cost string, vendor, description and media list; it can be
 * built empty or from four values.
 */
package pw.zalvitix.xftec.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @info 材料
 *
 */
public class MaterialInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String id;
    public String materialName;
    public String materialCost;// 材料费用
    public String vendorId;
    public String materialDesc;
    public String createTime;
    public ArrayList<MediaInfo> medias;
    /**
     * Declaring the four-argument constructor removes Java's implicit no-argument one, so this
     * empty constructor keeps no-argument construction available.
     */
    public MaterialInfo(){

    }
    public MaterialInfo(String id,String materialName,String materialCost,String materialDesc){
        this.id = id;
        this.materialName= materialName;
        this.materialCost = materialCost;
        this.materialDesc = materialDesc;
    }
}

/*
 * Wraps a list of MaterialDetail entries, each grouping materials under one vendor.
 */
package pw.zalvitix.xftec.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 材料
 *
 */
public class MaterialBody implements Serializable {
    private static final long serialVersionUID = 1L;
    public ArrayList<MaterialDetail> list;

}

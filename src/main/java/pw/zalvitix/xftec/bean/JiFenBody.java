/*
 * Wraps a list of JiFenInfo items under the list field.
 */
package pw.zalvitix.xftec.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 积分
 *
 */
public class JiFenBody implements Serializable{
    private static final long serialVersionUID = 1L;
    public ArrayList<JiFenInfo> list;
}

/*
 * Holds the code and msg strings shared by the result classes that extend it.
 */
package pw.zalvitix.xftec.bean;

import java.io.Serializable;

public class BaseResult implements Serializable {
    private static final long serialVersionUID = 1L;
    public String code;
    public String msg;
}

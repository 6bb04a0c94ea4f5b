/*
 * Holds six identity Strings and, unlike most beans here, is not Serializable.
 */
package pw.zalvitix.xftec.bean;

public class IDentityInfo {
    public String id;
    public String name;
    public String sex;
    public String nation;
    public String birthday;
    public String address;
}

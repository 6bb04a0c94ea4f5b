/*
 * Holds one location record of three Strings: id, city and address.
 */
package pw.zalvitix.xftec.bean;

import java.io.Serializable;

/**
 * 服务地点
 *
 */
public class AddressInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String id;// 主键
    public String city;// 城市
    public String address;// 地址
}

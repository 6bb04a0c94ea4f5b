/*
 * Adds a list of AddressInfo locations as body to code and msg.
 */
package pw.zalvitix.xftec.bean;

import java.util.ArrayList;

/**
 * 地址列表
 *
 */
public class AddressListResult extends BaseResult {
    private static final long serialVersionUID = 1L;
    public ArrayList<AddressInfo> body;
}

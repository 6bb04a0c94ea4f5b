/*
 * Adds a list of Trade records as body to code and msg.
 */
package pw.zalvitix.xftec.bean;

import java.util.ArrayList;

public class QuanCunListResult extends BaseResult {
    private static final long serialVersionUID = 1L;
    public ArrayList<Trade> body;
}

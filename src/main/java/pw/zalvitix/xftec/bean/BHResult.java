/*
 * Adds a plain list of Strings as body to code and msg.
 */
package pw.zalvitix.xftec.bean;

import java.util.List;

public class BHResult extends BaseResult {
    private static final long serialVersionUID = 1L;
    public List<String> body;
}

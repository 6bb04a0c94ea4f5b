/*
 * Carries code and msg with the JiFenInfo list placed directly in body.
 */
package pw.zalvitix.xftec.bean;

import java.util.ArrayList;

public class JiFenListResult2 extends BaseResult {
    private static final long serialVersionUID = 1L;
    public ArrayList<JiFenInfo> body;
}

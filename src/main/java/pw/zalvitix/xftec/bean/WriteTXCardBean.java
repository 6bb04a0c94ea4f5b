/*
 * BaseResult subclass with three text fields of its own instead of a body.
 */
package pw.zalvitix.xftec.bean;

public class WriteTXCardBean extends BaseResult {
    private static final long serialVersionUID = 1L;
    public String ud12;
    public String newPw;
    public String verifyPw;

}

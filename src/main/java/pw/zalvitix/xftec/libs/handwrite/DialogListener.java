/*
 * Single callback through which a dialog hands an object back to its caller.
 */
package pw.zalvitix.xftec.libs.handwrite;

public interface DialogListener {
    void refreshActivity(Object object);
}

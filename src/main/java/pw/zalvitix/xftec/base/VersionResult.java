/*
 * Server response wrapper whose body carries the offered VersionInfo.
 */
package pw.zalvitix.xftec.base;

import pw.zalvitix.xftec.bean.BaseResult;

public class VersionResult extends BaseResult {
    public VersionInfo body;

    private static final long serialVersionUID = 1L;
}

package pw.zalvitix.xftec.base;

import java.io.Serializable;

/**
 * Latest-version record from the server; versionNumber is compared with the installed version
 * name, and versionCode with the installed code.
 */
public class VersionInfo implements Serializable {

    public String versionFile;//下载地址

    public int versionCode;//版本号
    public String versionDesc;//版本信息
    public String packageName;//包名
    public String versionType;
    public String versionId;
    public String createTime;
    public String versionNumber;//版本名称
    public Boolean versionForce;// true 强制更新 false 不强制

    private static final long serialVersionUID = 1L;

}

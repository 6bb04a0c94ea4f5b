/*
 * Grants read and write access on a URI to every package with an activity that resolves the intent
 * under MATCH_DEFAULT_ONLY, so whichever of them handles the intent can open it.
 */
package pw.zalvitix.xftec.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

public class FileProviderUtils {

    public static void grantUriPermission(Context context, Intent intent, Uri uri) {
        //给所有能处理该intent的应用授予uri的读写权限
        List<ResolveInfo> resInfoList = context.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            context.grantUriPermission(packageName, uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | 
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
    }
}

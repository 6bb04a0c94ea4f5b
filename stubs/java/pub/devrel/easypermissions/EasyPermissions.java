/*
 * Stand-in for EasyPermissions (the library is served by no registry here): a small working
 * replacement over the support library's ContextCompat/ActivityCompat, with what the app calls.
 * hasPermissions really checks the permissions. requestPermissions works as the library does: when
 * all are held already the host's onPermissionsGranted is called at once; when Android says a
 * rationale should be shown, a dialog with the rationale comes first (its positive button asks,
 * its negative button calls the host's onPermissionsDenied with all the permissions); otherwise
 * Android is asked straight away. Android's answer goes to the host's own
 * onRequestPermissionsResult, which may hand it to EasyPermissions.onRequestPermissionsResult to
 * have it split into the granted and denied lists for the callbacks.
 */
package pub.devrel.easypermissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class EasyPermissions {

	public interface PermissionCallbacks extends ActivityCompat.OnRequestPermissionsResultCallback {
		void onPermissionsGranted(int requestCode, List<String> perms);

		void onPermissionsDenied(int requestCode, List<String> perms);
	}

	private EasyPermissions() {
	}

	public static boolean hasPermissions(Context context, String... perms) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return true;
		}
		if (context == null) {
			throw new IllegalArgumentException("Can't check permissions for null context");
		}
		for (String perm : perms) {
			if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	public static void requestPermissions(final PermissionRequest request) {
		Activity activity = request.activity();
		if (hasPermissions(activity, request.mPerms)) {
			int[] grantResults = new int[request.mPerms.length];
			Arrays.fill(grantResults, PackageManager.PERMISSION_GRANTED);
			onRequestPermissionsResult(request.mRequestCode, request.mPerms, grantResults, request.host());
			return;
		}
		if (!shouldShowRationale(request)) {
			askAndroid(request);
			return;
		}
		new AlertDialog.Builder(activity)
				.setMessage(request.mRationale)
				.setCancelable(false)
				.setPositiveButton(text(request.mPositiveButtonText, activity, android.R.string.ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								askAndroid(request);
							}
						})
				.setNegativeButton(text(request.mNegativeButtonText, activity, android.R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Object host = request.host();
								if (host instanceof PermissionCallbacks) {
									((PermissionCallbacks) host).onPermissionsDenied(request.mRequestCode,
											new ArrayList<String>(Arrays.asList(request.mPerms)));
								}
							}
						})
				.show();
	}

	/**
	 * Splits Android's answer into the granted and the denied permissions and hands each non-empty
	 * list to every receiver that is PermissionCallbacks.
	 */
	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
			Object... receivers) {
		List<String> granted = new ArrayList<String>();
		List<String> denied = new ArrayList<String>();
		for (int i = 0; i < permissions.length; i++) {
			if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
				granted.add(permissions[i]);
			} else {
				denied.add(permissions[i]);
			}
		}
		// Only the two callbacks are made here. The library also runs the receiver's
		// @AfterPermissionGranted methods once every permission is granted; this stub never does.
		for (Object receiver : receivers) {
			if (receiver instanceof PermissionCallbacks) {
				if (!granted.isEmpty()) {
					((PermissionCallbacks) receiver).onPermissionsGranted(requestCode, granted);
				}
				if (!denied.isEmpty()) {
					((PermissionCallbacks) receiver).onPermissionsDenied(requestCode, denied);
				}
			}
		}
	}

	private static boolean shouldShowRationale(PermissionRequest request) {
		for (String perm : request.mPerms) {
			boolean show = request.mFragment != null
					? request.mFragment.shouldShowRequestPermissionRationale(perm)
					: ActivityCompat.shouldShowRequestPermissionRationale(request.mActivity, perm);
			if (show) {
				return true;
			}
		}
		return false;
	}

	private static void askAndroid(PermissionRequest request) {
		if (request.mFragment != null) {
			request.mFragment.requestPermissions(request.mPerms, request.mRequestCode);
		} else {
			ActivityCompat.requestPermissions(request.mActivity, request.mPerms, request.mRequestCode);
		}
	}

	private static String text(String text, Context context, int fallback) {
		return text != null ? text : context.getString(fallback);
	}
}

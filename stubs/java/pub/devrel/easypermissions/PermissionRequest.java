/*
 * Stand-in for EasyPermissions' PermissionRequest (the library is served by no registry here): part
 * of a small working replacement. It holds what EasyPermissions.requestPermissions asks for: the
 * host (an Activity or a support Fragment), the request code, the permissions and the texts of the
 * rationale dialog.
 */
package pub.devrel.easypermissions;

import android.app.Activity;
import android.support.v4.app.Fragment;

public final class PermissionRequest {

	final Activity mActivity;
	final Fragment mFragment;
	final int mRequestCode;
	final String[] mPerms;
	final String mRationale;
	final String mPositiveButtonText;
	final String mNegativeButtonText;

	private PermissionRequest(Builder builder) {
		mActivity = builder.mActivity;
		mFragment = builder.mFragment;
		mRequestCode = builder.mRequestCode;
		mPerms = builder.mPerms.clone();
		// A rationale left unset stays null here, so the dialog shows no message. The library
		// falls back to its own rationale text.
		mRationale = builder.mRationale;
		mPositiveButtonText = builder.mPositiveButtonText;
		mNegativeButtonText = builder.mNegativeButtonText;
	}

	/** The host's Activity (a fragment's own, when the host is a fragment). */
	Activity activity() {
		return mActivity != null ? mActivity : mFragment.getActivity();
	}

	/** The Activity or Fragment that asked, which gets the callbacks. */
	Object host() {
		return mActivity != null ? mActivity : mFragment;
	}

	public static final class Builder {

		private final Activity mActivity;
		private final Fragment mFragment;
		private final int mRequestCode;
		private final String[] mPerms;
		private String mRationale;
		private String mPositiveButtonText;
		private String mNegativeButtonText;

		public Builder(Activity activity, int requestCode, String... perms) {
			this(activity, null, requestCode, perms);
		}

		public Builder(Fragment fragment, int requestCode, String... perms) {
			this(null, fragment, requestCode, perms);
		}

		private Builder(Activity activity, Fragment fragment, int requestCode, String[] perms) {
			if (activity == null && fragment == null) {
				throw new IllegalArgumentException("no host to ask for permissions");
			}
			mActivity = activity;
			mFragment = fragment;
			mRequestCode = requestCode;
			mPerms = perms;
		}

		public Builder setRationale(String rationale) {
			mRationale = rationale;
			return this;
		}

		public Builder setPositiveButtonText(String positiveButtonText) {
			mPositiveButtonText = positiveButtonText;
			return this;
		}

		public Builder setNegativeButtonText(String negativeButtonText) {
			mNegativeButtonText = negativeButtonText;
			return this;
		}

		public PermissionRequest build() {
			return new PermissionRequest(this);
		}
	}
}

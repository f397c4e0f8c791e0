// Stand-in for the Android support library's PermissionChecker (served only as an AAR): the
// platform's permission check, then its app-op check for that permission.
package android.support.v4.content;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

public class PermissionChecker {

	public static final int PERMISSION_GRANTED = PackageManager.PERMISSION_GRANTED;
	public static final int PERMISSION_DENIED = PackageManager.PERMISSION_DENIED;
	public static final int PERMISSION_DENIED_APP_OP = -2;

	public static int checkSelfPermission(Context context, String permission) {
		if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
			return PERMISSION_DENIED;
		String op = AppOpsManager.permissionToOp(permission);
		if (op == null)
			return PERMISSION_GRANTED;
		AppOpsManager appOps = context.getSystemService(AppOpsManager.class);
		// Only checks the op, while the library's PermissionChecker notes it (noteOp or
		// noteProxyOp), which also records the access.
		return appOps.checkOpNoThrow(op, Process.myUid(), context.getPackageName()) == AppOpsManager.MODE_ALLOWED
				? PERMISSION_GRANTED : PERMISSION_DENIED_APP_OP;
	}
}

/*
 * Reports whether a package is installed by asking the package manager for its info; not-found
 * means false.
 */
package org.cocos2dx.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtils {
	/*
	 * 检查app是否安装
	 */
	public static boolean checkApkExist(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}

/*
 * Checks that AndroidToolsForNative.isAppInstalled follows the package manager: the app's own
 * package and one installed through the shadow count as installed, while an unknown, empty or null
 * name does not.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AndroidToolsForNativeTest {
	@Test
	public void isAppInstalledAsksThePackageManager() {
		// Launching first runs AppActivity.onCreate, which passes the activity to
		// AndroidToolsForNative.setContext.
		AppActivityTest.launch();
		PackageInfo other = new PackageInfo();
		other.packageName = "com.example.other";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(other);

		assertTrue(AndroidToolsForNative.isAppInstalled("com.ixleria.english.donutphonics"));
		assertTrue(AndroidToolsForNative.isAppInstalled("com.example.other"));
		assertFalse(AndroidToolsForNative.isAppInstalled("com.example.missing"));
		assertFalse(AndroidToolsForNative.isAppInstalled(""));
		assertFalse(AndroidToolsForNative.isAppInstalled(null));
	}
}

/*
 * Static bridge between native C++ code and Android: it declares the native callbacks and keeps
 * the Context, stored once through setContext, that isAppInstalled passes on.
 */
package org.cocos2dx.cpp;

import android.content.Context;

import org.cocos2dx.utils.AppUtils;

/**
 * 给C++提供可用的接口
 */

public class AndroidToolsForNative{
	/*
	 * 安卓上下文
	 */
	private static Context context = null;
	/*
	 * 播放完毕
	 */
	public static native void nativePlayMovieEnd();
	public static native void exchangeTheCDKey(int number);
	public static native void nativeCloseApp();
	public static native void nativeCancleCloseApp();
	
		
	
	/*
	 * 初始化环境 
	 */
	public static void  setContext(Context _context){
		context = _context;
	}
	
	/**
	 * 检查app是否安装
	 */
	public static boolean isAppInstalled(String packagename) {
		// A null or empty package name returns false without querying AppUtils.
		boolean result = false;
		if(packagename != null && packagename.length() > 0){
			result = AppUtils.checkApkExist(context, packagename);
		}
		return result;
	}
}

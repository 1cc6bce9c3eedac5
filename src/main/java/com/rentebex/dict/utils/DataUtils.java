/*
 * Loads native library dataLib on class initialization and declares three static native String
 * functions from it.
 */
package com.rentebex.dict.utils;

public abstract class DataUtils 
{
	static 
	{
		System.loadLibrary("dataLib");
	}

	public static native String method04(String src);

	public static native String method03(String src);

	public static native String method02(String src);
}

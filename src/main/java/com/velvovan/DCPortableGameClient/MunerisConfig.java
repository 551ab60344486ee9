package com.velvovan.DCPortableGameClient;

import android.content.Context;

/** Keeps the context that the Muneris configuration is read with. */
public class MunerisConfig {
	private static Context s_context;

	public static void setContext(Context context) {
		s_context = context;
	}
}

package com.velvovan.DCPortableGameClient;

import android.content.Context;

/** Keeps the context that the game's audio engine plays with. */
public class DCAudioEngineBridge {
	private static Context s_context;

	public static void setContext(Context context) {
		s_context = context;
	}
}

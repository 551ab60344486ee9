package com.velvovan.DCPortableGameClient;

/** The activity that signs in to Facebook for the game. */
public interface IFacebookHost {
	void fbLogin();

	void fbLogout();
}

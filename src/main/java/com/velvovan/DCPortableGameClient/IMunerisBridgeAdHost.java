package com.velvovan.DCPortableGameClient;

/** The activity that holds the Muneris banner, as the game reaches it through MunerisBridge. */
public interface IMunerisBridgeAdHost {
	enum BANNER_POSITION { TOP, BOTTOM }

	void showMunerisAds(BANNER_POSITION position, boolean animated);

	void layoutMunerisAds();

	void hideMunerisAds(boolean animated);
}

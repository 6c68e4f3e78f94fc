/*
 * Keeps fixed build settings: package name, app ID, version strings and numbers, store and share
 * URLs, and market codes. Getters choose between Google and default values based on BUILD.GOOGLE.
 * It also holds a one-entry achievement table and an index-to-leaderboard lookup.
 */
package com.dalrilio.assist;

/**
 * 앱 환경설정 클래스.
 */
public final class D
{

	public static final class BUILD
	{
		/**
		 * This flag is not final, so changing it at runtime changes what every getter below
		 * returns.
		 */
		public static boolean GOOGLE = true;									//Default

		//공용
		public static final String PACKAGE_NAME = "com.buzzpowder.gostop_folk";
		public static final String APPID = "127";
		
		public static final String BUILD_VER_DEFAULT = "ver 1.0.0";
		public static final String BUILD_VER_GOOGLE = "ver 1.2.6";
		public static final String BUILD_NUM_DEFAULT = "100";
		public static final String BUILD_NUM_GOOGLE = "126";
		
		/**
		 * MARKET_ID is declared further down. Naming it as BUILD.MARKET_ID makes the forward
		 * reference legal, and because it is a constant its value is already set.
		 */
		public static final String MARKET_URL_DEFAULT = "https://play.google.com/store/apps/dev?id="+BUILD.MARKET_ID;
		public static final String MARKET_URL_GOOGLE = "https://play.google.com/store/apps/dev?id="+BUILD.MARKET_ID;
		public static final String PRIVACYPAGE_URL = "https://privacy.example/";
		
		public static final String SHARE_URL_DEFAULT = "https://play.google.com/store/apps/details?id="+PACKAGE_NAME;	//Default
		public static final String SHARE_URL_GOOGLE = "https://play.google.com/store/apps/details?id="+PACKAGE_NAME;
		public static final String COMMUNITY_URL = "";			//TODO 각 버전에 맞는 커뮤니티 주소를 넣어주시면 됩니다.
		
		public static final String MARKET_ID = "4691539689986978503";
		public static final String MARKET_KEYWORD = "ExampleStudio";

		public static final String DEFAULT_MARKET_CODE = "0";
		public static final String GOOGLE_MARKET_CODE = "2";

		public static final String GOOGLE_PUBLIC_KEY = "";
		public static boolean PURCHASE_TOASTMSG= false;

	}
	
	/**
	 * Returns "2" when GOOGLE is true and "0" otherwise.
	 */
	public static String GetMarketCode()
	{
			if (BUILD.GOOGLE)  { return BUILD.GOOGLE_MARKET_CODE; }
			else
			{ return BUILD.DEFAULT_MARKET_CODE; }
	}
	
	/**
	 * Returns the build number as a string, not the installed versionCode.
	 */
	public static String GetVersionCode()
	{
			if (BUILD.GOOGLE) { return BUILD.BUILD_NUM_GOOGLE; }
			else
			{ return BUILD.BUILD_NUM_DEFAULT; }
	}
	
	public static String GetVersionString()
	{
			if (BUILD.GOOGLE) { return BUILD.BUILD_VER_GOOGLE; }
			else
			{ return BUILD.BUILD_VER_DEFAULT; }
	}

	public static String GetShareURL()
	{
			if (BUILD.GOOGLE) { return BUILD.SHARE_URL_GOOGLE; }
			else
			{ return BUILD.SHARE_URL_DEFAULT; }
	}
	
	/**
	 * Returns the same store page as GetShareURL.
	 */
	public static String GetReviewURL()
	{
			if (BUILD.GOOGLE) { return BUILD.SHARE_URL_GOOGLE; }
			else
			{ return BUILD.SHARE_URL_DEFAULT; }
	}
	
	public static String GetMarketUrl()
	{
			if (BUILD.GOOGLE) { return BUILD.MARKET_URL_GOOGLE; }
			else
			{ return BUILD.MARKET_URL_DEFAULT; }
	}
	
	/**
	 * Stores the index, achievement ID and unlock flag exactly as passed in. The fields are
	 * visible only within this package.
	 */
	public static class AcievementEntry
	{
		public AcievementEntry(int _nIndex,String _sAchieveId,boolean _bUnlock)
		{ iIndex=_nIndex; sAchieveId=_sAchieveId; bUnlock=_bUnlock; }
		
		int iIndex;
		String sAchieveId;
		boolean bUnlock;
	};
	
	public static final AcievementEntry[] achieveList =
	{
		new AcievementEntry(0,"",true)
	};

		//index에 해당하는 리더보드 아이디 반환
		public static String GetLeaderBoardID(int iIndex)
		{
	        // Only index 0 has a case. Any other index returns null rather than a string.
	        switch(iIndex)
	        {
	        case 0:
	            return "";
	        }

	        return null;
		}
}

package com.garlavo.android.cntv.anim;

public interface ILoadingVideo {

	/**
	 * Setters return this so calls can be chained. No setter checks that min is at most max or
	 * that strings are non-null.
	 */
	class Configuration{

		public static final int DEFAULT_MINCOUNT = 1;
		public static final int DEFAULT_MAXCOUNT = 6;
		public static final int DELAY_DEFAULT_TIME = 750;	//ms
		
		private int minPointCount 		= DEFAULT_MINCOUNT;
		private int maxPointCount 		= DEFAULT_MAXCOUNT;
		private boolean mIsPrintLog 	= false;	//whether print loading log
		
		/**
		 * The prefix is empty by default, so the text starts with the pattern alone.
		 */
		private String mVideoLoadingStringPrefix = new String();
		private String mStringPattern = ".";
		
		public String getStringPattern() {
			return mStringPattern;
		}
		/**
		 * specify loading pattern, default is '.'
		 * @param stringPattern
		 */
		public Configuration setStringPattern(String stringPattern) {
			this.mStringPattern = stringPattern;
			return this;
		}
		
		public String getStringPrefix() {
			return mVideoLoadingStringPrefix;
		}
		
		/**
		 * video loading text prefix, eg."loading"
		 * @param stringPrefix
		 */
		public Configuration setStringPrefix(String stringPrefix) {
			this.mVideoLoadingStringPrefix = stringPrefix;
			return this;
		}

		public boolean isPrintLog() {
			return mIsPrintLog;
		}

		
		public Configuration setPrintLog(boolean printLog) {
			this.mIsPrintLog = printLog;
			return this;
		}

		public int getMinPointCount() {
			return minPointCount;
		}

		/**
		 * specify minimum '.'
		 * @param minPointCount
		 */
		public Configuration setMinPointCount(int minPointCount) {
			this.minPointCount = minPointCount;
			return this;
		}

		public int getMaxPointCount() {
			return maxPointCount;
		}

		/**
		 * specify maximum '.'
		 * @param maxPointCount
		 */
		public Configuration setMaxPointCount(int maxPointCount) {
			this.maxPointCount = maxPointCount;
			return this;
		}
	}
	
	/**
	 * specify the loading config information
	 * @param configuration
	 */
	public void setVideoLoadingConfiguration(Configuration configuration);
	
	/**
	 * start video loading
	 * @param duration loading delay in ms
	 */
	public void startLoading(int duration);
	
	/**
	 * stop video loading
	 */
	public void stopLoading();
	
	/**
	 * set visible
	 */
	public void setVisibile(boolean visibile);
}

/*
 * Holds two integer timeout values, for silence and for maximum speech, as plain fields with
 * getters and setters; both start at 0 and no setter checks its value.
 */
package com.quavador.export.intent;

public class AILocalAsrppIntent {
	private int noSpeechTimeOut;
	private int maxSpeechTimeOut;
	public int getNoSpeechTimeOut() {
		return noSpeechTimeOut;
	}
	
	/**
	 * 尾点静音检测时指定长时间无音，默认检测到话尾
	 * @param noSpeechTimeOut 静音时长，单位ms
	 */
	public void setNoSpeechTimeOut(int noSpeechTimeOut) {
		this.noSpeechTimeOut = noSpeechTimeOut;
	}
	public int getMaxSpeechTimeOut() {
		return maxSpeechTimeOut;
	}
	
	public void setMaxSpeechTimeOut(int maxSpeechTimeOut) {
		this.maxSpeechTimeOut = maxSpeechTimeOut;
	}
}

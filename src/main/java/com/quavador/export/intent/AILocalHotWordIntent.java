/*
 * Gathers settings for local wake-word detection: words and black words, base, English and
 * per-pinyin thresholds, continuous-recognition timing, the audio save path and omit-check tuning.
 * Setters store values and getters return them unchanged. The exception is the array setters for
 * words and black words, which join their input into one double-quoted, comma-separated string
 * through transformDynamic. Only the word setters and setCustomThreshold validate input, throwing
 * IllegalArgumentException when it is bad.
 */
package com.quavador.export.intent;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 本地离线唤醒 intent
 */
public class AILocalHotWordIntent  {
	private String words;
	private String blackWords;

	private double threshold;
	private boolean useContinuousRecognition = true;
	private int maxSpeechTime = 10;
	private int noSpeechTime = 0;
	private String saveAudioPath;
	private double englishThreshold = 0;
	private float omitConf = 0.1f; //吞字纠错参数
	private int omitTime = 550; //吞字纠错参数
	private boolean useOmitCheck = false;  //吞字纠错参数
	private boolean isIgnoreThreshold = false;

	/**
	 * Filled by setCustomThreshold. The reference never changes, and getCustomThreshold hands out
	 * this same map, so changes made through the returned map land here.
	 */
	private final Map<String, Double> customThreshold = new HashMap<>();

	public void setIsIgnoreThreshold(boolean b) {
		isIgnoreThreshold = b;
	}
	public boolean getIsIgnoreThreshold() {
		return isIgnoreThreshold;
	}
	
	public void setUseContinuousRecognition(boolean useContinuousRecognition) {
		this.useContinuousRecognition = useContinuousRecognition;
	}

	/**
	 * 连续识别最长时间, 默认 10
	 * @param maxSpeechTime 连续识别最长时间，单位s
	 */
	public void setMaxSpeechTime(int maxSpeechTime) {
		this.maxSpeechTime = maxSpeechTime;
	}

	/**
	 * 唤醒后设定时间内无人说话自动退出唤醒
	 * @param noSpeechTime 静音检测超时阈值，单位ms
	 */
	public void setNoSpeechTime(int noSpeechTime) {
		this.noSpeechTime = noSpeechTime;
	}

	/**
	 * 录音保存路径
	 * @param saveAudioPath 录音保存路径
	 */
	public void setSaveAudioPath(String saveAudioPath) {
		this.saveAudioPath = saveAudioPath;
	}

	/**
	 * 设置动态唤醒词
	 * @param words 定制唤醒词，多条唤醒词合并transform结果
	 */
	public void setWords(String[] words) {
		// Null or zero-length arrays are rejected. An array holding only empty strings passes and
		// is stored as two quote characters with nothing between them.
		if (words == null || words.length == 0) {
			throw new IllegalArgumentException("empty hot words");
		}
		this.words = transformDynamic(words);
	}
	
	/**
	 *  设置动态唤醒词
	 * @param word 多条唤醒词合并transform结果
	 */
	public void setWords(String word) {
		if (TextUtils.isEmpty(word)) {
			throw new IllegalArgumentException("empty hot words");
		}
		// 动态唤醒词需以双引号包裹
		if (!(word.startsWith("\"") && word.endsWith("\""))) {
			throw new IllegalArgumentException("illegal hot words");
		}
		this.words = word;
	}

	/**
	 * Uses the same checks and joining as setWords(String[]), including the same error text, but
	 * the result goes to blackWords.
	 */
	public void setBlackWords(String[] words) {
		if (words == null || words.length == 0) {
			throw new IllegalArgumentException("empty hot words");
		}
		this.blackWords = transformDynamic(words);
	}

	public void setThreshold(double threshold) {
		this.threshold = threshold;
	}

	/**
	 * <p>英文唤醒词唤醒阈值; 默认值为 0, 即与 threshold 一致</p>
	 * <b>取值范围:</b> 0-1
	 *
	 * @param englishThreshold 英文唤醒词唤醒阈值, 默认值为 0, 即与 threshold 一致
	 */
	public void setEnglishThreshold(double englishThreshold) {
		this.englishThreshold = englishThreshold;
	}
	/**
	 * get 吞字纠错参数，待唤醒的语音数据所在记录片段的置信度的阈值
	 */
	public float getOmitConf() {
		return omitConf;
	}

	/**
	 * set 吞字纠错参数，待唤醒的语音数据所在记录片段的置信度的阈值
	 */
	public void setOmitConf(float omitConf) {
		this.omitConf = omitConf;
	}

	/**
	 * get 吞字纠错参数，待唤醒的语音数据所在记录片段回溯的语音时间长度
	 */
	public int getOmitTime() {
		return omitTime;
	}

	/**
	 * set 吞字纠错参数，待唤醒的语音数据所在记录片段回溯的语音时间长度
	 */
	public void setOmitTime(int omitTime) {
		this.omitTime = omitTime;
	}

	public boolean isOmitCheck() {
		return useOmitCheck;
	}

	/**
	 * 设置是否启用吞字纠错功能, 默认 false
	 */
	public void setOmitCheck(boolean useOmitCheck) {
		this.useOmitCheck = useOmitCheck;
	}

	/**
	 * 设置自定义阈值，优先级比 threshold 高；所有唤醒词必须在 pinyins 内配置，未配置的唤醒词, 唤醒率不保证
	 *
	 * @param pinyins 唤醒词拼音
	 * <p>
	 * 例如：
	 * <p>
	 * 搜索：sou1 suo3<br>
	 * 索引：suo3 yin3<br>
	 * 底盘巡航：di3 pan2 xun2 hang2
	 * </p>
	 * @param thresholds 唤醒词对应的阈值, 与 pinyins 一一对应
	 */
	public void setCustomThreshold(String[] pinyins, Double[] thresholds) {
		if (pinyins == null || thresholds == null
				|| pinyins.length != thresholds.length) {
			throw new IllegalArgumentException("set custom threshold data inconsistent!");
		}
		// Entries accumulate across calls. Pinyins from earlier calls stay, a repeated pinyin
		// keeps the later threshold, and elements inside either array are not checked for null.
		for (int i = 0; i < pinyins.length; i++) {
			this.customThreshold.put(pinyins[i], thresholds[i]);
		}
	}

	public int getNoSpeechTime() {
		return noSpeechTime;
	}

	public double getThreshold() {
		return threshold;
	}

	public double getEnglishThreshold() {
		return englishThreshold;
	}

	public int getMaxSpeechTime() {
		return maxSpeechTime;
	}

	public String getWords() {
		return words;
	}

	public String getSaveAudioPath() {
		return saveAudioPath;
	}

	public boolean isUseContinuousRecognition() {
		return useContinuousRecognition;
	}

	public String getBlackWords() {
		return blackWords;
	}

	public Map<String, Double> getCustomThreshold() {
		return customThreshold;
	}

	/**
	 * Skips null and empty entries, joins the rest with commas and wraps the result in double
	 * quotes. For example, {"sou1 suo3", "", "suo3 yin3"} becomes "sou1 suo3,suo3 yin3" with the
	 * quotes included.
	 */
	private String transformDynamic(String[] words) {
		// 多条唤醒词以逗号合并
		StringBuilder builder = new StringBuilder();
		// 以双引号包裹
		builder.append("\"");
    	for(String word : words) {
    		if (!TextUtils.isEmpty(word)) {
				builder.append(word + ",");
			}
    	}
		// 删除最后一个逗号
		int lastComma = builder.lastIndexOf(",");
		if (lastComma >= 0) {
			builder.delete(lastComma, builder.length());
		}
		// 以双引号包裹
		builder.append("\"");
		return builder.toString();
    }
}

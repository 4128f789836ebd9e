/*
 * Persists route preferences in a SharedPreferences file named nav_strategy, opened in mode 0
 * (private). Each preference is a boolean under one of the *_KEY constants, alongside a flag
 * saying whether preferences are remembered. One lazily created instance serves all callers.
 * saveNavStrategy writes the four preferences together, saveNavStrategyItem writes any single key,
 * and the getters return false for keys never written.
 */
package com.draroren.carassist.bt.nav.route;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 导航策略设置管理
 * 
 */
public class NavStrategySetting {
    public static final String NO_COST__KEY = "no_cost";
    public static final String AVOID_CONGESTION_KEY = "avoid_congestion";
    public static final String NO_HIGHSPEED_KEY = "no_highspeed";
    public static final String HIGHSPEED_FIRST_KEY = "highspeed_first";
    public static final String SAVE_NAV_STRATEGY_FLAG = "save_nav_strategy_flag";
    
	private static final String TAG = "AddressManager";
	/** 导航策略存储文件名 */
	private static final String SP_NAV_STRATEGY_FILENAME = "nav_strategy";
	
	private SharedPreferences spStrategyMap;
	
	private static NavStrategySetting mInstance;
	
	private NavStrategySetting(Context context) {
		spStrategyMap = context.getSharedPreferences(SP_NAV_STRATEGY_FILENAME, 0);
	}
	
	
	/**
	 * 获取单例
	 * 
	 * @param context
	 * @return
	 */
	public synchronized static NavStrategySetting getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new NavStrategySetting(context);
		}
		
		return mInstance;
	}
	
	/**
	 * 保存选中的策略
	 * 
	 * @param navStrategy
	 * @return
	 */
	public boolean saveNavStrategy(NavStrategyChoice navStrategy) {
		String key;

		SharedPreferences.Editor editor = spStrategyMap.edit();

        key = NO_COST__KEY;
        editor.putBoolean(key, navStrategy.noCost);

        key = AVOID_CONGESTION_KEY;
        editor.putBoolean(key, navStrategy.avoidCongestion);

        key = NO_HIGHSPEED_KEY;
        editor.putBoolean(key, navStrategy.noHightspeed);

        key = HIGHSPEED_FIRST_KEY;
        editor.putBoolean(key, navStrategy.highspeedFirst);
        
        // All four puts share one editor, so they are applied in a single commit.
        boolean flag = editor.commit();

		return flag;
	}

	public boolean saveNavStrategyItem(String key, boolean value) {
		SharedPreferences.Editor editor = spStrategyMap.edit();
		editor.putBoolean(key, value);
		return editor.commit();
	}

	public boolean getNavStrateChoice(String key) {
		// Absent keys read as false, including avoid_congestion, whose NavStrategyChoice default
		// is true.
		return spStrategyMap.getBoolean(key, false);
	}

	public boolean setSaveStrategyFlag(boolean flag) {
		SharedPreferences.Editor editor = spStrategyMap.edit();
		editor.putBoolean(SAVE_NAV_STRATEGY_FLAG, flag);
		// Turning the flag off also writes the default strategy, in its own commit before the
		// flag's commit below.
		if (!flag) {
			/** 取消记住设置——恢复默认策略：avoidCongestion=true,其它false */
			saveNavStrategy(new NavStrategyChoice());
		}
		
		return editor.commit();
	}

	public boolean getSaveStrategyFlag() {
		// Reads false until setSaveStrategyFlag has stored a value.
		return spStrategyMap.getBoolean(SAVE_NAV_STRATEGY_FLAG, false);
	}
}

/*
 * Holds four route preferences: avoid congestion, no toll, no highway and highway first. Avoid
 * congestion is on by default and the other three are off. The preferences convert to and from a
 * map keyed by the CHOICE_KEY constants. They also convert to and from a text form such as
 * avoidCongestion=true;noCost=false;noHightspeed=false;highspeedFirst=false, which NavPathItem
 * embeds in its own record. Both parsers keep the constructor defaults for any keys they don't
 * find.
 */
package com.draroren.carassist.bt.nav.route;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 封装导航策略
 * 
 * 
 */
public class NavStrategyChoice {

    private static final String SEPARATOR = ";";
    public static final String CHOICE_KEY_NO_COST = "noCost";
    public static final String CHOICE_KEY_AVOID_CONGESTION = "avoidCongestion";
    public static final String CHOICE_KEY_NO_HIGHSPEED = "noHightspeed";
    public static final String CHOICE_KEY_HIGHSPEED_FIRST = "highspeedFirst";
	/** 不走收费路段 */
	public boolean noCost = false;
	/** 躲避拥堵 */
	public boolean avoidCongestion = true;
	/** 不走高速 */
	public boolean noHightspeed = false;
	/** 优先高速 */
	public boolean highspeedFirst = false;

	
	public NavStrategyChoice() {
	}
	
	
	/**
	 * 构建一个导航策略对象
	 * 
	 * @param avoidCongestion
	 * @param noCost
	 * @param noHightspeed
	 * @param highspeedFirst
	 * @return
	 */
	public static NavStrategyChoice build(boolean avoidCongestion, boolean noCost, boolean noHightspeed, boolean highspeedFirst) {
		// The parameter order differs from the field order: avoidCongestion comes first, then
		// noCost.
		NavStrategyChoice choice = new NavStrategyChoice();
		choice.noCost = noCost;
		choice.avoidCongestion = avoidCongestion;
		choice.noHightspeed = noHightspeed;
		choice.highspeedFirst = highspeedFirst;
		
		return choice;
	}
	
	/**
	 * 解析map为导航策略
	 * 
	 * @param map
	 * @return
	 */
	public static NavStrategyChoice parseNavStrategyChoice(Map<String, Boolean> map) {
		NavStrategyChoice choice = new NavStrategyChoice();
		// Missing keys take the constructor defaults; for example, an empty map gives
		// avoidCongestion true and the other three false.
		choice.noCost = map.containsKey(CHOICE_KEY_NO_COST) ? map.get(CHOICE_KEY_NO_COST) : false;
		choice.avoidCongestion = map.containsKey(CHOICE_KEY_AVOID_CONGESTION) ? map.get(CHOICE_KEY_AVOID_CONGESTION) : true;
		choice.noHightspeed = map.containsKey(CHOICE_KEY_NO_HIGHSPEED) ? map.get(CHOICE_KEY_NO_HIGHSPEED) : false;
		choice.highspeedFirst = map.containsKey(CHOICE_KEY_HIGHSPEED_FIRST) ? map.get(CHOICE_KEY_HIGHSPEED_FIRST) : false;
		
		return choice;
	}
	/**
	 * 解析导航策略为map
	 * @param choice
	 * @return
	 */
	public static Map<String, Boolean> getNavStrategyChoiceMap(NavStrategyChoice choice) {

		Map<String, Boolean> map = new HashMap<String, Boolean>();
		map.put(CHOICE_KEY_NO_COST, choice.noCost);
		map.put(CHOICE_KEY_AVOID_CONGESTION, choice.avoidCongestion);
		map.put(CHOICE_KEY_NO_HIGHSPEED, choice.noHightspeed);
		map.put(CHOICE_KEY_HIGHSPEED_FIRST, choice.highspeedFirst);

		return map;
	}

	@Override
	public String toString() {
		// The labels are the CHOICE_KEY values, so parseNavStrategyChoice(String) can read them
		// back in any order.
		StringBuffer sb = new StringBuffer();
		sb.append("avoidCongestion=").append(avoidCongestion);
		sb.append(SEPARATOR).append("noCost=").append(noCost);
		sb.append(SEPARATOR).append("noHightspeed=").append(noHightspeed);
		sb.append(SEPARATOR).append("highspeedFirst=").append(highspeedFirst);

		return sb.toString();
	}
	
	public static NavStrategyChoice parseNavStrategyChoice(String jsonString) {
		if (TextUtils.isEmpty(jsonString)) {
			return null;
		}
		String[] splitStr = jsonString.split(SEPARATOR);
		// Exactly four parts are required, matching the four flags written by toString; adding a
		// flag means changing this count too.
		if (splitStr.length != 4) {
			return null;
		}
		
		NavStrategyChoice choice = new NavStrategyChoice();
		for (int i = 0; i < splitStr.length; i++) {
			String[] entity = splitStr[i].split("=");
			// A part without exactly one '=' is skipped, leaving that field at its default.
			if (entity.length != 2) {
				continue;
			}

			String key = entity[0];
			// parseBoolean returns true only for "true", ignoring case; any other text becomes
			// false.
			boolean value = Boolean.parseBoolean(entity[1]);
			if (key.equals(CHOICE_KEY_AVOID_CONGESTION)) {
				choice.avoidCongestion = value;
			} else if (key.equals(CHOICE_KEY_NO_COST)) {
				choice.noCost = value;
			} else if (key.equals(CHOICE_KEY_NO_HIGHSPEED)) {
				choice.noHightspeed = value;
			} else if (key.equals(CHOICE_KEY_HIGHSPEED_FIRST)) {
				choice.highspeedFirst = value;
			}
		}

		return choice;
	}
}

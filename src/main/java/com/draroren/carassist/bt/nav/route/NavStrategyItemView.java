/*
 * A LinearLayout row that inflates nav_strategy_item_layout into itself and shows one route's
 * label, time, distance, traffic light count and cost. The constructor looks up each child view
 * once. The setters only set text, so callers pass ready-made strings such as those NavRouteItem
 * builds. setStatusColor switches all five texts between blue and gray and swaps the cost and
 * light icons for their disabled forms, and showSpliteLine toggles a divider. Only the
 * two-argument constructor exists, so the row is built from XML or with an explicit AttributeSet.
 */
package com.draroren.carassist.bt.nav.route;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draroren.carassist.bt.nav.R;

/**
 * 路径项，用于描述路径信息
 * 
 * 
 */
public class NavStrategyItemView extends LinearLayout {

	private TextView tvLabel;
	private ImageView ivCostIcon;
	private TextView tvDistance;
	private ImageView ivLightIcon;
	private TextView tvLightsCount;
	private TextView tvTime;
	private TextView tvCost;
	private View splitLine;

	public NavStrategyItemView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Inflating with this row as root attaches the layout's views as children of the row,
		// which is where the findViewById calls below search.
		LayoutInflater.from(context).inflate(R.layout.nav_strategy_item_layout, this);
		tvLabel = (TextView) findViewById(R.id.tvLabel);
		tvTime = (TextView)findViewById(R.id.tvTime);
		tvDistance = (TextView) findViewById(R.id.tvDistance);
		tvLightsCount = (TextView) findViewById(R.id.tvLightsCount);
		tvCost = (TextView)findViewById(R.id.tvCost);
		splitLine = findViewById(R.id.splitLine);
		ivCostIcon = (ImageView)findViewById(R.id.ivCostIcon);
		ivLightIcon = (ImageView)findViewById(R.id.ivLightIcon);
	}
	
	//选中时文字和图标高亮，否则置灰
	public void setStatusColor(boolean isSelected) {
		// Each branch sets all five text colours and both icons, so the result does not depend on
		// the row's previous state.
		if(isSelected){
			tvLabel.setTextColor(getResources().getColor(R.color.textBlue));
			tvTime.setTextColor(getResources().getColor(R.color.textBlue));
			tvDistance.setTextColor(getResources().getColor(R.color.textBlue));
			tvLightsCount.setTextColor(getResources().getColor(R.color.textBlue));
			tvCost.setTextColor(getResources().getColor(R.color.textBlue));
			ivCostIcon.setImageResource(R.drawable.nsdk_strategy_cost_icon);
			ivLightIcon.setImageResource(R.drawable.nsdk_strategy_light_icon);
		}else{
			tvLabel.setTextColor(getResources().getColor(R.color.textGray));
			tvTime.setTextColor(getResources().getColor(R.color.textGray));
			tvDistance.setTextColor(getResources().getColor(R.color.textGray));
			tvLightsCount.setTextColor(getResources().getColor(R.color.textGray));
			tvCost.setTextColor(getResources().getColor(R.color.textGray));
			ivCostIcon.setImageResource(R.drawable.nsdk_strategy_cost_disabled_icon);
			ivLightIcon.setImageResource(R.drawable.nsdk_strategy_light_disabled_icon);
		}

	}

	public String getLabel(){
		// Returns whatever setLabel last set, or the layout's initial text if it was never called.
		return tvLabel.getText().toString();
	}
	
	public void setLabel(String label) {
		this.tvLabel.setText(label);
	}
	
	public void setDistance(String distance) {
		this.tvDistance.setText(distance);
	}

	public void setLightsCount(String lightsCount) {
		this.tvLightsCount.setText(lightsCount);
	}
	
	public void setTime(String time) {
		this.tvTime.setText(time);
	}
	
	public void setCost(String cost) {
		this.tvCost.setText(cost);
	}

	public void showSpliteLine(boolean isShow) {
		if (isShow) {
			this.splitLine.setVisibility(View.VISIBLE);
		} else {
			// GONE also removes the line's space from the layout, unlike INVISIBLE.
			this.splitLine.setVisibility(View.GONE);
		}
	}
}

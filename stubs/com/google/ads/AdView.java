// Stand-in for the ad SDK's banner view: a plain placeholder of the banner's height that loads
// no ad and makes no network call.
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
	private final int bannerHeight;

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		bannerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				adSize.height, activity.getResources().getDisplayMetrics());
		setText("Ad");
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.DKGRAY);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(bannerHeight, MeasureSpec.EXACTLY));
	}

	public void loadAd(AdRequest request) {
	}
}

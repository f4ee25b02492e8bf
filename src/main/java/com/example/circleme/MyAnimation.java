/*
 * Shows and hides a ViewGroup with a half-turn rotation that pivots on the middle of its bottom
 * edge. startAnimationIN first makes the group and its children visible and clickable, then
 * rotates from -180 to 0 degrees. startAnimationOUT rotates from 0 to -180 after startOffset
 * milliseconds. Only when that finishes does it hide the group and make the children unclickable.
 */
package com.example.circleme;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.RotateAnimation;

/// 圆形菜单的旋入、旋出动画（绕底边中点旋转）
public class MyAnimation {

	public static void startAnimationIN(ViewGroup viewGroup, int duration) {
		viewGroup.setVisibility(View.VISIBLE);
		for (int i = 0; i < viewGroup.getChildCount(); i++) {
			View child = viewGroup.getChildAt(i);
			child.setVisibility(View.VISIBLE);
			child.setClickable(true);
		}
		Animation animation = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 1.0f);
		// setFillAfter keeps the final angle applied after the animation ends, instead of snapping
		// back.
		animation.setFillAfter(true);
		animation.setDuration(duration);
		viewGroup.startAnimation(animation);
	}

	public static void startAnimationOUT(final ViewGroup viewGroup, int duration, int startOffset) {
		Animation animation = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 1.0f);
		animation.setFillAfter(true);
		animation.setDuration(duration);
		// During the offset the group stays visible and clickable in its shown position.
		animation.setStartOffset(startOffset);
		animation.setAnimationListener(new AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			// Children remain clickable while rotating out; they are disabled only here, at the
			// very end.
			public void onAnimationEnd(Animation animation) {
				viewGroup.setVisibility(View.GONE);
				for (int i = 0; i < viewGroup.getChildCount(); i++) {
					viewGroup.getChildAt(i).setClickable(false);
				}
			}
		});
		viewGroup.startAnimation(animation);
	}
}

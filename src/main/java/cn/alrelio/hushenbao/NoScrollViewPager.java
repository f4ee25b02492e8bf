/*
 * Both touch callbacks return false, so the pager neither intercepts nor consumes touches. Swipes
 * go to the child views, and pages change only through code such as setCurrentItem.
 */
package cn.alrelio.hushenbao;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/// 不能滑动翻页的 ViewPager，页卡只随点击切换
public class NoScrollViewPager extends ViewPager {

	public NoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent arg0) {
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent arg0) {
		return false;
	}
}

/*
 * ViewPager whose swiping is off while UserManager.isLoggedIn() is false. In that state it never
 * intercepts and drops move events, while other actions such as down and up still reach the
 * pager's own handling. Login state is read on every event, so logging in takes effect without
 * rebuilding the pager.
 */
package com.drasatro.plw.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drasatro.plw.biz.UserManager;

public class LoginLimitViewPage extends ViewPager {

    public LoginLimitViewPage(@NonNull Context context) {
        super(context);
    }

    public LoginLimitViewPage(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!UserManager.isLoggedIn()) {
            return false;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE && !UserManager.isLoggedIn()) {
            return false;
        }
        return super.onTouchEvent(event);
    }
}

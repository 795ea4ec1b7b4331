// Stand-in for the drawer-card-behaviour library: a DrawerLayout that scales its content while a drawer slides.
package com.rupins.drawercardbehaviour;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import java.util.HashMap;

public class CardDrawerLayout extends DrawerLayout {
    private final HashMap<Integer, Float> viewScales = new HashMap<>();

    public CardDrawerLayout(Context context) {
        super(context);
    }

    public CardDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * While the drawer of this gravity slides, the content view scales from 1 toward the factor
     * given by setViewScale.
     */
    public void useCustomBehavior(int gravity) {
        addDrawerListener(new SimpleDrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                Float scale = viewScales.get(gravity);
                if (scale == null || absoluteGravity(((DrawerLayout.LayoutParams) drawerView.getLayoutParams()).gravity)
                        != absoluteGravity(gravity)) {
                    return;
                }
                float current = 1 - (1 - scale) * slideOffset;
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (((DrawerLayout.LayoutParams) child.getLayoutParams()).gravity == Gravity.NO_GRAVITY) {
                        child.setScaleX(current);
                        child.setScaleY(current);
                    }
                }
            }
        });
    }

    public void setViewScale(int gravity, float scale) {
        viewScales.put(gravity, scale);
    }

    public void setViewScrimColor(int gravity, int color) {
        setScrimColor(color);
    }

    public void setRadius(int gravity, float radius) {
        // The content is not a card, so its corners stay square.
    }

    private int absoluteGravity(int gravity) {
        return GravityCompat.getAbsoluteGravity(gravity, ViewCompat.getLayoutDirection(this))
                & Gravity.HORIZONTAL_GRAVITY_MASK;
    }
}

// Stand-in for the SlideMenu library (me.tangke.slidemenu): a FrameLayout holding a content child
// and side menus. A menu stays GONE until opened; an open menu is shown over the content at the
// left edge with its own width (no sliding animation, no shadow is drawn). A horizontal drag of
// more than 50 px opens (to the right) or closes (to the left) the menu; tapping the content while
// a menu is open closes it.
package me.tangke.slidemenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlideMenu extends FrameLayout {
    public static final int ROLE_CONTENT = 0;
    public static final int ROLE_PRIMARY_MENU = 1;
    public static final int ROLE_SECONDARY_MENU = 2;

    private static final float DRAG_DISTANCE = 50f;

    private View openMenu;

    private float downX;
    private float downY;
    private boolean dragHandled;

    public SlideMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSlideMode(int slideMode) {
    }

    public void setSecondaryShadowWidth(float width) {
    }

    /** Opens a menu: the secondary one when sliding left, else the primary one, else any menu. */
    public void open(boolean isSlideLeft, boolean isAnimated) {
        View menu = findChild(isSlideLeft ? ROLE_SECONDARY_MENU : ROLE_PRIMARY_MENU);
        if (menu == null) menu = findChild(isSlideLeft ? ROLE_PRIMARY_MENU : ROLE_SECONDARY_MENU);
        if (menu == null || menu == openMenu) return;
        if (openMenu != null) openMenu.setVisibility(GONE);
        menu.setVisibility(VISIBLE);
        menu.bringToFront();
        openMenu = menu;
    }

    public void close(boolean isAnimated) {
        if (openMenu == null) return;
        openMenu.setVisibility(GONE);
        openMenu = null;
    }

    public boolean isOpen() {
        return openMenu != null;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Children without a role (e.g. from XML): the first is the content, later ones are menus.
        LayoutParams lp;
        if (params instanceof LayoutParams) {
            lp = (LayoutParams) params;
        } else {
            lp = new LayoutParams(params.width, params.height,
                    findChild(ROLE_CONTENT) == null ? ROLE_CONTENT : ROLE_PRIMARY_MENU);
            if (params instanceof FrameLayout.LayoutParams) {
                lp.gravity = ((FrameLayout.LayoutParams) params).gravity;
            }
            if (params instanceof MarginLayoutParams) {
                MarginLayoutParams mp = (MarginLayoutParams) params;
                lp.setMargins(mp.leftMargin, mp.topMargin, mp.rightMargin, mp.bottomMargin);
            }
        }
        if (lp.role != ROLE_CONTENT) child.setVisibility(GONE);
        super.addView(child, index, lp);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragHandled = false;
                // A tap on the content while a menu is open is taken here, to close the menu.
                return isOpen() && !isOverOpenMenu(ev);
            case MotionEvent.ACTION_MOVE:
                return checkDrag(ev);
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragHandled = false;
                break;
            case MotionEvent.ACTION_MOVE:
                checkDrag(ev);
                break;
            case MotionEvent.ACTION_UP:
                if (!dragHandled && isOpen() && !isOverOpenMenu(ev)) close(true);
                break;
            default:
                break;
        }
        return true;
    }

    private boolean checkDrag(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        if (!dragHandled && Math.abs(dx) > DRAG_DISTANCE && Math.abs(dx) > Math.abs(dy)) {
            dragHandled = true;
            if (dx > 0) {
                open(false, true);
            } else {
                close(true);
            }
        }
        return dragHandled;
    }

    private boolean isOverOpenMenu(MotionEvent ev) {
        View m = openMenu;
        return m != null && ev.getX() >= m.getLeft() && ev.getX() < m.getRight()
                && ev.getY() >= m.getTop() && ev.getY() < m.getBottom();
    }

    private View findChild(int role) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            if (lp instanceof LayoutParams && ((LayoutParams) lp).role == role) return child;
        }
        return null;
    }

    public static class LayoutParams extends FrameLayout.LayoutParams {
        public int role;

        public LayoutParams(int width, int height, int role) {
            super(width, height);
            this.role = role;
        }
    }
}

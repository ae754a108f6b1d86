/*
 * Lays out tab title views in a row and draws a colored indicator bar under the selected tab, plus
 * a full-width bottom border. Callers report the current tab and scroll fraction through
 * setScrollPosition; onDraw then slides the indicator between that tab and the next and blends
 * their colors. Colors come from a custom colorizer when one is set, otherwise from a built-in
 * array that cycles its colors; setDefaultColors drops any custom colorizer.
 */
package com.melrelio.apps.inscriptions.utilities;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

class SlidingTabStrip extends LinearLayout {

    /**
     * Used as zero for the border thickness in dp, the offset comparison and the border's left
     * edge.
     */
    private static final int ZERO_VALUE = 0;
    // alpha applied to the foreground color for the bottom border
    private static final byte INDICATOR_ALPHA = (byte) 0x26;
    private static final int INDICATOR_THICKNESS_DP = 3;// Indicator in dp
    private static final int DEFAULT_INDICATOR_COLOR = 0xFF33B5E5; // Default indicator color
    private final int indicatorThickness;
    private final Paint indicatorPaint;
    private final int bottomBorderThickness;
    private final Paint bottomBorderPaint;
    private final TabColorArray defaultColorizer;
    private int selectedPosition;
    private float positionOffset;
    private SlidingTabLayout.TabColorizer customColorizer;

    SlidingTabStrip(Context context) {
        this(context, null);
    }

    SlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A LinearLayout skips onDraw by default, so drawing must be turned on for the indicator
        // to appear.
        setWillNotDraw(false);

        final float density = getResources().getDisplayMetrics().density;

        TypedValue outValue = new TypedValue();
        // The theme's foreground color keeps its RGB and takes INDICATOR_ALPHA as alpha, becoming
        // the border color.
        context.getTheme().resolveAttribute(android.R.attr.colorForeground, outValue, true);
        final int foregroundBorderColor = withAlpha(outValue.data, INDICATOR_ALPHA);

        defaultColorizer = new TabColorArray();
        defaultColorizer.setColors(DEFAULT_INDICATOR_COLOR);

        // 0 dp times density is 0 px, so the border rectangle runs from height to height and has
        // no visible area.
        bottomBorderThickness = (int) (ZERO_VALUE * density);
        bottomBorderPaint = new Paint();
        bottomBorderPaint.setColor(foregroundBorderColor);

        // dp to px: at density 2.0 the 3 dp indicator is 6 px tall.
        indicatorThickness = (int) (INDICATOR_THICKNESS_DP * density);
        indicatorPaint = new Paint();
    }

    private static int withAlpha(int color, byte alpha) {
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * ratio weights color1: with ratio 0.25 and red channels 200 and 0, red becomes 50; alpha is
     * dropped and the result is opaque.
     */
    private static int blendColors(int color1, int color2, float ratio) {
        final float inverseRatio = 1f - ratio;
        float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
        float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
        float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
        return Color.rgb((int) r, (int) g, (int) b);
    }

    /**
     * position is the tab on the left during a scroll and positionOffset the fraction, from 0 to
     * 1, moved toward the next tab.
     */
    void setScrollPosition(int position, float positionOffset) {
        selectedPosition = position;
        this.positionOffset = positionOffset;
        invalidate();
    }

    void setCustomColorizer(SlidingTabLayout.TabColorizer customColorizer) {
        this.customColorizer = customColorizer;
        invalidate();
    }

    /**
     * Clears the custom colorizer so these colors take effect; they cycle when there are fewer
     * colors than tabs.
     */
    void setDefaultColors(int... colors) {
        customColorizer = null;
        defaultColorizer.setColors(colors);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int height = getHeight();
        final int tabCount = getChildCount();

        // Thick colored underline below the current selection
        SlidingTabLayout.TabColorizer tabColorizer;
        View selectedTitle;
        int color;
        int left;
        int right;

        if (customColorizer != null) {
            tabColorizer = customColorizer;
        } else {
            tabColorizer = defaultColorizer;
        }

        // With no tabs only the border is drawn; otherwise selectedPosition must be a valid child
        // index.
        if (tabCount > 0) {
            selectedTitle = getChildAt(selectedPosition);
            left = selectedTitle.getLeft();
            right = selectedTitle.getRight();
            color = tabColorizer.getIndicatorColor(selectedPosition);

            // Interpolate only mid-scroll and when a tab exists to the right.
            if (positionOffset > ZERO_VALUE && selectedPosition < (getChildCount() - 1)) {
                int nextColor = tabColorizer.getIndicatorColor(selectedPosition + 1);

                if (color != nextColor) {
                    // nextColor comes first so the offset weights it: offset 0 shows the current
                    // color and values near 1 approach the next.
                    color = blendColors(nextColor, color, positionOffset);
                }

                // Draw the selection partway between the tabs
                View nextTitle = getChildAt(selectedPosition + 1);
                // Example: current tab spans 0–100 and next 100–250; at offset 0.5 the bar spans
                // 50–175.
                left = (int) (positionOffset * nextTitle.getLeft() +
                        (1.0f - positionOffset) * left);
                right = (int) (positionOffset * nextTitle.getRight() +
                        (1.0f - positionOffset) * right);
            }

            indicatorPaint.setColor(color);
            canvas.drawRect(left, height - indicatorThickness, right, height, indicatorPaint);
        }

        // Thin underline along the entire bottom edge
        canvas.drawRect(ZERO_VALUE, height - bottomBorderThickness, getWidth(), height, bottomBorderPaint);
    }

    private static class TabColorArray implements SlidingTabLayout.TabColorizer {
        private int[] colors;

        @Override
        public final int getIndicatorColor(int position) {
            // Colors repeat by index: with three colors, position 4 uses colors[1].
            return colors[position % colors.length];
        }

        void setColors(int... colors) {
            this.colors = colors;
        }
    }
}

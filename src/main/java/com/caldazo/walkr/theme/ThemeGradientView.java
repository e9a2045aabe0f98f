/*
 * Paints a vertical linear gradient over the whole view, with colors taken from the ThemeManager
 * singleton or given through the setters. Theme callbacks and setters clear the cached paint and
 * call invalidate. onDraw then rebuilds the paint lazily once the view has a non-zero size, so any
 * change that affects the drawing must null gradientPaint to show up.
 */
package com.caldazo.walkr.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.caldazo.walkr.R;

import com.caldazo.walkr.theme.ThemeManager.ThemeChangeListener;

public class ThemeGradientView extends View implements ThemeChangeListener {

    /**
     * Cached paint holding the gradient shader; null means onDraw must rebuild it.
     */
    private Paint gradientPaint = null;
    private int beginColor;
    private int middleColor;
    private int endColor;
    /**
     * Fraction of the height where the gradient starts; 0.5 by default.
     */
    private float beginOffset;
    private boolean useMiddle;
    // Colors follow the current theme until one is set explicitly.
    private boolean followTheme = true;

    public ThemeGradientView(Context context) {
        this(context, null);
    }

    public ThemeGradientView(final Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThemeGradientView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Registering with the singleton lets theme and night-mode changes drop the cached paint.
        ThemeManager.getInstance().addListener(this);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ThemeGradientView);
        // Begin and end both default to the theme's edge color, and the middle defaults to the
        // theme's middle color.
        beginColor = a.getColor(R.styleable.ThemeGradientView_begin_color,
                ThemeManager.getInstance().getEdgeColor());
        middleColor = a.getColor(R.styleable.ThemeGradientView_middle_color,
                ThemeManager.getInstance().getMiddleColor());
        endColor = a.getColor(R.styleable.ThemeGradientView_end_color,
                ThemeManager.getInstance().getEdgeColor());
        beginOffset = a.getFloat(R.styleable.ThemeGradientView_begin_offset, 0.5f);
        useMiddle = a.getBoolean(R.styleable.ThemeGradientView_use_middle, true);
        a.recycle();
    }

    @Override
    public final void onNightModeChanged(boolean dark) {
        gradientPaint = null;
        invalidate();
    }

    @Override
    public final void onThemeNameChanged(String newTheme) {
        gradientPaint = null;
        invalidate();
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Rebuilds only when the cache was cleared and the view has a non-zero width and height.
        if (gradientPaint == null && getWidth() != 0 && getHeight() != 0) {
            // While followTheme is true, the current theme colors replace the stored ones,
            // including any read from XML.
            if (followTheme) {
                beginColor = ThemeManager.getInstance().getEdgeColor();
                middleColor = ThemeManager.getInstance().getMiddleColor();
                endColor = ThemeManager.getInstance().getEdgeColor();
            }
            int[] colors = new int[]{beginColor, endColor};
            if (useMiddle) {
                colors = new int[]{beginColor, middleColor, endColor};
            }
            // With null positions the colors are spaced evenly from y = height*beginOffset down to
            // y = height, and CLAMP fills the area above with beginColor. For example, with height
            // 200, offset 0.5 and the middle color used, begin sits at y 100, middle at 150 and
            // end at 200.
            LinearGradient gradient = new LinearGradient(0.0f, getHeight() * beginOffset,
                    0.0f, getHeight(),
                    colors,
                    null,
                    Shader.TileMode.CLAMP);
            gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            gradientPaint.setShader(gradient);
        }
        canvas.drawRect(0, 0, getWidth(), getHeight(), gradientPaint);
    }

    public void setBeginColor(final int beginColor) {
        // Any setter turns theme following off for good, so the other two colors keep their last
        // values instead of tracking the theme.
        followTheme = false;
        this.beginColor = beginColor;
        this.gradientPaint = null;
        invalidate();
    }

    public void setEndColor(final int endColor) {
        followTheme = false;
        this.endColor = endColor;
        this.gradientPaint = null;
        invalidate();
    }

    public void setMiddleColor(final int middleColor) {
        followTheme = false;
        this.middleColor = middleColor;
        this.gradientPaint = null;
        invalidate();
    }
}

/*
 * Checks two resources against how code reads them. The curve file is loaded through a real
 * GPUImage tone-curve filter and its private control-point arrays are read back by reflection. The
 * custom views are built from synthetic attribute sets, and their measured height and background
 * are checked.
 */
package com.obvetro.meitubao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.obvetro.meitubao.view.ui.MaxHeightLinearLayout;
import com.obvetro.meitubao.view.ui.RoundedTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter;

/** Resources whose form the code relies on: the tone-curve file and the custom views' attribute order. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ResourceFormatTest {

    /** Filter code 22 reads raw/tone_cuver_sample as a curve file: an S-curve on the composite channel. */
    @Test
    public void toneCurveSampleIsAnSCurve() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        GPUImageToneCurveFilter filter = new GPUImageToneCurveFilter();
        filter.setFromCurveFileInputStream(activity.getResources().openRawResource(R.raw.tone_cuver_sample));
        // Reads a private field by name; a renamed field in the library fails here with
        // NoSuchFieldException.
        PointF[] rgb = points(filter, "rgbCompositeControlPoints");
        assertEquals(5, rgb.length);
        // Point 1 sits below the diagonal and point 3 above it, so shadows are darkened and
        // highlights lifted.
        assertTrue(rgb[1].y < rgb[1].x && rgb[3].y > rgb[3].x);
        // The blue channel holds just two points.
        assertEquals(2, points(filter, "blueControlPoints").length);
    }

    private static PointF[] points(GPUImageToneCurveFilter filter, String name) throws Exception {
        Field field = GPUImageToneCurveFilter.class.getDeclaredField(name);
        // The arrays are private in the filter, so access must be opened first.
        field.setAccessible(true);
        return (PointF[]) field.get(filter);
    }

    /** The views read their TypedArray by index, so the attributes must sit in that order. */
    @Test
    public void customViewsReadTheirAttributesByIndex() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        AttributeSet capped = Robolectric.buildAttributeSet().addAttribute(R.attr.maxLayoutHeight, "100px").build();
        MaxHeightLinearLayout layout = new MaxHeightLinearLayout(activity, capped);
        // 800 px is offered EXACTLY, yet 100 is expected, so the cap must hold even under an exact
        // height.
        layout.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        assertEquals(100, layout.getMeasuredHeight());

        AttributeSet rounded = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.rtvBackColor, "#ff0000")
                .addAttribute(R.attr.rtvBorderColor, "#00ff00")
                .addAttribute(R.attr.rtvBorderWidth, "2px")
                .addAttribute(R.attr.rtvRadius, "12px").build();
        GradientDrawable background = (GradientDrawable) new RoundedTextView(activity, rounded).getBackground();
        // Only the fill colour and radius are checked; the border colour and width given above are
        // not.
        assertEquals(Color.RED, background.getColor().getDefaultColor());
        assertEquals(12f, background.getCornerRadius(), 0f);
    }
}

// Stand-in for AndroidPicker's wheel layout (com.github.gzuliyujiang.wheelpicker.widget), which no
// registry serves: up to three linked wheels (province, city, county); turning one refills the
// wheels after it.
package com.github.gzuliyujiang.wheelpicker.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.github.gzuliyujiang.wheelpicker.contract.OnLinkageSelectedListener;
import com.github.gzuliyujiang.wheelpicker.entity.CityEntity;
import com.github.gzuliyujiang.wheelpicker.entity.CountyEntity;
import com.github.gzuliyujiang.wheelpicker.entity.ProvinceEntity;

import java.util.ArrayList;
import java.util.List;

public class BaseWheelLayout extends LinearLayout {
    /** Address modes: province, city and county; province and city; city and county. */
    public static final int PROVINCE_CITY_COUNTY = 0;
    public static final int PROVINCE_CITY = 1;
    public static final int CITY_COUNTY = 2;

    private final NumberPicker provinceWheel;
    private final NumberPicker cityWheel;
    private final NumberPicker countyWheel;
    private final Paint indicatorPaint = new Paint();
    private List<ProvinceEntity> provinces = new ArrayList<>();
    private OnLinkageSelectedListener linkageListener;

    public BaseWheelLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        indicatorPaint.setColor(0x33000000);
        provinceWheel = addWheel(context);
        cityWheel = addWheel(context);
        countyWheel = addWheel(context);
        provinceWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fillCities();
                notifyLinkage();
            }
        });
        cityWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fillCounties();
                notifyLinkage();
            }
        });
        countyWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                notifyLinkage();
            }
        });
    }

    public void setData(List<ProvinceEntity> provinces, int mode) {
        this.provinces = provinces;
        provinceWheel.setVisibility(mode == CITY_COUNTY ? GONE : VISIBLE);
        countyWheel.setVisibility(mode == PROVINCE_CITY ? GONE : VISIBLE);
        fill(provinceWheel, provinces);
        fillCities();
    }

    public void setSelectedTextColor(int color) {
        provinceWheel.setTextColor(color);
        cityWheel.setTextColor(color);
        countyWheel.setTextColor(color);
    }

    /** The colour of the two lines around the selected row. */
    public void setIndicatorColor(int color) {
        indicatorPaint.setColor(color);
        invalidate();
    }

    public void setOnLinkageSelectedListener(OnLinkageSelectedListener listener) {
        linkageListener = listener;
    }

    public ProvinceEntity getSelectedProvince() {
        return provinces.isEmpty() ? null : provinces.get(provinceWheel.getValue());
    }

    public CityEntity getSelectedCity() {
        ProvinceEntity province = getSelectedProvince();
        return province == null || province.getCityList().isEmpty() ? null : province.getCityList().get(cityWheel.getValue());
    }

    /** Null when the county wheel is hidden or has nothing. */
    public CountyEntity getSelectedCounty() {
        CityEntity city = getSelectedCity();
        if (countyWheel.getVisibility() != VISIBLE || city == null || city.getCountyList().isEmpty()) {
            return null;
        }
        return city.getCountyList().get(countyWheel.getValue());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        float row = getHeight() / 3f;
        canvas.drawLine(0, row, getWidth(), row, indicatorPaint);
        canvas.drawLine(0, 2 * row, getWidth(), 2 * row, indicatorPaint);
    }

    /**
     * Each wheel here is a platform NumberPicker, unlike AndroidPicker, whose layouts are built on
     * its own WheelView.
     */
    private NumberPicker addWheel(Context context) {
        NumberPicker wheel = new NumberPicker(context);
        wheel.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        wheel.setWrapSelectorWheel(false);
        addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        return wheel;
    }

    private void fillCities() {
        ProvinceEntity province = getSelectedProvince();
        fill(cityWheel, province == null ? new ArrayList<CityEntity>() : province.getCityList());
        fillCounties();
    }

    private void fillCounties() {
        CityEntity city = getSelectedCity();
        fill(countyWheel, city == null ? new ArrayList<CountyEntity>() : city.getCountyList());
    }

    private static void fill(NumberPicker wheel, List<?> items) {
        String[] names = new String[Math.max(1, items.size())];
        names[0] = "";
        for (int n = 0; n < items.size(); n++) {
            names[n] = items.get(n).toString();
        }
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(names.length - 1);
        wheel.setDisplayedValues(names);
        wheel.setValue(0);
    }

    private void notifyLinkage() {
        if (linkageListener != null) {
            linkageListener.onLinkageSelected(getSelectedProvince(), getSelectedCity(), getSelectedCounty());
        }
    }
}

// Stand-in for AndroidPicker's AddressPicker (com.github.gzuliyujiang.wheelpicker), which no
// registry serves: a bottom dialog with cancel, title and OK over linked address wheels. The
// addresses come from the app's asset china_address.json (a list of provinces, each
// {"name", "city": [{"name", "area": [{"name"}]}]}); OK hands the picked entries to the listener.
package com.github.gzuliyujiang.wheelpicker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.gzuliyujiang.dialog.DialogColor;
import com.github.gzuliyujiang.dialog.DialogConfig;
import com.github.gzuliyujiang.wheelpicker.contract.OnAddressPickedListener;
import com.github.gzuliyujiang.wheelpicker.entity.CityEntity;
import com.github.gzuliyujiang.wheelpicker.entity.CountyEntity;
import com.github.gzuliyujiang.wheelpicker.entity.ProvinceEntity;
import com.github.gzuliyujiang.wheelpicker.widget.BaseWheelLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class AddressPicker extends Dialog {
    public static final String ASSET = "china_address.json";

    private final TextView titleView;
    private final View topLineView;
    private final BaseWheelLayout wheelLayout;
    private int addressMode = BaseWheelLayout.PROVINCE_CITY_COUNTY;
    private OnAddressPickedListener onAddressPickedListener;

    public AddressPicker(Activity activity) {
        super(activity);
        DialogColor colors = DialogConfig.getDialogColor();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        LinearLayout header = new LinearLayout(activity);
        header.setGravity(Gravity.CENTER_VERTICAL);
        TextView cancelView = button(activity, android.R.string.cancel, colors.getCancelTextColor());
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        titleView = new TextView(activity);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(Color.BLACK);
        TextView okView = button(activity, android.R.string.ok, colors.getOkTextColor());
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pick();
            }
        });
        header.addView(cancelView);
        header.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        header.addView(okView);
        topLineView = new View(activity);
        topLineView.setBackgroundColor(0xFFDDDDDD);
        wheelLayout = new BaseWheelLayout(activity);
        root.addView(header);
        root.addView(topLineView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        root.addView(wheelLayout);
        setContentView(root);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    /** One of BaseWheelLayout's address modes. */
    public void setAddressMode(int mode) {
        addressMode = mode;
    }

    public void setOnAddressPickedListener(OnAddressPickedListener listener) {
        onAddressPickedListener = listener;
    }

    public BaseWheelLayout getWheelLayout() {
        return wheelLayout;
    }

    /** The line under the header. */
    public View getTopLineView() {
        return topLineView;
    }

    @Override
    public void show() {
        wheelLayout.setData(loadAddresses(getContext()), addressMode);
        super.show();
    }

    private void pick() {
        ProvinceEntity province = wheelLayout.getSelectedProvince();
        CityEntity city = wheelLayout.getSelectedCity();
        if (onAddressPickedListener != null && province != null && city != null) {
            onAddressPickedListener.onAddressPicked(province, city, wheelLayout.getSelectedCounty());
        }
        dismiss();
    }

    private static TextView button(Context context, int text, int color) {
        TextView button = new TextView(context);
        int pad = Math.round(12 * context.getResources().getDisplayMetrics().density);
        button.setPadding(pad, pad, pad, pad);
        button.setText(text);
        button.setTextColor(color);
        return button;
    }

    /** The provinces in the asset, or none when the app has no such asset. */
    static List<ProvinceEntity> loadAddresses(Context context) {
        List<ProvinceEntity> provinces = new ArrayList<>();
        try (InputStream in = context.getAssets().open(ASSET)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            JSONArray provinceArray = new JSONArray(bytes.toString("UTF-8"));
            for (int p = 0; p < provinceArray.length(); p++) {
                JSONObject provinceJson = provinceArray.getJSONObject(p);
                ProvinceEntity province = new ProvinceEntity(provinceJson.optString("name"));
                JSONArray cityArray = provinceJson.optJSONArray("city");
                for (int c = 0; cityArray != null && c < cityArray.length(); c++) {
                    JSONObject cityJson = cityArray.getJSONObject(c);
                    CityEntity city = new CityEntity(cityJson.optString("name"));
                    JSONArray areaArray = cityJson.optJSONArray("area");
                    for (int a = 0; areaArray != null && a < areaArray.length(); a++) {
                        city.getCountyList().add(new CountyEntity(areaArray.getJSONObject(a).optString("name")));
                    }
                    province.getCityList().add(city);
                }
                provinces.add(province);
            }
        } catch (IOException | JSONException e) {
            provinces.clear();
        }
        return provinces;
    }
}

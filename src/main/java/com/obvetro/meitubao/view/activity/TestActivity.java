/*
 * Sandbox screen with several unrelated widgets. onCreate reads the "using_new_icon" preference
 * (default false), then finds the views and starts the other pieces. One button compares two typed
 * strings with two AppUtil similarity measures. A text view animates its width when tapped.
 * Selecting a tab toasts its label, and a banner cycles three remote images. initViews must run
 * before initTabListener, which uses the tabLayout that initViews assigns.
 */
package com.obvetro.meitubao.view.activity;

import android.animation.ValueAnimator;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.AppUtil;
import com.obvetro.meitubao.utils.GlideHelper;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;

import java.util.ArrayList;
import java.util.List;

public class TestActivity extends BaseActivity {

    public AppBarLayout appBar;

    public TabLayout tabLayout;

    public String videoUrl ="https://cdn.example/temp_video/665a0b34-b117-11ef-a154-0242ac110008.webm";
    public TextView shensuoText;
    public TextView resultText;
    public EditText inputOne;
    public EditText inputTwo;
    public boolean usingNewIcon = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        SharedPreferences sharedPreferences = getSharedPreferences("app_settings", MODE_PRIVATE);
        usingNewIcon = sharedPreferences.getBoolean("using_new_icon",false);


        initViews();
        buildNumberText();
        initTabListener();
        initBanner();


    }

    public final void initBanner() {

        List<String> data = new ArrayList<>();
        data.add("http://image14.m1905.cn/uploadfile/2018/0907/thumb_1_1380_460_20180907013518839623.jpg");
        data.add("http://image14.m1905.cn/uploadfile/2018/0906/thumb_1_1380_460_20180906040153529630.jpg");
        data.add("http://image13.m1905.cn/uploadfile/2018/0907/thumb_1_1380_460_20180907114844929630.jpg");

        Banner banner = findViewById(R.id.banner);
        // The banner adapter loads each image URL into its holder through GlideHelper.
        // banner.start() then begins the automatic cycling.
        banner.setAdapter(new BannerImageAdapter<String>(data) {
            @Override
            public void onBindView(BannerImageHolder holder, String url, int position, int size) {
                GlideHelper.withContext(TestActivity.this).load(url).into(holder.imageView);
            }
        });

        banner.start();

    }

    public final void buildNumberText() {

        String numberText = "";

        for (int i = 0 ; i<100 ; i++){
            numberText = numberText + i+"\n";
        }
    }



    public final void initViews() {

        appBar = findViewById(R.id.appbar);
        tabLayout = findViewById(R.id.tabs);
        shensuoText = findViewById(R.id.tv_shensuo);
        inputOne = findViewById(R.id.et_1);
        inputTwo = findViewById(R.id.et_2);
        resultText = findViewById(R.id.tv);
        findViewById(R.id.butt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both measures get the same two inputs, and the result shows them joined by
                // "------", for example "相似度0.5------50.0".
                double stringSimilarity = AppUtil.getStringSimilarity(inputOne.getText().toString(), inputTwo.getText().toString());

                float similarityPercent = AppUtil.getSimilarityPercent(inputOne.getText().toString(), inputTwo.getText().toString());

                reset();
                resultText.setText("相似度"+stringSimilarity+"------"+similarityPercent);
            }
        });

        shensuoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Animates the width from its current pixel value to 300 px over 500 ms, so a view
                // 120 px wide grows and one 400 px wide shrinks.
                ValueAnimator widthAnimator = ValueAnimator.ofInt(shensuoText.getWidth(),300);
                widthAnimator.setDuration(500);

                widthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {

                        int width = (int)animator.getAnimatedValue();

                        // Changing params.width alone does not resize the view; requestLayout on
                        // every frame makes each new width take effect.
                        ViewGroup.LayoutParams params = shensuoText.getLayoutParams();
                        params.width = width;
                        shensuoText.requestLayout();
                    }
                });

                widthAnimator.start();

            }
        });

    }

    public final void reset() {
    }

    public final void initTabListener() {

        tabLayout.addOnTabSelectedListener(new TabLayout.BaseOnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // Only newly selected tabs produce the toast; tapping the tab that is already
                // selected runs onTabReselected, which does nothing.
                Toast.makeText(TestActivity.this ,"tab="+tab.getText(),Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }
}

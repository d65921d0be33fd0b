/*
 * A test screen that pulses a logo in an endless loop until the Stop button ends it with a final
 * zoom-and-fade. The logo comes from the Fresco disk cache when that image is already stored
 * there, otherwise from a "res" URI. onCreate wires the button before initAnimation builds and
 * starts the set, and onDestroy cancels it. The map field with init and parseStr builds a string
 * of font-tagged letters, separate from the animation.
 */
package com.torritro.shop.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.facebook.cache.common.CacheKey;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.request.ImageRequest;
import com.torritro.shop.R;
import com.torritro.shop.base.ShopActivity;
import com.torritro.shop.util.ImageLoader;
import com.torritro.shop.view.widget.ImageViewWrapper;

import java.util.HashMap;
import java.util.Map;

public class LoadingTestActivity extends ShopActivity {


    ImageViewWrapper ivLogo;
    Button btnStop;
    AnimatorSet animatorSet;
    /**
     * Written nowhere in the shown code.
     */
    boolean isEnd = false;
    /**
     * Set only by the Stop button, so onAnimationEnd can tell a stop from the cancel in onDestroy,
     * which also ends the set.
     */
    boolean isAnimatorEnd = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading_test);
        ivLogo = (ImageViewWrapper) findView(R.id.ivLogo);
        btnStop = (Button) findView(R.id.btnStop);
        String logo = "http://ww1.sinaimg.cn/large/610dc034jw1faaywuvd20j20u011gdli.jpg";
        // Checks only the disk cache, so the first launch shows the resource image even when the
        // network is up.
        if (isDownloaded(logo)) {
            ImageLoader.display(logo, ivLogo);
        } else {
            Uri uri = new Uri.Builder().scheme("res").path("2130903105").build();
            ivLogo.setImageURI(uri);
        }

        btnStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isAnimatorEnd = true;
                // animatorSet is built in initAnimation during onCreate, so it is set before any
                // click can reach here.
                animatorSet.end();
            }
        });
        initAnimation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the endless animation once the screen is gone; isAnimatorEnd stays false, so no
        // zoom-out runs.
        animatorSet.cancel();
    }

    /**
     * Builds the encoded cache key Fresco's default factory uses for the request and asks the main
     * file cache whether it holds that key; nothing is fetched.
     */
    private boolean isDownloaded(String uriString) {
        if (TextUtils.isEmpty(uriString)) {
            return false;
        }
        ImageRequest request = ImageRequest.fromUri(uriString);
        CacheKey cacheKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(request);
        return ImagePipelineFactory.getInstance().getMainFileCache().hasKey(cacheKey);
    }


    private void initAnimation() {
        ObjectAnimator alpha = ObjectAnimator.ofFloat(ivLogo, "alpha",  1f, 0.3f);
        alpha.setRepeatMode(ValueAnimator.REVERSE);
        // REVERSE with INFINITE makes each child swing 1 → target → 1 forever, so the set only
        // stops through end() (Stop) or cancel() (onDestroy).
        alpha.setRepeatCount(ValueAnimator.INFINITE);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(ivLogo, "scaleY",  1f, 0.5f);
        scaleY.setRepeatMode(ValueAnimator.REVERSE);
        scaleY.setRepeatCount(ValueAnimator.INFINITE);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(ivLogo, "scaleX", 1f, 0.5f);
        scaleX.setRepeatMode(ValueAnimator.REVERSE);
        scaleX.setRepeatCount(ValueAnimator.INFINITE);
        animatorSet = new AnimatorSet();
        animatorSet.playTogether(alpha, scaleY, scaleX);
        // Applies to each child, so each swing one way lasts 1000 ms and a full pulse 2000 ms.
        animatorSet.setDuration(1000);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (isAnimatorEnd)
                    ivLogo.animate().scaleX(2f).scaleY(2f).alpha(0).setDuration(1000);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();
    }


    /**
     * Maps a letter to its HTML font tag with a fixed red color; it stays empty until init runs.
     */
    Map<String, String> map = new HashMap<>();

    void init() {
        // The backslashes are escaped in the Java literal, so each stored value holds a backslash
        // before each quote of the color attribute.
        map.put("a", "<font color=\\\"#d40000\\\">a</font>");
        map.put("b", "<font color=\\\"#d40000\\\">b</font>");
        map.put("c", "<font color=\\\"#d40000\\\">c</font>");
        map.put("d", "<font color=\\\"#d40000\\\">d</font>");
    }

    /**
     * Splits the text into single characters and appends each one's mapped tag to result; it reads
     * map, so init must be called first or every lookup gives null.
     */
    void parseStr() {
        String text = "abcbbccaa";
        String[] letters = text.split("", -1);
        String result = "";
        for (String key:letters) {
            result += map.get(key);
        }
    }


}

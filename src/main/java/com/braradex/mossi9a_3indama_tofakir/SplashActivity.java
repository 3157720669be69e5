/*
 * Shows a full-screen splash screen whose start button bounces into view and opens MainActivity
 * when tapped. onCreate builds the window and wires the click listener. Each time the window gains
 * focus on API 16 or later, onWindowFocusChanged chains the bounce animator and the idle animator.
 * The bounce animator drives the start button's scale and alpha.
 */
package com.braradex.mossi9a_3indama_tofakir;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.BounceInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;

public class SplashActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageButton startButton;
    private ImageView logoView;

    static {
        // Runs once when the class loads, before any instance inflates its layout. It lets
        // AppCompat resolve vector drawables that are referenced from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    ValueAnimator createIdleAnimator() {
        ValueAnimator idleAnim = ValueAnimator.ofFloat(0, 1f);
        idleAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                // Nothing to update; this animator only adds a pause after the bounce.
            }
        });
        return idleAnim;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    ValueAnimator createBounceAnimator() {
        // Its listener reads getAnimatedFraction, which follows the BounceInterpolator set below.
        // The button grows from zero size and fades in from transparent with bounces, ending at
        // full size and opacity.
        ValueAnimator bounceAnim = ValueAnimator.ofFloat(0, 1f);
        bounceAnim.setInterpolator(new BounceInterpolator());
        bounceAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                startButton.setScaleX(animation.getAnimatedFraction());
                startButton.setScaleY(animation.getAnimatedFraction());
                startButton.setAlpha(animation.getAnimatedFraction());
            }
        });
        return bounceAnim;
    }

    @Override
    public void onClick(View view) {
        if (view == startButton) {
            startActivity(new Intent(SplashActivity.this, MainActivity.class));
            // Finishing the splash removes it from the back stack, so Back from MainActivity does
            // not return here.
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView adds content, so this order is
        // needed.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_splash);

        startButton = (ImageButton) findViewById(R.id.ibStart);
        logoView = (ImageView) findViewById(R.id.ivLogo);
        startButton.setOnClickListener(this);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onWindowFocusChanged(boolean hasFocus) {
        // The animation runs only with focus on API 16 or later. Below that, the button keeps its
        // laid-out scale and alpha.
        if (hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

            ValueAnimator bounceAnim = createBounceAnimator();
            ValueAnimator idleAnim = createIdleAnimator();

            bounceAnim.setDuration(800);
            idleAnim.setDuration(1000);

            AnimatorSet animatorSet = new AnimatorSet();
            // The idle animator starts only after the 800 ms bounce ends, so the whole set lasts
            // 1800 ms.
            animatorSet.playSequentially(bounceAnim, idleAnim);
            animatorSet.start();
        }
    }
}

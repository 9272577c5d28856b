package com.jalnotia.conversation.voice;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

/**
 * The microphone control of the practice screen: moves up while listening and grows with the
 * sound level.
 */
public class Speaker {

    /** Sound level range reported by the recognizer, in dB. */
    private static final double LEVEL_MIN = -2, LEVEL_MAX = 10;
    private static final float MAX_SCALE = 1.3f;

    private final View view;
    private final float moveDistance;
    private int colorDefault = Color.RED;
    private boolean voicing;

    public Speaker(Activity activity, View view) {
        this.view = view;
        moveDistance = 40 * activity.getResources().getDisplayMetrics().density;
    }

    /** Colour of the control when idle. */
    public void setColorDefault(int color) {
        colorDefault = color;
        setColor(color);
    }

    public void show() {
        view.setVisibility(View.VISIBLE);
    }

    public void moveUp(int ms) {
        view.animate().translationY(-moveDistance).setDuration(ms).start();
    }

    public void moveDown(int ms) {
        view.animate().translationY(0).setDuration(ms).start();
    }

    public void setVoicing(boolean voicing) {
        this.voicing = voicing;
    }

    public boolean isVoicing() {
        return voicing;
    }

    /** Shows the sound level (dB): the control grows with it and is darker while voicing. */
    public void update(double level) {
        double f = (Math.max(LEVEL_MIN, Math.min(LEVEL_MAX, level)) - LEVEL_MIN) / (LEVEL_MAX - LEVEL_MIN);
        float scale = (float) (1 + (MAX_SCALE - 1) * f);
        view.setScaleX(scale);
        view.setScaleY(scale);
        setColor(voicing ? darker(colorDefault) : colorDefault);
    }

    /** Back to idle: not voicing, normal size and the default colour. */
    public void stop() {
        voicing = false;
        view.setScaleX(1);
        view.setScaleY(1);
        setColor(colorDefault);
    }

    /** Keeps a shape background (e.g. a circle) and only recolours it. */
    private void setColor(int color) {
        Drawable background = view.getBackground();
        if (background instanceof GradientDrawable) ((GradientDrawable) background.mutate()).setColor(color);
        else view.setBackgroundColor(color);
    }

    private static int darker(int color) {
        return Color.argb(Color.alpha(color), Color.red(color) * 3 / 4, Color.green(color) * 3 / 4,
                Color.blue(color) * 3 / 4);
    }
}

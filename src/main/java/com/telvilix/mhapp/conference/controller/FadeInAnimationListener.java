/*
 * Restarts the fragment's fade-in animation on its self-status view each time the animation it
 * listens to ends; the fragment field must be set first.
 */
package com.telvilix.mhapp.conference.controller;

import android.view.animation.Animation;

class FadeInAnimationListener implements Animation.AnimationListener {
    ConferenceFragment fragment;

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        fragment.selfStatus.startAnimation(fragment.fadeInAnimation);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}

/*
 * Wraps one ImageView so it can travel as an event; getK1HomeView returns that same view.
 */
package com.selnevik.event;

import android.widget.ImageView;

/**
 * 图片
 */
public class K1HomeSensorEvent {

	private ImageView image;
	public K1HomeSensorEvent(ImageView k1_home_back) {
		
		image=k1_home_back;
	}
	public ImageView getK1HomeView() {
        return image;
    }

}

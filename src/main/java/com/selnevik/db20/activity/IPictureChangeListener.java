package com.selnevik.db20.activity;

/**
 * Told when a viewer deleted a picture or recording of the album, so the album reloads.
 */
public interface IPictureChangeListener {
	void onPictureChange();
}

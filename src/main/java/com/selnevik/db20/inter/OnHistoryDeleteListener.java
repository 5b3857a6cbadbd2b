package com.selnevik.db20.inter;

/**
 * Told when a cloud history record was deleted from a playback screen, so the list reloads.
 */
public interface OnHistoryDeleteListener {
	void onSuccess();
}

package com.selnevik.db20.view;

/**
 * Result of the DB20 calendar popup: the camera calendar's result (months 1-12; a single picked
 * day has endDay -1, end month and year then equal the begin ones; nothing picked gives -1
 * everywhere).
 */
public interface ICalenderCallback extends com.selnevik.ip116.view.ICalenderCallback {
}

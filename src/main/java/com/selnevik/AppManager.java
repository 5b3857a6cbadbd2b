package com.selnevik;

import android.app.Activity;

import java.util.Stack;

/**
 * Keeps the app's open activities, in the order they were added, so that screens can close
 * others: every one but those of a given class, or all of them.
 */
public class AppManager {

	private static Stack<Activity> activityStack;
	private static AppManager instance;

	private AppManager() {
	}

	public static AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	/**
	 * Adds an activity to the stack.
	 */
	public void addActivity(Activity activity) {
		if (activityStack == null) {
			activityStack = new Stack<Activity>();
		}
		activityStack.add(activity);
	}

	/**
	 * Drops an activity from the stack without finishing it.
	 */
	public void removeActivity(Activity activity) {
		if (activity != null && activityStack != null) {
			activityStack.remove(activity);
		}
	}

	/**
	 * Finishes every tracked activity that is not an instance of cls, and drops it from the stack.
	 * Activities of cls stay open and tracked.
	 */
	public void finishNotSpecifiedActivity(Class<?> cls) {
		if (activityStack == null) {
			return;
		}
		for (int i = activityStack.size() - 1; i >= 0; i--) {
			Activity activity = activityStack.get(i);
			if (activity != null && activity.getClass().equals(cls)) {
				continue;
			}
			activityStack.remove(i);
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/**
	 * Finishes every tracked activity and empties the stack.
	 */
	public void finishAllActivity() {
		if (activityStack == null) {
			return;
		}
		for (int i = 0; i < activityStack.size(); i++) {
			Activity activity = activityStack.get(i);
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
		activityStack.clear();
	}
}

package com.base.utils.task;

import android.content.Context;

/**
 * A module's entry: StartModuleActivity hands it the route path and the caller's parameters.
 */
public interface TaskDistribution {

  void distribution(Context context, String route, Object... objects);
}

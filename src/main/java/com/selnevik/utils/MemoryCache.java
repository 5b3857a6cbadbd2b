/*
 * Gives one shared instance over a native key-value store; storage lives behind the native
 * methods, and this class adds only logging, key prefixes and empty-string defaults.
 */
package com.selnevik.utils;

public class MemoryCache {
  private static final Log LOG = Log.getLog();
  private static final MemoryCache instance = new MemoryCache();

  /**
   * Logs both key and value at verbose level before storing.
   */
  public void set(String key, String value) {
    LOG.v("saved in memory value " + key + " = " + value);
    native_set(key, value);
  }
  
  /**
   * Reads key "Cloud" + id, so id "7" reads "Cloud7"; a missing value becomes an empty string.
   */
  public String getCloud(String id) {
	    String json = native_get("Cloud" + id);
	    if (json == null) json = "";
	    return json;
	  }
  
  public void clearMemoryCache() {
    native_clear();
  }
  
  public String[] getKeyset() {
    return native_get_keys();
  }
  
  public void removeKey(String key) {
    native_erase(key);
  }

  public String get(String key) {
    String value = native_get(key);
    if (value == null) return "";
    return value;
  }
  
  public String getPlanInfo(int key) {
	    String json = native_get("PlanInfo" + key);
	    if (json == null) json = "";
	    return json;
	  }

  /**
   * The typed getters pass the native result straight through, so any default for a missing key
   * comes from the native side.
   */
  public boolean get_boolean(String key) {
    return native_get_boolean(key);
  }

  public int get_int(String key) {
    return native_get_int(key);
  }
  
  public double get_double(String key) {
    return native_get_double(key);
  }
  
  private static native void native_set(String key, String value);
  private static native String native_get(String key);
  private static native String[] native_get_keys();
  private static native void native_erase(String key);
  private static native boolean native_get_boolean(String key);
  private static native void native_clear();
  private static native int native_get_int(String key);
  private static native double native_get_double(String key);

  private MemoryCache() {
  }

  public static MemoryCache getInstance() {
    return instance;
  }

}

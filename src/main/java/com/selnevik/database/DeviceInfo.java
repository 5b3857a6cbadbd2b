package com.selnevik.database;

/**
 * Entry type of MainApplication's in-memory device map (getMemoryDevice), keyed by gid. Nothing
 * in the program reads or writes fields of it yet.
 */
public class DeviceInfo {
}

/*
 * Callback a fragment implements to handle a back press.
 */
package com.selnevik;

/**
 * 自定义fragment回退监听接口
 */
public interface OnFragmentBackListener {
    public boolean onBack();
}

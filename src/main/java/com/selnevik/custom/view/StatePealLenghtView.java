package com.selnevik.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Siren peal-length state area of the siren screen; the screen keeps a field of this type but
 * draws nothing into it.
 */
public class StatePealLenghtView extends View {

    public StatePealLenghtView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

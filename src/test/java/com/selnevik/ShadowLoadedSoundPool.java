package com.selnevik;

import android.content.Context;
import android.media.SoundPool;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSoundPool;

/** The host's part: the phone's sound pool; the one the app loaded a sound into last is kept, so a test can finish the load and hear what plays. */
@Implements(SoundPool.class)
public class ShadowLoadedSoundPool extends ShadowSoundPool {
    private static SoundPool loaded;
    @RealObject
    private SoundPool pool;

    @Implementation
    @Override
    protected int load(Context context, int resId, int priority) {
        loaded = pool;
        return super.load(context, resId, priority);
    }

    /** The pool the app loaded a sound into last, or null. */
    public static SoundPool loaded() {
        return loaded;
    }
}

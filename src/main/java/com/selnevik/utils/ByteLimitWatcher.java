package com.selnevik.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.nio.charset.Charset;

/**
 * Keeps the text of an EditText within MAX_BYTES bytes of UTF-8 (names and settings sent to the
 * devices and the cloud): text past the limit is cut off at the end, never inside a character.
 */
public class ByteLimitWatcher implements TextWatcher {

    public static final int MAX_BYTES = 32;
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final EditText mEditText;

    public ByteLimitWatcher(EditText editText) {
        mEditText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        if (text.getBytes(UTF8).length <= MAX_BYTES) {
            return;
        }
        // Longest prefix of whole code points that fits.
        int end = 0;
        int bytes = 0;
        while (end < text.length()) {
            int cp = text.codePointAt(end);
            int len = new String(Character.toChars(cp)).getBytes(UTF8).length;
            if (bytes + len > MAX_BYTES) {
                break;
            }
            bytes += len;
            end += Character.charCount(cp);
        }
        // delete() calls this watcher again; the shortened text then fits and it returns. A
        // cursor inside the cut part moves to the new end.
        s.delete(end, s.length());
    }
}

package com.dravefen.module_zliblivedatabus;

/** @noinspection ALL*/
public final class R {
    private R() {
    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 2131492910;
    }
}

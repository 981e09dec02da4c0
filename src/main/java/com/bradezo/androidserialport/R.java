package com.bradezo.androidserialport;

public final class R {
    private R() {}

    public static final class string {
        public static final int app_name = 2131624053;

        private string() {}
    }
}

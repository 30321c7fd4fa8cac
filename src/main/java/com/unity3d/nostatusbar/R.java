package com.unity3d.nostatusbar;

public final class R {

    public static final class style {
        public static int UnityStatusBarTheme = 2131689753;
        public static int UnityTransparentStatusBarTheme = 2131689756;

        private style() {
        }
    }

    private R() {
    }
}

// Stand-in for the Baidu ad SDK's AppActivity (com.baidu.mobads), the SDK's landing-page screen;
// no ad: setting its action bar theme does nothing.
package com.baidu.mobads;

/**
 * setActionBarColorTheme ignores its argument here, while the SDK applies the theme to its
 * landing-page action bar.
 */
public class AppActivity {

    public enum ActionBarColorTheme {
        ACTION_BAR_WHITE_THEME
    }

    public static void setActionBarColorTheme(ActionBarColorTheme theme) {
    }
}

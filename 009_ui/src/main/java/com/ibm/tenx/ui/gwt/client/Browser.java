package com.ibm.tenx.ui.gwt.client;

import java.io.Serializable;

enum Browser implements Serializable {
    IE,
    CHROME,
    FIREFOX,
    OTHER;

    private static Browser s_browserType;
    
    /**
     * Finds the browser once and caches it for the page.
     */
    static Browser getType() {
        if (s_browserType == null) {
            String currentBrowser = getBrowser();
            if (currentBrowser.equals("ie")) {
                s_browserType = IE;
            }
            else if (currentBrowser.equals("chrome")) {
                s_browserType = CHROME;
            }
            else if (currentBrowser.equals("firefox")) {
                s_browserType = FIREFOX;
            }
            else {
                s_browserType = OTHER;
            }
        }

        return s_browserType;
    }

    /**
     * Chrome is tested before Safari because the Chrome user agent string also contains "Safari".
     * Only the listed MSIE versions count as IE. The default "Other" matches no case and ends up
     * as OTHER.
     */
    private native static String getBrowser() /*-{
        var name = "Other";
    
        if (-1 != $wnd.navigator.userAgent.indexOf('MSIE 6.0')) {
            name = "ie";
        }
        else if (-1 != $wnd.navigator.userAgent.indexOf('MSIE 7.0')) {
            name = "ie";
        }
        else if (-1 != $wnd.navigator.userAgent.indexOf('MSIE 8.0')) {
            name = "ie";
        }
        else if (-1 != $wnd.navigator.userAgent.indexOf('MSIE 9.0')) {
            name = "ie";
        }
        else if (-1 != $wnd.navigator.userAgent.indexOf('Chrome')) {
            name = "chrome";
        }
        else if (-1 != $wnd.navigator.userAgent.indexOf('Safari')) {
            name = "safari";
        }
        else if (-1 != $wnd.navigator.userAgent.indexOf('Firefox')) {
            name = "firefox";
        }

        return name;
    }-*/;
}

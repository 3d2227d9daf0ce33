package com.ibm.tenx.ui.gwt.client;

import com.google.gwt.user.client.Timer;

class ResizeManager {

    /**
     * Dirty flag that collapses many resize requests into one notify.
     */
    private static boolean s_resizeNeeded;
    
    private ResizeManager() {
    }

    /**
     * This method should be called when a resize is needed.  It can
     * be called multiple times but notifyResize() will actually be called only once 
     * when notifyResizeIfNeeded() is called.
     */
    static void setResizeNeeded() {
        s_resizeNeeded = true;
    }

    /**
     * Triggers a resize of the page if a resize is needed.
     */
    static void notifyResizeIfNeeded() {
        if (s_resizeNeeded) {
            notifyResize();
            // The flag is cleared only after scheduling, so requests made before this point are
            // merged into that single resize.
            s_resizeNeeded = false;
        }
    }

    static void notifyResize() {
        // The constructor schedules itself, so no reference is kept; each call adds another 100 ms
        // timer that resizes the whole page.
        new NotifyRequiresResizeTimer();
    }

    private static final class NotifyRequiresResizeTimer extends Timer {

        private NotifyRequiresResizeTimer() {
            schedule(100);
        }

        @Override
        public void run() {
            WidgetUtil.onResize(Page.getInstance());
        }
    }

}

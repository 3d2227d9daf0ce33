/*
 * Central client error handler: it reports a failure to the user through SystemDialog and stops
 * page polling. For unexpected errors it also sends the message and stack trace to the server log
 * service. handleException picks the reaction by exception kind, and log unwraps single-cause
 * umbrella exceptions before sending. A static flag blocks re-entry while a failure is being
 * handled.
 */
package com.ibm.tenx.ui.gwt.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.shared.UmbrellaException;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.rpc.InvocationException;
import com.ibm.tenx.ui.gwt.shared.ClientMessage;
import com.ibm.tenx.ui.gwt.shared.event.ComponentEvent;
import com.ibm.tenx.ui.gwt.shared.service.Service;
import com.ibm.tenx.ui.gwt.shared.service.ServiceAsync;
import com.ibm.tenx.ui.gwt.shared.service.ServiceException;

class ExceptionUtil {

    /**
     * Cleared while handleException runs and restored in its finally block, so a failure raised
     * during handling only prints its stack trace and stops polling.
     */
    private static boolean s_logExceptions = true;
    
    private ExceptionUtil() {
    }
    
	static void handleException(Throwable t) {
		Page page = Page.getInstance();
		if (page != null && page.sentClosed()) {
			//client window was closed. Suppress the exception.
			return;
		}
        t.printStackTrace();
        if (page != null) {
            page.stopPolling();
        }
        
        if (!s_logExceptions) {
            //don't allow nested logging
            return;
        }
        
        try {
            s_logExceptions = false;
            if (t instanceof ServiceException) {
                ServiceException e = (ServiceException)t;
                
                //determine if the exception happened due to an interactive event
                ComponentEvent event = WidgetUtil.getEventInFlight();
                boolean interactiveEvent = true;
                // Only background traffic such as GET_UPDATES and PROPERTY_CHANGED may be treated
                // as a silent session expiry; interactive events still show the dialog. With no
                // event in flight (the page request), the dialog is shown.
                if (event != null) {
                    switch (event.getType()) {
                        case GET_UPDATES:
                        case PROPERTY_CHANGED:
                            interactiveEvent = false;
                            break;
                    }
                }

                if (!interactiveEvent && !e.isAuthenticated() && e.getType() == 1) {
                    //session expired
                    Page.getInstance().doSessionExpired();
                    return;
                }
                
                String title = e.getShortMessage();
                String text = e.getMessage();
                // Type 1 is the only type shown without the error flag; types 0 and 1 share one
                // dialog form, type 2 uses another, and every other type uses a third.
                boolean error = (e.getType() != 1);
                switch (e.getType()) {
                    case 0:
                    case 1:
                        SystemDialog.showDialog(title, text, error, true, true);
                        break;
                    case 2:
                        SystemDialog.showDialog(title, text, error, true, false);
                        break;
                    default:
                        SystemDialog.showDialog(title, text, error, false, false);
                        break;
                }
            } else if (t instanceof com.google.gwt.user.client.rpc.InvocationException) {
                // Any RPC invocation failure gets a fixed network error dialog and is not sent to
                // the server log.
                SystemDialog.showDialog(ClientMessage.SYSTEM_ERROR.translate(), ClientMessage.NETWORK_ERROR.translate(),
                        true, true, false);
            } else {
                try {
                    // Logging failures are swallowed so the generic dialog is still shown.
                    log(t);
                } catch (Throwable ignore) {
                    //ignore
                }
                SystemDialog.showDialog(ClientMessage.A_SYSTEM_ERROR_HAS_OCCURRED.translate());
            }
        } finally {
            s_logExceptions = true;
        }
    }
    
    /**
     * Sends the message of the innermost single cause, or its toString when the message is null,
     * with its stack trace and the permutation strong name at ERROR level. The call's result is
     * ignored, and a failure to create or call the service is only printed.
     */
    public static final void log(Throwable t) {
        t = getCausedBy(t);
        
        String msg = t.getMessage();
        if (msg == null) {
            msg = t.toString();
        }
        String permutationStrongName = GWT.getPermutationStrongName();
        try {
            ServiceAsync svc = GWT.create(Service.class);
            svc.log(permutationStrongName, "ERROR", msg, t.getStackTrace(), new AsyncCallback<Void>() {

                @Override
                public void onFailure(Throwable caught) {
                    //ignore
                }

                @Override
                public void onSuccess(Void result) {
                    //ignore
                }
            });
        } catch (Throwable t2) {
            t2.printStackTrace();
        }
    }

    @SuppressWarnings("deprecation")
    private static Throwable getCausedBy(Throwable t) {
        if (t instanceof com.google.gwt.event.shared.UmbrellaException) {
            com.google.gwt.event.shared.UmbrellaException ue = (com.google.gwt.event.shared.UmbrellaException)t;
            if (ue.getCauses().size() == 1) {
                return getCausedBy(ue.getCauses().iterator().next());
            }
        }
        return t;
    }
	
	static native void closeBrowserWindow() /*-{
		$wnd.open('', '_self', '');
		$wnd.close();
	}-*/;
}

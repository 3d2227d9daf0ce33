/*
 * Concrete web service class that adds nothing and takes all its behaviour from WebServiceBrowser.
 */
package com.ibm.tenx.ws;

import com.ibm.tenx.ws.ui.WebServiceBrowser;

public class WebService extends WebServiceBrowser {
}

package com.ibm.tenx.ui.mobile;

import com.ibm.tenx.ui.Hyperlink;
import com.ibm.tenx.ui.VerticalPanel;
import com.ibm.tenx.ui.misc.HorizontalAlignment;

import java.net.URL;

/**
 * Mobile view listing centred hyperlinks vertically.
 */
public class HyperlinkListView extends MobileView {

  public HyperlinkListView(Object title) {
    super(title);
    // Subclasses keep this base style.
    if (getClass() != HyperlinkListView.class) {
      addStyle(HyperlinkListView.class.getSimpleName());
    }
    VerticalPanel vp = new VerticalPanel();
    vp.setFullWidth();
    setContent(vp);
  }

  /** Show link text, linking to url in new window */
  public void add(Object text, String url) {
    add(new Hyperlink(text, url, "_blank"));
  }

  /** Show link text, linking to url in new window */
  public void add(Object text, URL url) {
    add(new Hyperlink(text, url, "_blank"));
  }

  public void add(Hyperlink link) {
    ((VerticalPanel) getContent()).add(link);
    ((VerticalPanel) getContent()).setHorizontalAlignment(link, HorizontalAlignment.CENTER);
  }
}

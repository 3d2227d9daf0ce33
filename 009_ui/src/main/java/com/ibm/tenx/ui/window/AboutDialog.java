package com.ibm.tenx.ui.window;

import com.ibm.tenx.ui.HTML;
import com.ibm.tenx.ui.Label;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.VerticalPanel;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.page.Page;
import com.ibm.tenx.ui.servlet.PageServlet;

public class AboutDialog extends Dialog
{
   private static final int SPLASH_WIDTH = 650;
   private static final int SPLASH_HEIGHT = 503;

   public AboutDialog()
   {
      this(Page.currentPage().getTitle(), Page.currentPage().getProductVersion(), Page.currentPage().getProductCopyright(), false);
   }

   public AboutDialog(String title, String version, String copyright, boolean copyrightContainsHTML)
   {
      // Buttons.NONE makes Dialog give the footer zero height, so the splash area is not reduced
      // by a button bar.
      super(title, SPLASH_WIDTH, SPLASH_HEIGHT, true, Buttons.NONE);

      // Widens the window by a border on each side so the content keeps 650px. For example, with a
      // 5px border the width becomes 650 + 10 = 660.
      setWidth(SPLASH_WIDTH + getInt(Property.WINDOW_BORDER_THICKNESS) * 2);
      // The height adds the header once and the border twice. For example, a 30px header and 5px
      // border give 503 + 30 + 10 = 543.
      setHeight(SPLASH_HEIGHT + getInt(Property.WINDOW_HEADER_HEIGHT) + getInt(Property.WINDOW_BORDER_THICKNESS) * 2);

      setMaximizable(false);
      setMinimizable(false);
      setResizable(false);

      VerticalPanel content = new VerticalPanel();

      Label productTitle = new Label(title);
      productTitle.addStyle(Style.TITLE);
      content.add(productTitle);

      // Clicking the product version label displays the 10x version number
      Label productVersion = new Label(version);
      productVersion.addStyle(Style.VERSION);
      productVersion.addActionListener(new ActionListener()
      {
         public void onActionPerformed(ActionEvent e)
         {
            close();
            Acknowledgement.show("10x Application Development Platform<BR/>Version " + com.ibm.tenx.core.System.getVersion(PageServlet.class));
         }
      });
      content.add(productVersion);

      if (copyrightContainsHTML)
      {
         HTML productCopyright = new HTML(copyright);
         productCopyright.addStyle(Style.COPYRIGHT);
         content.add(productCopyright);
      }
      else
      {
         Label productCopyright = new Label(copyright);
         productCopyright.setInterpretNewlines(true);
         productCopyright.addStyle(Style.COPYRIGHT);
         content.add(productCopyright);
      }

      setContent(content);
   }
}

/*
 * Shows an error in a modal alert dialog with an OK button and an error icon. Given a Throwable,
 * createContent picks the body. A ValidationException with causes but no reasons becomes a list of
 * invalid field labels and other problems. A BaseException becomes HTML. Anything else becomes its
 * message, or a generic system-error text when that is null. Non-validation throwables are logged
 * as the dialog is built. Listed validation causes make the dialog taller.
 */
package com.ibm.tenx.ui.window;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.core.log.Logger;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.HTML;
import com.ibm.tenx.ui.Icon;
import com.ibm.tenx.ui.Label;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.form.field.FieldValidationException;
import com.ibm.tenx.ui.form.field.RequiredFieldException;
import com.ibm.tenx.ui.misc.Color;
import com.ibm.tenx.ui.misc.IconDefinition;
import com.ibm.tenx.ui.page.Page;
import com.ibm.tenx.ui.page.StyleSheet;
import com.ibm.tenx.ui.util.ExceptionUtil;
import com.ibm.tenx.ui.util.SafeHtmlBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Specialized dialog for displaying an error message.
 */
public class ErrorDialog extends IconDialog
{
   private static final Logger s_log = Logger.getLogger(ErrorDialog.class);

   public ErrorDialog(Object title, Object msg)
   {
      this(title, getDefaultWidth(), getDefaultHeight(), true, Buttons.OK, getIconToDisplay(), msg);
   }

   public ErrorDialog(Throwable t)
   {
      // createContent must be static because it runs inside the this(...) call, before the object
      // exists.
      this(UIMessages.ERROR, getDefaultWidth(), getDefaultHeight(), true, Buttons.OK, getIconToDisplay(), createContent(t));

      if (t instanceof ValidationException)
      {
         ValidationException ve = (ValidationException)t;

         // A ValidationException with no reasons but with causes lists the causes.  Size the dialog to fit
         // these messages.
         if (ve.getReasons().isEmpty() && !ve.getCauses().isEmpty())
         {
            // The dialog is 200px for two causes and changes 20px for each cause above or below
            // that. For example, 5 causes give 200 + 20 * 3 = 260 and 1 cause gives 180. The max
            // keeps the height at 20px or more.
            setHeight(Math.max(200 + (20 * (ve.getCauses().size() - 2)), 20));  // Give it an extra 20px per cause over 2
         }
      }
      else
      {
         // Log non-validation errors right away
         s_log.error(t);
      }
   }

   public ErrorDialog(Object title, int width, int height, boolean modal, Buttons buttons, Icon icon, Object msg)
   {
      super(title, width, height, modal, buttons, icon, msg);
      // The alert-dialog role lets assistive technology announce the dialog as an interruption.
      setRole(AriaRole.ALERTDIALOG);
      if (getClass() != ErrorDialog.class)
         addStyle(ErrorDialog.class.getSimpleName());
   }

   private static Icon getIconToDisplay()
   {
      if (Page.currentPage().getStyleSheets().contains(StyleSheet.DESKTOP_ONE_UI))
         return Icon.error24();
      else
         return new Icon(IconDefinition.CLOSE_CANCEL_ERROR, Color.WHITE, Icon.Size.LARGE);
   }

   private static Component createContent(Throwable t)
   {
      if (t instanceof ValidationException)
      {
         ValidationException ve = (ValidationException)t;

         // A ValidationException with no reasons but with causes lists the causes. 
         if (ve.getReasons().isEmpty() && !ve.getCauses().isEmpty())
         {
            List<String> fieldLabels = new ArrayList<String>();
            List<String> otherProblems = new ArrayList<String>();

            // Each cause goes into exactly one of the two lists.
            for (ValidationException cause : ve.getCauses())
            {
               if (cause instanceof FieldValidationException)
               {
                  // A cause with a label is reported by label only. Without a label, a
                  // RequiredFieldException gets the generic missing-value text and any other cause
                  // uses its own localized message.
                  String fieldLabel = StringUtil.toString(((FieldValidationException)cause).getLabel());
                  if (fieldLabel != null)
                     fieldLabels.add(fieldLabel);
                  else if (cause instanceof RequiredFieldException)
                     otherProblems.add(UIMessages.REQUIRED_VALUE_IS_MISSING.translate());
                  else
                     otherProblems.add(cause.getLocalizedMessage());
               }
               else
               {
                  otherProblems.add(cause.getLocalizedMessage());
               }
            }

            if (fieldLabels.isEmpty() && otherProblems.isEmpty())
               return new HTML(ExceptionUtil.toHTML(ve));

            SafeHtmlBuilder builder = new SafeHtmlBuilder();

            // When both lists have entries, they are wrapped in one outer list. The field group is
            // the first item and each other problem follows as its own item. For example, labels
            // Name and Email plus one range error give two top-level items.
            if (fieldLabels.size() > 0 && otherProblems.size() > 0)
            {
               builder.appendHtmlConstant("<ul>\n");
               builder.appendHtmlConstant("<li>\n");
            }

            if (!fieldLabels.isEmpty())
            {
               // Text and labels go through appendEscaped, so markup inside messages is shown as
               // text. The fixed tags use appendHtmlConstant.
               builder.appendEscaped(UIMessages.THE_FOLLOWING_FIELDS_ARE_REQUIRED_OR_INVALID.translate() + "\n");

               builder.appendHtmlConstant("<ul>\n");

               for (String fieldLabel : fieldLabels)
               {
                  builder.appendHtmlConstant("<li>");
                  builder.appendEscaped(fieldLabel);
                  builder.appendHtmlConstant("</li>\n");
               }

               builder.appendHtmlConstant("</ul>\n");
            }

            if (fieldLabels.size() > 0 && otherProblems.size() > 0)
               builder.appendHtmlConstant("</li>\n");

            if (!otherProblems.isEmpty())
            {
               // A single problem with no field labels is shown as plain text instead of a list
               // item.
               if (fieldLabels.isEmpty() && otherProblems.size() == 1)
                  builder.appendEscaped(otherProblems.get(0) + "\n");
               else
               {
                  for (String otherProblem : otherProblems)
                  {
                     builder.appendHtmlConstant("<li>");
                     builder.appendEscaped(otherProblem);
                     builder.appendHtmlConstant("</li>\n");
                  }
               }
            }

            if (fieldLabels.size() > 0 && otherProblems.size() > 0)
               builder.appendHtmlConstant("</ul>");

            // A hint pointing to hover help always follows the list, after a line break.
            builder.appendHtmlConstant("<br/>");
            builder.appendEscaped(UIMessages.CLICK_HOVER_HELP_FOR_MORE_INFORMATION);

            return new HTML(builder.toSafeHtml().asString());
         }
      }

      // Other BaseExceptions, including validation ones that have reasons or no causes, fall
      // through to the HTML rendering.
      if (t instanceof BaseException)
         return new HTML(ExceptionUtil.toHTML((BaseException)t));

      Object msg = t.getMessage();
      if (msg == null)
         msg = UIMessages.A_SYSTEM_ERROR_HAS_OCCURRED;

      return new Label(msg);
   }
}

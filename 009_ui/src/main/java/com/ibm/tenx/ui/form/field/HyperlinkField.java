package com.ibm.tenx.ui.form.field;

import com.ibm.tenx.core.i18n.Message;
import com.ibm.tenx.ui.Hyperlink;

import java.net.URL;

/**
 * A form field for displaying hyperlinks.
 * 
 */
public class HyperlinkField extends NonEditableField<String> {

   public HyperlinkField(Object label) {
      super(label);
   }

   @Override
   protected FieldViewer createViewer() {
      // Starts with empty text and URL; the field value supplies them later.
      return new Hyperlink("", "");
   }

   /**
    * Sets the URL value for the Hyperlink represented by the field
    * 
    * @param url
    *           the URL
    */
   public void setURL(URL url) {
      // With no value yet, the URL becomes the field value; otherwise only the link target changes
      // and the displayed value is kept. A null URL here throws a NullPointerException.
      if (getValue() == null)
         setValue(url.toExternalForm());
      else
         ((Hyperlink) getViewer()).setURL(url);
   }

   /**
    * Sets the URL value for the Hyperlink represented by the field
    * 
    * @param url
    *           the URL
    */
   public void setURL(String url) {
      if (getValue() == null)
         setValue(url);
      else
         ((Hyperlink) getViewer()).setURL(url);
   }

   /**
    * Gets the URL value for the Hyperlink represented by the field
    * 
    * @return the URL
    */
   public String getURL() {
      return ((Hyperlink) getViewer()).getURL();
   }

   /**
    * Sets the text value of the Hyperlink represented by the field
    * 
    * @param text
    *           the text for the Hyperlink
    */
   public void setText(Message text) {
      // Translated once at call time, so a later locale change does not update the text.
      setText(text.translate());
   }

   /**
    * Sets the text value of the Hyperlink represented by the field
    * 
    * @param text
    *           the text for the Hyperlink, may be null
    */
   public void setText(String text) {
      ((Hyperlink) getViewer()).setText(text);
   }

   /**
    * Gets the text value for the Hyperlink represented by the field
    * 
    * @return the text
    */
   public String getText() {
      return ((Hyperlink) getViewer()).getText();
   }

   /**
    * Sets the target window or frame name for the hyperlink represented by the
    * field.
    * 
    * @param target
    *           the target window or frame name
    */
   public void setTarget(String target) {
      ((Hyperlink) getViewer()).setTarget(target);
   }

   /**
    * Gets the target window or frame name for the hyperlink represented by the
    * field
    * 
    * @return the target window or frame name
    */
   public String getTarget() {
      return ((Hyperlink) getViewer()).getTarget();
   }
}

package com.ibm.tenx.core.i18n;

import java.util.Arrays;
import java.util.Locale;

/**
 * Gender sensitive message extends Message<br>
 *
 * Check this translated text in each language file. If the translated text is gender sensitive, then generate another message key by adding "_" and the upper case English translated text.<br>
 * If there is no matched message key defined in the language file, then ignore the first argument and use the original message key to get the translated text.<br>
 * If there is a matched message key defined, then it can be used to get a gender sensitive translated text and use the rest arguments to format the translated text<br>
 *
 * The class checks the English translated message for each first argument, if it's missing, then ignore the first argument and use the original message key to get the translated text.<br>
 * If not, then use new message key composed of original message key and uppercased English translation for the first argument to get the translated text matching the gender<br>
 */
public class GenderSensitiveMessage extends Message
{
  public GenderSensitiveMessage()
  {
  }

  public GenderSensitiveMessage(String key, Object ... args)
  {
    super(key, args);
  }

  @Override
  protected GenderSensitiveMessage createNewMessage(String key, Object ... args)
  {
    return new GenderSensitiveMessage(key, args);
  }

  @Override
  public String translate(Locale locale)
  {
    String text = super.translateText(locale);

    Object[] args = getArgs();

    // A null or missing first argument skips the gender lookup and keeps the plain translation.
    if (args != null && args.length > 0 && args[0] != null)
    {
      String arg0EnglishText = null;
      if (args[0] instanceof Message)
      {
        // Get first argument's English text
        arg0EnglishText = getMessageManager().getText((Message)args[0], Locale.ENGLISH);
      }
      else
      {
        // Look up the English text registered under the first argument's translated text
        arg0EnglishText = getMessageManager().getText(new Message(args[0].toString()), locale);
      }

      if (arg0EnglishText != null)
      {
        // For example key "x.msg" with first argument "Table" gives "x.msg_TABLE".
        String key = getKey() + "_" + arg0EnglishText.toUpperCase();
        String alternativeText = getMessageManager().getText(new Message(key), locale);

        // English never uses the alternative, since the plain text already fits.
        if (alternativeText != null && !locale.getLanguage().equals("en"))
        {
          if (args.length == 1)
          {
            text = alternativeText;
          }
          else
          {
            // format the alternative text with the remaining arguments
            Object[] newArgs = Arrays.copyOfRange(args, 1, args.length);
            text = replaceArgs(alternativeText, newArgs, locale);
          }
        }
      }
    }

    text = changeCase(text);

    return text;
  }
}

package com.ibm.tenx.core.i18n;

/**
 * A message type that always returns the same text in English irrespective of locale.
 */
public class EnglishMessage extends Message
{
  private String _text;

  public EnglishMessage(String text)
  {
    // The key is null; append treats this as an empty message and returns the appended one
    // instead only when the text is null too.
    super((String) null);
    _text = text;
  }

  public EnglishMessage(String key, String text, Object... args)
  {
    super(key, args);
    _text = text;
  }

  public String getText()
  {
    return _text;
  }

  @Override
  public String getFallbackText()
  {
    return _text;
  }

  @Override
  public Message createNewMessage(String key, Object... args)
  {
    // The fixed text is carried over so args, toLowerCase and toUpperCase keep it.
    return new EnglishMessage(key, _text, args);
  }
}

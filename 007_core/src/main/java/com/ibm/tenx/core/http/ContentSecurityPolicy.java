package com.ibm.tenx.core.http;

/**
 * The value of the Content-Security-Policy header sent with the platform's pages.
 */
public class ContentSecurityPolicy
{
  /**
   * The policy for pages of the platform: everything from the page's own origin; the pages use
   * inline scripts and styles, scripts that evaluate code, and data URLs for images and fonts.
   */
  private static final ContentSecurityPolicy s_defaultPolicy = new ContentSecurityPolicy(
    "default-src 'self'; script-src 'self' 'unsafe-inline' 'unsafe-eval'; "
      + "style-src 'self' 'unsafe-inline'; img-src 'self' data:; font-src 'self' data:; "
      + "frame-ancestors 'self'");

  private String _policy;

  /**
   * @param policy the header value, e.g. "default-src 'self'"
   */
  public ContentSecurityPolicy(String policy)
  {
    _policy = policy;
  }

  /**
   * @return the policy used unless a servlet sets its own
   */
  public static ContentSecurityPolicy getDefaultPolicy()
  {
    return s_defaultPolicy;
  }

  /**
   * @return the header value
   */
  @Override
  public String toString()
  {
    return _policy;
  }
}

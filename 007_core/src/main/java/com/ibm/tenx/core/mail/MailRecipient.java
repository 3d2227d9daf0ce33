package com.ibm.tenx.core.mail;

/**
 * Mail recipient.
 */
public class MailRecipient {
}

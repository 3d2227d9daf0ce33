package com.ibm.tenx.core.mail;

/**
 * Mail sender.
 */
public class MailSender {
}

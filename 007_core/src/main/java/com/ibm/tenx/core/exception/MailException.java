/*
 * Maps each failed Mail to the Throwable behind it, and adding the same mail twice keeps only the
 * later cause.
 */
package com.ibm.tenx.core.exception;

import com.ibm.tenx.core.mail.Mail;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class MailException extends BaseException
{
	private Map<Mail, Throwable> _failuresByMail = new HashMap<Mail, Throwable>();

	public MailException(Object reason)
	{
		super(reason);
	}

	public MailException(Throwable cause)
	{
		super(cause);
	}

	public MailException(Object mailOrReason, Throwable cause)
	{
		super(mailOrReason, cause);

		// Only a Mail first argument is recorded; any other value is just the reason.
		if (mailOrReason instanceof Mail)
		{
			addFailure((Mail) mailOrReason, cause);
		}
	}

	public void addFailure(Mail mail, Throwable cause)
	{
		_failuresByMail.put(mail, cause);
	}

	public Collection<Mail> getFailed()
	{
		return _failuresByMail.keySet();
	}

	public Throwable getCause(Mail mail)
	{
		// Checks containsKey, not a null result, since a recorded cause may itself be null.
		if (!_failuresByMail.containsKey(mail))
		{
			throw new BaseRuntimeException("Given mail did not fail!");
		}

		return _failuresByMail.get(mail);
	}
}

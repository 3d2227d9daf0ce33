package com.ibm.tenx.core.mail;

import com.ibm.tenx.core.exception.MailException;
import com.ibm.tenx.core.exception.ValidationException;

import java.io.Serializable;
import java.util.List;

/**
 * Service that delivers mail to end users.
 */
public interface MailDeliveryService extends Serializable {
	/**
	 * Sends a set of mail messages.
	 * 
	 * @param mail
	 *            one or more mail messages to send
	 * @throws MailException
	 *             if the mail could not be sent or if partial failure occur,
	 *             this exception will delineate which mail could not be sent
	 */
	public void send(List<Mail> mail) throws MailException;

	/**
	 * Validates that this MailDeliveryService has all of the proper
	 * configuration in order for it to successfully deliver mail messages to an
	 * end user at this time. Be aware that even if this method returns
	 * successfully, delivery may still fail later.
	 * 
	 * @throws ValidationException
	 *             if this mail delivery service is not properly configured to
	 *             deliver mail to end users at this time.
	 */
	public void validate() throws ValidationException;
}

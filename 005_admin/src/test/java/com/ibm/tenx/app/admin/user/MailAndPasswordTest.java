/*
 * Checks mail activation and the password rules. activate sends a mail; the test reads it from
 * AdminTestSupport.s_mail, extracts the activate link with a regex, and checks that
 * UserManager.authenticateResetPassword accepts only the real user/token pair, and only until
 * activateAccount sets a password. activateAccount and changePassword must reject passwords that
 * break the policy, a wrong old password, and a reuse of a recent password, each with
 * ValidationException.
 */
package com.ibm.tenx.app.admin.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.icegreen.greenmail.util.GreenMailUtil;
import com.ibm.tenx.app.admin.user.model.User;
import com.ibm.tenx.app.admin.user.model.generated.User.AccountStatus;
import com.ibm.tenx.core.exception.AuthenticationException;
import com.ibm.tenx.core.exception.ValidationException;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Activation by mail through the SMTP server, the activation/reset token, and the password policy
 * the servlet installs.
 */
public class MailAndPasswordTest {

	@BeforeClass
	public static void start() throws Exception {
		AdminTestSupport.start();
	}

	@After
	public void tearDown() {
		AdminTestSupport.logout();
	}

	@Test
	public void activationMailCarriesALinkThatActivatesTheAccount() throws Exception {
		AdminTestSupport.login(null);
		User admin = User.getSystemAdministrator();
		AdminTestSupport.loginToServlet(admin);
		User jane = LoginTest.newUser("jdoe", "Jane", "Doe");
		jane.setEmailAddress("jane@example.com");
		// The user is committed before activation.
		jane.commit();

		UserManagementServices.getInstance().getUserManager().activate(jane, true);
		// getAccountStatus returns the status code, so it is compared with getCode().
		assertEquals(AccountStatus.PENDING_ACTIVATION.getCode(), jane.getAccountStatus());
		// Waits up to 10000 ms for at least one message.
		assertTrue("no mail arrived", AdminTestSupport.s_mail.waitForIncomingEmail(10000, 1));
		MimeMessage mail = AdminTestSupport.s_mail.getReceivedMessagesForDomain("jane@example.com")[0];
		// Removes quoted-printable soft line breaks ("=\r\n") and decodes "=3D" back to "=", so
		// the link is in one piece for the regex.
		String body = GreenMailUtil.getBody(mail).replace("=\r\n", "").replace("=3D", "=");
		// Group 1 is the numeric user id; group 2 is the token, up to the first whitespace, quote
		// or '<'.
		Matcher m = Pattern.compile("http://localhost:" + AdminTestSupport.s_port + "/app/activate\\?user=(\\d+)&token=([^\\s\"'<]+)").matcher(body);
		assertTrue(body, m.find());

		Map<String, String> link = new HashMap<String, String>();
		link.put("user", m.group(1));
		// The token is URL-decoded so the map holds it as it was issued.
		link.put("token", java.net.URLDecoder.decode(m.group(2), "UTF-8"));
		assertEquals(jane, UserManager.authenticateResetPassword(link));
		// The copy keeps the real user id, so the refusals below depend on the token alone: first
		// a wrong token, then none at all.
		Map<String, String> forged = new HashMap<String, String>(link);
		forged.put("token", "forged");
		assertRefused(forged);
		forged.remove("token");
		assertRefused(forged);

		UserManager.activateAccount(jane, "Jane#2024");
		assertEquals(AccountStatus.ACTIVE.getCode(), jane.getAccountStatus());
		// the token is spent once the password is set
		assertRefused(link);
		// After activation, the new password works for a normal login.
		assertEquals(jane, new DefaultUserManagementApplication().authenticate("jdoe", "Jane#2024", false));
	}

	@Test
	public void passwordPolicyOfTheServletIsEnforced() throws Exception {
		AdminTestSupport.login(null);
		AdminTestSupport.login(User.getSystemAdministrator());
		User bob = LoginTest.newUser("bob", "Bob", "Brown");
		bob.commit();
		// Each password here breaks one rule: no upper case, no digit, no special character; the
		// last has all three but contains the username bob.
		assertPolicyRefuses(bob, "alllowercase1!");
		assertPolicyRefuses(bob, "NoDigits!!");
		assertPolicyRefuses(bob, "NoSpecial12");
		assertPolicyRefuses(bob, "Xbob#1234");
		UserManager.activateAccount(bob, "Good#Pass1");

		try {
			// Changing the password requires the current one; a wrong one raises
			// ValidationException.
			UserManager.changePassword(bob, "wrong", "Other#Pass2");
			fail("old password not checked");
		} catch (ValidationException e) {
			// refused
		}
		UserManager.changePassword(bob, "Good#Pass1", "Other#Pass2");
		try {
			// Going back to the password just replaced counts as reuse and is refused.
			UserManager.changePassword(bob, "Other#Pass2", "Good#Pass1");
			fail("a recent password was reused");
		} catch (ValidationException e) {
			// refused
		}
	}

	/**
	 * Tests the policy through activateAccount; a password wrongly accepted would also activate
	 * the user before the fail.
	 */
	private static void assertPolicyRefuses(User user, String password) {
		try {
			UserManager.activateAccount(user, password);
			fail(password + " was accepted");
		} catch (ValidationException e) {
			// refused
		}
	}

	/**
	 * Only AuthenticationException counts as a refusal; acceptance fails the test with the link in
	 * the message.
	 */
	private static void assertRefused(Map<String, String> link) {
		try {
			UserManager.authenticateResetPassword(link);
			fail("link " + link + " was accepted");
		} catch (AuthenticationException e) {
			// refused
		}
	}
}

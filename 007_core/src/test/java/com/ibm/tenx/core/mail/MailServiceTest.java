/*
 * Checks mail handling in two steps: an InMemoryMailBox holding a mail must survive Java
 * serialization, and MailService must keep a mail unsent while no SMTP server answers, then
 * deliver it once a GreenMail server listens on the same port. getMail(unsent, sent) selects mail
 * by state, and wakeup starts a send attempt; the tests poll with timeouts, since sending happens
 * on the service's own schedule.
 */
package com.ibm.tenx.core.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.util.List;

import javax.mail.internet.MimeMessage;

import org.junit.Test;

public class MailServiceTest {

    /**
     * Binding to port 0 lets the system pick a free port; the socket is closed at once so
     * GreenMail can bind that port later.
     */
    private static int getFreePort() throws Exception {
        ServerSocket socket = new ServerSocket(0);
        try {
            return socket.getLocalPort();
        } finally {
            socket.close();
        }
    }

    /**
     * Polls every 100 ms until at least count mails are in the asked state, or 20 seconds pass; a
     * timeout returns quietly and the caller's assertions then fail. With sent true this asks for
     * getMail(false, true), sent mail only.
     */
    private static void waitFor(MailService service, boolean sent, int count) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (service.getMail(!sent, sent).size() < count && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
    }

    @Test
    public void inMemoryMailBoxWithMailCanBeSerialized() throws Exception {
        InMemoryMailBox box = new InMemoryMailBox(10);
        Mail mail = new Mail("admin@example.com", "Password reset");
        mail.addTo("user@example.com");
        box.put(mail);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(box);
        out.close();
        MailBox read = (MailBox) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        // get(true, false) returns unsent mail only, so the mail read back is still waiting to go.
        List<Mail> unsent = read.get(true, false);
        assertEquals(1, unsent.size());
        assertEquals("Password reset", unsent.get(0).getSubject());
        assertTrue(unsent.get(0).getTo().contains("user@example.com"));
    }

    @Test
    public void keepsMailUnsentWhileTheServerIsDownAndSendsItOnWakeup() throws Exception {
        int port = getFreePort();
        // The service is pointed at localhost on a port where nothing listens yet.
        System.setProperty("mail.smtp.host", "localhost");
        System.setProperty("mail.smtp.port", "" + port);

        MailService service = MailService.getInstance();
        Mail mail = new Mail("admin@example.com", "Password reset");
        mail.addTo("user@example.com");
        mail.setBody("<p>Your new password</p>", "Your new password");
        service.send(mail);
        service.wakeup();

        // No SMTP server yet: the mail stays unsent with the error noted on it
        long end = System.currentTimeMillis() + 20000;
        // The first attempt fails with nothing listening, and the error is noted on the mail
        // itself.
        while (mail.getError() == null && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertNotNull(mail.getError());
        assertNotNull(service.getLastExecuted());
        assertEquals(1, service.getMail(true, false).size());

        // The server starts on the same port, so the next wakeup delivers the waiting mail and
        // moves it from unsent to sent.
        GreenMail greenMail = new GreenMail(new ServerSetup(port, "localhost", ServerSetup.PROTOCOL_SMTP));
        greenMail.start();
        try {
            service.wakeup();
            waitFor(service, true, 1);
            List<Mail> sent = service.getMail(false, true);
            assertEquals(1, sent.size());
            assertTrue(service.getMail(true, false).isEmpty());

            assertTrue(greenMail.waitForIncomingEmail(5000, 1));
            MimeMessage received = greenMail.getReceivedMessages()[0];
            assertEquals("Password reset", received.getSubject());
            assertEquals("user@example.com", received.getAllRecipients()[0].toString());
        } finally {
            greenMail.stop();
        }
    }
}

/*
 * Exercises a mailbox that keeps mail as files under a temporary folder. put stores a mail as
 * unsent and gives it a numeric ID, get(unsent, sent) reads back one or both stores, and markSent
 * moves a mail from the unsent store to the sent one. The tests check that every field survives
 * the round trip, that a new box over the same folder goes on numbering from the mail already
 * there, and that sent mail written by an earlier box is kept.
 */
package com.ibm.tenx.core.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.tenx.core.file.DiskFile;
import com.ibm.tenx.core.file.IFile;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileBasedMailBoxTest {

    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    /**
     * The bodies hold '&' and HTML markup, so reading them back unchanged shows that the stored
     * file escapes them and restores them.
     */
    private static Mail createMail(String subject) {
        Mail mail = new Mail("admin@example.com", subject);
        mail.addTo("user@example.com");
        mail.addCc("cc@example.com");
        mail.setBody("<p>Hello & welcome</p>", "Hello & welcome");
        return mail;
    }

    @Test
    public void storesUnsentMailAndMovesItToSent() throws Exception {
        IFile dir = new DiskFile(_folder.getRoot());
        FileBasedMailBox box = new FileBasedMailBox(dir);
        Mail mail = createMail("First");
        mail.setError("connection refused");
        box.put(mail);
        box.put(createMail("Second"));

        List<Mail> unsent = box.get(true, false);
        assertEquals(2, unsent.size());
        // The test does not rely on the order get returns, so it picks the first mail put by its
        // ID "0".
        Mail read = "0".equals(unsent.get(0).getID()) ? unsent.get(0) : unsent.get(1);
        assertEquals("First", read.getSubject());
        assertEquals("admin@example.com", read.getFrom());
        assertTrue(read.getTo().contains("user@example.com"));
        assertTrue(read.getCc().contains("cc@example.com"));
        assertEquals("<p>Hello & welcome</p>", read.getHTMLBody());
        assertEquals("Hello & welcome", read.getPlainTextBody());
        assertEquals("connection refused", read.getError());
        assertFalse(read.isSent());

        box.markSent(read);
        // After markSent the file "unsent/0.xml" is gone, and the copy under sent has its error
        // cleared.
        assertFalse(dir.create("unsent").create("0.xml").exists());
        assertEquals(1, box.get(true, false).size());
        List<Mail> sent = box.get(false, true);
        assertEquals(1, sent.size());
        assertEquals("First", sent.get(0).getSubject());
        assertTrue(sent.get(0).isSent());
        assertNull(sent.get(0).getError());
    }

    @Test
    public void idsContinueAfterTheUnsentMailOfAnEarlierBox() throws Exception {
        IFile dir = new DiskFile(_folder.getRoot());
        new FileBasedMailBox(dir).put(createMail("One"));
        Mail two = createMail("Two");
        new FileBasedMailBox(dir).put(two);
        // The second box finds the unsent mail "0" that the first box wrote, so it assigns "1".
        assertEquals("1", two.getID());
    }

    @Test
    public void sentMailIsKeptAfterALaterBoxSendsMore() throws Exception {
        IFile dir = new DiskFile(_folder.getRoot());
        FileBasedMailBox box = new FileBasedMailBox(dir);
        Mail one = createMail("One");
        box.put(one);
        box.markSent(one);
        Mail two = createMail("Two");
        FileBasedMailBox later = new FileBasedMailBox(dir);
        later.put(two);
        later.markSent(two);
        assertEquals(2, later.get(false, true).size());
    }
}

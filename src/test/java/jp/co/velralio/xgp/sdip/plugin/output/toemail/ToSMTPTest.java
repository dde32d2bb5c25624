/*
 * Drives ToSMTP through execute and uiEvent against SmtpSink. SmtpSink is a thread that accepts a
 * set number of SMTP sessions on a loopback ephemeral port, answers every command with a success
 * code, and records RCPT addresses and DATA lines. Each test starts the sink before calling the
 * plug-in, then joins it for up to ten seconds before reading what it captured. mailTo supplies
 * the server, plain-SMTP, sender and recipient parameters. The split tests set sessions to the
 * number of mails they expect, because the sink closes its server socket after the last session.
 */
package jp.co.velralio.xgp.sdip.plugin.output.toemail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.xgp.common.sdh.DhConsts;
import jp.co.velralio.xgp.common.sdh.DocumentHandler;
import jp.co.velralio.xgp.common.sdh.factory.SimpleDhFactory;
import jp.co.velralio.xgp.sdip.plugin.common.ExecuteResult;
import jp.co.velralio.xgp.sdip.plugin.common.UIEventResult;
import jp.co.velralio.xgp.sdip.plugin.sdk.OutputPluginInterface;
import jp.co.velralio.xgp.sdip.plugin.sdk.PluginException;
import jp.co.velralio.xgp.sdip.plugin.sdk.TestPluginEnvironment;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * ToSMTP mails a document with its page attached, as the output manager calls it, to an SMTP sink
 * on loopback that the test runs itself.
 */
public class ToSMTPTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void documentIsMailedAsAttachment() throws Exception {
        TestPluginEnvironment.install(new File("install"), tmp.newFolder("data"))
                .setLong("toEmail.connTimeout", 30000);
        // The page text "scanned page" is 12 bytes and base64-encodes to 16 characters, short
        // enough to appear whole on one line of the mail body.
        DocumentHandler doc = TestPluginEnvironment.onePageDocument(tmp, "job-mail");
        // The name property gives the attachment name invoice.tif, checked below.
        doc.addProperty("basic", "name", "invoice");
        doc.addProperty("basic", "language", "en_US");

        SmtpSink sink = new SmtpSink();
        sink.start();

        Map params = mailTo(sink);
        params.put("SmtpCc", new ArrayList());
        params.put("SmtpBcc", new ArrayList());
        params.put("SmtpReplyTo", new ArrayList());
        params.put("SmtpSubject", "Scanned invoice");
        params.put("SmtpBody", "See the attached page.");
        params.put("attachmentType", "all");
        params.put("SmtpAttachSplit", "off");
        params.put("charset", "UTF-8");

        OutputPluginInterface plugin = new ToSMTP();
        plugin.initialize(OutputPluginInterface.INITIALIZE_MODE_GLOBAL);
        ExecuteResult result = (ExecuteResult) plugin.execute(doc, params, null, 0);
        // join returns when the sink has run all its sessions or after ten seconds, whichever
        // comes first; the captured data is read only after it.
        sink.join(10000);

        assertEquals(1, result.getInstruction());
        // The sink keeps the text after "RCPT TO:" as sent, so the angle brackets remain.
        assertEquals(Arrays.asList(new String[] {"<alice@example.com>"}), sink.recipients);
        String message = sink.data.toString();
        // The subject and the attachment name are expected as UTF-8 B-encoded words,
        // =?UTF-8?B?...?=, with base64 computing the encoded text.
        assertTrue(message, message.contains("Subject: =?UTF-8?B?" + base64("Scanned invoice") + "?="));
        assertTrue(message, message.contains("filename=\"=?UTF-8?B?" + base64("invoice.tif") + "?=\""));
        assertTrue(message, message.contains(base64("scanned page")));
    }

    /** A size-divided job resumed after page 1 mails pages 2 and 3, one a mail (1 KB limit). */
    @Test
    public void resumedSizeDividedJobMailsEveryUnsentPage() throws Exception {
        TestPluginEnvironment.install(new File("install"), tmp.newFolder("data"))
                .setLong("toEmail.connTimeout", 30000);
        java.util.List pages = new ArrayList();
        for (int i = 1; i <= 3; i++) {
            File page = tmp.newFile("page" + i + ".tif");
            // Each page is 600 bytes, so any two together pass the 1 KB split size and each unsent
            // page needs a mail of its own.
            Files.write(page.toPath(), new byte[600]);
            pages.add(page.getAbsolutePath());
        }
        DocumentHandler doc = new SimpleDhFactory().createDocument(tmp.newFolder("work").getAbsolutePath(),
                pages, DhConsts.COPY_MODE_COPY);
        doc.addProperty("basic", "jobId", "job-split");

        SmtpSink sink = new SmtpSink();
        // Two sessions for the two expected mails; with the default of one, the server socket
        // would close after the first.
        sink.sessions = 2;
        sink.start();

        Map params = mailTo(sink);
        params.put("attachmentType", "all");
        params.put("SmtpAttachSplit", "BySize");
        params.put("SplitSizeMethod", "logical");
        params.put("SmtpAttachSplitSize", "1");
        // PageNumbers "1" marks page 1 as already sent, which is the resumed state.
        params.put("PageNumbers", "1");

        OutputPluginInterface plugin = new ToSMTP();
        plugin.initialize(OutputPluginInterface.INITIALIZE_MODE_GLOBAL);
        plugin.execute(doc, params, null, 0);
        sink.join(10000);

        assertEquals(2, sink.recipients.size());
        // The plug-in must leave a rewriteParameter map in params whose PageNumbers lists the
        // pages mailed in this run.
        assertEquals("2,3", ((Map) params.get("rewriteParameter")).get("PageNumbers"));
    }

    /** A 10 KB page size-split at 1 KB (not logical) goes out as three message/partial mails. */
    @Test
    public void sizeSplitPageIsMailedInParts() throws Exception {
        TestPluginEnvironment.install(new File("install"), tmp.newFolder("data"))
                .setLong("toEmail.connTimeout", 30000);
        File page = tmp.newFile("page1.tif");
        Files.write(page.toPath(), new byte[10000]);
        DocumentHandler doc = new SimpleDhFactory().createDocument(tmp.newFolder("work").getAbsolutePath(),
                Arrays.asList(new String[] {page.getAbsolutePath()}), DhConsts.COPY_MODE_COPY);
        doc.addProperty("basic", "jobId", "job-partial");

        SmtpSink sink = new SmtpSink();
        // Three sessions, one for each expected message/partial mail.
        sink.sessions = 3;
        sink.start();

        Map params = mailTo(sink);
        params.put("attachmentType", "all");
        params.put("SmtpAttachSplit", "BySize");
        params.put("SplitSizeMethod", "physical");
        params.put("SmtpAttachSplitSize", "1");

        OutputPluginInterface plugin = new ToSMTP();
        plugin.initialize(OutputPluginInterface.INITIALIZE_MODE_GLOBAL);
        plugin.execute(doc, params, null, 0);
        sink.join(10000);

        assertEquals(3, sink.recipients.size());
        // number=3 is the part number in the third partial message's Content-Type header; data
        // holds the messages of all three sessions, concatenated.
        assertTrue(sink.data.toString(), sink.data.toString().contains("number=3; id="));
    }

    /** A 3000-byte page split at 1 KB fills its one mail: the closing boundary is sent with it. */
    @Test
    public void sizeSplitPageFillingItsMailIsClosed() throws Exception {
        TestPluginEnvironment.install(new File("install"), tmp.newFolder("data"))
                .setLong("toEmail.connTimeout", 30000);
        File page = tmp.newFile("page1.tif");
        Files.write(page.toPath(), new byte[3000]);
        DocumentHandler doc = new SimpleDhFactory().createDocument(tmp.newFolder("work").getAbsolutePath(),
                Arrays.asList(new String[] {page.getAbsolutePath()}), DhConsts.COPY_MODE_COPY);
        doc.addProperty("basic", "jobId", "job-partial");

        SmtpSink sink = new SmtpSink();
        sink.start();

        Map params = mailTo(sink);
        params.put("attachmentType", "all");
        params.put("SmtpAttachSplit", "BySize");
        params.put("SplitSizeMethod", "physical");
        params.put("SmtpAttachSplitSize", "1");

        OutputPluginInterface plugin = new ToSMTP();
        plugin.initialize(OutputPluginInterface.INITIALIZE_MODE_GLOBAL);
        plugin.execute(doc, params, null, 0);
        sink.join(10000);

        String message = sink.data.toString();
        // The greedy (?s).* before boundary= picks the last boundary parameter in the message. The
        // test then looks for that boundary's closing delimiter, the boundary between "--" and
        // "--".
        assertTrue(message, message.contains("--" + message.replaceAll("(?s).*boundary=(\\S+).*", "$1") + "--"));
    }

    /** The address search on a directory bound anonymously (no user name set) finds Alice. */
    @Test
    public void anonymousLdapAddressSearchFindsTheEntry() throws Exception {
        String url = TestPluginEnvironment.setting("LDAP_TEST_URL");
        // Without LDAP_TEST_URL the test is skipped rather than failed.
        Assume.assumeNotNull(url);
        TestPluginEnvironment.install(new File("install"), tmp.newFolder("data"));
        Map params = new HashMap();
        params.put("LdapServerAddress", URI.create(url).getHost());
        // URI.getPort gives -1 for a URL without a port, so such a URL passes "-1" here.
        params.put("LdapServerPort", String.valueOf(URI.create(url).getPort()));
        params.put("LdapAuthMode", "anonymous");
        params.put("LdapBaseDN", "dc=example,dc=com");
        params.put("LdapSearchCondition", "(mail=^s)");
        params.put("searchCondition", "");
        UIEventResult result = (UIEventResult) new ToSMTP().uiEvent("EmailService", "EmailSelector", "onSearch", params,
                new HashMap(), null, "en_US");
        assertTrue(String.valueOf(result.getResult()).contains("alice@example.com"));
    }

    /** The setting screen's SMTP check (server side) talks to the server; a closed port fails. */
    @Test
    public void smtpCheckOfSettingScreenReachesTheServer() throws Exception {
        TestPluginEnvironment.install(new File("install"), tmp.newFolder("data"))
                .setLong("toEmail.connTimeout", 30000);
        SmtpSink sink = new SmtpSink();
        sink.start();
        Map settings = new HashMap();
        settings.put("SmtpServerAddress", "127.0.0.1");
        settings.put("SmtpServerPort", String.valueOf(sink.port()));
        ToSMTP plugin = new ToSMTP();
        // The first check uses the sink's only session. When that session ends, the sink closes
        // its server socket, so the second check below meets a closed port.
        assertTrue(plugin.uiEvent("EmailService_setting", "checkSMTPConn", "onClick", settings, new HashMap(),
                null, "en_US").isSuccess());
        sink.join(10000);

        try {
            plugin.uiEvent("EmailService_setting", "checkSMTPConn", "onClick", settings, new HashMap(), null, "en_US");
            fail("closed port accepted");
        } catch (PluginException e) {
            // The failure must come as a PluginException carrying this code.
            assertEquals(54020019, e.getErrorCode());
        }
    }

    /** A mail from the scanner to Alice through the sink: plain SMTP, no log-in. */
    private static Map mailTo(SmtpSink sink) {
        Map params = new HashMap();
        params.put("SmtpServerAddress", "127.0.0.1");
        params.put("SmtpServerPort", String.valueOf(sink.port()));
        params.put("SmtpUseSSL", "none");
        params.put("authMode", "none");
        params.put("SmtpFrom", "scanner@example.com");
        // SmtpTo is a mutable list of bare addresses; the sink records each as the RCPT TO
        // argument, in angle brackets.
        params.put("SmtpTo", new ArrayList(Arrays.asList(new String[] {"alice@example.com"})));
        return params;
    }

    private static String base64(String text) {
        // Uses the basic encoder, which adds no line breaks, over the text's UTF-8 bytes.
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    /** Takes one SMTP session on loopback and keeps its recipients and message. */
    public static final class SmtpSink extends Thread {
        private final ServerSocket server;
        public final java.util.List recipients = new ArrayList();
        public final StringBuilder data = new StringBuilder();
        /**
         * Must be set before start(), because run reads it to know how many connections to accept.
         */
        public int sessions = 1;

        public SmtpSink() throws Exception {
            // Port 0 lets the system pick a free port on the loopback address, which port()
            // reports; the backlog is one.
            server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
            // The thread is a daemon, so a sink still waiting in accept does not keep the JVM
            // alive when a test ends early.
            setDaemon(true);
        }

        public int port() {
            return server.getLocalPort();
        }

        public void run() {
            for (int n = 1; n <= sessions; n++)
            try (Socket s = server.accept(); ServerSocket ignored = (n < sessions) ? null : server) {
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII));
                Writer out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.US_ASCII);
                reply(out, "220 sink");
                for (String line; null != (line = in.readLine());) {
                    String cmd = line.toUpperCase();
                    if (cmd.startsWith("RCPT TO:")) {
                        // 8 is the length of "RCPT TO:"; the command is matched upper-cased, but
                        // the stored address keeps its original case.
                        recipients.add(line.substring(8).trim());
                    }
                    if (cmd.equals("DATA")) {
                        reply(out, "354 go on");
                        // Message lines are stored until the lone "." that ends DATA; that line
                        // itself is not stored.
                        for (String d; null != (d = in.readLine()) && !d.equals(".");) {
                            data.append(d).append('\n');
                        }
                        reply(out, "250 queued");
                    } else if (cmd.equals("QUIT")) {
                        reply(out, "221 bye");
                        // Leaving the read loop ends the session: the try closes the socket, and
                        // the outer loop moves on to the next accept, if there is one.
                        break;
                    } else {
                        // Any other command, such as EHLO or MAIL FROM, gets 250, so the sink
                        // never refuses a client.
                        reply(out, "250 ok");
                    }
                }
            } catch (Exception e) {
                // A failure ends only the current session; its text is appended to data, so it
                // shows in assertion messages that print data.
                data.append(e);
            }
        }

        private static void reply(Writer out, String line) throws Exception {
            // Each reply ends in CRLF and is flushed at once, since the client waits for it before
            // sending its next command.
            out.write(line + "\r\n");
            out.flush();
        }
    }
}

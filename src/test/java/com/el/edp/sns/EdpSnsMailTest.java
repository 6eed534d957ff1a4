/*
 * Sends mail through EdpSnsMailService to a GreenMail SMTP server started once for the class, then
 * finds each message by its unique subject and checks its headers. Senders and recipients are user
 * ids that the user resolver turns into addresses, and the created users' addresses are their
 * login at example.com. Sending as, or only to, an id that resolves to no address fails with
 * IllegalArgumentException. The admin variants take the current Shiro subject as the other party,
 * so that test runs the sends inside a subject built for a fresh user.
 */
package com.el.edp.sns;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.el.edp.iam.api.java.EdpIamUserOpsService;
import com.el.edp.iam.support.repository.account.EdpIamPrincipal;
import com.el.edp.sns.api.java.EdpSnsMailService;
import com.el.edp.sns.api.java.EdpSnsSimpleEmailPayload;
import com.el.edp.sns.spi.java.EdpSnsUserInfoResolver;
import com.el.edp.sns.support.mail.EdpSnsDefaultMailPayload;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

import org.apache.shiro.mgt.SecurityManager;
import org.apache.shiro.subject.SimplePrincipalCollection;
import org.apache.shiro.subject.Subject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class EdpSnsMailTest extends EdpSnsTests {

    /**
     * A user id for which the resolver returns empty, as the last test asserts.
     */
    private static final long UNKNOWN = 987654321987L;

    /** The SMTP server of the test profile (spring.mail.port=3125). */
    private static GreenMail smtp;

    @BeforeClass
    public static void startSmtp() {
        // Started once before the first test and stopped after the last, so the mail from all
        // tests builds up in one server.
        smtp = new GreenMail(new ServerSetup(3125, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        smtp.start();
    }

    @AfterClass
    public static void stopSmtp() {
        smtp.stop();
    }

    @Autowired
    private EdpSnsMailService mailService;

    @Autowired
    private EdpSnsUserInfoResolver userInfo;

    @Autowired
    private EdpIamUserOpsService userService;

    @Autowired
    private SecurityManager securityManager;

    private static MimeMessage received(String subject) {
        // Because messages from every test build up, lookup matches the exact Subject, and a
        // missing message fails the test naming that subject.
        return Arrays.stream(smtp.getReceivedMessages())
            .filter(m -> subject.equals(header(m, "Subject")))
            .findFirst().orElseThrow(() -> new AssertionError("no mail " + subject));
    }

    private static String header(MimeMessage message, String name) {
        try {
            // getHeader joins repeated values of the header with ","; the checked
            // MessagingException is rethrown unchecked so the helper can be used inside lambdas.
            return message.getHeader(name, ",");
        } catch (MessagingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static EdpSnsDefaultMailPayload mail(long from, List<Long> tos, String subject, Path... attachments) {
        // Cc always lists user 1 and UNKNOWN, the HTML flag is set, and the body is the subject in
        // bold.
        return new EdpSnsDefaultMailPayload(from, tos, List.of(1L, UNKNOWN), "reply@example.com", subject,
            "<b>" + subject + "</b>", true, List.of(attachments));
    }

    @Test
    public void sendDeliversToResolvedAddressesOrFailsAsTheCodeSays() throws Exception {
        final long from = newUser("mail-from"), to = newUser("mail-to");
        final Path attachment = Files.createTempFile("edp-sns-", ".txt");
        Files.write(attachment, "attached".getBytes());
        final String subject = unique("mail");

        mailService.send(mail(from, List.of(to, UNKNOWN), subject, attachment));
        final MimeMessage message = received(subject);
        assertThat(header(message, "From")).isEqualTo(loginOf(from) + "@example.com");
        assertThat(header(message, "To")).isEqualTo(loginOf(to) + "@example.com");
        assertThat(header(message, "Cc")).isEqualTo("admin@example.com");
        assertThat(header(message, "Reply-To")).isEqualTo("reply@example.com");
        assertThat(GreenMailUtil.getWholeMessage(message)).contains("text/html", "<b>" + subject + "</b>",
            attachment.getFileName().toString());

        // A sender that cannot be resolved fails, and so does a recipient list that resolves to no
        // address.
        assertThatThrownBy(() -> mailService.send(mail(UNKNOWN, List.of(to), unique("no-sender"))))
            .isInstanceOf(IllegalArgumentException.class).hasMessageContaining("Mail sender is unavailable");
        assertThatThrownBy(() -> mailService.send(mail(from, List.of(UNKNOWN), unique("no-recipient"))))
            .isInstanceOf(IllegalArgumentException.class).hasMessageContaining("Mail recipients is unavailable");
    }

    @Test
    public void sendToAdminAndByAdminUseTheCurrentUser() {
        final long me = newUser("mail-me");
        final String mine = loginOf(me) + "@example.com", toAdmin = unique("to-admin"), byAdmin = unique("by-admin");
        // Builds a principal for the new user and runs both sends as an authenticated Shiro
        // subject, so that user is the current user inside execute.
        final EdpIamPrincipal principal = EdpIamPrincipal.of(userService.getUser(me).get(), null);
        new Subject.Builder(securityManager).principals(new SimplePrincipalCollection(principal, "test"))
            .authenticated(true).buildSubject().execute(() -> {
                mailService.sendToAdmin(simple(toAdmin));
                mailService.sendByAdmin(simple(byAdmin));
            });

        // sendToAdmin goes from the current user to the admin, and sendByAdmin goes the other way.
        final MimeMessage up = received(toAdmin), down = received(byAdmin);
        assertThat(header(up, "From")).isEqualTo(mine);
        assertThat(header(up, "To")).isEqualTo("admin@example.com");
        assertThat(header(down, "From")).isEqualTo("admin@example.com");
        assertThat(header(down, "To")).isEqualTo(mine);
    }

    private static EdpSnsSimpleEmailPayload simple(String subject) {
        final EdpSnsSimpleEmailPayload payload = new EdpSnsSimpleEmailPayload();
        payload.setSubject(subject);
        payload.setContentText(subject);
        return payload;
    }

    @Test
    public void userInfoComesFromTheUserAndOpenIdTables() {
        final long me = newUser("info");
        final String openId = unique("open-id");
        // The open id row is linked to the user directly in the table.
        jdbc.update("insert into PS_IAM_OPEN_ID (OPEN_ID, USER_ID) values (?, ?)", openId, me);
        // The name resolves to the login, the mail to the login at example.com and the open id to
        // the inserted value; UNKNOWN yields empty for all three.
        assertThat(userInfo.resolveName(me)).isEqualTo(Optional.of(loginOf(me)));
        assertThat(userInfo.resolveMail(me)).isEqualTo(Optional.of(loginOf(me) + "@example.com"));
        assertThat(userInfo.resolveOpenId(me)).isEqualTo(Optional.of(openId));
        assertThat(userInfo.resolveName(UNKNOWN)).isEqualTo(Optional.empty());
        assertThat(userInfo.resolveMail(UNKNOWN)).isEqualTo(Optional.empty());
        assertThat(userInfo.resolveOpenId(UNKNOWN)).isEqualTo(Optional.empty());
    }
}

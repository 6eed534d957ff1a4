/*
 * Builds a MIME message from a mail payload and sends it through Spring's JavaMailSender. The
 * resolver turns sender, To and Cc user ids into addresses. A sender that cannot be resolved fails
 * the send, recipients that cannot be resolved are skipped, and the message is rejected if no To
 * address remains. Attachments are read fully from disk into memory. Checked mail and IO
 * exceptions escape unchecked through @SneakyThrows.
 */
package com.el.edp.sns.support.mail;

import com.el.edp.sns.api.java.EdpSnsMailPayload;
import com.el.edp.sns.spi.java.EdpSnsMailer;
import com.el.edp.sns.spi.java.EdpSnsUserInfoResolver;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Calendar;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.internet.MimeMessage;

import lombok.RequiredArgsConstructor;
import lombok.SneakyThrows;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.mail.javamail.MimeMessageHelper;
import org.springframework.util.StreamUtils;

@RequiredArgsConstructor
public class EdpSnsDefaultMailer implements EdpSnsMailer {
  private static final Logger log = LoggerFactory.getLogger(EdpSnsDefaultMailer.class);
  private final JavaMailSender mailSender;
  private final EdpSnsUserInfoResolver userInfoResolver;

  @Override
  public void send(EdpSnsMailPayload payload) {
    mailSender.send(createMailMessage(payload));
  }

  @SuppressWarnings("resource")
  @SneakyThrows
  private MimeMessage createMailMessage(EdpSnsMailPayload payload) {
    // Multipart mode is turned on only when the payload has attachments; adding an attachment to a
    // helper that is not multipart throws IllegalStateException.
    MimeMessageHelper messageHelper = new MimeMessageHelper(
        mailSender.createMimeMessage(),
        payload.hasAttachments());

    messageHelper.setSentDate(Calendar.getInstance().getTime());

    // The sender must resolve, because the From and the default Reply-To both need its address.
    // Otherwise an IllegalArgumentException naming the id is thrown before any recipient is added.
    String senderMail = userInfoResolver
        .resolveMail(payload.getFrom())
        .orElseThrow(() -> new IllegalArgumentException(
            "[EDP-SNS] Mail sender is unavailable: " + payload.getFrom()));
    messageHelper.setFrom(senderMail);
    // Replies go to the payload's replyTo when it is present, otherwise back to the sender
    // address.
    messageHelper.setReplyTo(payload.getReplyTo().orElse(senderMail));

    // Ids with no mail address are dropped without error; for example, tos [1, 2] where only 2
    // resolves gives one To recipient.
    for (long to : payload.getTos()) {
      userInfoResolver.resolveMail(to)
          .ifPresent(address -> addMailTo(messageHelper, address));
    }
    for (long cc : payload.getCcs()) {
      userInfoResolver.resolveMail(cc)
          .ifPresent(address -> addMailCc(messageHelper, address));
    }

    messageHelper.setSubject(payload.getSubject());
    messageHelper.setText(payload.getContentText(),
        payload.isHtmlContent());

    // Each attachment is named by its file name only, without the directory part.
    for (Path attachment : payload.getAttachments()) {
      addAttachement(messageHelper, attachment);
    }

    MimeMessage message = messageHelper.getMimeMessage();

    // This check runs after the message is built, so a payload whose To ids all failed to resolve
    // is rejected here. getRecipients returns null when no To header was ever set, which is why
    // null is tested alongside length zero.
    Address[] recipients = message.getRecipients(Message.RecipientType.TO);
    if (recipients == null || recipients.length == 0) {
      throw new IllegalArgumentException(
          "[EDP-SNS] Mail recipients is unavailable: " + payload.getTos());
    } else {
      return message;
    }
  }

  /**
   * These wrappers let the ifPresent lambdas call helper methods that throw the checked
   * MessagingException.
   */
  @SneakyThrows
  private void addMailTo(MimeMessageHelper messageHelper, String to) {
    messageHelper.addTo(to);
  }

  @SneakyThrows
  private void addMailCc(MimeMessageHelper messageHelper, String cc) {
    messageHelper.addCc(cc);
  }

  @SneakyThrows
  private void addAttachement(MimeMessageHelper messageHelper, Path attachment) {
    // try-with-resources closes the file even when copying fails. The whole file is copied into a
    // byte array, and a read failure becomes an IllegalArgumentException naming the path.
    try (InputStream attachmentStream = Files.newInputStream(attachment)) {
      messageHelper.addAttachment(
          attachment.getFileName().toString(),
          new ByteArrayResource(StreamUtils.copyToByteArray(attachmentStream)));
    } catch (IOException err) {
      throw new IllegalArgumentException(
          "[EDP-SNS] Add attachment FAILED: " + attachment, err);
    }
  }

}

/*
 * Functional JSON reader for inbox payloads; the default bean turns a JSON string into a payload.
 */
package com.el.edp.sns.spi.java;

import com.el.edp.sns.api.java.EdpSnsInboxPayload;
import com.el.edp.util.EdpJsonSerializer;

@FunctionalInterface
public interface EdpSnsInboxPayloadSerializer extends EdpJsonSerializer<EdpSnsInboxPayload> {

}

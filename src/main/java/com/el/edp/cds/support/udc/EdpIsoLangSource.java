/*
 * Serves the ISO language codes known to the JVM as a fixed UDC list under the edp:iso:langs
 * source, pairing each code with its English display name.
 */
package com.el.edp.cds.support.udc;

import com.el.edp.cds.spi.java.udc.EdpUdcItem;
import com.el.edp.cds.spi.java.udc.EdpUdcSource;
import com.el.edp.cds.spi.java.udc.EdpUdcSourceMeta;
import com.el.edp.cds.support.udc.mapper.entity.EdpUdcVal;

import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class EdpIsoLangSource implements EdpUdcSource {

    /**
     * The list is built once when the class loads and is shared by every instance, and getItems
     * returns this same list. sorted() uses the natural order of EdpUdcVal.
     */
    private static List<EdpUdcVal> langs = Stream.of(Locale.getISOLanguages())
            .map(isoLang -> EdpUdcVal.builder()
                    .udcDefId(EdpUdcSources.EDP_ISO_LANGS.getSourceName())
                    .udcVal(isoLang)
                    .udcTxt(getDisplayName(isoLang))
                    .build())
            .sorted()
            .collect(Collectors.toList());

    private static String getDisplayName(String isoLang) {
        // For example, "fr" gives "French".
        return Locale.forLanguageTag(isoLang).getDisplayName(Locale.ENGLISH);
    }

    @Override
    public EdpUdcSourceMeta getSourceMeta() {
        return EdpUdcSources.EDP_ISO_LANGS;
    }

    @Override
    public List<? extends EdpUdcItem> getItems() {
        return langs;
    }
}

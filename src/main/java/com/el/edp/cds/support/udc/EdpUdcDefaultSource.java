/*
 * A UDC source backed by one database definition: its domain and code come from the definition,
 * and its items are fetched through the shared loader by source name on every call. When a
 * translator is set, each item is copied into a new EdpUdcVal with its text translated; otherwise
 * the loader's list is returned as it is. EdpUdcConfiguration sets the translator after
 * construction.
 */
package com.el.edp.cds.support.udc;

import com.el.edp.cds.spi.java.dic.EdpDicTranslator;
import com.el.edp.cds.spi.java.udc.EdpUdcItem;
import com.el.edp.cds.spi.java.udc.EdpUdcSource;
import com.el.edp.cds.spi.java.udc.EdpUdcSourceLoader;
import com.el.edp.cds.spi.java.udc.EdpUdcSourceMeta;
import com.el.edp.cds.support.udc.mapper.entity.EdpUdcDef;
import com.el.edp.cds.support.udc.mapper.entity.EdpUdcVal;

import java.util.List;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RequiredArgsConstructor
public class EdpUdcDefaultSource implements EdpUdcSource {

    private static final Logger log = LoggerFactory.getLogger(EdpUdcDefaultSource.class);

    private final EdpUdcSourceLoader loader;

    private final EdpUdcDef udcDef;

    private EdpDicTranslator translator;

    @Override
    public EdpUdcSourceMeta getSourceMeta() {
        // The domain code is passed first and the definition code second.
        return EdpUdcSourceMeta.of(udcDef.getDcode(), udcDef.getCode());
    }

    @Override
    public List<? extends EdpUdcItem> getItems() {
        // The loader caches by source name, so repeated calls can get the same list. Translation
        // makes fresh copies each time and never alters the cached items.
        List<? extends EdpUdcItem> items = loader.loadSource(getSourceName());
        return translator == null ? items : items.stream()
                .map(this::translate)
                .collect(Collectors.toList());
    }

    /**
     * The name-source name (edp.udc. plus the definition code) is passed to the translator as the
     * dictionary key, and the item's name as the text to translate.
     */
    private EdpUdcItem translate(EdpUdcItem item) {
        EdpUdcVal udcVal = new EdpUdcVal();
        udcVal.setUdcDefId(item.getSource());
        udcVal.setUdcVal(item.getCode());
        udcVal.setUdcTxt(translator.apply(EdpUdcNameSource.CNS_UDC_PREFIX + udcDef.getCode(), item.getName()));
        // The sequence is kept only when the item is an EdpUdcVal; any other item type gets 0.
        udcVal.setUdcSeq(item instanceof EdpUdcVal v ? v.getUdcSeq() : 0);
        return udcVal;
    }

    public void setTranslator(EdpDicTranslator translator) {
        this.translator = translator;
    }
}

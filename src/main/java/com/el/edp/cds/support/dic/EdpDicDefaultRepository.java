/*
 * Translates a word through the PS_CDS_DIC table, but only for dictionaries whose name starts with
 * "edp.udc.". For any other dictionary, or when no text is found, the word comes back unchanged.
 */
package com.el.edp.cds.support.dic;

import com.el.edp.cds.spi.java.dic.EdpDicRepository;
import com.el.edp.cds.support.dic.mapper.EdpDicMapper;
import lombok.AllArgsConstructor;

import java.util.Optional;

@AllArgsConstructor
public class EdpDicDefaultRepository implements EdpDicRepository {

    private final EdpDicMapper dicMapper;

    /**
     * Subclasses may override this prefix rule. A null dict throws NullPointerException here.
     */
    protected boolean hasRepository(String dict) {
        return dict.startsWith("edp.udc.");
    }

    @Override
    public String lookup(String dict, String word, String lang) {
        return hasRepository(dict) ? doLookup(dict, word, lang) : word;
    }

    private String doLookup(String dict, String word, String lang) {
        // A missing row gives null, so the word itself is returned.
        return Optional.ofNullable(dicMapper.lookup(dict, word, lang))
                .orElse(word);
    }
}

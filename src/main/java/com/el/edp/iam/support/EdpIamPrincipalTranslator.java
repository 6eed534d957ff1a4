/*
 * Translates a dictionary word into the current principal's language by dictionary lookup. When no
 * language is present, or the lookup yields null, the word itself is returned unchanged.
 */
package com.el.edp.iam.support;

import com.el.edp.cds.spi.java.dic.EdpDicRepository;
import com.el.edp.cds.spi.java.dic.EdpDicTranslator;
import com.el.edp.iam.api.java.EdpIamPrincipalService;

import lombok.RequiredArgsConstructor;

/**
 * EDP IAM principal translator.
 */
@RequiredArgsConstructor
public class EdpIamPrincipalTranslator implements EdpDicTranslator {

    private final EdpIamPrincipalService principalService;

    private final EdpDicRepository dicRepository;

    @Override
    public String apply(String dict, String word) {
        return this.principalService.getLanguage()
            .map(lang -> this.dicRepository.lookup(dict, word, lang))
            .orElse(word);
    }
}

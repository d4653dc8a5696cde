package com.e1c.mobile.nfc.ndef.records;

import androidx.annotation.Keep;

/**
 * Text record. The language code is decoded as ASCII and the text as UTF-8 or UTF-16, both by
 * the parser.
 */
public class InternalTextRecordNdef extends InternalRecordNdef {
    public final String text;
    public final String languageCode;

    public InternalTextRecordNdef(String id, String text, String languageCode) {
        super(id);
        this.text = text;
        this.languageCode = languageCode;
    }

    @Keep
    public String getLanguageCode() {
        return languageCode;
    }

    @Keep
    public String getText() {
        return text;
    }

    @Keep
    @Override
    public int getTypeCode() {
        return 3;
    }
}

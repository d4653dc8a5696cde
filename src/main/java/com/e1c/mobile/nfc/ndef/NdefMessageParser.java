/*
 * Converts an Android NDEF message into a list of record objects, one per record, in the same
 * order. parseMessageNdef hands each record to parseRecord. parseRecord dispatches on the TNF and,
 * for well-known records, on the type bytes. A RuntimeException while parsing a record turns that
 * record into an unknown record with its raw payload, so one malformed record does not lose the
 * rest of the message. Smart posters recurse into parseRecord on their nested message. Ids are
 * read through getRecordId, which returns an empty string if reading fails.
 */
package com.e1c.mobile.nfc.ndef;

import android.net.Uri;
import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;

import androidx.annotation.Keep;

import com.e1c.mobile.nfc.ndef.records.InternalEmptyRecordNdef;
import com.e1c.mobile.nfc.ndef.records.InternalExternalRecordNdef;
import com.e1c.mobile.nfc.ndef.records.InternalMediaRecordNdef;
import com.e1c.mobile.nfc.ndef.records.InternalRecordNdef;
import com.e1c.mobile.nfc.ndef.records.InternalTextRecordNdef;
import com.e1c.mobile.nfc.ndef.records.InternalUnknownRecordNdef;
import com.e1c.mobile.nfc.ndef.records.InternalUriRecordNdef;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class NdefMessageParser {

    // Parse an NdefMessage
    @Keep
    public static List<InternalRecordNdef> parseMessageNdef(NdefMessage msg) {
        // Each record adds exactly one element, either parsed or unknown, so the list is sized to
        // the record count.
        NdefRecord[] records = msg.getRecords();
        final List<InternalRecordNdef> elements = new ArrayList<InternalRecordNdef>(records.length);
        for (NdefRecord record : records) {
            try {
                elements.add(parseRecord(record));
            } catch (RuntimeException err) {
                err.printStackTrace();
                // Fallback for payloads parseRecord cannot handle, such as an empty text payload,
                // whose first byte read throws ArrayIndexOutOfBoundsException.
                elements.add(parseUnknownRecord(record));
            }
        }
        return elements;
    }

    /**
     * Throws RuntimeExceptions on malformed payloads: an empty payload, a language length longer
     * than the payload, or a URI prefix byte outside the table. parseMessageNdef catches these,
     * but direct callers must catch them too.
     */
    public static InternalRecordNdef parseRecord(NdefRecord record) {
        final short tnf = record.getTnf();
        switch (tnf) {
            case NdefRecord.TNF_ABSOLUTE_URI: {
                final String id = getRecordId(record);
                // An absolute-URI record keeps its URI in the type field, so the payload is not
                // read here.
                Uri data = Uri.parse(new String(record.getType(), StandardCharsets.UTF_8));
                // lower-case the scheme
                data = data.normalizeScheme();
                return new InternalUriRecordNdef(id, data.toString());
            }
            case NdefRecord.TNF_MIME_MEDIA: {
                final String id = getRecordId(record);
                // Locale.ROOT keeps the lower-casing independent of the device language.
                String mimeType = new String(record.getType(), StandardCharsets.US_ASCII).trim().toLowerCase(Locale.ROOT);
                // Parameters after the first semicolon are dropped, so "text/plain;charset=utf-8"
                // becomes "text/plain".
                final int paramsSepPosition = mimeType.indexOf(';');
                if (paramsSepPosition != -1)
                    mimeType = mimeType.substring(0, paramsSepPosition);

                return new InternalMediaRecordNdef(id, mimeType, record.getPayload());
            }
            case NdefRecord.TNF_WELL_KNOWN: {
                if (Arrays.equals(record.getType(), NdefRecord.RTD_TEXT)) {
                    final String id = getRecordId(record);
                    final byte[] payload = record.getPayload();

                    // the low six bits of the status byte give the length of the language code
                    // that follows it; bit 7 marks UTF-16 text
                    final int languageCodeLength = payload[0] & 0x3F;
                    // A length larger than payload.length - 1 makes the copy throw, and the record
                    // then becomes unknown in parseMessageNdef.
                    final byte[] languageCode = new byte[languageCodeLength];
                    System.arraycopy(payload, 1, languageCode, 0, languageCodeLength);

                    // Example: payload [2,'e','n','H','i'] gives language "en" and text "Hi" (5 -
                    // 1 - 2 = 2 text bytes).
                    final byte[] text = new byte[payload.length - 1 - languageCodeLength];
                    System.arraycopy(payload, 1 + languageCodeLength, text, 0, text.length);

                    final String languageCodeString = new String(languageCode, StandardCharsets.US_ASCII);
                    // Bit 7 of the status byte selects the charset. Java's UTF_16 decoder honours
                    // a byte-order mark and reads big-endian when there is none.
                    final String textString = new String(text, (payload[0] & 0x80) == 0 ? StandardCharsets.UTF_8 : StandardCharsets.UTF_16);

                    return new InternalTextRecordNdef(id, textString, languageCodeString);
                }

                if (Arrays.equals(record.getType(), NdefRecord.RTD_URI)) {
                    final String id = getRecordId(record);
                    final byte [] payload = record.getPayload();
                    final StringBuilder stringBuilder = new StringBuilder();

                    // The byte is signed, so values 0x80 to 0xFF come out negative, and the check
                    // below rejects them along with indexes past the table.
                    final int prefixByte = payload[0];
                    if (prefixByte < 0 || prefixByte >= NdefMessageBuilder.URI_PREFIXES.length)
                        throw new IllegalArgumentException();

                    // Example: payload [1,'x'] yields URI_PREFIXES[1] followed by "x". Index 0
                    // adds that table entry in front of the rest, decoded as UTF-8.
                    stringBuilder
                            .append(NdefMessageBuilder.URI_PREFIXES[prefixByte])
                            .append(new String(Arrays.copyOfRange(payload, 1,  payload.length), StandardCharsets.UTF_8));

                    return new InternalUriRecordNdef(id, stringBuilder.toString());
                }

                // A smart poster's payload is itself an NDEF message. The first nested record that
                // parses to a URI record is returned as is, with the nested record's id rather
                // than the poster's.
                if (Arrays.equals(record.getType(), NdefRecord.RTD_SMART_POSTER)) {
                    final byte[] payload = record.getPayload();
                    try {
                        final NdefRecord[] messagePayload = new NdefMessage(payload).getRecords();
                        for (NdefRecord rc : messagePayload) {
                            // A RuntimeException from a nested record is not caught here and goes
                            // up to the caller.
                            final InternalRecordNdef converted = parseRecord(rc);
                            if (converted instanceof InternalUriRecordNdef)
                                return converted;
                        }
                    } catch (FormatException err) {
                        err.printStackTrace();
                    }
                    // Reached when there is no nested URI record or the payload is not a valid
                    // message.
                    return parseUnknownRecord(record);
                }

                // Well-known types other than text, URI and smart poster keep only their id and
                // raw payload.
                return parseUnknownRecord(record);
            }
            case NdefRecord.TNF_EMPTY:
                // Built without reading the record's id or payload.
                return new InternalEmptyRecordNdef();

            case NdefRecord.TNF_EXTERNAL_TYPE:
                final String id = getRecordId(record);
                if (Arrays.equals(record.getType(), "android.com:pkg".getBytes())) {
                    final String pkgName = new String(record.getPayload(), StandardCharsets.UTF_8);
                    final String uri = "vnd.android.nfc://ext/".concat(pkgName);
                    return new InternalUriRecordNdef(id, uri);
                }
                else {
                    // parse extended record
                    final String typeContent = new String(record.getType(), StandardCharsets.UTF_8);
                    final int domainSeparatorIdx = typeContent.indexOf(':');

                    // The type is split at the first colon, which must exist and must not be the
                    // last character. "example.com:mytype" gives domain "example.com" and type
                    // "mytype". A leading colon gives an empty domain, which is still accepted.
                    if (domainSeparatorIdx != -1 && domainSeparatorIdx != typeContent.length() - 1) {
                        final String domainStr = typeContent.substring(0, domainSeparatorIdx);
                        final String typeStr = typeContent.substring(domainSeparatorIdx + 1);
                        return new InternalExternalRecordNdef(id, domainStr, typeStr, record.getPayload());
                    }
                    // A type with no colon, or ending in one, keeps only its id and payload.
                    return new InternalUnknownRecordNdef(id, record.getPayload());
                }

            default:
                // Covers the remaining TNFs, such as unknown and unchanged.
                return parseUnknownRecord(record);
        }
    }

    /**
     * Decodes the id bytes as UTF-8. A RuntimeException while doing so is logged and gives an
     * empty id, so callers always get a string.
     */
    public static String getRecordId(NdefRecord record) {
        try {
            return new String(record.getId(), StandardCharsets.UTF_8);
        } catch (RuntimeException err) {
            err.printStackTrace();
            return "";
        }
    }

    /**
     * The payload is kept uninterpreted. Any record can end up here when the typed parsing does
     * not apply or fails.
     */
    public static InternalRecordNdef parseUnknownRecord(NdefRecord record) {
        final String id = getRecordId(record);
        return new InternalUnknownRecordNdef(id, record.getPayload());
    }

}

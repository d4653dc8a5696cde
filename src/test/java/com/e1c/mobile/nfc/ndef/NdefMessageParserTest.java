package com.e1c.mobile.nfc.ndef;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;

import com.e1c.mobile.nfc.ndef.records.InternalEmptyRecordNdef;
import com.e1c.mobile.nfc.ndef.records.InternalExternalRecordNdef;
import com.e1c.mobile.nfc.ndef.records.InternalMediaRecordNdef;
import com.e1c.mobile.nfc.ndef.records.InternalRecordNdef;
import com.e1c.mobile.nfc.ndef.records.InternalTextRecordNdef;
import com.e1c.mobile.nfc.ndef.records.InternalUnknownRecordNdef;
import com.e1c.mobile.nfc.ndef.records.InternalUriRecordNdef;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NdefMessageParserTest {

    private static NdefRecord record(short tnf, String type, String id, byte[] payload) {
        return new NdefRecord(tnf, type.getBytes(UTF_8), id.getBytes(UTF_8), payload);
    }

    private static <T> T as(Class<T> type, InternalRecordNdef record, int typeCode) {
        assertEquals(type, record.getClass());
        assertEquals(typeCode, record.getTypeCode());
        return type.cast(record);
    }

    @Test
    public void parsesEveryKindOfRecord() {
        byte[] poster = new NdefMessage(NdefRecord.createTextRecord("en", "Title"),
                NdefRecord.createUri("tel:123")).toByteArray();
        List<InternalRecordNdef> records = NdefMessageParser.parseMessageNdef(new NdefMessage(
                NdefRecord.createTextRecord("de", "Grüße"),
                record(NdefRecord.TNF_WELL_KNOWN, "U", "u1", "\u0002example.com/a".getBytes(UTF_8)),
                record(NdefRecord.TNF_ABSOLUTE_URI, "HTTP://Example.com/b", "", new byte[0]),
                record(NdefRecord.TNF_WELL_KNOWN, "Sp", "", poster),
                record(NdefRecord.TNF_MIME_MEDIA, "Text/Plain; charset=utf-8", "m", new byte[] {7}),
                NdefRecord.createExternal("example.com", "kind", new byte[] {1, 2}),
                NdefRecord.createApplicationRecord("com.example.app"),
                new NdefRecord(NdefRecord.TNF_EMPTY, null, null, null),
                record(NdefRecord.TNF_WELL_KNOWN, "T", "", new byte[] {(byte) 0x82, 'e', 'n', 0, 'H', 0, 'i'})));

        assertEquals(9, records.size());
        InternalTextRecordNdef text = as(InternalTextRecordNdef.class, records.get(0), 3);
        assertEquals("de", text.getLanguageCode());
        assertEquals("Grüße", text.getText());
        InternalUriRecordNdef uri = as(InternalUriRecordNdef.class, records.get(1), 5);
        assertEquals("https://www.example.com/a", uri.getUri());
        assertEquals("u1", uri.getID());
        assertEquals("http://Example.com/b", as(InternalUriRecordNdef.class, records.get(2), 5).getUri());
        assertEquals("tel:123", as(InternalUriRecordNdef.class, records.get(3), 5).getUri());
        InternalMediaRecordNdef media = as(InternalMediaRecordNdef.class, records.get(4), 2);
        assertEquals("text/plain", media.getMimeType());
        assertArrayEquals(new byte[] {7}, media.getData());
        InternalExternalRecordNdef external = as(InternalExternalRecordNdef.class, records.get(5), 1);
        assertEquals("example.com", external.getDomain());
        assertEquals("kind", external.getRecordType());
        assertArrayEquals(new byte[] {1, 2}, external.getData());
        assertEquals("vnd.android.nfc://ext/com.example.app", as(InternalUriRecordNdef.class, records.get(6), 5).getUri());
        as(InternalEmptyRecordNdef.class, records.get(7), 6);
        text = as(InternalTextRecordNdef.class, records.get(8), 3);
        assertEquals("en", text.getLanguageCode());
        assertEquals("Hi", text.getText());
    }

    @Test
    public void malformedRecordsBecomeUnknownAndTheRestStillParses() {
        byte[] posterWithoutUri = new NdefMessage(NdefRecord.createTextRecord("en", "Title")).toByteArray();
        List<InternalRecordNdef> records = NdefMessageParser.parseMessageNdef(new NdefMessage(
                record(NdefRecord.TNF_WELL_KNOWN, "U", "bad", new byte[] {36, 'x'}),
                record(NdefRecord.TNF_WELL_KNOWN, "U", "neg", new byte[] {(byte) 0xff, 'x'}),
                record(NdefRecord.TNF_WELL_KNOWN, "T", "empty", new byte[0]),
                record(NdefRecord.TNF_EXTERNAL_TYPE, "example.com:", "ext", new byte[] {5}),
                record(NdefRecord.TNF_WELL_KNOWN, "Sp", "sp", posterWithoutUri),
                NdefRecord.createUri("http://ok")));

        String[] ids = {"bad", "neg", "empty", "ext", "sp"};
        for (int i = 0; i < ids.length; i++)
            assertEquals(ids[i], as(InternalUnknownRecordNdef.class, records.get(i), 4).getID());
        assertArrayEquals(new byte[] {5}, ((InternalUnknownRecordNdef) records.get(3)).getData());
        assertEquals("http://ok", as(InternalUriRecordNdef.class, records.get(5), 5).getUri());
    }
}

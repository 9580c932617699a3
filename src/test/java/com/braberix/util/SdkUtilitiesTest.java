/*
 * Unit tests for shared helpers: big- and little-endian byte codecs, placeholder substitution and
 * LocalizedText lookup with variants, vector sorting, timestamp formatting, and DLE escaping of a
 * message sent through two client connections over a pipe and split across several frames.
 */
package com.braberix.util;

import static org.junit.jupiter.api.Assertions.*;

import com.braberix.headstart.heft.ClientConnection;
import com.braberix.headstart.heft.HeftDeviceConnection;
import com.braberix.headstart.heft.messages.BureauSendRequest;
import com.braberix.headstart.spi.SyncRawConnection;

import java.util.*;
import java.util.concurrent.*;

import org.junit.jupiter.api.Test;

class SdkUtilitiesTest {

  @Test
  void byteOrder() {
    // 0x01020304 is written high byte first big-endian and reversed little-endian.
    assertArrayEquals(new byte[] {1, 2, 3, 4}, BigEndianCodec.instance.writeInt(0x01020304, new byte[4], 0));
    assertArrayEquals(new byte[] {4, 3, 2, 1}, LittleEndianCodec.instance.writeInt(0x01020304, new byte[4], 0));
    assertEquals(0x0102, BigEndianCodec.instance.readShort(new byte[] {1, 2}, 0));
    assertEquals(0x0201, LittleEndianCodec.instance.readShort(new byte[] {1, 2}, 0));
    byte[] b = BigEndianCodec.instance.writeLong(-2L, new byte[8], 0);
    assertEquals(-2L, BigEndianCodec.instance.readLong(b, 0));
    // The big-endian bytes of -2 are seven 0xFF then 0xFE; read little-endian, 0xFE lands in the
    // top byte.
    assertEquals(0xFEFFFFFFFFFFFFFFL, LittleEndianCodec.instance.readLong(b, 0));
  }

  @Test
  void substitutionAndLocalizedText() {
    assertEquals("Ann paid 5", StringSubstitutor.substitute("{0} paid {1}", new Object[] {"Ann", 5}));
    Hashtable<String, String> map = new Hashtable<>(Map.of("name", "Ann"));
    // A key missing from the map is replaced by its bare name, so {other} becomes other.
    assertEquals("Hi Ann, other", StringSubstitutor.substitute("Hi {name}, {other}", map));
    // A doubled opening brace stands for a literal one, so only the second {0} is replaced.
    assertEquals("{0} is x", StringSubstitutor.substitute("{{0} is {0}", new Object[] {"x"}));

    LocalizedText text = new LocalizedText("/com/braberix/util/texts.txt", (key, value) -> value, "_fr");
    assertEquals("Bonjour Ann, Bob", text.format("hello", "Ann", "Bob"));
    assertArrayEquals(new String[] {"rouge", "vert", "bleu"}, text.getStringArray("colours"));
    // Lines starting with # are not read as keys.
    assertFalse(text.containsKey("# Bonjour"));
    // A missing key returns the key itself; a missing file does the same for every key.
    assertEquals("missing", text.getString("missing"));
    text.setVariant(null);
    // Clearing the variant falls back to the base text.
    assertEquals("Hello Ann", text.format("hello", "Ann"));
    assertEquals("Hello Ann", new LocalizedText("/com/braberix/util/texts.txt", null, "").format("hello", "Ann"));
    assertEquals("hello", new LocalizedText("/com/braberix/util/none.txt", null).getString("hello"));
  }

  @Test
  void sortAndTimestamps() {
    Vector<Object> v = new Vector<>(List.of("pear", "apple", "fig", "apple", "kiwi", "banana"));
    VectorUtil.sort(v, new StringComparator());
    // Sorting keeps both apple entries.
    assertEquals(List.of("apple", "apple", "banana", "fig", "kiwi", "pear"), v);
    // Calendar months count from zero, so MARCH formats as 03; single-digit fields are
    // zero-padded.
    Date date = new GregorianCalendar(2024, Calendar.MARCH, 5, 7, 8, 9).getTime();
    assertEquals("2024-03-05 07:08:09", TimestampStrings.formatDate(date) + " " + TimestampStrings.formatTime(date));
  }

  @Test
  void dleEscapingAcrossSeveralFrames() throws Exception {
    SyncRawConnection[] pipe = SyncRawConnection.pipe();
    ClientConnection sender = HeftDeviceConnection.createClientConnection(pipe[0], 2000, 5000);
    ClientConnection receiver = HeftDeviceConnection.createClientConnection(pipe[1], 2000, 5000);
    byte[] data = new byte[3 * HeftDeviceConnection.FRAME_DATA_LENGTH];
    // Every third byte is 0x10, the DLE byte, and the data spans three frames, so escaping must
    // hold across frame boundaries.
    for (int i = 0; i < data.length; i++) data[i] = (byte) (i % 3 == 0 ? 0x10 : i);
    // Sends on its own thread, since send waits for the receiver's acknowledgements.
    Future<?> sent = Executors.newSingleThreadExecutor().submit(() -> {
      sender.send(new BureauSendRequest(data, 7));
      return null;
    });
    BureauSendRequest received = (BureauSendRequest) receiver.receive();
    sent.get(5, TimeUnit.SECONDS);
    assertArrayEquals(data, received.data);
    // The timeout value survives the round trip along with the data.
    assertEquals(7, received.timeoutSeconds);
  }
}

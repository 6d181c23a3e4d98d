/*
 * Checks Tools helpers under Robolectric: download links for missing essential and per-lesson
 * files, unzipping that skips entries leaving the target folder, record file names judged by
 * timestamp, lesson code and age, decryption of data from a local ContentServer stub,
 * little-endian writers, MP3 decoding size and locale-independent split file names. Files are
 * created with Tools.createEmptyFile under the app folder, and expected links are built on
 * Tools.getServerAddress. name() dates record files relative to the current clock, so every age is
 * in whole days back from now.
 */
package dev.doom.com.englishspeak;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import dev.doom.com.task.MergeAudioTaskTest;
import stubs.server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
    @Test
    public void essentialLinksAreTheZipsWhenNothingIsPresentElseTheMissingFiles() {
        // With nothing present, the two zip archives are requested instead of the individual
        // files.
        assertEquals(Arrays.asList(addr() + "title.zip", addr() + "img.zip"), Tools.getLinksForMissingEssentialFiles());

        Tools.createEmptyFile(Tools.getTitleFile(0));
        Tools.createEmptyFile(Tools.getIvTitleFile(0));
        Tools.createEmptyFile(Tools.getImageFile(1));
        List<String> links = Tools.getLinksForMissingEssentialFiles();
        // Title 0, ivtitle 0 and image 1 exist. Each other language lacks its two data files, and
        // 99 of the 100 images are missing, giving (languages - 1) * 2 + 99 links.
        assertEquals((Constants.SUPPORTED_LANGUAGES.length - 1) * 2 + 99, links.size());
        // Data links come before image links, starting with the first missing language.
        assertEquals(addr() + "data/title1", links.get(0));
        assertEquals(addr() + "data/ivtitle1", links.get(1));
        assertTrue(links.contains(addr() + "img/100.jpg"));
        assertFalse(links.contains(addr() + "img/1.jpg") || links.contains(addr() + "data/title0"));

        for (int i = 0; i < Constants.SUPPORTED_LANGUAGES.length; i++) {
            Tools.createEmptyFile(Tools.getTitleFile(i));
            Tools.createEmptyFile(Tools.getIvTitleFile(i));
        }
        for (int i = 1; i <= 100; i++) {
            Tools.createEmptyFile(Tools.getImageFile(i));
        }
        assertTrue(Tools.getLinksForMissingEssentialFiles().isEmpty());
    }

    @Test
    public void neededLinksAreTheMediaZipWhenNoMediaIsPresentElseTheMissingFiles() {
        // With no media for lesson 2, one media zip is requested, plus the lesson data under index
        // 1: lesson 2's data and statement count use index 1.
        assertEquals(Arrays.asList(addr() + "media/2.zip", addr() + "data/lesson1", addr() + "data/ivlesson1"),
                Tools.getLinksForNeededFiles(2));

        Tools.createEmptyFile(Tools.getNormalFile(2));
        Tools.createEmptyFile(Tools.getLessonFile(1));
        List<String> links = Tools.getLinksForNeededFiles(2);
        // With the normal file and the lesson file present, the links are the slow MP3, one split
        // file per statement and the ivlesson file. Since index 9 is 02_09 and index 10 is the
        // last link, lesson 2 has 9 statements, giving 11 links in all.
        assertEquals(1 + Constants.STATEMENTS_COUNT[1] + 1, links.size());
        assertEquals(addr() + "media/2/slow/2.mp3", links.get(0));
        assertEquals(addr() + "media/2/split/normal/02_01.mp3", links.get(1));
        assertEquals(addr() + "media/2/split/normal/02_09.mp3", links.get(9));
        assertEquals(addr() + "data/ivlesson1", links.get(10));

        Tools.createEmptyFile(Tools.getSlowFile(2));
        Tools.createEmptyFile(Tools.getIvLessonFile(1));
        for (int i = 1; i <= Constants.STATEMENTS_COUNT[1]; i++) {
            Tools.createEmptyFile(Tools.getSplitFile(2, i));
        }
        assertTrue(Tools.getLinksForNeededFiles(2).isEmpty());
    }

    @Test
    public void unzipSkipsEntriesLeavingTheFolder() throws Exception {
        File base = new File(Tools.getAppFolder(), "zip");
        File dst = new File(base, "dst");
        dst.mkdirs();
        File zip = new File(base, "test.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // Two of the three entries climb out of dst with "..".
            for (String name : new String[]{"5/normal/5.mp3", "../outside.mp3", "5/../../also.mp3"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write(1);
                out.closeEntry();
            }
        }
        Tools.unzip(zip, dst);
        assertTrue(new File(dst, "5/normal/5.mp3").exists());
        assertFalse(new File(base, "outside.mp3").exists());
        assertFalse(new File(base, "also.mp3").exists());
    }

    @Test
    public void oldRecordFilesAreTimedValidNames() {
        long fortyDays = 40 * Constants.DAY;
        // Only files older than the limit count as old: 41 days counts against 40, 39 does not,
        // and a limit of 0 makes a one-day-old file old.
        assertTrue(Tools.isOldRecordFile(name(41, "3"), fortyDays));
        assertFalse(Tools.isOldRecordFile(name(39, "3"), fortyDays));
        assertTrue(Tools.isOldRecordFile(name(1, "3"), 0));
        // These are rejected: null, a wrong extension, a missing code, a short timestamp and a
        // name that is not a date.
        for (String bad : new String[]{null, "20240101_101010-3.mp3", "20240101_101010.wav", "2024-3.wav", "x-3.wav"}) {
            assertFalse(bad, Tools.isOldRecordFile(bad, 0));
        }
    }

    @Test
    public void filteredFilesMatchCodeAndAge() {
        long threeDays = 3 * Constants.DAY;
        // With code 12 and a three-day limit, a 2-day-old file passes, while code 13, 4 days old
        // and a file dated a day ahead all fail. Passing -1 for both arguments lets any code and
        // any age through.
        assertTrue(Tools.isFilteredFile(name(2, "12"), 12, threeDays));
        assertTrue(Tools.isFilteredFile(name(30, "12"), -1, -1));
        assertFalse(Tools.isFilteredFile(name(2, "12"), 13, threeDays));
        assertFalse(Tools.isFilteredFile(name(4, "12"), 12, threeDays));
        assertFalse(Tools.isFilteredFile(name(-1, "12"), 12, threeDays));
        for (String bad : new String[]{null, name(2, "x"), "20240101_101010.wav", "x-12.wav", "20240101_101010-12.mp3"}) {
            assertFalse(bad, Tools.isFilteredFile(bad, -1, -1));
        }
    }

    @Test
    public void decryptsTheServersDataWithTheKeyOnly() throws Exception {
        // Starts the local stub server that fetch() reads from.
        ContentServer.start();
        byte[] iv = fetch("data/ivtitle1");
        byte[] data = fetch("data/title1");
        byte[] salt = Tools.getSalt().getBytes();
        String titles = Tools.decryptData(iv, data, Tools.getPassword().toCharArray(), salt);
        assertTrue(titles, titles.contains("Saudações") && titles.contains("No café"));
        // A wrong password yields different text rather than the titles.
        assertNotEquals(titles, Tools.decryptData(iv, data, "wrong".toCharArray(), salt));
        // An IV cut to 8 bytes makes decryptData return null.
        assertNull(Tools.decryptData(Arrays.copyOf(iv, 8), data, Tools.getPassword().toCharArray(), salt));
    }

    @Test
    public void samplesAndHeaderFieldsAreWrittenLittleEndian() throws Exception {
        short[] samples = {0x1234, -2, Short.MIN_VALUE};
        // 0x1234 becomes 34 12, -2 becomes FE FF and Short.MIN_VALUE becomes 00 80, low byte
        // first.
        assertArrayEquals(new byte[]{0x34, 0x12, (byte) 0xFE, (byte) 0xFF, 0x00, (byte) 0x80}, Tools.short2byte(samples));
        // After the call the input array is expected to hold only zeros.
        assertArrayEquals(new short[3], samples);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        Tools.writeInt(out, 0x12345678);
        Tools.writeInt(out, -2);
        Tools.writeShort(out, (short) 0xABCD);
        Tools.writeString(out, "RIFF");
        // Integers and shorts are written low byte first, and writeString writes the raw
        // characters with no length prefix.
        assertArrayEquals(new byte[]{0x78, 0x56, 0x34, 0x12, (byte) 0xFE, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
                (byte) 0xCD, (byte) 0xAB, 'R', 'I', 'F', 'F'}, bytes.toByteArray());
    }

    @Test
    public void decodingKeepsEveryChannelsSamplesOfEachFrame() throws Exception {
        // MPEG-1 44.1 kHz stereo: 1152 samples of 2 channels, 16 bits, a frame
        File mp3 = new File("src/test/resources/stereo-44100.mp3");
        // The frame count comes from MergeAudioTaskTest.frames; the decoded PCM must be exactly
        // that many frames' worth of bytes.
        assertEquals(MergeAudioTaskTest.frames(mp3) * 1152 * 2 * 2, Tools.decodeMp3File(mp3, 4096).length);
    }

    @Test
    public void splitFileNamesHaveTheServersDigitsInEveryLocale() {
        Locale locale = Locale.getDefault();
        // A locale whose default digits are not ASCII must still give "03_07"; the finally block
        // restores the locale for other tests.
        Locale.setDefault(new Locale("ar", "EG"));
        try {
            assertEquals(new File(Tools.getAppFolder(), "media/3/split/normal/03_07.mp3"), Tools.getSplitFile(3, 7));
        } finally {
            Locale.setDefault(locale);
        }
    }

    private static String addr() {
        return Tools.getServerAddress();
    }

    /** A record file name of the given age and lesson code. */
    public static String name(int daysOld, String code) {
        // A negative daysOld dates the name in the future.
        long time = System.currentTimeMillis() - daysOld * Constants.DAY;
        return new SimpleDateFormat(Constants.SESSION_DATE_FORMAT, Locale.getDefault()).format(time) + "-" + code + ".wav";
    }

    private static byte[] fetch(String path) throws Exception {
        // Reads the whole response body from the stub server into memory.
        try (InputStream in = new URL(addr() + path).openStream()) {
            return in.readAllBytes();
        }
    }
}

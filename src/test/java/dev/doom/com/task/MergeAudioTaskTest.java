/*
 * Runs MergeAudioTask under Robolectric with a TaskCallback built as a dynamic proxy that records
 * every callback, then waits until playMergedAudio arrives. The first test merges a sample MP3
 * with a recorded PCM file. It checks the WAV header, the data length and the trailing bytes, that
 * the PCM is deleted while the MP3 is kept, and that the lesson is marked finished. The second
 * test puts a folder where the WAV should be written and checks that the merge ends with a null
 * file and the lesson unfinished. The static helpers count MP3 frames with the JLayer Bitstream
 * and check a 44-byte stereo 22050 Hz header.
 */
package dev.doom.com.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import dev.doom.com.callback.TaskCallback;
import dev.doom.com.englishspeak.MainApplication;
import dev.doom.com.englishspeak.Tools;
import dev.doom.com.run.Host;
import javazoom.jl.decoder.Bitstream;

@RunWith(RobolectricTestRunner.class)
public class MergeAudioTaskTest {
    /** What the task called back, by method name, with its first argument. */
    private final Map<String, Object> mCalls = new HashMap<>();
    private final TaskCallback mCallback = (TaskCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[]{TaskCallback.class}, (proxy, method, args) -> {
                // Only the last call of each name is kept, with its first argument. A call with no
                // arguments stores null, so containsKey, not a null check, shows that a method was
                // called.
                mCalls.put(method.getName(), args == null ? null : args[0]);
                return null;
            });

    /** Bytes of PCM in an MPEG-2 Layer III stereo MP3: 576 samples of 2 channels, 16 bits, a frame. */
    public static int decodedBytes(File mp3) throws Exception {
        // For example, 100 frames give 100 × 576 × 2 × 2 = 230400 bytes. The count holds only if
        // every frame in the file has that layout.
        return frames(mp3) * 576 * 2 * 2;
    }

    public static int frames(File mp3) throws Exception {
        Bitstream bitstream = new Bitstream(new FileInputStream(mp3));
        int frames = 0;
        // readFrame returns null at the end of the stream, and closeFrame must come before the
        // next readFrame so that the bitstream moves on to the following frame.
        while (bitstream.readFrame() != null) {
            frames++;
            bitstream.closeFrame();
        }
        bitstream.close();
        return frames;
    }

    /** The little-endian WAV header: channels, sample rate and data size agree with the file. */
    public static ByteBuffer checkWave(File wav) throws Exception {
        ByteBuffer header = ByteBuffer.wrap(Files.readAllBytes(wav.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(header.array(), 0, 4, "US-ASCII"));
        // The RIFF size leaves out the 8 bytes of the "RIFF" tag and the size field itself.
        assertEquals(wav.length() - 8, header.getInt(4));
        assertEquals("WAVEfmt ", new String(header.array(), 8, 8, "US-ASCII"));
        assertEquals(16, header.getInt(16));
        assertEquals(1, header.getShort(20));
        assertEquals(2, header.getShort(22));
        assertEquals(22050, header.getInt(24));
        // The byte rate is 22050 samples × 2 channels × 2 bytes = 88200, and the block align below
        // is 2 × 2 = 4.
        assertEquals(88200, header.getInt(28));
        assertEquals(4, header.getShort(32));
        assertEquals(16, header.getShort(34));
        assertEquals("data", new String(header.array(), 36, 4, "US-ASCII"));
        // The data chunk must fill the rest of the file after the 44-byte header, so any extra
        // chunk makes this fail.
        assertEquals(wav.length() - 44, header.getInt(40));
        return header;
    }

    @Test
    public void mergesOneMp3AndOnePcmIntoAWaveNamedAfterTheSession() throws Exception {
        File mp3 = new File("stubs/content/media/1/split/normal/01_01.mp3");
        File pcm = new File(Tools.getAppFolder(), "record/20240101_120000/rec1.pcm");
        pcm.getParentFile().mkdirs();
        byte[] recorded = {1, 2, 3, 4, -5, -6};
        Files.write(pcm.toPath(), recorded);

        new MergeAudioTask(mCallback, 1).execute(mp3, pcm);
        assertTrue(Host.waitFor(() -> mCalls.containsKey("playMergedAudio"), 10000));

        File merged = (File) mCalls.get("playMergedAudio");
        // The wave is expected in record, beside the session folder and named after it, with the
        // suffix -2 for lesson 1.
        assertEquals(new File(Tools.getAppFolder(), "record/20240101_120000-2.wav"), merged);
        ByteBuffer wave = checkWave(merged);
        // The data size is the decoded MP3 PCM plus the 6 recorded bytes. The tail check below
        // then shows that the recording follows the MP3 audio byte for byte.
        assertEquals(decodedBytes(mp3) + recorded.length, wave.getInt(40));
        byte[] tail = Arrays.copyOfRange(wave.array(), wave.capacity() - recorded.length, wave.capacity());
        assertArrayEquals(recorded, tail);
        assertFalse(pcm.exists());
        assertTrue(mp3.exists());
        assertTrue(MainApplication.getInstance().initFinishedLesson()[1]);
    }

    @Test
    public void aWaveThatCannotBeWrittenEndsTheMergeWithNoFileAndTheLessonUnfinished() throws Exception {
        File pcm = new File(Tools.getAppFolder(), "record/20240101_120000/rec1.pcm");
        pcm.getParentFile().mkdirs();
        Files.write(pcm.toPath(), new byte[]{1, 2, 3, 4});
        // a folder stands where the wave is to be written
        assertTrue(new File(Tools.getAppFolder(), "record/rec1-3.wav").mkdirs());

        // Only the PCM is given here. The expected target is record/rec1-3.wav, which the folder
        // made above now blocks.
        new MergeAudioTask(mCallback, 2).execute(pcm);
        assertTrue(Host.waitFor(() -> mCalls.containsKey("playMergedAudio"), 10000));

        // On failure playMergedAudio is still called, with null, and hideLoadingLayout is called
        // as well.
        assertNull(mCalls.get("playMergedAudio"));
        assertTrue(mCalls.containsKey("hideLoadingLayout"));
        assertFalse(MainApplication.getInstance().initFinishedLesson()[2]);
    }
}

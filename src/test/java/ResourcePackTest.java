/*
 * Exercises ResourcePack through the instance GameCanvas loaded: lookup by name, text, compressed
 * and plain bytes, stream reading, and image decoding. Some tests read the pack's offsets and data
 * arrays directly, taking an entry's stored size as the difference between its offset and the next
 * one.
 */
import static org.junit.Assert.*;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The shipped pack, as the game loaded it.
 */
@RunWith(InEmulator.class)
public class ResourcePackTest
{

    @Test
    public void findsOnlyTheNamesThatArePacked()
    {
        // A name in the pack gives its entry index, and an absent name gives -1.
        assertEquals(0, GameCanvas.level.findEntry("/names.txt"));
        assertEquals(-1, GameCanvas.level.findEntry("/nothing.png"));
    }

    @Test
    public void loadStringGivesTheTextAfterItsMark()
    {
        // Fifteen names with no trailing newline, so the split leaves index 14 as the last name.
        assertEquals("hero\nvillager\nguard\nmerchant\nslime\nbat\nwolf\nskeleton\nknight\nmage\ntorch\nbanner\nfountain\nbird\nchest",
                GameCanvas.level.loadString("/names.txt"));
        assertEquals("chest", GameCanvas.typeNames[14]);
    }

    @Test
    public void loadBytesDecompressesAMarkedEntry()
    {
        // The expected layout: byte 1 holds the record count, 15, then one 28-byte record per type
        // from byte 2, holding its index at record byte 1 and its column count at record byte 13,
        // with all other bytes zero. For example, record 10 starts at byte 282, byte 283 is 10 and
        // byte 295 is 4.
        int columns[] = {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 4, 3, 4, 2, 3};
        byte expected[] = new byte[2 + columns.length * GameCanvas.recordSize];
        expected[1] = 15;
        for(int i = 0; i < columns.length; i++)
        {
            expected[3 + i * GameCanvas.recordSize] = (byte)i;
            expected[15 + i * GameCanvas.recordSize] = (byte)columns[i];
        }
        int entry = GameCanvas.level.findEntry("/flags.bin");
        // Stored shorter than it unpacks: back-references stand for the repeated bytes.
        assertTrue(GameCanvas.level.offsets[entry + 1] - GameCanvas.level.offsets[entry] < expected.length);
        assertArrayEquals(expected, GameCanvas.level.loadBytes("/flags.bin"));
    }

    @Test
    public void loadBytesGivesAPlainEntryRaw()
    {
        int offset = GameCanvas.level.offsets[GameCanvas.level.findEntry("/player.anim")];
        // Copies from the entry's offset to the end of data, so this entry is the last one and is
        // expected back unchanged.
        byte raw[] = new byte[GameCanvas.level.data.length - offset];
        System.arraycopy(GameCanvas.level.data, offset, raw, 0, raw.length);
        assertArrayEquals(raw, GameCanvas.level.loadBytes("/player.anim"));
    }

    @Test
    public void readsTheWholeArchiveFromAStreamThatGivesFewBytesAtATime() throws Exception
    {
        final InputStream stream = getClass().getResourceAsStream("/level.pak");
        InputStream trickle = new InputStream()
        {
            public int read() throws IOException
            {
                return stream.read();
            }

            public int read(byte b[], int off, int len) throws IOException
            {
                // Each read returns at most 3 bytes, so readArchive must keep reading until it has
                // the whole archive.
                return stream.read(b, off, Math.min(len, 3));
            }
        };
        ResourcePack pack = new ResourcePack("/nothing.pak");
        // readArchive is private, so the test calls it through reflection.
        Method readArchive = ResourcePack.class.getDeclaredMethod("readArchive", new Class[] {InputStream.class});
        readArchive.setAccessible(true);
        readArchive.invoke(pack, new Object[] {trickle});
        assertArrayEquals(GameCanvas.level.data, pack.data);
        assertEquals(GameCanvas.level.loadString("/names.txt"), pack.loadString("/names.txt"));
    }

    @Test
    public void loadImageGivesTheImageAtItsSize()
    {
        Image image = GameCanvas.level.loadImage("/icon.png");
        assertEquals(24, image.getWidth());
        assertEquals(11, image.getHeight());
    }
}

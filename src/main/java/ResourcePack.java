/*
 * Reads a packed archive from a classpath path and serves its entries by name as images, strings
 * or bytes. readArchive parses a 12-byte header of three big-endian ints, then the name index,
 * then the concatenated entry data. parseIndex turns the index into per-entry names, lengths and
 * running offsets into that data. Lookups go through findEntry, which compares names without the
 * caller's first character. loadBytes also decompresses entries that start with markerA. clear
 * drops all tables, so lookups need to come before it.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class ResourcePack
{

    public ResourcePack(String path)
    {
        try
        {
            // If the path is missing, the pack is left without tables and no error is reported.
            InputStream stream = "o".getClass().getResourceAsStream(path);
            readArchive(stream);
            stream.close();
        }
        catch(Exception exception)
        {
            return;
        }
    }

    private void readArchive(InputStream stream)
    {
        if(stream == null)
        {
            return;
        }
        try
        {
            DataInputStream in = new DataInputStream(stream);
            byte word[] = new byte[4];
            in.readFully(word);
            // This is the total archive length, header included; with 1000 here and an index size
            // of 200, 788 data bytes follow the index.
            dataLength = GameCanvas.readBigEndianInt(word);
            in.readFully(word);
            indexSize = GameCanvas.readBigEndianInt(word);
            in.readFully(word);
            entryCount = GameCanvas.readBigEndianInt(word);
            byte index[] = new byte[indexSize];
            in.readFully(index);
            parseIndex(index);
            // The header and index are excluded from the data size.
            data = new byte[dataLength - indexSize - 12];
            in.readFully(data);
        }
        catch(IOException ioexception)
        {
            // A short stream is only reported; whatever fields were assigned before the failure
            // stay as they are.
            System.out.println("readData Error!");
        }
    }

    public final void clear()
    {
        names = null;
        lengths = null;
        offsets = null;
        data = null;
        System.gc();
    }

    /**
     * Puts this pack's image of that name into the game's image cache.
     */
    public final void preload(String name)
    {
        GameCanvas.loadCachedImage(this, name);
    }

    public final Image loadImage(String name)
    {
        Image image = null;
        int entry = 0;
        // Unknown names give null rather than an exception.
        if((entry = findEntry(name)) == -1)
        {
            return null;
        }
        try
        {
            // The image is decoded straight from the shared data array at the entry's offset and
            // length.
            image = Image.createImage(data, offsets[entry], lengths[entry]);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            return null;
        }
        return image;
    }

    public final String loadString(String name)
    {
        int entry = 0;
        if((entry = findEntry(name)) == -1)
        {
            return null;
        } else
        {
            return decodeUtf8(data, offsets[entry], lengths[entry]);
        }
    }

    public final byte[] loadBytes(String name)
    {
        int entry = findEntry(name);
        // Copies the entry, so the returned array does not share storage with data.
        byte bytes[] = new byte[lengths[entry]];
        System.arraycopy(data, offsets[entry], bytes, 0, bytes.length);
        int format = 0;
        ByteArrayInputStream in = new ByteArrayInputStream(bytes);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte header[] = new byte[4];
        try
        {
            // Entries starting with markerA are compressed
            in.read(header);
            // format ends 0 for markerA, 2 for markerB, 1 otherwise; only markerA is decompressed,
            // other entries return the raw bytes including the header.
            for(int k = 2; k >= 0; k--)
            {
                if(header[k] != markerA[k])
                {
                    format = 1;
                }
            }

            if(format == 0 && header[3] != markerA[3])
            {
                if(header[3] == markerB[3])
                {
                    format = 2;
                } else
                {
                    format = 1;
                }
            }
            if(format == 0)
            {
                // Decompression continues from the stream position just after the 4-byte header.
                decompress(in, out, 0);
                bytes = out.toByteArray();
            }
        }
        catch(Exception exception) { }
        return bytes;
    }

    // LZSS decoding with a 4 KB ring buffer
    private static int decompress(ByteArrayInputStream in, ByteArrayOutputStream out, int i)
    {
        int copied = 0;
        int state = 0;
        int written = 0;
        int value = 0;
        int matchLength = 0;
        int matchPosition = 0;
        byte ring[] = new byte[4113];
        int ringPos = 4078;
        int flags = 0;
        do
        {
            // State 2 copies one back-reference byte per pass; the test copied <= matchLength
            // copies matchLength+1 bytes, so a stored length nibble of 0 copies 3 bytes.
            if(state == 2 && copied <= matchLength)
            {
                byte b = ring[0xfff & matchPosition + copied];
                ring[ringPos++] = b;
                out.write(b);
                // Ring positions wrap at 4096 through the 0xfff mask.
                ringPos &= 0xfff;
                copied++;
                written++;
            } else
            {
                // The flag byte is or'ed with 0xff00 so its high bits count usage: after eight
                // shifts bit 8 is clear and a new flag byte is read.
                if(((flags >>>= 1) & 0x100) == 0)
                {
                    if((flags = in.read()) != -1)
                    {
                        flags |= 0xff00;
                    } else
                    {
                        break;
                    }
                }
                // A set flag bit means one literal byte; a clear bit means a two-byte
                // back-reference.
                if((flags & 1) == 1)
                {
                    if((value = in.read()) != -1)
                    {
                        ring[ringPos++] = (byte)value;
                        ringPos &= 0xfff;
                        out.write(value);
                        written++;
                        state = 1;
                    } else
                    {
                        break;
                    }
                } else
                {
                    if((value = in.read()) != -1 && (matchLength = in.read()) != -1)
                    {
                        // The position is the first byte plus the second byte's high nibble as
                        // bits 8 to 11; bytes 0x34 and 0x52 give position 0x534 and length 4, so 5
                        // bytes are copied.
                        matchPosition = value | (matchLength & 0xf0) << 4;
                        matchLength = (matchLength & 0xf) + 2;
                        copied = 0;
                        state = 2;
                    } else
                    {
                        break;
                    }
                }
            }
        } while(true);
        // An empty result yields -1; loadBytes ignores the return value.
        if(written == 0)
        {
            return -1;
        } else
        {
            return written;
        }
    }

    public final int findEntry(String name)
    {
        // Trimmed name bytes use the platform default encoding; the first match in index order
        // wins.
        byte path[] = name.trim().getBytes();
        for(int i = 0; i < offsets.length; i++)
        {
            if(matches(i, path))
            {
                return i;
            }
        }

        return -1;
    }

    // Compares the stored name with the given path without its first character
    private boolean matches(int entry, byte path[])
    {
        // For example, path "/a.png" matches a stored name "a.png".
        if(path.length - 1 != names[entry].length)
        {
            return false;
        }
        for(int j = 1; j < path.length; j++)
        {
            if(path[j] != names[entry][j - 1])
            {
                return false;
            }
        }

        return true;
    }

    // Index entries: 4-byte length followed by the name, terminated by '\r'
    private void parseIndex(byte index[])
    {
        byte terminator = 13;
        names = new byte[entryCount][];
        offsets = new int[entryCount];
        lengths = new int[entryCount];
        int offset = 0;
        int entry = 0;
        int start = 0;
        for(int pos = 0; pos < index.length; pos++)
        {
            // An entry closes at a '\r' or at the last index byte, but only once more than its 4
            // length bytes are behind it, so a length byte equal to '\r' does not end the entry.
            if(index[pos] != terminator && pos != index.length - 1 || pos - start - 4 <= 0)
            {
                continue;
            }
            // Lengths are big-endian and offsets are the running sum, so entries sit in data in
            // index order; lengths 10 and 6 give offsets 0 and 10.
            lengths[entry] = index[start] << 24 | (index[start + 1] & 0xff) << 16 | (index[start + 2] & 0xff) << 8 | index[start + 3] & 0xff;
            offsets[entry] = offset;
            offset += lengths[entry];
            int nameLength = pos - start - 4;
            names[entry] = new byte[nameLength];
            for(int k = 0; k < nameLength; k++)
            {
                names[entry][k] = index[start + 4 + k];
            }

            start = pos + 1;
            entry++;
        }

    }

    private static String decodeUtf8(byte bytes[], int offset, int length)
    {
        // Each input byte yields at most one char, so twice the length leaves ample room.
        char chars[] = new char[length * 2];
        int pos = 0;
        int count = 0;
        do
        {
            if(pos >= length)
            {
                break;
            }
            try
            {
                char c;
                // Lead bytes with bit 7 set start a two- or three-byte sequence, chosen by bit 5,
                // and continuation bytes add six bits each; 0xC3 0xA9 gives (3<<6)+0x29 = 0xE9.
                if((bytes[pos + offset] & 0x80) != 0)
                {
                    if((bytes[pos + offset] & 0x20) != 0)
                    {
                        c = (char)((bytes[pos + offset] & 0xf) << 12);
                        c = (char)(c + ((bytes[pos + 1 + offset] & 0x3f) << 6));
                        c = (char)(c + (bytes[pos + 2 + offset] & 0x3f));
                        pos += 3;
                    } else
                    {
                        c = (char)((bytes[pos + offset] & 0x1f) << 6);
                        c = (char)(c + (bytes[pos + 1 + offset] & 0x3f));
                        pos += 2;
                    }
                } else
                {
                    c = (char)bytes[pos + offset];
                    pos++;
                }
                chars[count++] = c;
            }
            catch(Exception exception) { }
        } while(true);
        // Skips the first decoded char.
        return new String(chars, 1, count - 1);
    }

    public static final byte markerA[] =
    {
        10, 11, 12, 33
    };
    public static final byte markerB[] =
    {
        10, 11, 12, 46
    };
    private byte names[][];
    private int lengths[];
    private int indexSize;
    private int entryCount;
    public int offsets[];
    private int dataLength;
    public byte data[];

}

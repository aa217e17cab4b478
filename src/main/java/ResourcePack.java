import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Archive with a 12-byte header (total length, index size, entry count), then a name index, then
 * concatenated entry data.
 */
public final class ResourcePack
{

    public ResourcePack(String s)
    {
        try
        {
            // Any failure, including a missing resource, leaves the pack empty; later lookups then
            // fail on null arrays.
            InputStream inputstream = "o".getClass().getResourceAsStream(s);
            readArchive(inputstream);
            inputstream.close();
        }
        catch(Exception exception)
        {
            return;
        }
    }

    private void readArchive(InputStream inputstream)
    {
        if(inputstream == null)
        {
            return;
        }
        try
        {
            DataInputStream datainputstream = new DataInputStream(inputstream);
            byte abyte0[] = new byte[4];
            datainputstream.readFully(abyte0);
            dataLength = GameCanvas.readBigEndianInt(abyte0);
            datainputstream.readFully(abyte0);
            indexSize = GameCanvas.readBigEndianInt(abyte0);
            datainputstream.readFully(abyte0);
            entryCount = GameCanvas.readBigEndianInt(abyte0);
            byte abyte1[] = new byte[indexSize];
            datainputstream.readFully(abyte1);
            parseIndex(abyte1);
            // The header and index are excluded from the data size.
            data = new byte[dataLength - indexSize - 12];
            datainputstream.readFully(data);
        }
        catch(IOException ioexception)
        {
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
    public final void preload(String s)
    {
        GameCanvas.loadCachedImage(this, s);
    }

    public final Image loadImage(String s)
    {
        Image image = null;
        int i = 0;
        if((i = findEntry(s)) == -1)
        {
            return null;
        }
        try
        {
            image = Image.createImage(data, offsets[i], lengths[i]);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            return null;
        }
        return image;
    }

    public final String loadString(String s)
    {
        int i = 0;
        if((i = findEntry(s)) == -1)
        {
            return null;
        } else
        {
            return decodeUtf8(data, offsets[i], lengths[i]);
        }
    }

    /**
     * Unlike the other loaders this does not check for -1, so an unknown name throws.
     */
    public final byte[] loadBytes(String s)
    {
        int i = findEntry(s);
        byte abyte0[] = new byte[lengths[i]];
        System.arraycopy(data, offsets[i], abyte0, 0, abyte0.length);
        int j = 0;
        ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(abyte0);
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        byte abyte1[] = new byte[4];
        try
        {
            // Entries starting with markerA are compressed
            bytearrayinputstream.read(abyte1);
            // j ends 0 for markerA, 2 for markerB, 1 otherwise; only markerA is decompressed,
            // other entries return the raw bytes including the header.
            for(int k = 2; k >= 0; k--)
            {
                if(abyte1[k] != markerA[k])
                {
                    j = 1;
                }
            }

            if(j == 0 && abyte1[3] != markerA[3])
            {
                if(abyte1[3] == markerB[3])
                {
                    j = 2;
                } else
                {
                    j = 1;
                }
            }
            if(j == 0)
            {
                decompress(bytearrayinputstream, bytearrayoutputstream, 0);
                abyte0 = bytearrayoutputstream.toByteArray();
            }
        }
        catch(Exception exception) { }
        return abyte0;
    }

    // LZSS decoding with a 4 KB ring buffer
    private static int decompress(ByteArrayInputStream bytearrayinputstream, ByteArrayOutputStream bytearrayoutputstream, int i)
    {
        int k = 0;
        int l = 0;
        int i1 = 0;
        int j1 = 0;
        int k1 = 0;
        int l1 = 0;
        int i2 = 0;
        byte abyte0[] = new byte[4113];
        int j2 = 0;
        // Ring position starts at 4078, that is 4096 minus the 18-byte maximum match length.
        int k2 = 4078;
        int i3 = 0;
        do
        {
            if(l == 2 && k <= l1)
            {
                byte byte0 = abyte0[0xfff & i2 + k];
                abyte0[k2++] = byte0;
                bytearrayoutputstream.write((byte)byte0);
                k2 &= 0xfff;
                k++;
                j1++;
            } else
            {
                // High byte 0xff00 acts as a sentinel so 8 flag bits are consumed before another
                // flag byte is read.
                if(((i3 >>>= 1) & 0x100) == 0)
                {
                    if((i3 = bytearrayinputstream.read()) != -1)
                    {
                        i3 |= 0xff00;
                    } else
                    {
                        break;
                    }
                }
                if((i3 & 1) == 1)
                {
                    if((k1 = bytearrayinputstream.read()) != -1)
                    {
                        abyte0[k2++] = (byte)k1;
                        k2 &= 0xfff;
                        bytearrayoutputstream.write((byte)k1);
                        j1++;
                        l = 1;
                    } else
                    {
                        break;
                    }
                } else
                {
                    if((k1 = bytearrayinputstream.read()) != -1 && (l1 = bytearrayinputstream.read()) != -1)
                    {
                        // Reference is 12-bit position plus 4-bit length; length+2 with an
                        // inclusive loop copies 3 to 18 bytes.
                        i2 = k1 | (l1 & 0xf0) << 4;
                        l1 = (l1 & 0xf) + 2;
                        k = 0;
                        l = 2;
                    } else
                    {
                        break;
                    }
                }
            }
        } while(true);
        // Returns -1 when nothing was output, otherwise the byte count.
        if(j1 == 0)
        {
            return -1;
        } else
        {
            return j1;
        }
    }

    public final int findEntry(String s)
    {
        // Compares raw platform-default bytes, so names must match byte-for-byte after trimming.
        byte abyte0[] = s.trim().getBytes();
        for(int i = 0; i < offsets.length; i++)
        {
            if(matches(i, abyte0))
            {
                return i;
            }
        }

        return -1;
    }

    // Compares the stored name with the given path without its first character
    private boolean matches(int i, byte abyte0[])
    {
        if(abyte0.length - 1 != names[i].length)
        {
            return false;
        }
        for(int j = 1; j < abyte0.length; j++)
        {
            if(abyte0[j] != names[i][j - 1])
            {
                return false;
            }
        }

        return true;
    }

    // Index entries: 4-byte length followed by the name, terminated by '\r'
    private void parseIndex(byte abyte0[])
    {
        // 13 is '\r'; the last byte of the index also ends an entry even without a terminator.
        byte byte0 = 13;
        names = new byte[entryCount][];
        offsets = new int[entryCount];
        lengths = new int[entryCount];
        int i = 0;
        int j = 0;
        int k = 0;
        int l = 0;
        for(int i1 = 0; i1 < abyte0.length; i1++)
        {
            if(abyte0[i1] != byte0 && i1 != abyte0.length - 1 || i1 - l - 4 <= 0)
            {
                continue;
            }
            lengths[j] = (abyte0[l] << 24 | (abyte0[l + 1] & 0xff) << 16 | (abyte0[l + 2] & 0xff) << 8 | abyte0[l + 3] & 0xff) & 0xffffffff;
            // Offsets are running sums of lengths in index order.
            offsets[j] = i;
            i += lengths[j];
            int j1 = i1 - l - 4;
            names[j] = new byte[j1];
            for(int k1 = 0; k1 < j1; k1++)
            {
                names[j][k1] = abyte0[l + 4 + k1];
            }

            l = i1 + 1;
            j++;
        }

    }

    private static String decodeUtf8(byte abyte0[], int i, int j)
    {
        // Sized twice the byte count as a loose upper bound of decoded chars.
        char ac[] = new char[j * 2];
        int k = 0;
        int l = 0;
        do
        {
            if(k >= j)
            {
                break;
            }
            try
            {
                char c;
                if((abyte0[k + i] & 0x80) != 0)
                {
                    if((abyte0[k + i] & 0x20) != 0)
                    {
                        c = (char)((abyte0[k + i] & 0xf) << 12);
                        c = (char)(c + (char)((abyte0[k + 1 + i] & 0x3f) << 6));
                        c = (char)(c + (char)(abyte0[k + 2 + i] & 0x3f));
                        k += 3;
                    } else
                    {
                        c = (char)((abyte0[k + i] & 0x1f) << 6);
                        c = (char)(c + (char)(abyte0[k + 1 + i] & 0x3f));
                        k += 2;
                    }
                } else
                {
                    c = (char)abyte0[k + i];
                    k++;
                }
                ac[l++] = c;
            }
            catch(Exception exception) { }
        } while(true);
        // Skips the first decoded char.
        return new String(ac, 1, l - 1);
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

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Sprite animation decoded from a stream: parts are image rectangles, frames list part placements.
 */
public final class AnimationData
{

    /**
     * Errors are only printed, leaving arrays partly filled; the stream is closed only on success.
     */
    public final void load(DataInputStream datainputstream)
    {
        try
        {
            datainputstream.readUnsignedShort();
            datainputstream.readUnsignedShort();
            int i = datainputstream.readUnsignedShort();
            // Four unsigned bytes per part: image x, y, width, height.
            parts = new short[i * 4];
            for(int j = 0; j < i; j++)
            {
                parts[j * 4 + 0] = (short)(0x000000ff & (short)datainputstream.readByte());
                parts[j * 4 + 1] = (short)(0x000000ff & (short)datainputstream.readByte());
                parts[j * 4 + 2] = (short)(0x000000ff & (short)datainputstream.readByte());
                parts[j * 4 + 3] = (short)(0x000000ff & (short)datainputstream.readByte());
            }

            int k = datainputstream.readUnsignedShort();
            frameTransforms = new byte[k * 4];
            frameAnchors = new byte[k * 4];
            frames = new byte[k][];
            for(int l = 0; l < k; l++)
            {
                datainputstream.readUnsignedByte();
                int k1 = 0x000000ff & datainputstream.readUnsignedByte();
                // Each frame entry is 4 bytes: part index, flip flags, x offset, y offset.
                frames[l] = new byte[k1 * 4];
                datainputstream.read(frames[l], 0, k1 * 4);
                datainputstream.read(frameTransforms, l << 2, 4);
                datainputstream.read(frameAnchors, l << 2, 4);
            }

            int i1 = datainputstream.readUnsignedShort();
            frameSizes = new byte[i1];
            cellData = new byte[i1][];
            frameFlags = new byte[i1];
            cellOffsets = new short[i1 * 4];
            for(int i2 = 0; i2 < i1; i2++)
            {
                int l2 = datainputstream.readUnsignedByte();
                int i3 = datainputstream.readUnsignedByte();
                frameSizes[i2] = (byte)i3;
                cellData[i2] = new byte[i3 * 2];
                datainputstream.read(cellData[i2], 0, i3 * 2);
                frameFlags[i2] = (byte)datainputstream.readUnsignedByte();
                // Count of remaining shorts in the record; for example l2 = 12 and i3 = 2 give
                // (12-1-4-1)/2 = 3. Values above 4 would write into the next frame's slots.
                int j2 = (l2 - 1 - i3 * 2 - 1) / 2;
                for(int k2 = 0; k2 < j2; k2++)
                {
                    cellOffsets[i2 * 4 + k2] = (short)(datainputstream.readShort() >> 8);
                }

            }

            datainputstream.close();
        }
        catch(Exception exception)
        {
            System.out.println(new StringBuffer().append(exception).append("  LOAD ").append("animation").toString());
        }
    }

    /**
     * facing is 1 or -1; -1 mirrors each part's x offset about the anchor.
     */
    public final void paint(Graphics g, Image image, int x, int y, int frame, int facing)
    {
        byte abyte0[] = frames[frame];
        int i2 = 0;
        int j2 = 0;
        do
        {
            if(j2 >= abyte0.length)
            {
                break;
            }
            int k2 = (short)((short)abyte0[j2] & 0xff);
            i2 = (k2 << 2) + 0;
            int l2 = (short)abyte0[j2 + 1] & 0xff;
            int j3 = parts[i2 + 0];
            int k3 = parts[i2 + 1];
            int l3 = parts[i2 + 2];
            int i4 = parts[i2 + 3];
            // Bit 0 flips horizontally, bit 1 vertically.
            boolean flag = (l2 & 1) != 0;
            boolean flag1 = (l2 & 2) != 0;
            int j4 = 0;
            if(l2 == 1)
            {
                // With facing -1, (facing-1)/2 is -1, so the part width is added or subtracted to
                // keep the mirrored part aligned.
                j4 = (x + abyte0[j2 + 2] * facing) - ((facing - 1) / 2) * l3;
            } else
            {
                j4 = (x + abyte0[j2 + 2] * facing) + ((facing - 1) / 2) * l3;
            }
            int k4 = y + abyte0[j2 + 3];
            if(flag && flag1 && facing == -1)
            {
                j4 += 2 * l3;
            }
            // Flipped parts are drawn shifted back by their width or height so the flipped region
            // covers the same area.
            paintFrame(g, j4 - (flag ? l3 : 0), k4 - (flag1 ? i4 : 0), image, j3, k3, l3, i4, transformFor(flag, flag1, facing));
            j2 += 4;
        } while(true);
    }

    private static void paintFrame(Graphics g, int x, int y, Image image, int x1, int y1, int w, int h, int trans)
    {
        g.setClip(x, y, w, h);
        if(trans == 0)
        {
            g.setClip(x, y, w, h);
            g.drawImage(image, x - x1, y - y1, 0);
            return;
        }
        // Convert the transform code to a Sprite transform constant
        byte byte0 = 0;
        switch(trans)
        {
        // Codes here are internal; the chosen byte values match the MIDP Sprite transform
        // constants.
        case 16384:
            g.setClip(x, y, w, h);
            byte0 = 1;
            break;

        case 8192:
            g.setClip(x, y, w, h);
            byte0 = 2;
            break;

        case 180:
            g.setClip(x, y, w, h);
            byte0 = 3;
            break;

        // Rotations by 90 or 270 swap width and height, so the clip swaps them too.
        case 90:
            g.setClip(x, y, h, w);
            byte0 = 5;
            break;

        case 270:
            g.setClip(x, y, h, w);
            byte0 = 6;
            break;

        default:
            break;
        }
        g.drawRegion(image, x1, y1, w, h, byte0, x, y, 0);
    }

    /**
     * For facing -1 the horizontal flip is inverted, so no flag maps to a mirror and a horizontal
     * flag to none.
     */
    private static int transformFor(boolean flag, boolean flag1, int i)
    {
        if(i == 1)
        {
            if(!flag && !flag1)
            {
                return 0;
            }
            if(flag && !flag1)
            {
                return 8192;
            }
            if(!flag && flag1)
            {
                return 16384;
            } else
            {
                return 180;
            }
        }
        if(!flag && !flag1)
        {
            return 8192;
        }
        if(flag && !flag1)
        {
            return 0;
        }
        if(!flag && flag1)
        {
            return 180;
        } else
        {
            return 16384;
        }
    }

    public int numFrames;
    public byte frameFlags[];
    public byte frameSizes[];
    public byte cellData[][];
    public byte frames[][];
    public boolean loaded;
    public int numKeys;
    public int numCells;
    public byte frameTransforms[];
    public byte frameAnchors[];
    public short cellOffsets[];
    public short parts[];
}

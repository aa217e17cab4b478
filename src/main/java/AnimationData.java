/*
 * Holds a frame-based sprite animation read from a stream and paints its frames from one shared
 * image. load fills the part table of source rectangles, the per-frame placement lists and
 * per-cell tables. paint walks one frame's placements, looks up each part's rectangle, applies
 * flip flags and facing, and passes the result to paintPart. paintPart clips to the part and draws
 * it directly or through a Sprite transform. paint reads frames and parts unchecked, so load must
 * run first.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class AnimationData
{

    public final void load(DataInputStream in)
    {
        try
        {
            // Two leading header shorts are skipped; the part count follows.
            in.readUnsignedShort();
            in.readUnsignedShort();
            int partCount = in.readUnsignedShort();
            // Each part takes four slots: image x, image y, width and height, as paint reads them.
            parts = new short[partCount * 4];
            for(int part = 0; part < partCount; part++)
            {
                parts[part * 4 + 0] = (short)in.readUnsignedByte();
                parts[part * 4 + 1] = (short)in.readUnsignedByte();
                parts[part * 4 + 2] = (short)in.readUnsignedByte();
                parts[part * 4 + 3] = (short)in.readUnsignedByte();
            }

            int frameCount = in.readUnsignedShort();
            frameTransforms = new byte[frameCount * 4];
            frameAnchors = new byte[frameCount * 4];
            frames = new byte[frameCount][];
            for(int frame = 0; frame < frameCount; frame++)
            {
                // The first byte of each frame record is skipped; the second gives the number of
                // 4-byte placements.
                in.readUnsignedByte();
                int placementCount = in.readUnsignedByte();
                frames[frame] = new byte[placementCount * 4];
                // Each placement is part index, flag bits, signed x offset and signed y offset.
                in.read(frames[frame], 0, placementCount * 4);
                in.read(frameTransforms, frame << 2, 4);
                in.read(frameAnchors, frame << 2, 4);
            }

            int cellCount = in.readUnsignedShort();
            cellSizes = new byte[cellCount];
            cellData = new byte[cellCount][];
            cellFlags = new byte[cellCount];
            cellOffsets = new short[cellCount * 4];
            for(int cell = 0; cell < cellCount; cell++)
            {
                int recordLength = in.readUnsignedByte();
                int pairCount = in.readUnsignedByte();
                cellSizes[cell] = (byte)pairCount;
                cellData[cell] = new byte[pairCount * 2];
                in.read(cellData[cell], 0, pairCount * 2);
                cellFlags[cell] = (byte)in.readUnsignedByte();
                // Count of remaining shorts in the record; for example recordLength = 12 and
                // pairCount = 2 give (12-1-4-1)/2 = 3. Values above 4 would write into the next
                // cell's slots.
                int offsetCount = (recordLength - 1 - pairCount * 2 - 1) / 2;
                for(int k = 0; k < offsetCount; k++)
                {
                    // Only the high byte of each short is kept, sign-extended.
                    cellOffsets[cell * 4 + k] = (short)(in.readShort() >> 8);
                }

            }

            in.close();
        }
        catch(Exception exception)
        {
            // Read failures only print a message; fields already assigned keep what was read.
            System.out.println(new StringBuffer().append(exception).append("  LOAD ").append("animation").toString());
        }
    }

    public final void paint(Graphics g, Image image, int x, int y, int frame, int facing)
    {
        // Facing acts as a sign: 1 keeps the x offsets and -1 mirrors them about x.
        byte placements[] = frames[frame];
        int partIndex = 0;
        int pos = 0;
        do
        {
            if(pos >= placements.length)
            {
                break;
            }
            int part = placements[pos] & 0xff;
            partIndex = part << 2;
            int flags = placements[pos + 1] & 0xff;
            int partX = parts[partIndex + 0];
            int partY = parts[partIndex + 1];
            int partWidth = parts[partIndex + 2];
            int partHeight = parts[partIndex + 3];
            boolean flipX = (flags & 1) != 0;
            boolean flipY = (flags & 2) != 0;
            int drawX = 0;
            // With facing -1 the term (facing-1)/2 is -1. For a part at offset 10 and width 8 from
            // x 100, the part starts at 98 when flags is exactly 1 (then 90 after the flip shift
            // below) and at 82 otherwise. With facing 1 the term is 0.
            if(flags == 1)
            {
                drawX = (x + placements[pos + 2] * facing) - ((facing - 1) / 2) * partWidth;
            } else
            {
                drawX = (x + placements[pos + 2] * facing) + ((facing - 1) / 2) * partWidth;
            }
            int drawY = y + placements[pos + 3];
            // A part flipped both ways under facing -1 is pushed right by twice its width.
            if(flipX && flipY && facing == -1)
            {
                drawX += 2 * partWidth;
            }
            // Subtracting the width or height for each flip moves the anchor to the part's
            // opposite edge.
            paintPart(g, drawX - (flipX ? partWidth : 0), drawY - (flipY ? partHeight : 0), image, partX, partY, partWidth, partHeight, transformFor(flipX, flipY, facing));
            pos += 4;
        } while(true);
    }

    private static void paintPart(Graphics g, int x, int y, Image image, int imageX, int imageY, int w, int h, int trans)
    {
        g.setClip(x, y, w, h);
        if(trans == 0)
        {
            g.setClip(x, y, w, h);
            // Untransformed parts draw the whole image offset, so only the part's rectangle shows
            // through the clip.
            g.drawImage(image, x - imageX, y - imageY, 0);
            return;
        }
        // Convert the transform code to a Sprite transform constant
        byte spriteTransform = 0;
        switch(trans)
        {
        // Codes here are internal.
        case 16384:
            g.setClip(x, y, w, h);
            spriteTransform = Sprite.TRANS_MIRROR_ROT180;
            break;

        case 8192:
            g.setClip(x, y, w, h);
            spriteTransform = Sprite.TRANS_MIRROR;
            break;

        case 180:
            g.setClip(x, y, w, h);
            spriteTransform = Sprite.TRANS_ROT180;
            break;

        case 90:
            // Quarter turns swap the clip's width and height.
            g.setClip(x, y, h, w);
            spriteTransform = Sprite.TRANS_ROT90;
            break;

        case 270:
            g.setClip(x, y, h, w);
            spriteTransform = Sprite.TRANS_ROT270;
            break;

        // Any other code leaves the transform at none.
        default:
            break;
        }
        g.drawRegion(image, imageX, imageY, w, h, spriteTransform, x, y, 0);
    }

    /**
     * Maps flip flags and facing to paintPart's codes; facing -1 swaps each combination's result,
     * e.g. no flips gives the mirror code 8192.
     */
    private static int transformFor(boolean flipX, boolean flipY, int facing)
    {
        if(facing == 1)
        {
            if(!flipX && !flipY)
            {
                return 0;
            }
            if(flipX && !flipY)
            {
                return 8192;
            }
            if(!flipX && flipY)
            {
                return 16384;
            } else
            {
                return 180;
            }
        }
        if(!flipX && !flipY)
        {
            return 8192;
        }
        if(flipX && !flipY)
        {
            return 0;
        }
        if(!flipX && flipY)
        {
            return 180;
        } else
        {
            return 16384;
        }
    }

    public int numFrames;
    public byte cellFlags[];
    public byte cellSizes[];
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

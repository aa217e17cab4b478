/*
 * Draws one animated strip from a sprite sheet for actor types 10 to 14. The constructor reads a
 * fixed-size record from GameCanvas.flagBytes at a type-based offset, keeps only its column count,
 * loads the matching PNG through the game's image cache and splits its width into equal frames.
 * draw clips to one frame and shifts the whole strip left so that frame lands on the target point.
 * Types 12 and 13 advance their own counter every third call, while the others show the frame
 * chosen by the public phase field.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ActorSprite
{

    public ActorSprite(int type, int j)
    {
        this.type = type;
        // Skips the 2-byte prefix, then one record per type; the column count is the seventh
        // short.
        dataPos = 2 + type * GameCanvas.recordSize;
        readShort();
        readShort();
        readShort();
        readShort();
        readShort();
        readShort();
        columns = readShort();
        readShort();
        readShort();
        readShort();
        readShort();
        readShort();
        readShort();
        readShort();
        imagePath = new StringBuffer().append("/").append(GameCanvas.typeNames[type]).toString();
        // Preloading is skipped when no level pack is loaded.
        if(GameCanvas.level != null)
        {
            GameCanvas.level.preload(new StringBuffer().append(imagePath).append(".png").toString());
        }
        switch(type)
        {
        case 10:
        case 11:
        case 12:
        case 13:
        case 14:
            images = new Image[1];
            images[0] = GameCanvas.loadCachedImage(null, new StringBuffer().append(imagePath).append(".png").toString());
            // Frames sit side by side, e.g. a 96-pixel-wide sheet with 4 columns gives 24-pixel
            // frames.
            frameWidth = images[0].getWidth() / columns;
            frameHeight = images[0].getHeight();
            // Type 11 keeps a fixed height of 20, but its draw case clips to 163 rows instead.
            if(type == 11)
            {
                frameHeight = 20;
            }
            break;
        }
        reset();
    }

    private int readShort()
    {
        // Big-endian unsigned 16-bit read that advances dataPos by two.
        byte high = GameCanvas.flagBytes[dataPos];
        dataPos++;
        byte low = GameCanvas.flagBytes[dataPos];
        dataPos++;
        return (0x000000ff & high) << 8 | 0x000000ff & low;
    }

    private void reset()
    {
        offsetY = 0;
        offsetX = 0;
    }

    public final void draw(Graphics g, int x, int y)
    {
        x += offsetX;
        y += offsetY;
        switch(type)
        {
        case 10:
            g.setClip(x, y, frameWidth, frameHeight);
            // With phase 5 and 4 columns, frame 1 shows because the strip is drawn one frameWidth
            // to the left.
            g.drawImage(images[0], x - (phase % columns) * frameWidth, y, 0);
            return;

        case 11:
            g.setClip(x, y, frameWidth, 163);
            g.drawImage(images[0], x - (phase % columns) * frameWidth, y, 0);
            return;

        case 12:
            g.setClip(x, y + 11, frameWidth, frameHeight);
            g.drawImage(images[0], x - (frameIndex % columns) * frameWidth, y + 11, 0);
            subFrame++;
            if(subFrame > 2)
            {
                subFrame = 0;
                frameIndex++;
            }
            break;

        case 13:
            g.setClip(x, y, frameWidth, frameHeight);
            g.drawImage(images[0], x - (frameIndex % columns) * frameWidth, y, 0);
            subFrame++;
            if(subFrame > 2)
            {
                subFrame = 0;
                frameIndex++;
            }
            break;

        case 14:
            g.setClip(x, y, frameWidth, frameHeight);
            g.drawImage(images[0], x - (phase % columns) * frameWidth, y, 0);
            break;
        }
        return;
    }

    public int subFrame;
    public int frameIndex;
    public int phase;
    public int dataPos;
    public int type;
    public Image images[];
    public int frameWidth;
    public int frameHeight;
    public int offsetY;
    public int offsetX;
    public int columns;
    public String imagePath;
}

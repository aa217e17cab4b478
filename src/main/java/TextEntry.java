/**
 * Plain holder pairing a text string with an int value.
 */
public final class TextEntry
{

    public TextEntry()
    {
    }

    public String text;
    public int value;
}

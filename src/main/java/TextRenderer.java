/*
 * Measures and draws digit strings with a sprite font: each character is looked up in glyphChars,
 * and its index is both the font frame and the entry in glyphWidths. A space advances 4 pixels,
 * and any other character adds nothing and draws nothing.
 */
import javax.microedition.lcdui.Graphics;


public class TextRenderer
{

    public TextRenderer()
    {
    }

    public static void init()
    {
    }

    /**
     * Applies the same advance rules as drawText, so the result matches the drawn width; "10 5"
     * gives 6 + 9 + 4 + 9 = 28.
     */
    public static int textWidth(String str)
    {
        int width = 0;
        for(int i = 0; i < str.length(); i++)
            if(str.charAt(i) != ' ')
            {
                for(int j = 0; j < glyphChars.length; j++)
                {
                    if(glyphChars[j] != str.charAt(i))
                        continue;
                    width += glyphWidths[j];
                    break;
                }

            } else
            {
                width += 4;
            }

        return width;
    }

    public static void drawText(Graphics g, String str, int x, int y)
    {
        int xp = x;
        for(int i = 0; i < str.length(); i++)
            if(str.charAt(i) != ' ')
            {
                for(int j = 0; j < glyphChars.length; j++)
                {
                    if(glyphChars[j] != str.charAt(i))
                        continue;
                    // fontStrip must already be assigned; the splash loader sets it in its step
                    // 21.
                    fontStrip.setPosition(xp, y);
                    fontStrip.setFrame(j);
                    fontStrip.draw(g);
                    xp += glyphWidths[j];
                    break;
                }

            } else
            {
                xp += 4;
            }

    }

    public static SpriteStrip fontStrip;
    private static char glyphChars[] = {
        '0', '1', '2', '3', '4', '5', '6', '7', '8', '9'
    };
    private static int glyphWidths[] = {
        9, 6, 9, 9, 9, 9, 9, 9, 9, 9
    };
    private static int glyphOffsets[] = {
        1, 3, 1, 1, 1, 1, 1, 1, 1, 1
    };

}

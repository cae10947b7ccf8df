import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * An image of frameCount equal frames side by side. One frame at a time is drawn, with its top
 * left corner at x and y.
 */
public class SpriteStrip {
    public Image image;
    public int frameCount;
    public int frame;
    public int width;
    public int height;
    public int x;
    public int y;
    private boolean visible = true;

    /**
     * A missing or broken resource throws an unchecked exception, so a loading step that fails is
     * retried.
     */
    public SpriteStrip(String resource, int frameCount) {
        try {
            image = Image.createImage(resource);
        } catch (java.io.IOException e) {
            throw new RuntimeException(resource + ": " + e);
        }
        this.frameCount = frameCount;
        // Pixels left over from an uneven division are never drawn: a 92-pixel strip of 3 frames
        // gives frames 30 wide.
        width = image.getWidth() / frameCount;
        height = image.getHeight();
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void setFrame(int frame) {
        this.frame = frame;
    }

    public int getFrame() {
        return frame;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void draw(Graphics g) {
        if (!visible) return;
        // The frame's column starts at frame * width, so frame 2 of width 30 draws from x = 60.
        g.drawRegion(image, frame * width, 0, width, height, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
    }
}

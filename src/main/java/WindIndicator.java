/*
 * Animates ambient particles over the battlefield: snow when GameState.terrainType is 0, leaves
 * when it is 2 or 3, and none otherwise, in which case count stays 0 and update and render do
 * nothing. Particles live in the 300 by 150 buffer's coordinates. update drifts them sideways by
 * the sign of the wind and lets them fall, and render offsets them by the camera values published
 * by GameState.applyCamera. The constructor reads terrainType once, so the particle kind follows
 * the value left by the latest generateTerrain.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class WindIndicator {

    /**
     * Only the sign is used: negative drifts left, zero or positive drifts right.
     */
    private int wind;

    private int[] xs;
    private int[] ys;

    private SpriteStrip sprite;

    /**
     * Length of xs and ys; stays 0 for terrain types without particles.
     */
    private int count = 0;
    private Random random = new Random();

    public WindIndicator(GameState map) {

        if (GameState.terrainType == 0) {

            count = 30;
            xs = new int[count];
            ys = new int[count];

            sprite = new SpriteStrip("/particle_snow.png", 1);

            for (int i = 0; i < count; i++) {
                xs[i] = Math.abs(random.nextInt()) % 300;
                ys[i] = Math.abs(random.nextInt()) % 150;
            }

            return;
        }

        if (GameState.terrainType == 2 || GameState.terrainType == 3) {

            count = 15;
            xs = new int[count];
            ys = new int[count];

            sprite = new SpriteStrip("/particle_leaf.png", 1);

            for (int i = 0; i < count; i++) {
                xs[i] = Math.abs(random.nextInt()) % 300;
                ys[i] = Math.abs(random.nextInt()) % 150;
            }
        }
    }


    public void setWind(int wind) {
        this.wind = wind;
    }


    public void update() {

        for (int i = 0; i < count; i++) {

            if (GameState.terrainType == 0) {

                // Snow moves -6 to 1 columns per update under a negative wind and -2 to 5
                // otherwise; leaves below drift harder, -8 to -1 or 0 to 7.
                if (wind < 0)
                    xs[i] += (Math.abs(random.nextInt()) & 7) - 4 - 2;
                else
                    xs[i] += (Math.abs(random.nextInt()) & 7) - 4 + 2;

            } else if (GameState.terrainType == 2 || GameState.terrainType == 3) {

                if (wind < 0)
                    xs[i] += (Math.abs(random.nextInt()) & 7) - 4 - 4;
                else
                    xs[i] += (Math.abs(random.nextInt()) & 7) - 4 + 4;
            }

            // Each particle falls 0 to 3 rows; past row 150 it restarts 5 rows above the top at a
            // new random column.
            ys[i] += Math.abs(random.nextInt()) & 3;

            if (ys[i] > 150) {

                xs[i] = Math.abs(random.nextInt()) % 300;
                ys[i] = -5;
            }
        }
    }


    public void render(Graphics g) {

        for (int i = 0; i < count; i++) {

            sprite.setPosition(
                    xs[i] + GameState.cameraX,
                    ys[i] + GameState.cameraY
            );

            // One strip draws every particle, so its frame field advances once per particle drawn,
            // and the modulo keeps the frame index below frameCount.
            sprite.setFrame(
                    ((sprite.frame++ >> 1) + 1) % sprite.frameCount
            );

            sprite.draw(g);
        }
    }
}

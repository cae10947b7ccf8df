/*
 * Builds and owns a destructible 300 by 150 pixel battlefield: an off-screen image plus per-column
 * heights and bit masks that the rest of the game uses for collisions and carves with craters.
 * generateTerrain runs once per round. It fills heights by recursive midpoint displacement, shapes
 * the borders, flattens spawn spots, paints sky and ground into the image, then builds the masks
 * from the final heights. Carving goes through a resumable circle stepper whose progress lives in
 * five slots, so one crater can be cut over several calls; each carved pixel in the lower 128 rows
 * loses its collision bit and is repainted. setCamera followed by applyCamera publishes the static
 * offsets that render and WindIndicator draw with.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameState {

    /* ================= TERRAIN / MAP ================= */

    public static SpriteStrip[] bgTiles = new SpriteStrip[4];
    /**
     * One background strip and one spawn tile per theme, both indexed by themeIndex, so themeIndex
     * must stay between 0 and 3.
     */
    public static SpriteStrip[] tiles = new SpriteStrip[4];

    /**
     * Picks the entry in bgTiles and tiles and the ground colour and terrainType set in
     * generateTerrain; values outside 0 to 3 index past the four-entry arrays.
     */
    public static int themeIndex;

    /**
     * The whole battlefield is drawn once into this image and then patched in place by crater
     * carving; render blits it at the camera offset.
     */
    public Image buffer;
    public Graphics bufferGraphics;

    /**
     * Seeded from Worms.getSeed(), so the same seed replays the same random draws for heights,
     * border jitter and spawn spots.
     */
    private Random random;
    public static short roundSeed = 0x5BE;

    /**
     * Indices run 0 to 301; after generateTerrain each value is a pixel height measured up from
     * the bottom of the buffer, and columns 0 to 299 are the ones drawn.
     */
    public int[] heights;     // terrain height per X
    /**
     * Four 32-bit words per column give 128 rows counted up from the buffer bottom, row r living
     * in word r / 32 at bit r % 32; a set bit means solid. Carving clears bits here and spawn
     * tiles set them.
     */
    public int[][] collisionMask;
    /**
     * Same layout as collisionMask but written only by buildFillMaskA, so it keeps the ground as
     * generated; drawColumnSpan reads it to choose between a crater colour and the sky colour.
     */
    public int[][] fillMaskA;

    /* ================= CAMERA ================= */

    public static int cameraX;
    /**
     * cameraX and cameraY are the screen position of the buffer's top-left corner, copied from
     * scrollX and scrollY by applyCamera.
     */
    public static int cameraY;

    /**
     * Pending offsets written by setCamera; they take effect only when applyCamera copies them
     * out.
     */
    private static int scrollX;
    private static int scrollY;

    /**
     * Set by generateTerrain from themeIndex (0 gives 0, 1 gives 1, 2 gives 3, 3 gives 2);
     * WindIndicator reads it to pick its particles.
     */
    public static int terrainType;

    /* ================= TEAMS ================= */

    private MenuItemSet[] teams;

    /* ================= CIRCLE DRAWING STATE ================= */

    int[] arcX = new int[5];
    /**
     * Five independent slots, one crater in progress each, so a slot index must be 0 to 4: arcX
     * and arcY are the current offsets from the centre and arcError the stepping error term.
     */
    int[] arcY = new int[5];
    int[] arcError = new int[5];
    /**
     * True between beginCircle and the end of stepCircleFull, so a step method knows whether the
     * slot still needs initialising.
     */
    boolean[] arcStarted = new boolean[5];
    /**
     * False while a slot holds an unfinished circle; only beginCircle clears it.
     */
    boolean[] arcDone = new boolean[5];

    /* ================= SPAWNS ================= */

    private int[] spawnX = new int[4];

    /* ================= CONSTRUCTOR ================= */

    public GameState() {

        arcDone[0] = true;
        arcDone[1] = true;
        arcDone[2] = true;
        arcDone[3] = true;
        arcDone[4] = true;

        buffer = Image.createImage(300, 150);
        bufferGraphics = buffer.getGraphics();

        random = new Random(Worms.getSeed());

        // Index 301 is the right end point of midpointDisplace; both masks get the same 302
        // columns so they line up with heights.
        heights = new int[302];

        // each column is represented by 4 words of 32 bits
        fillMaskA = new int[302][4];
        collisionMask = new int[302][4];
    }

    /* ================= TERRAIN GENERATION ================= */

    private void midpointDisplace(int left, int right) {

        // Sets the midpoint of each span from the average of its end heights plus a random offset
        // scaled by the span width, recursing until the ends are adjacent. The raw values are
        // large and are divided by 512 in generateTerrain. The second recursive call passes the
        // ends in reverse order, which is why the width uses Math.abs.
        if (Math.abs(left - right) <= 1) {
            return;
        }

        int spacing = Math.abs(left - right);
        int maxValue = 200;

        int variation = Math.abs(random.nextInt()) % 100;
        // Example: a span of 301 with variation 10 gives delta 10 * 301 * 100 - 200 = 300800, so
        // the midpoint rises 3008 above the average, which becomes 5 after the later shift by 9.
        int delta = variation * spacing * 100 - maxValue;

        int avg = (heights[left] + heights[right]) / 2;

        // A rise that would push the midpoint above 35200, which is 68 pixels after the shift by
        // 9, is turned into a drop of the same size.
        if (avg + delta / 100 > 35200 && delta > 0) {
            delta = -delta;
        }

        heights[(left + right) / 2] = avg + delta / 100;

        // heights[0] and heights[301] are not set here and stay 0 on a fresh GameState, so the
        // first midpoint is the random offset alone.
        midpointDisplace(left, (left + right) / 2);
        midpointDisplace(right, (left + right) / 2);
    }

    private void flattenAt(int x, int y) {

        // Columns from 165 on are skipped, which also covers the Integer.MAX_VALUE marker
        // generateTerrain leaves for dropped spawn spots.
        if (x >= 165) return;

        int tileWidth = tiles[themeIndex].width;
        int tileHeight = tiles[themeIndex].height;

        // Levels the tile's footprint to heights[x] and lowers each later column up to 299 by the
        // same step, so the ground stays continuous at the tile's right edge. Example: heights[x]
        // 40 and heights[x + tileWidth] 50 give step 10; columns x to x + tileWidth - 1 become 40
        // and column x + tileWidth drops to 40.
        int step = heights[x + tileWidth] - heights[x];

        for (int i = x; i < x + tileWidth; i++) {
            heights[i] = heights[x];
        }

        for (int i = x + tileWidth; i < 300; i++) {
            heights[i] = heights[i] - step;
        }
    }

    public void drawTile(int x, int y, SpriteStrip tile, int smooth, boolean clip) {

        // y is the screen row of the tile's bottom edge; the tile is raised by its own height so
        // it stands on that row. With clip set, tiles at x 165 or beyond are not drawn.
        if (x >= 165 && clip) return;

        tile.setPosition(x, y - tile.height);
        tile.draw(bufferGraphics);
    }

    public void generateTerrain(MenuItemSet[] teams) {

        // Stored for isSolid, which walks it whenever checkSprites is true, so this must run
        // before such a check.
        this.teams = teams;

        /* Background */
        for (int y = 0; y < 150; y += bgTiles[themeIndex].height) {
            // The background tiles cover the whole buffer first; the sky pass below paints over
            // everything above the ground line, leaving the tiles showing only beneath it.
            for (int x = 0; x < 300; x += bgTiles[themeIndex].width) {
                bgTiles[themeIndex].setPosition(x, y);
                bgTiles[themeIndex].draw(bufferGraphics);
            }
        }

        midpointDisplace(0, heights.length - 1);

        int x, y;

        // Leaves room for a spawn tile plus two pixels, so a tile standing on the highest ground
        // still fits inside the 150-row buffer.
        int maxHeight = 150 - tiles[themeIndex].height - 2;

        /* Shift terrain baseline and clamp */
        for (x = 0; x < heights.length - 1; x++) {
            // Divides the raw displacement values by 512; the arithmetic shift rounds negative
            // values down. Index 301 is left out here and in the clamp below.
            heights[x] >>= 9;
        }

        for (x = 0; x < heights.length - 1; x++) {

            if (heights[x] < 15) {
                heights[x] = 15;
            }

            if (heights[x] > maxHeight) {
                heights[x] = maxHeight;
            }
        }

        /* Slope edges down towards the borders */
        y = (heights[30] << 8) / 30;

        // The slope is heights[30] per 30 columns in 8.8 fixed point, so column x gets about
        // heights[30] * x / 30 plus a small jitter. Example: heights[30] = 60 gives y = 15360 / 30
        // = 512, and column 15 gets 512 * 15 >> 8 = 30 before jitter.
        for (x = 0; x < 30; x++) {
            heights[x] = (y * x >> 8) + (Math.abs(random.nextInt()) % 4 - 2);
        }

        // The right border mirrors this from heights[272], filling indices 301 down to 272, so
        // column 301 ends near 0 and column 272 is overwritten with about 29/30 of its old value.
        y = (heights[heights.length - 30] << 8) / 30;

        for (x = 0; x < 30; x++) {
            heights[heights.length - x - 1] =
                    (y * x >> 8) + (Math.abs(random.nextInt()) % 4 - 2);
        }

        for (x = 0; x < 300; x++) {
            // Lifts every drawn column by 4 pixels, keeping even border columns with negative
            // jitter above the bottom row.
            heights[x] += 4;
        }

        /* spawn positions */
        spawnX[0] = Math.abs(random.nextInt()) % 300 / 2 + 58 + 2;

        // Each next spot lies 45 to 104 columns right of the previous one, so the spots are in
        // increasing order. Example: a first spot at 100 and a draw of 30 put the second at 100 +
        // 45 + 30 = 175.
        for (x = 1; x < spawnX.length; x++) {
            spawnX[x] =
                    spawnX[x - 1] + 45 + Math.abs(random.nextInt()) % 60;
        }

        for (x = 0; x < spawnX.length; x++) {
            // Spots at 165 or beyond become Integer.MAX_VALUE, which flattenAt and the tile loop
            // below both skip; because the list only grows, once one spot is dropped all later
            // ones are too. In the example, 175 is dropped and only one spot is used.
            if (spawnX[x] >= 165) {
                spawnX[x] = Integer.MAX_VALUE;
            }
        }

        /* flatten spawn spots */
        for (x = 0; x < spawnX.length; x++) {
            // Each flattening lowers all columns to its right, so a later spot's height is read
            // only after the earlier shifts.
            flattenAt(spawnX[x], 0);
        }

        /* sky */
        bufferGraphics.setColor(93, 191, 227);

        // Each column is painted sky colour from the top down to row 150 - heights[x], the first
        // row of ground.
        for (x = 0; x < 300; x++) {
            bufferGraphics.fillRect(x, 0, 1, 150 - heights[x]);
        }

        /* terrain */
        for (x = 0; x < 299; x++) {

            // A black outline pixel sits on row 149 - heights[x] with a four-row theme-coloured
            // band below it; only columns 0 to 298 get them.
            bufferGraphics.setColor(0, 0, 0);
            bufferGraphics.fillRect(x, 149 - heights[x], 1, 1);

            switch (themeIndex) {

                case 0:
                    bufferGraphics.setColor(148, 229, 252);
                    terrainType = 0;
                    break;

                case 1:
                    bufferGraphics.setColor(204, 85, 0);
                    terrainType = 1;
                    break;

                case 2:
                    bufferGraphics.setColor(190, 190, 206);
                    terrainType = 3;
                    break;

                case 3:
                    bufferGraphics.setColor(74, 156, 0);
                    terrainType = 2;
                    break;
            }

            bufferGraphics.fillRect(x, 149 - heights[x] + 1, 1, 4);
        }

        // Both masks are built from the final heights, after flattening, so collisions match what
        // was drawn; the spawn tiles below are added to collisionMask only.
        buildFillMaskA();
        buildCollisionMask();

        /* draw tiles on the spawn spots and mark them solid */
        for (x = 0; x < spawnX.length; x++) {

            // Skips the Integer.MAX_VALUE markers.
            if (spawnX[x] >= heights.length) continue;

            try {

                drawTile(spawnX[x], 149 - heights[spawnX[x]],
                        tiles[themeIndex], 0, true);

                // Each theme marks its tile's silhouette as a few rectangles in mask rows,
                // starting at the ground height and reaching upward; theme 0, for example, is 12
                // rows on the left, 48 rows over a 24-column middle, and 12 rows lifted by 24 on
                // the right.
                if (themeIndex == 0) {

                    fillBitRect(spawnX[x], heights[spawnX[x]], 12, 12);
                    fillBitRect(spawnX[x] + 12, heights[spawnX[x]], 24, 48);
                    fillBitRect(spawnX[x] + 36,
                            heights[spawnX[x]] + 24, 12, 12);

                } else if (themeIndex == 1) {

                    fillBitRect(spawnX[x],
                            heights[spawnX[x]] + 16, 16, 32);
                    fillBitRect(spawnX[x] + 16,
                            heights[spawnX[x]], 16, 48);
                    fillBitRect(spawnX[x] + 32,
                            heights[spawnX[x]] + 16, 16, 32);

                } else {

                    fillBitRect(spawnX[x],
                            heights[spawnX[x]], 8, 20);
                    fillBitRect(spawnX[x] + 8,
                            heights[spawnX[x]], 12, 40);
                    fillBitRect(spawnX[x] + 20,
                            heights[spawnX[x]], 12, 28);
                    fillBitRect(spawnX[x] + 32,
                            heights[spawnX[x]], 11, 34);
                }

            } catch (Exception e) {
                // ignore tile errors
            }
        }
    }

    /* ================= CAMERA ================= */

    public void setCamera(int worldX, int worldY) {

        // Centres the view on the world point, then clamps so at most 10 rows below the buffer's
        // bottom and 30 columns beyond either side can show. The result is negated because the
        // camera values are where the buffer's top-left corner is drawn. Example: a 176-pixel-wide
        // screen and worldX 10 give 10 - 88 = -78, clamped to -30, so the buffer is drawn 30
        // pixels right of the screen's left edge.
        scrollY = worldY - GameCanvas2.screenHeight / 2;

        if (scrollY > 10 - (GameCanvas2.screenHeight - 150)) {
            scrollY = 10 - (GameCanvas2.screenHeight - 150);
        }

        scrollX = worldX - GameCanvas2.screenWidth / 2;

        if (scrollX < -30) scrollX = -30;

        if (scrollX > 300 - GameCanvas2.screenWidth + 30) {
            scrollX = 300 - GameCanvas2.screenWidth + 30;
        }

        scrollX = -scrollX;
        scrollY = -scrollY;
    }

    public void applyCamera() {
        // Publishes the values from the last setCamera; until this runs, render and WindIndicator
        // keep using the previous offsets.
        cameraX = scrollX;
        cameraY = scrollY;
    }

    /* ================= COLLISION ================= */

    public boolean isSolid(int x, int y, boolean checkSprites,
                           HudSprites ignored) {

        // x and y are buffer pixels with y counting down from the top; points outside the buffer
        // are never solid.
        if (x < 0 || x >= 300 || y < 0 || y >= 150) {
            return false;
        }

        // Screen row y maps to mask row 150 - y, so rows 0 to 22 always read as empty from the
        // mask.
        if (getBit(x, 150 - y) == 1) {
            return true;
        }

        if (!checkSprites) return false;

        // Each team's active worms, other than ignored, block as a box of HudSprites.box's size
        // centred on their position; the test is half-open, so a box 10 wide whose left edge is 95
        // covers x 95 to 104.
        for (int t = 0; t < teams.length; t++) {

            for (int i = 0; i < teams[t].activeItems.length; i++) {

                HudSprites sprite = teams[t].activeItems[i];

                if (sprite == ignored) continue;

                // Stance 8, a dead worm, never blocks.
                if (sprite.stance == 8) continue;

                int w = HudSprites.box.getWidth();
                int h = HudSprites.box.getHeight();

                int left = sprite.positionX - (w >> 1);
                int top = sprite.positionY - (h >> 1);

                if (x >= left && x - left < w &&
                        y >= top && y - top < h) {

                    return true;
                }
            }
        }

        return false;
    }

    public int findSurfaceY(int x, int y) {

        int yy = y;

        // Works in mask rows counting up from the bottom, and x must be a column from 0 to 301.
        // From an empty cell it moves down until it meets ground or reaches row 0; from a solid
        // cell it moves up to the first empty row or row 127. Example: ground filling rows 0 to 40
        // turns y = 60 into 40 and y = 20 into 41.
        if (getBit(x, y) == 0) {
            while (getBit(x, yy) == 0 && yy > 0) {
                yy--;
            }
        } else {
            while (getBit(x, yy) == 1 && yy < 127) {
                yy++;
            }
        }

        return yy;
    }

    /* ================= BIT MASKS ================= */

    private int getBit(int x, int y) {

        int bit = 0;

        // Row y lives in word y / 32 at bit y % 32; rows above 127 have no storage and read as 0.
        // Example: row 70 reads bit 6 of word 2.
        if (y > 127)
            bit = 0;

        else if (y > 95)
            bit = collisionMask[x][3] >> y - 96 & 1;

        else if (y > 63)
            bit = collisionMask[x][2] >> y - 64 & 1;

        else if (y > 31)
            bit = collisionMask[x][1] >> y - 32 & 1;

        else
            bit = collisionMask[x][0] >> y & 1;

        return bit;
    }

    private void setBit(int x, int y) {

        /* collision mask */

        if (y <= 127) {

            // Same word and bit layout as getBit; rows above 127 are silently ignored, and only
            // collisionMask changes.
            if (y > 95)
                collisionMask[x][3] |= 1 << y - 96;

            else if (y > 63)
                collisionMask[x][2] |= 1 << y - 64;

            else if (y > 31)
                collisionMask[x][1] |= 1 << y - 32;

            else
                collisionMask[x][0] |= 1 << y;
        }
    }

    private void buildFillMaskA() {

        // Fills each column's words from the bottom up to its height: whole words of -1 below it,
        // a partial word from lowBitsMask at the top, zeros above.
        for (int x = 0; x < 300; x++) {

            fillMaskA[x][0] = 0;
            fillMaskA[x][1] = 0;
            fillMaskA[x][2] = 0;
            fillMaskA[x][3] = 0;

            if (heights[x] > 31) {

                fillMaskA[x][0] = -1;

                if (heights[x] > 63) {

                    fillMaskA[x][1] = -1;

                    if (heights[x] > 95) {

                        fillMaskA[x][2] = -1;
                        fillMaskA[x][3] = lowBitsMask(heights[x] - 95);

                    } else
                        fillMaskA[x][2] = lowBitsMask(heights[x] - 63);

                } else
                    fillMaskA[x][1] = lowBitsMask(heights[x] - 31);

            } else
                fillMaskA[x][0] = lowBitsMask(heights[x]);
        }
    }

    private void buildCollisionMask() {

        // Rebuilds every column from heights with the layout of buildFillMaskA, wiping any earlier
        // carving or tile bits.
        for (int x = 0; x < 300; x++) {

            collisionMask[x][0] = 0;
            collisionMask[x][1] = 0;
            collisionMask[x][2] = 0;
            collisionMask[x][3] = 0;

            if (heights[x] > 31) {

                collisionMask[x][0] = -1;

                if (heights[x] > 63) {

                    collisionMask[x][1] = -1;

                    if (heights[x] > 95) {

                        collisionMask[x][2] = -1;
                        collisionMask[x][3] = lowBitsMask(heights[x] - 95);

                    } else
                        collisionMask[x][2] = lowBitsMask(heights[x] - 63);

                } else
                    collisionMask[x][1] = lowBitsMask(heights[x] - 31);

            } else
                collisionMask[x][0] = lowBitsMask(heights[x]);
        }
    }

    private int lowBitsMask(int height) {

        int mask = 0;
        int bit = 1;

        // Sets bits 0 to height - 1, capped at 32 bits. Example: height 5 gives 31, height 0 or
        // less gives 0, and height 32 or more gives -1 with every bit set.
        for (int i = 0; i < 32; i++) {

            if (height > i) mask += bit;

            bit <<= 1;
        }

        return mask;
    }

    public void beginCircle(int len, int cx, int cy, int radius) {

        // The circle drawn has radius radius >> 1, starting at x 0 and y equal to that radius. The
        // error term parses as (5 - 4 * r) >> 2; for radius 20, r is 10 and the term is -35 >> 2 =
        // -9.
        arcDone[len] = false;

        arcX[len] = 0;
        arcY[len] = radius >> 1;
        arcError[len] = 5 - (((radius >> 1) << 2)) >> 2;

        Graphics g = buffer.getGraphics();

        // The first plot carves the row through the centre straight away.
        plotOctants(g, cx, cy, arcX[len], arcY[len]);

        arcStarted[len] = true;
    }

    public void stepCircleEighth(int len, int cx, int cy, int radius) {

        // Resumes slot len and moves x right one column at a time until it reaches a quarter of
        // the current y, carving rows for each new point. State carries over, so calling the
        // eighth, half, three-quarter and full steppers in turn cuts one crater in stages; a
        // stepper whose target is already reached returns without carving.
        if (!arcStarted[len]) {
            beginCircle(len, cx, cy, radius);
        }

        Graphics g = buffer.getGraphics();

        while (arcX[len] < arcY[len] >> 2) {

            arcX[len]++;

            if (arcError[len] < 0) {
                arcError[len] += (arcX[len] << 1) + 1;
            } else {
                arcY[len]--;
                arcError[len] += ((arcX[len] - arcY[len]) << 1) + arcX[len] - arcY[len] + 1;
            }

            plotOctants(g, cx, cy, arcX[len], arcY[len]);
        }
    }

    public void stepCircleHalf(int len, int cx, int cy, int radius) {

        if (!arcStarted[len]) {
            beginCircle(len, cx, cy, radius);
        }

        Graphics g = buffer.getGraphics();

        // Same stepping as stepCircleEighth, stopping once x reaches half of the current y.
        while (arcX[len] < arcY[len] >> 1) {

            arcX[len]++;

            if (arcError[len] < 0) {
                arcError[len] += (arcX[len] << 1) + 1;
            } else {
                arcY[len]--;
                arcError[len] += ((arcX[len] - arcY[len]) << 1) + arcX[len] - arcY[len] + 1;
            }

            plotOctants(g, cx, cy, arcX[len], arcY[len]);
        }
    }
    
    public void stepCircleThreeQuarter(int len, int cx, int cy, int r) {

        if (!arcStarted[len]) {
            beginCircle(len, cx, cy, r);
        }

        Graphics g = buffer.getGraphics();

        // Stops at three quarters of y, built as y / 4 + y / 2 with shifts.
        while (arcX[len] < (arcY[len] >> 2) + (arcY[len] >> 1)) {

            arcX[len]++;

            if (arcError[len] < 0) {
                arcError[len] += (arcX[len] << 1) + 1;
            } else {
                arcY[len]--;
                arcError[len] += ((arcX[len] - arcY[len]) << 1) + arcX[len] - arcY[len] + 1;
            }

            plotOctants(g, cx, cy, arcX[len], arcY[len]);
        }
    }

    public void stepCircleFull(int len, int cx, int cy, int r) {

        if (!arcStarted[len]) {
            beginCircle(len, cx, cy, r);
        }

        Graphics g = buffer.getGraphics();

        // Runs until x meets y, then marks the slot done and clears arcStarted so the next call on
        // this slot begins a new circle.
        while (arcX[len] < arcY[len]) {

            arcX[len]++;

            if (arcError[len] < 0) {
                arcError[len] += (arcX[len] << 1) + 1;
            } else {
                arcY[len]--;
                arcError[len] += ((arcX[len] - arcY[len]) << 1) + arcX[len] - arcY[len] + 1;
            }

            plotOctants(g, cx, cy, arcX[len], arcY[len]);
        }

        arcDone[len] = true;
        arcStarted[len] = false;
    }

    private void plotOctants(Graphics g, int cx, int cy, int x, int y) {

        // Carves filled rows, not an outline: each call clears spans symmetric about cx at rows cy
        // - y and cy + y and, while x is below y, cy - x and cy + x; when x equals y the two pairs
        // coincide. Spans are passed right end first, so drawColumnSpan covers from the left end
        // up to one column short of the right.
        if (x == 0) {
            drawColumnSpan(g, cx, cx, cy - y);
            drawColumnSpan(g, cx + y, cx - y, cy);
        }

        else if (x == y) {
            drawColumnSpan(g, cx + x, cx - x, cy + y);
            drawColumnSpan(g, cx + x, cx - x, cy - y);
        }

        else if (x < y) {

            drawColumnSpan(g, cx + x, cx - x, cy + y);
            drawColumnSpan(g, cx + x, cx - x, cy - y);

            drawColumnSpan(g, cx + y, cx - y, cy + x);
            drawColumnSpan(g, cx + y, cx - y, cy - x);
        }
    }

    /**
     * Mask row of the latest drawColumnSpan call; only that method reads it.
     */
    int currentRow = 0;

    private void drawColumnSpan(Graphics g, int start, int end, int row) {

        int slot = 0;
        int mask = 0;
        int bitPos = 1;

        // Both ends are clamped to 0 to 300; since the loops stop before their upper end, column
        // 300 is never touched.
        if (start < 0) start = 0;
        if (start > 300) start = 300;

        if (end < 0) end = 0;
        if (end > 300) end = 300;

        // Mask rows count up from the bottom of the 150-pixel buffer, so screen row 149 is mask
        // row 1. Rows 128 and up, the top 23 screen rows, and rows below the buffer have no bits
        // and are left undrawn.
        currentRow = 150 - row;

        if (currentRow >= 128 || currentRow < 0) return;

        // Picks the word and bit for the mask row and a mask with only that bit cleared. Example:
        // screen row 100 is mask row 50, which is word 1, bit 18.
        if (currentRow > 95) {
            slot = 3;
            bitPos = currentRow - 96;
            mask = ~(1 << bitPos);
        } else if (currentRow > 63) {
            slot = 2;
            bitPos = currentRow - 64;
            mask = ~(1 << bitPos);
        } else if (currentRow > 31) {
            slot = 1;
            bitPos = currentRow - 32;
            mask = ~(1 << bitPos);
        } else {
            slot = 0;
            bitPos = currentRow;
            mask = ~(1 << bitPos);
        }

        // Reversed ends come from plotOctants. Each pixel gets a crater colour where the generated
        // ground was, per fillMaskA, and sky colour elsewhere, such as over spawn tiles; its
        // collision bit is cleared either way.
        if (end < start) {

            for (int i = end; i < start; i++) {

                if ((fillMaskA[i][slot] >> bitPos & 1) == 1)
                    g.setColor(73, 171, 207);

                else
                    g.setColor(93, 191, 227);

                g.drawLine(i, row, i, row);

                collisionMask[i][slot] &= mask;
            }

            return;
        }

        // Forward spans use a darker crater colour than reversed ones but otherwise behave the
        // same.
        for (int i = start; i < end; i++) {

            if ((fillMaskA[i][slot] >> bitPos & 1) == 1)
                g.setColor(53, 151, 187);

            else
                g.setColor(93, 191, 227);

            g.drawLine(i, row, i, row);

            collisionMask[i][slot] &= mask;
        }
    }


    public void fillBitRect(int startX, int startY, int width, int height) {

        // Marks a width by height block solid in collisionMask with startY as its lowest mask row;
        // rows above 127 are dropped by setBit, and columns must stay below 302.
        for (int y = 0; y < height; y++) {

            for (int x = 0; x < width; x++) {

                setBit(startX + x, startY + y);
            }
        }
    }

    public void render(Graphics g) {
        // cameraX and cameraY place the buffer's top-left corner.
        g.drawImage(buffer, cameraX, cameraY, Graphics.TOP | Graphics.LEFT);
    }
}

/**
 * Walks the grid cells of a straight segment one step at a time and asks the terrain whether each
 * cell is solid for the given entity, stopping at the first solid one and leaving its coordinates
 * in the shared static hitX and hitY.
 */
public class LineTracer
{

    public LineTracer()
    {
    }

    public static int sign(int a)
    {
        return a >= 0 ? a <= 0 ? 0 : 1 : -1;
    }

    // Bresenham walk from (x1, y1) to (x2, y2); the first solid point is stored in hitX/hitY.
    public static boolean traceLine(int x1, int y1, int x2, int y2, GameState terrain, HudSprites entity)
    {
        int dx = x2 - x1;
        int dy = y2 - y1;
        int adx = Math.abs(dx);
        int ady = Math.abs(dy);
        int xdir = sign(dx);
        int ydir = sign(dy);
        // Both error terms start at half the major span, so minor-axis steps round to the nearest
        // cell; from (0,0) to (4,2), s goes 2, 4→0, 2, 4→0, 2 and the cells visited are (1,1),
        // (2,1), (3,2), (4,2).
        int r = ady >> 1;
        int s = adx >> 1;
        int cx = x1;
        int cy = y1;
        if(terrain.isSolid(cx, cy, true, entity))
        {
            hitX = cx;
            hitY = cy;
            return true;
        }
        if(adx >= ady)
        {
            for(int i = 0; i < adx; i++)
            {
                s += ady;
                if(s >= adx)
                {
                    s -= adx;
                    cy += ydir;
                }
                cx += xdir;
                if(terrain.isSolid(cx, cy, true, entity))
                {
                    hitX = cx;
                    hitY = cy;
                    return true;
                }

            }

        } else
        {
            for(int i = 0; i < ady; i++)
            {
                r += adx;
                if(r >= ady)
                {
                    r -= ady;
                    cx += xdir;
                }
                cy += ydir;
                if(terrain.isSolid(cx, cy, true, entity))
                {
                    hitX = cx;
                    hitY = cy;
                    return true;
                }

            }

        }
        return false;
    }

    /**
     * These are written only on a hit; after a false return they still hold the previous hit.
     */
    public static int hitX;
    public static int hitY;
}

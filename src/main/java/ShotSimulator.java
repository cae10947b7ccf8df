/**
 * Replays a shot using only static fields: speed and angle give fixed-point x and y increments,
 * and each pass places the projectile from its accumulated velocity, wind and gravity, measures it
 * against every live target worm, and then advances the accumulators. Every field is reset at the
 * start of a call.
 */
public class ShotSimulator
{

    public ShotSimulator()
    {
    }

    // Steps a fixed-point trajectory until it leaves the area and returns the smallest
    // squared distance reached to any live worm of the targeted team.
    public static int simulateShot(int startX, int startY, int wind, int speed, int angle, MenuItemSet targets)
    {
        simWind = wind;
        dstX = startX;
        simX = startX;
        dstY = startY;
        simY = startY;
        windAccum = 0;
        seqSpeed = speed;
        seqAngle = angle;
        timeScale = 30;
        yIncr = GameCanvas2.sineTable[seqAngle % 360] * seqSpeed;
        xIncr = GameCanvas2.sineTable[(seqAngle + 90) % 360] * seqSpeed;
        elapsed = 60;
        yIncr *= timeScale;
        xIncr *= timeScale;
        yAccum = 0;
        xAccum = 0;
        gravIncr = -2501 * timeScale;
        gravAccum = 0;
        int running = 1;
        int minDist = 0x7fffffff;
        while(running != 0)
        {
            // The position is sampled before the accumulators advance, so the first sample is the
            // start point; wind drifts by windAccum/256, so wind 64 adds one pixel every four
            // passes.
            simX = dstX + (xAccum >> 16) + (windAccum >> 8);
            // The + binds before >>, so the gravity term joins yAccum before the 16-bit shift;
            // gravIncr is negative, so over time simY grows, which is downward on screen.
            simY = dstY - (yAccum + (gravAccum >> 9) * elapsed >> 16);
            elapsed += timeScale;
            windAccum += simWind;
            yAccum += yIncr;
            xAccum += xIncr;
            gravAccum += gravIncr;
            // The result is a squared distance in pixels. If no worm is alive, it stays
            // 0x7fffffff.
            for(int k = 0; k < targets.activeItems.length; k++)
                if(!targets.activeItems[k].isDead())
                {
                    int ddx = simX - targets.activeItems[k].positionX;
                    int ddy = simY - targets.activeItems[k].positionY;
                    int dist2 = ddx * ddx + ddy * ddy;
                    if(dist2 < minDist)
                        minDist = dist2;
                }

            // Only the left, right and bottom edges end the loop; a shot above the top keeps
            // stepping until it falls back.
            if(simX < 0 || simX > 300 || simY > 150)
                running = 0;
        }

        return minDist;
    }

    private static int simX;
    private static int simY;
    private static int dstX;
    private static int dstY;
    private static int elapsed;
    private static int timeScale;
    private static int yIncr;
    private static int xIncr;
    private static int yAccum;
    private static int xAccum;
    private static int gravIncr;
    private static int gravAccum;
    private static int seqSpeed;
    private static int seqAngle;
    private static int windAccum;
    private static int simWind;
}

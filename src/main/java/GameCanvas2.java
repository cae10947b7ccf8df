/*
 * Runs and draws one round of a two-team, turn-based game on a full-screen MIDP Canvas. startRound
 * builds the terrain, the wind and both teams, and picks the starting team. runLoop then steps the
 * world about every 20 ms and hands the turn to the other team once endTurn has been called and
 * every item is idle. It decides the winner when a team reports allDone or the pause menu quits.
 * Key events go to the active team, or to a two-entry menu while paused, and paint redraws sky,
 * terrain, water, teams, clouds and HUD from fields the loop leaves behind, advancing
 * frameCounter, which drives the scrolling animations.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * The platform calls paint, the key handlers, hideNotify and showNotify on this Canvas, while
 * runLoop runs on whatever thread calls it; the two sides share state only through fields and
 * repaint().
 */
public class GameCanvas2 extends Canvas
{

    // sound players
    public static Player music;
    public static Player explosionSound;
    /**
     * Started once when a round ends without a quit from the menu and sound is on; a
     * MediaException from start is swallowed.
     */
    public static Player victorySound;
    public static Player gameOverSound;


    /**
     * ********************************
     * Rendering dimensions
     * ********************************
     */
    public static int screenWidth = 240;
    /**
     * Used in the layout of the white clear, the power indicator, the wind gauge and the cursor;
     * with 320 the power box sits at y 297.
     */
    public static int screenHeight = 320;
    public static int bufferWidth = 240;
    public static int bufferHeight = 320;
    // the playing worm's weapon, whose icon and ammo the screen shows
    public static int weapon = 0;
    public static int ammo = 0;
    /**
     * Holds paint's clip while the weapon box narrows it; the values are only meaningful within a
     * single paint call.
     */
    private int savedClipX;
    private int savedClipY;
    private int savedClipWidth;
    private int savedClipHeight;

    // state flags
    private boolean running;
    /**
     * paint draws the scene only while this is 0, and runLoop sets it to 0 when it starts.
     */
    private int frameState;
    /**
     * Incremented once at the end of each paint that gets past the bufferReady check, so it counts
     * drawn frames rather than loop passes; cloud, water and gauge motion are all derived from it.
     */
    public static int frameCounter;
    /**
     * False from startRound until the end of the first loop pass, so paint shows plain white
     * instead of a half-built round.
     */
    private boolean bufferReady = false;

    // world and entities
    private GameState terrain;
    /**
     * Rebuilt in every startRound around that round's terrain.
     */
    private WindIndicator wind;
    /**
     * Exactly two slots: turns switch with activeTeam ^= 1, which only alternates between indexes
     * 0 and 1.
     */
    protected MenuItemSet[] teams = new MenuItemSet[2];
    private int activeTeam = 0;
    private Random random = new Random();

    /**
     * Range of the cloud seeds and part of the cloud wrap length WORLD_WIDTH + cloudSprite.width +
     * 60.
     */
    private static final int WORLD_WIDTH = 300;

    /**
     * Tiled inside the wind gauge: the right-pointing strip for positive windSpeed, the left one
     * for zero or negative.
     */
    public static SpriteStrip windRightSprite;
    public static SpriteStrip windLeftSprite;
    /**
     * Drawn in -256..255 at each round start and each turn change; its sign picks cloud speed and
     * gauge direction, its size the gauge length.
     */
    public static int windSpeed;

    /**
     * Its width sets how many tiles each water row draws and how far a row scrolls before it
     * wraps.
     */
    public static SpriteStrip waterSprite;

    // drifting clouds
    private int[] cloudSeedX;
    /**
     * World x of each cloud before paint adds GameState.cameraX; recomputed from cloudSeedX on
     * every unpaused pass, while cloudY is fixed at construction.
     */
    private int[] cloudX;
    private int[] cloudY;
    /**
     * Its width is part of the cloud wrap length, so a wider sprite travels further before
     * wrapping.
     */
    public static SpriteStrip cloudSprite;

    // offscreen wind gauge
    private Image windGauge;
    /**
     * Reassigned at the top of every paint rather than kept from the constructor.
     */
    private Graphics windGaugeGraphics;

    // input and state
    protected int power;
    /**
     * Set by endTurn and cleared when runLoop hands over the turn; while set, key presses are not
     * passed to the team and the power indicator is hidden.
     */
    protected boolean turnEnding;
    /**
     * -1 until the first frame on which everything is idle, then that Worms.now() value, from
     * which the one-second delay is measured.
     */
    private long settleTime;
    /**
     * Chosen by the endTurn call that started the ending; false skips the one-second wait.
     */
    private boolean delayedEnd;

    public static SpriteStrip titleBanner;
    public static SpriteStrip roundBanner;
    /**
     * Frame number for roundBanner on the pause screen; runLoop cycles it through 1, 2, 1, 0.
     */
    private int pulse;
    /**
     * 0 while pulse counts up, 1 while it counts down.
     */
    private int pulseDirection;

    public static SpriteStrip cursorSprite;
    private int lastKey;
    /**
     * Set and cleared by the menu key and by the resume entry, reset by startRound; while set,
     * world updates stop but the loop still sleeps, pulses and repaints.
     */
    public static boolean paused;
    /**
     * Selected pause-menu entry: 0 quits the round, 1 resumes; the up and down keys keep it in
     * 0..1, and startRound sets it to 1.
     */
    private int menuIndex = 0;
    // the team that won the round, -1 while it runs
    public static int winner;

    private boolean visible;
    /**
     * Set by hideNotify unless paused and cleared by showNotify; while set, runLoop skips the rest
     * of every pass, so nothing is updated or repainted.
     */
    public static boolean suspended = false;
    public static int pending = 0;
    public static int maxPower = 15;

    // precalculated lookup tables; the sine table is indexed in degrees and scaled by 255
    public static short[] decayTable = new short[400];
    /**
     * Only indexes 0..359 exist, so callers must reduce an angle into that range first or get an
     * ArrayIndexOutOfBoundsException.
     */
    public static short[] sineTable = new short[360];

    static {

        {
            // Indexes 1 to 19 all hold 23040. In each later block the values rise with index % 20,
            // and where index / 20 equals index % 20 (21, 42, ..., 399) the value is 11520, half
            // of 23040. Entries whose two parts have the same ratio match; for example 22, 44 and
            // 66 all hold 16239.
            decayTable[1] = 23040;
            decayTable[2] = 23040;
            decayTable[3] = 23040;
            decayTable[4] = 23040;
            decayTable[5] = 23040;
            decayTable[6] = 23040;
            decayTable[7] = 23040;
            decayTable[8] = 23040;
            decayTable[9] = 23040;
            decayTable[10] = 23040;
            decayTable[11] = 23040;
            decayTable[12] = 23040;
            decayTable[13] = 23040;
            decayTable[14] = 23040;
            decayTable[15] = 23040;
            decayTable[16] = 23040;
            decayTable[17] = 23040;
            decayTable[18] = 23040;
            decayTable[19] = 23040;

            decayTable[21] = 11520;
            decayTable[22] = 16239;
            decayTable[23] = 18321;
            decayTable[24] = 19447;
            decayTable[25] = 20145;
            decayTable[26] = 20618;
            decayTable[27] = 20959;
            decayTable[28] = 21216;
            decayTable[29] = 21417;
            decayTable[30] = 21578;
            decayTable[31] = 21710;
            decayTable[32] = 21821;
            decayTable[33] = 21914;
            decayTable[34] = 21994;
            decayTable[35] = 22064;
            decayTable[36] = 22124;
            decayTable[37] = 22178;
            decayTable[38] = 22226;
            decayTable[39] = 22269;

            decayTable[41] = 6801;
            decayTable[42] = 11520;
            decayTable[43] = 14415;
            decayTable[44] = 16239;
            decayTable[45] = 17459;
            decayTable[46] = 18321;
            decayTable[47] = 18958;
            decayTable[48] = 19447;
            decayTable[49] = 19833;
            decayTable[50] = 20145;
            decayTable[51] = 20402;
            decayTable[52] = 20618;
            decayTable[53] = 20801;
            decayTable[54] = 20959;
            decayTable[55] = 21096;
            decayTable[56] = 21216;
            decayTable[57] = 21322;
            decayTable[58] = 21417;
            decayTable[59] = 21502;

            decayTable[61] = 4719;
            decayTable[62] = 8625;
            decayTable[63] = 11520;
            decayTable[64] = 13601;
            decayTable[65] = 15113;
            decayTable[66] = 16239;
            decayTable[67] = 17101;
            decayTable[68] = 17778;
            decayTable[69] = 18321;
            decayTable[70] = 18765;
            decayTable[71] = 19135;
            decayTable[72] = 19447;
            decayTable[73] = 19713;
            decayTable[74] = 19944;
            decayTable[75] = 20145;
            decayTable[76] = 20321;
            decayTable[77] = 20478;
            decayTable[78] = 20618;
            decayTable[79] = 20743;

            decayTable[81] = 3593;
            decayTable[82] = 6801;
            decayTable[83] = 9439;
            decayTable[84] = 11520;
            decayTable[85] = 13143;
            decayTable[86] = 14415;
            decayTable[87] = 15425;
            decayTable[88] = 16239;
            decayTable[89] = 16906;
            decayTable[90] = 17459;
            decayTable[91] = 17924;
            decayTable[92] = 18321;
            decayTable[93] = 18662;
            decayTable[94] = 18958;
            decayTable[95] = 19218;
            decayTable[96] = 19447;
            decayTable[97] = 19650;
            decayTable[98] = 19833;
            decayTable[99] = 19997;

            decayTable[101] = 2895;
            decayTable[102] = 5581;
            decayTable[103] = 7927;
            decayTable[104] = 9897;
            decayTable[105] = 11520;
            decayTable[106] = 12850;
            decayTable[107] = 13942;
            decayTable[108] = 14847;
            decayTable[109] = 15602;
            decayTable[110] = 16239;
            decayTable[111] = 16782;
            decayTable[112] = 17249;
            decayTable[113] = 17654;
            decayTable[114] = 18009;
            decayTable[115] = 18321;
            decayTable[116] = 18597;
            decayTable[117] = 18844;
            decayTable[118] = 19066;
            decayTable[119] = 19266;

            decayTable[121] = 2422;
            decayTable[122] = 4719;
            decayTable[123] = 6801;
            decayTable[124] = 8625;
            decayTable[125] = 10190;
            decayTable[126] = 11520;
            decayTable[127] = 12646;
            decayTable[128] = 13601;
            decayTable[129] = 14415;
            decayTable[130] = 15113;
            decayTable[131] = 15716;
            decayTable[132] = 16239;
            decayTable[133] = 16698;
            decayTable[134] = 17101;
            decayTable[135] = 17459;
            decayTable[136] = 17778;
            decayTable[137] = 18063;
            decayTable[138] = 18321;
            decayTable[139] = 18553;

            decayTable[141] = 2081;
            decayTable[142] = 4082;
            decayTable[143] = 5939;
            decayTable[144] = 7615;
            decayTable[145] = 9098;
            decayTable[146] = 10394;
            decayTable[147] = 11520;
            decayTable[148] = 12496;
            decayTable[149] = 13344;
            decayTable[150] = 14082;
            decayTable[151] = 14727;
            decayTable[152] = 15294;
            decayTable[153] = 15795;
            decayTable[154] = 16239;
            decayTable[155] = 16636;
            decayTable[156] = 16991;
            decayTable[157] = 17311;
            decayTable[158] = 17600;
            decayTable[159] = 17862;

            decayTable[161] = 1824;
            decayTable[162] = 3593;
            decayTable[163] = 5262;
            decayTable[164] = 6801;
            decayTable[165] = 8193;
            decayTable[166] = 9439;
            decayTable[167] = 10544;
            decayTable[168] = 11520;
            decayTable[169] = 12382;
            decayTable[170] = 13143;
            decayTable[171] = 13817;
            decayTable[172] = 14415;
            decayTable[173] = 14948;
            decayTable[174] = 15425;
            decayTable[175] = 15853;
            decayTable[176] = 16239;
            decayTable[177] = 16589;
            decayTable[178] = 16906;
            decayTable[179] = 17195;

            decayTable[181] = 1623;
            decayTable[182] = 3207;
            decayTable[183] = 4719;
            decayTable[184] = 6134;
            decayTable[185] = 7438;
            decayTable[186] = 8625;
            decayTable[187] = 9696;
            decayTable[188] = 10658;
            decayTable[189] = 11520;
            decayTable[190] = 12291;
            decayTable[191] = 12982;
            decayTable[192] = 13601;
            decayTable[193] = 14158;
            decayTable[194] = 14660;
            decayTable[195] = 15113;
            decayTable[196] = 15524;
            decayTable[197] = 15898;
            decayTable[198] = 16239;
            decayTable[199] = 16551;

            decayTable[201] = 1462;
            decayTable[202] = 2895;
            decayTable[203] = 4275;
            decayTable[204] = 5581;
            decayTable[205] = 6801;
            decayTable[206] = 7927;
            decayTable[207] = 8958;
            decayTable[208] = 9897;
            decayTable[209] = 10749;
            decayTable[210] = 11520;
            decayTable[211] = 12218;
            decayTable[212] = 12850;
            decayTable[213] = 13422;
            decayTable[214] = 13942;
            decayTable[215] = 14415;
            decayTable[216] = 14847;
            decayTable[217] = 15241;
            decayTable[218] = 15602;
            decayTable[219] = 15934;

            decayTable[221] = 1330;
            decayTable[222] = 2638;
            decayTable[223] = 3905;
            decayTable[224] = 5116;
            decayTable[225] = 6258;
            decayTable[226] = 7324;
            decayTable[227] = 8313;
            decayTable[228] = 9223;
            decayTable[229] = 10058;
            decayTable[230] = 10822;
            decayTable[231] = 11520;
            decayTable[232] = 12157;
            decayTable[233] = 12739;
            decayTable[234] = 13272;
            decayTable[235] = 13759;
            decayTable[236] = 14206;
            decayTable[237] = 14616;
            decayTable[238] = 14994;
            decayTable[239] = 15342;

            decayTable[241] = 1219;
            decayTable[242] = 2422;
            decayTable[243] = 3593;
            decayTable[244] = 4719;
            decayTable[245] = 5791;
            decayTable[246] = 6801;
            decayTable[247] = 7746;
            decayTable[248] = 8625;
            decayTable[249] = 9439;
            decayTable[250] = 10190;
            decayTable[251] = 10883;
            decayTable[252] = 11520;
            decayTable[253] = 12106;
            decayTable[254] = 12646;
            decayTable[255] = 13143;
            decayTable[256] = 13601;
            decayTable[257] = 14024;
            decayTable[258] = 14415;
            decayTable[259] = 14777;

            decayTable[261] = 1126;
            decayTable[262] = 2239;
            decayTable[263] = 3327;
            decayTable[264] = 4378;
            decayTable[265] = 5386;
            decayTable[266] = 6342;
            decayTable[267] = 7245;
            decayTable[268] = 8092;
            decayTable[269] = 8882;
            decayTable[270] = 9618;
            decayTable[271] = 10301;
            decayTable[272] = 10934;
            decayTable[273] = 11520;
            decayTable[274] = 12063;
            decayTable[275] = 12566;
            decayTable[276] = 13032;
            decayTable[277] = 13464;
            decayTable[278] = 13866;
            decayTable[279] = 14239;

            decayTable[281] = 1046;
            decayTable[282] = 2081;
            decayTable[283] = 3096;
            decayTable[284] = 4082;
            decayTable[285] = 5031;
            decayTable[286] = 5939;
            decayTable[287] = 6801;
            decayTable[288] = 7615;
            decayTable[289] = 8380;
            decayTable[290] = 9098;
            decayTable[291] = 9768;
            decayTable[292] = 10394;
            decayTable[293] = 10977;
            decayTable[294] = 11520;
            decayTable[295] = 12026;
            decayTable[296] = 12496;
            decayTable[297] = 12935;
            decayTable[298] = 13344;
            decayTable[299] = 13726;

            decayTable[301] = 976;
            decayTable[302] = 1944;
            decayTable[303] = 2895;
            decayTable[304] = 3822;
            decayTable[305] = 4719;
            decayTable[306] = 5581;
            decayTable[307] = 6404;
            decayTable[308] = 7187;
            decayTable[309] = 7927;
            decayTable[310] = 8625;
            decayTable[311] = 9281;
            decayTable[312] = 9897;
            decayTable[313] = 10474;
            decayTable[314] = 11014;
            decayTable[315] = 11520;
            decayTable[316] = 11993;
            decayTable[317] = 12436;
            decayTable[318] = 12850;
            decayTable[319] = 13238;

            decayTable[321] = 916;
            decayTable[322] = 1824;
            decayTable[323] = 2719;
            decayTable[324] = 3593;
            decayTable[325] = 4443;
            decayTable[326] = 5262;
            decayTable[327] = 6049;
            decayTable[328] = 6801;
            decayTable[329] = 7516;
            decayTable[330] = 8193;
            decayTable[331] = 8834;
            decayTable[332] = 9439;
            decayTable[333] = 10008;
            decayTable[334] = 10544;
            decayTable[335] = 11047;
            decayTable[336] = 11520;
            decayTable[337] = 11964;
            decayTable[338] = 12382;
            decayTable[339] = 12774;

            decayTable[341] = 862;
            decayTable[342] = 1718;
            decayTable[343] = 2562;
            decayTable[344] = 3390;
            decayTable[345] = 4196;
            decayTable[346] = 4977;
            decayTable[347] = 5729;
            decayTable[348] = 6451;
            decayTable[349] = 7142;
            decayTable[350] = 7799;
            decayTable[351] = 8424;
            decayTable[352] = 9016;
            decayTable[353] = 9576;
            decayTable[354] = 10105;
            decayTable[355] = 10604;
            decayTable[356] = 11076;
            decayTable[357] = 11520;
            decayTable[358] = 11939;
            decayTable[359] = 12334;

            decayTable[361] = 814;
            decayTable[362] = 1623;
            decayTable[363] = 2422;
            decayTable[364] = 3207;
            decayTable[365] = 3974;
            decayTable[366] = 4719;
            decayTable[367] = 5440;
            decayTable[368] = 6134;
            decayTable[369] = 6801;
            decayTable[370] = 7438;
            decayTable[371] = 8046;
            decayTable[372] = 8625;
            decayTable[373] = 9174;
            decayTable[374] = 9696;
            decayTable[375] = 10190;
            decayTable[376] = 10658;
            decayTable[377] = 11101;
            decayTable[378] = 11520;
            decayTable[379] = 11916;

            decayTable[381] = 771;
            decayTable[382] = 1538;
            decayTable[383] = 2297;
            decayTable[384] = 3043;
            decayTable[385] = 3774;
            decayTable[386] = 4487;
            decayTable[387] = 5178;
            decayTable[388] = 5845;
            decayTable[389] = 6489;
            decayTable[390] = 7106;
            decayTable[391] = 7698;
            decayTable[392] = 8263;
            decayTable[393] = 8801;
            decayTable[394] = 9314;
            decayTable[395] = 9802;
            decayTable[396] = 10266;
            decayTable[397] = 10706;
            decayTable[398] = 11124;
            decayTable[399] = 11520;
        }
        {
            // Index 0 is left at the default 0. Values mirror around 90, so sineTable[180 - d]
            // equals sineTable[d], and change sign past 180, so sineTable[180 + d] equals
            // -sineTable[d]; for example index 30 holds 127 and index 210 holds -127.
            sineTable[1] = 4;
            sineTable[2] = 8;
            sineTable[3] = 13;
            sineTable[4] = 17;
            sineTable[5] = 22;
            sineTable[6] = 26;
            sineTable[7] = 31;
            sineTable[8] = 35;
            sineTable[9] = 39;
            sineTable[10] = 44;
            sineTable[11] = 48;
            sineTable[12] = 53;
            sineTable[13] = 57;
            sineTable[14] = 61;
            sineTable[15] = 65;
            sineTable[16] = 70;
            sineTable[17] = 74;
            sineTable[18] = 78;
            sineTable[19] = 83;
            sineTable[20] = 87;
            sineTable[21] = 91;
            sineTable[22] = 95;
            sineTable[23] = 99;
            sineTable[24] = 103;
            sineTable[25] = 107;
            sineTable[26] = 111;
            sineTable[27] = 115;
            sineTable[28] = 119;
            sineTable[29] = 123;
            sineTable[30] = 127;
            sineTable[31] = 131;
            sineTable[32] = 135;
            sineTable[33] = 138;
            sineTable[34] = 142;
            sineTable[35] = 146;
            sineTable[36] = 149;
            sineTable[37] = 153;
            sineTable[38] = 156;
            sineTable[39] = 160;
            sineTable[40] = 163;
            sineTable[41] = 167;
            sineTable[42] = 170;
            sineTable[43] = 173;
            sineTable[44] = 177;
            sineTable[45] = 180;
            sineTable[46] = 183;
            sineTable[47] = 186;
            sineTable[48] = 189;
            sineTable[49] = 192;
            sineTable[50] = 195;
            sineTable[51] = 198;
            sineTable[52] = 200;
            sineTable[53] = 203;
            sineTable[54] = 206;
            sineTable[55] = 208;
            sineTable[56] = 211;
            sineTable[57] = 213;
            sineTable[58] = 216;
            sineTable[59] = 218;
            sineTable[60] = 220;
            sineTable[61] = 223;
            sineTable[62] = 225;
            sineTable[63] = 227;
            sineTable[64] = 229;
            sineTable[65] = 231;
            sineTable[66] = 232;
            sineTable[67] = 234;
            sineTable[68] = 236;
            sineTable[69] = 238;
            sineTable[70] = 239;
            sineTable[71] = 241;
            sineTable[72] = 242;
            sineTable[73] = 243;
            sineTable[74] = 245;
            sineTable[75] = 246;
            sineTable[76] = 247;
            sineTable[77] = 248;
            sineTable[78] = 249;
            sineTable[79] = 250;
            sineTable[80] = 251;
            sineTable[81] = 251;
            sineTable[82] = 252;
            sineTable[83] = 253;
            sineTable[84] = 253;
            sineTable[85] = 254;
            sineTable[86] = 254;
            sineTable[87] = 254;
            sineTable[88] = 254;
            sineTable[89] = 254;
            sineTable[90] = 255;
            sineTable[91] = 254;
            sineTable[92] = 254;
            sineTable[93] = 254;
            sineTable[94] = 254;
            sineTable[95] = 254;
            sineTable[96] = 253;
            sineTable[97] = 253;
            sineTable[98] = 252;
            sineTable[99] = 251;
            sineTable[100] = 251;
            sineTable[101] = 250;
            sineTable[102] = 249;
            sineTable[103] = 248;
            sineTable[104] = 247;
            sineTable[105] = 246;
            sineTable[106] = 245;
            sineTable[107] = 243;
            sineTable[108] = 242;
            sineTable[109] = 241;
            sineTable[110] = 239;
            sineTable[111] = 238;
            sineTable[112] = 236;
            sineTable[113] = 234;
            sineTable[114] = 232;
            sineTable[115] = 231;
            sineTable[116] = 229;
            sineTable[117] = 227;
            sineTable[118] = 225;
            sineTable[119] = 223;
            sineTable[120] = 220;
            sineTable[121] = 218;
            sineTable[122] = 216;
            sineTable[123] = 213;
            sineTable[124] = 211;
            sineTable[125] = 208;
            sineTable[126] = 206;
            sineTable[127] = 203;
            sineTable[128] = 200;
            sineTable[129] = 198;
            sineTable[130] = 195;
            sineTable[131] = 192;
            sineTable[132] = 189;
            sineTable[133] = 186;
            sineTable[134] = 183;
            sineTable[135] = 180;
            sineTable[136] = 177;
            sineTable[137] = 173;
            sineTable[138] = 170;
            sineTable[139] = 167;
            sineTable[140] = 163;
            sineTable[141] = 160;
            sineTable[142] = 156;
            sineTable[143] = 153;
            sineTable[144] = 149;
            sineTable[145] = 146;
            sineTable[146] = 142;
            sineTable[147] = 138;
            sineTable[148] = 135;
            sineTable[149] = 131;
            sineTable[150] = 127;
            sineTable[151] = 123;
            sineTable[152] = 119;
            sineTable[153] = 115;
            sineTable[154] = 111;
            sineTable[155] = 107;
            sineTable[156] = 103;
            sineTable[157] = 99;
            sineTable[158] = 95;
            sineTable[159] = 91;
            sineTable[160] = 87;
            sineTable[161] = 83;
            sineTable[162] = 78;
            sineTable[163] = 74;
            sineTable[164] = 70;
            sineTable[165] = 65;
            sineTable[166] = 61;
            sineTable[167] = 57;
            sineTable[168] = 53;
            sineTable[169] = 48;
            sineTable[170] = 44;
            sineTable[171] = 39;
            sineTable[172] = 35;
            sineTable[173] = 31;
            sineTable[174] = 26;
            sineTable[175] = 22;
            sineTable[176] = 17;
            sineTable[177] = 13;
            sineTable[178] = 8;
            sineTable[179] = 4;
            sineTable[180] = 0;
            sineTable[181] = -4;
            sineTable[182] = -8;
            sineTable[183] = -13;
            sineTable[184] = -17;
            sineTable[185] = -22;
            sineTable[186] = -26;
            sineTable[187] = -31;
            sineTable[188] = -35;
            sineTable[189] = -39;
            sineTable[190] = -44;
            sineTable[191] = -48;
            sineTable[192] = -53;
            sineTable[193] = -57;
            sineTable[194] = -61;
            sineTable[195] = -65;
            sineTable[196] = -70;
            sineTable[197] = -74;
            sineTable[198] = -78;
            sineTable[199] = -83;
            sineTable[200] = -87;
            sineTable[201] = -91;
            sineTable[202] = -95;
            sineTable[203] = -99;
            sineTable[204] = -103;
            sineTable[205] = -107;
            sineTable[206] = -111;
            sineTable[207] = -115;
            sineTable[208] = -119;
            sineTable[209] = -123;
            sineTable[210] = -127;
            sineTable[211] = -131;
            sineTable[212] = -135;
            sineTable[213] = -138;
            sineTable[214] = -142;
            sineTable[215] = -146;
            sineTable[216] = -149;
            sineTable[217] = -153;
            sineTable[218] = -156;
            sineTable[219] = -160;
            sineTable[220] = -163;
            sineTable[221] = -167;
            sineTable[222] = -170;
            sineTable[223] = -173;
            sineTable[224] = -177;
            sineTable[225] = -180;
            sineTable[226] = -183;
            sineTable[227] = -186;
            sineTable[228] = -189;
            sineTable[229] = -192;
            sineTable[230] = -195;
            sineTable[231] = -198;
            sineTable[232] = -200;
            sineTable[233] = -203;
            sineTable[234] = -206;
            sineTable[235] = -208;
            sineTable[236] = -211;
            sineTable[237] = -213;
            sineTable[238] = -216;
            sineTable[239] = -218;
            sineTable[240] = -220;
            sineTable[241] = -223;
            sineTable[242] = -225;
            sineTable[243] = -227;
            sineTable[244] = -229;
            sineTable[245] = -231;
            sineTable[246] = -232;
            sineTable[247] = -234;
            sineTable[248] = -236;
            sineTable[249] = -238;
            sineTable[250] = -239;
            sineTable[251] = -241;
            sineTable[252] = -242;
            sineTable[253] = -243;
            sineTable[254] = -245;
            sineTable[255] = -246;
            sineTable[256] = -247;
            sineTable[257] = -248;
            sineTable[258] = -249;
            sineTable[259] = -250;
            sineTable[260] = -251;
            sineTable[261] = -251;
            sineTable[262] = -252;
            sineTable[263] = -253;
            sineTable[264] = -253;
            sineTable[265] = -254;
            sineTable[266] = -254;
            sineTable[267] = -254;
            sineTable[268] = -254;
            sineTable[269] = -254;
            sineTable[270] = -255;
            sineTable[271] = -254;
            sineTable[272] = -254;
            sineTable[273] = -254;
            sineTable[274] = -254;
            sineTable[275] = -254;
            sineTable[276] = -253;
            sineTable[277] = -253;
            sineTable[278] = -252;
            sineTable[279] = -251;
            sineTable[280] = -251;
            sineTable[281] = -250;
            sineTable[282] = -249;
            sineTable[283] = -248;
            sineTable[284] = -247;
            sineTable[285] = -246;
            sineTable[286] = -245;
            sineTable[287] = -243;
            sineTable[288] = -242;
            sineTable[289] = -241;
            sineTable[290] = -239;
            sineTable[291] = -238;
            sineTable[292] = -236;
            sineTable[293] = -234;
            sineTable[294] = -232;
            sineTable[295] = -231;
            sineTable[296] = -229;
            sineTable[297] = -227;
            sineTable[298] = -225;
            sineTable[299] = -223;
            sineTable[300] = -220;
            sineTable[301] = -218;
            sineTable[302] = -216;
            sineTable[303] = -213;
            sineTable[304] = -211;
            sineTable[305] = -208;
            sineTable[306] = -206;
            sineTable[307] = -203;
            sineTable[308] = -200;
            sineTable[309] = -198;
            sineTable[310] = -195;
            sineTable[311] = -192;
            sineTable[312] = -189;
            sineTable[313] = -186;
            sineTable[314] = -183;
            sineTable[315] = -180;
            sineTable[316] = -177;
            sineTable[317] = -173;
            sineTable[318] = -170;
            sineTable[319] = -167;
            sineTable[320] = -163;
            sineTable[321] = -160;
            sineTable[322] = -156;
            sineTable[323] = -153;
            sineTable[324] = -149;
            sineTable[325] = -146;
            sineTable[326] = -142;
            sineTable[327] = -138;
            sineTable[328] = -135;
            sineTable[329] = -131;
            sineTable[330] = -127;
            sineTable[331] = -123;
            sineTable[332] = -119;
            sineTable[333] = -115;
            sineTable[334] = -111;
            sineTable[335] = -107;
            sineTable[336] = -103;
            sineTable[337] = -99;
            sineTable[338] = -95;
            sineTable[339] = -91;
            sineTable[340] = -87;
            sineTable[341] = -83;
            sineTable[342] = -78;
            sineTable[343] = -74;
            sineTable[344] = -70;
            sineTable[345] = -65;
            sineTable[346] = -61;
            sineTable[347] = -57;
            sineTable[348] = -53;
            sineTable[349] = -48;
            sineTable[350] = -44;
            sineTable[351] = -39;
            sineTable[352] = -35;
            sineTable[353] = -31;
            sineTable[354] = -26;
            sineTable[355] = -22;
            sineTable[356] = -17;
            sineTable[357] = -13;
            sineTable[358] = -8;
            sineTable[359] = -4;
        }
    }

/**
 * Builds what lasts across rounds: the cloud layout, the gauge image, the GameState and both
 * teams. startRound must run before runLoop, because the loop uses the wind indicator that
 * startRound creates.
 */
public GameCanvas2(

    ) {
        // Full-screen mode gives the whole display to the canvas, with no title or command area.
        setFullScreenMode(true);

        // place the drifting clouds
        cloudX = new int[ 3 ];
        // The other cloud arrays take cloudX's length, and every cloud loop runs to cloudX.length,
        // so the 3 above is the only place the cloud count is set.
        cloudSeedX = new int[ cloudX.length ];
        cloudY = new int[ cloudX.length ];
        for (int n = 0; n < cloudX.length; n++) {
            // Seeds fall in 0..WORLD_WIDTH-1. The cloud X positions are computed from them
            // every frame in runLoop.
            cloudSeedX[n] = Math.abs(random.nextInt()) % WORLD_WIDTH;
            // Vertical offsets fall in -25..14 relative to GameState.cameraY.
            cloudY[n] = -25 + Math.abs(random.nextInt()) % 40;
        }

        // createImage with a width and height makes a mutable image, which the getGraphics call in
        // paint requires; the gauge drawing treats x 15 as its centre.
        windGauge = Image.createImage(30, 6);

        // One GameState serves every round; startRound regenerates its terrain.
        terrain = new GameState();

        // spawn teams
        for (int teamSlot = 0; teamSlot < 2; teamSlot++) {
           // Teams are created once here and reused; startRound calls setup on both for each new
           // round.
           teams[teamSlot] = new MenuItemSet(teamSlot==0, teamSlot, 2);
        }

        Hud.resetEffects();
    }

    /**
     * The platform calls this when the canvas leaves the screen. A paused game already has its
     * updates stopped by paused, so only an unpaused game is marked suspended.
     */
    public void hideNotify()
    {
        if (!paused) {
            suspended = true;
        }
    }

    /**
     * Clearing the flag lets the loop do full passes again on its next iteration.
     */
    public void showNotify()
    {
        if( suspended )
            suspended = false;
    }

    /**
     * Releases reach the active team only when Hud.isFlying() is false and the game is not paused;
     * unlike presses, they also reach a CPU-played team and a team whose turn is ending.
     */
    public void keyReleased( int keyCode )
    {
        // can't input during animations
        if( Hud.isFlying() )
        {
            return;
        }
        if( !Hud.isFlying() && !paused )
                teams[activeTeam].keyReleased( keyCode );
    }

    public void keyPressed( int keyCode )
    {
        lastKey = keyCode;

        // The menu key is checked before the isFlying test, so it toggles pause even while a Hud
        // animation runs.
        if( Worms.isKey( keyCode, Worms.KEY_MENU ) )
        {
            if( !paused )
            {
                paused = true;
                // pauseStart is stamped here, and the paused span is added to Worms.pausedTotal on
                // resume, whether resume comes from this key or from menu entry 1.
                Worms.pauseStart = Worms.now();
                showMessage( "", "" );
            }
            else
            {
                paused = false;
                showTurnMessage();
                Worms.pausedTotal += Worms.now() - Worms.pauseStart;
            }
            return;
        }

        // While paused, every key goes to the menu and none reach the teams; the method returns at
        // the end of this block.
        if( paused )
        {
            if( Worms.isKey( keyCode, Worms.KEY_FIRE ) || Worms.isKey( keyCode, Worms.KEY_SELECT ) )
            {
                // Fire and select both confirm. The checks for 0 and 1 are separate ifs, but entry
                // 0 leaves menuIndex at 0, so only one of them runs. A quit leaves paused true, so
                // the rest of that loop pass does no updates; startRound clears it for the next
                // round.
                if( menuIndex == 0 )
                {
                    // Quitting through menu entry 0 ends runLoop and sets winner to 0 or 1 here,
                    // so the end-of-round result block after the loop is skipped.
                    running = false;
                    // With two players, winner becomes 1 when the active team's current item has
                    // firstTeam set and 0 otherwise; against the CPU, winner is set to 0.
                    if( SetupCanvas.twoPlayers )
                    {
                        if( teams[ activeTeam ].getCurrent().firstTeam )
                            winner = 1;
                        else
                            winner = 0;
                    }
                    else
                        winner = 0;

                }
                if( menuIndex == 1 )
                {
                    paused = false;
                    showTurnMessage();
                    Worms.pausedTotal += Worms.now() - Worms.pauseStart;
                }
            }
            // Up and down clamp menuIndex to 0..1 without wrapping; paint moves the crosshair to
            // the chosen entry on the next frame.
            if( Worms.isKey( keyCode, Worms.KEY_DOWN ) )
            {
                if( menuIndex < 1 )
                    menuIndex++;
            }
            if( Worms.isKey( keyCode, Worms.KEY_UP ) )
            {
                if( menuIndex > 0 )
                    menuIndex--;
            }
            return;
        }

        // can't input during animations
        if( Hud.isFlying() )
            return;

        // no input while the turn is ending
        if( !paused )
                if(teams[activeTeam].human && !turnEnding ) teams[activeTeam].keyPressed(keyCode);
    }

    /**
     * A second call while the turn is ending is ignored. delayed selects the delayed turn end in
     * runLoop.
     */
    public void endTurn(boolean delayed) {
        // Only the first call after a turn starts takes effect, so its delayed flag stands and
        // later calls cannot restart the settle timer.
        if(!turnEnding) {
            delayedEnd = delayed;
            turnEnding = true;
            settleTime = -1;
        }
    }

    /**
     * Against the CPU, team 0 gets an empty title and team 1 gets weaponLabel; with two players
     * every turn gets weaponLabel. quitText is the second argument in all three cases.
     */
    private void showTurnMessage() {
        if (SetupCanvas.twoPlayers) {
            showMessage( SetupCanvas.weaponLabel, SetupCanvas.quitText);
        }
        else {
            if (activeTeam == 0) {
                showMessage("", SetupCanvas.quitText);
            }
            else {
                showMessage(SetupCanvas.weaponLabel, SetupCanvas.quitText);
            }
        }
    }

    public void startRound( boolean twoPlayers )
    {
        // Cleared first so paint shows a plain white screen while the round is rebuilt, until
        // runLoop's first pass sets it again.
        bufferReady = false;

        // -1 is the "no result yet" mark that runLoop checks after its loop; a menu quit replaces
        // it with 0 or 1.
        winner = -1;
        // Resume is preselected, so pressing fire right after pausing does not quit.
        menuIndex = 1;
        paused = false;

        // Terrain is generated first, because the wind indicator and both team setups below all
        // receive this same terrain object.
        terrain.generateTerrain( teams );

        wind =  new WindIndicator( terrain);

        // start team turns
        turnEnding = false;
        teams[0].setup( this, terrain, twoPlayers );
        // Team 1 is always played by a person, team 0 by the CPU unless two play.
        teams[1].setup( this, terrain, true );
        // abs % 2 picks the starting team, and only that team's nextItem is called.
        activeTeam = Math.abs( random.nextInt() ) % teams.length;
        teams[ activeTeam ].nextItem();

        // % 512 gives 0..511, and subtracting 256 shifts it to -256..255; every turn change uses
        // the same formula.
        windSpeed = Math.abs( random.nextInt() ) % 512 - 256;
        wind.setWind( windSpeed );

        Hud.stop();
        showTurnMessage();
    }

    /**
     * Runs the main game loop until the round ends or is quit.
     */
    public void runLoop()
    {
        // 0 is the value for which paint draws the scene.
        frameState = 0;
        running = true;

        try
        {
            // Background music stops for the duration of the round and restarts after it; a
            // MediaException is ignored either way.
            if( SetupCanvas.isSoundOn() && music != null )
                music.stop();
        }
        catch( MediaException e )
        {
        }

        // Makes this canvas the current screen so it receives key events and paint calls.
        Worms.display.setCurrent( this );
        visible = true;

        // -------------------------------------------------------------------
        // main logic loop
        while( running )
        {
            // A suspended canvas skips the rest of the pass: no camera update, no game step and no
            // repaint until showNotify clears the flag.
            if( suspended )
                continue;
            if( !isShown() && visible )
            {
                visible = false;
            }
            else if( isShown() && !visible )
            {
                visible = true;
            }
            terrain.applyCamera();

            try
            {
                // The 20 ms sleep limits the loop to about 50 passes a second; an interrupt is
                // ignored and the pass continues.
                Thread.sleep( 20 );
            }
            catch( Exception e )
            {
            }

            // pulse goes 1, 2, then 3 is folded back to 1 with the direction turned down, then 0,
            // then -1 is folded to 1 with the direction turned up, giving the repeating frames 1,
            // 2, 1, 0. It runs outside the paused check so the pause banner keeps animating.
            if( pulseDirection == 0 )
                pulse++;
            else
                pulse--;
            if( pulse > 2 )
            {
                pulse = 1;
                pulseDirection = 1;
            }
            if( pulse < 0 )
            {
                pulse = 1;
                pulseDirection = 0;
            }

            // Everything in this block stops while paused; the loop still sleeps, sets bufferReady
            // and repaints.
            if( !paused )
            {
            wind.update();

         // Every team is updated on every pass, not only the active one.
         for( int n = 0; n < teams.length; n++ )
             teams[n].updateAll();

         // show hit animations
         Hud.update();

         // Clouds always move toward larger x; the wind only changes their speed. The divisors are
         // 8, 7, 6 for clouds 0 to 2 with positive wind and 8, 9, 10 otherwise. Example: seed 100,
         // frameCounter 800, cloud 0 gives 100 + 100 = 200, taken modulo the wrap length and minus
         // 30, which is 170. Results span -30 to WORLD_WIDTH + width + 29.
         for( int n = 0; n < cloudX.length; n++ )
         {
             if( windSpeed > 0 )
                 cloudX[ n ] = ( cloudSeedX[ n ] + frameCounter / ( 8 - n % 3 ) ) % ( WORLD_WIDTH + cloudSprite.width + 60 ) - 30;
             else
                 cloudX[ n ] = ( cloudSeedX[ n ] + frameCounter / ( 8 + n % 3 ) ) % ( WORLD_WIDTH + cloudSprite.width + 60 ) - 30;
         }

         // Any team reporting allDone ends the loop after this pass; the turn handling below still
         // runs for the current pass.
         for( int n = 0; n < teams.length; n++ )
             if( teams[ n ].allDone() )
                 running = false;

         // The turn is handed over only after endTurn, and only when every item of both teams is
         // idle and Hud is not charging.
         if( turnEnding )
         {
             boolean allDone = true;

             for( int t = 0; t < teams.length; t++ )
                 for( int i = 0; i < teams[ t ].activeItems.length; i++ )
                 {
                     // Every item of both teams, not only the active team's, gets update() here
                     // and is then checked with isIdle().
                     teams[ t ].activeItems[ i ].update();
                     if( !teams[ t ].activeItems[ i ].isIdle() )
                         allDone = false;
                 }

             if( Hud.isCharging() )
                 allDone = false;
             // With delayedEnd false the turn changes on the first all-idle frame. With it true,
             // the change waits until Worms.now() is more than 1000 past settleTime; a timer
             // stamped at 5000 switches on the first pass at 5001 or later.
             if( allDone )
             {
                 // -1 is set by endTurn() and marks that the settle time has not started yet. It is
                 // stamped with the time once, on the first frame where every item is idle and no
                 // hit animation runs.
                 if( settleTime == -1 )
                     settleTime = Worms.now();

                 // end turn after 1 second delay
                 if( Worms.now() - settleTime > 1000 || !delayedEnd )
                 {
                     ( teams[ activeTeam ] ).deactivateCurrent();

                     // switch teams
                     activeTeam ^= 1;

                     ( teams[ activeTeam ] ).deactivateCurrent();

                     // The old team's current item is deactivated before the switch and the new
                     // team's after it, and then nextItem advances the new team.
                     teams[ activeTeam ].nextItem();

                     showTurnMessage();

                     // Both teams are deselected, a fresh wind in -256..255 is drawn, and clearing
                     // turnEnding lets key presses through again.
                     for( int n = 0; n < teams.length; n++ )
                         teams[ n ].deselectAll();
                     windSpeed = Math.abs( random.nextInt() ) % 512 - 256;
                     wind.setWind( windSpeed );
                     turnEnding = false;

                 }
             }
         }
            }

         // Set after the first full pass so paint starts drawing the scene. repaint only queues a
         // paint, so paint and frameCounter can run fewer times than the loop does.
         bufferReady = true;
         repaint();
        }
        // -------------------------------------------------------------------------

        // round ended without a menu choice: decide the result
        if( winner == -1 )
        {
            if( SetupCanvas.isSoundOn() )
            {
                try
                {
                    victorySound.start();
                }
                catch( MediaException e )
                {
                }
            }
            // Team 1 being done gives the win to team 0; any other way out of the loop without a
            // menu quit gives it to team 1.
            if( teams[ 1 ].allDone() )
                winner = 0;
            else
                winner = 1;
        }
        try
        {
            // The one-second wait keeps the last frame on screen before the music restarts and the
            // method returns.
            Thread.sleep( 1000 );
        }
        catch( Exception e )
        {
        }

        try
        {
            if( SetupCanvas.isSoundOn() && music != null )
                music.start();
        }
        catch( MediaException e )
        {
        }
        showMessage( "", "" );

    }

    /**
     * Main renderer.
     */
    public void paint( Graphics g )
    {
        // The platform can call paint before startRound has run, or while it runs; this white fill
        // covers those frames, and returning here leaves frameCounter unchanged.
        if( !bufferReady )
        {
            // render an empty screen
        	g.setColor( 255, 255, 255 );
        	g.fillRect( 0, 0, screenWidth, screenHeight );
            return;
        }

        // Resets the clip to the whole screen, since the Graphics passed to paint can carry a
        // narrower clip for a partial repaint.
        g.setClip( 0, 0, screenWidth, screenHeight );
        // getGraphics on an image returns a new Graphics whose clip is the whole image, so
        // clearing the gauge below is not cut short by the clip the gauge set on the previous
        // frame.
        windGaugeGraphics = windGauge.getGraphics();

        if( !bufferReady )
        {
            // render an empty screen
        	g.setColor( 255, 255, 255 );
            g.fillRect( 0, 0, screenWidth, screenHeight );
            return;
        }

        if( frameState == 0 )
        {
        	// The sky colour clears the whole screen; every later draw lands on top, so later
        	// layers cover earlier ones.
        	g.setColor( 0x5d, 0xbf, 0xe3 );
            g.fillRect( 0, 0, screenWidth, screenHeight );

            terrain.render( g );

            // The back water row moves at half of frameCounter and the front row, drawn after the
            // entities, moves at full speed. This gives two layers of parallax. Both rows draw
            // 360/width + 4 tiles so wrapping never shows a gap.
            for( int n = 0; n < 360 / waterSprite.width + 4; n++ )
            {
            	// Example with a 32-pixel tile: 360 / 32 + 4 = 15 tiles span 480 pixels starting
            	// 32 pixels left of cameraX, and at frameCounter 70 the row is shifted 35 % 32 = 3
            	// pixels left. This back row sits 6 pixels higher than the front row.
            	waterSprite.setPosition( -32 + GameState.cameraX - frameCounter / 2 % waterSprite.width + n * waterSprite.width, GameState.cameraY + 150 - waterSprite.height - 6 + 10 );
            	waterSprite.draw( g );
            }

            // The active team is drawn last so its items appear over the other team's.
            for( int n = 0; n < teams.length; n++ )
            {
                if (n != activeTeam) teams[ n ].drawAll( g );
            }
            teams[activeTeam].drawAll( g );


            wind.render(g);

            // move & draw hit animations
            Hud.render( g );

            // Clouds are drawn after the teams and Hud effects, so they pass in front of them;
            // runLoop supplies their positions, and the camera offset is added here.
            for( int n = 0; n < cloudX.length; n++ )
            {
                cloudSprite.setPosition( cloudX[ n ] + GameState.cameraX, cloudY[ n ] + GameState.cameraY );
                cloudSprite.draw( g );
            }

            for( int n = 0; n < 360 / waterSprite.width + 4; n++ )
            {
                // The front row shifts by frameCounter % width, one pixel per frame; with a width
                // of 32 and frameCounter 70 that is 6 pixels left.
                waterSprite.setPosition( -32 + GameState.cameraX - frameCounter % waterSprite.width + n * waterSprite.width, GameState.cameraY + 150 - waterSprite.height + 10 );
                waterSprite.draw( g );
            }

            // The name of the active team's current item goes at x 16, just right of the sprite at
            // x 2.
            HudSprites.medicSprite.setPosition( 2, 4 );
            HudSprites.medicSprite.draw( g );
            TextRenderer.drawText(g, "" + teams[activeTeam].getCurrent().getName(), 16, 3);

            // The clip is saved because the weapon box below narrows it to 26x19. Without restoring
            // it, everything drawn after would be cut to that box.
            savedClipX = g.getClipX();
            savedClipY = g.getClipY();
            savedClipWidth = g.getClipWidth();
            savedClipHeight = g.getClipHeight();

            // The box is the top-right 26x19 corner. Example with weapon 2 on a 240-wide screen:
            // the icons are drawn from x 240 - 26 - 52 = 162, so their columns 52..77 fill the
            // visible x 214..239.
            g.setClip( screenWidth - 26, 2, 26, 19 );
            // The weapon icons are shifted left by weapon*26 so the 26-pixel clip window shows one
            // 26-wide cell of them.
            g.drawImage( Hud.weaponIcons, screenWidth - 26 - weapon * 26, 2, Graphics.TOP | Graphics.LEFT );
            // Weapon 0 shows its icon alone; any other weapon also gets its ammo count drawn
            // inside the clipped box.
            if( weapon > 0 )
                TextRenderer.drawText(g,  Integer.toString(ammo), screenWidth - 26 + 1, 3);

            g.setClip( savedClipX, savedClipY, savedClipWidth, savedClipHeight );

            // power indicator in the bottom left corner, 5 pixels above the bottom edge
            int indicatorX = 5;
            int indicatorWidth = 35;
            int indicatorHeight = 18;
            // With screenHeight 320 this is 320 - 18 - 5 = 297, so the box covers y 297..314.
            int indicatorY = screenHeight - indicatorHeight - 5;

            // The power indicator and the wind gauge are both hidden while Hud.isFlying() is true
            // or a turn is ending.
            if( !Hud.isFlying() && !turnEnding )
            {
            	g.setColor( 0, 0, 0 );

            	g.fillRoundRect( indicatorX, indicatorY, indicatorWidth, indicatorHeight, 6, 6 );

            	g.setColor( 0, 0, 0 );
            	// A smaller box 7 pixels higher (y 290, 9 high) frames the wind gauge. Its inner
            	// outline spans y 292..299, and the gauge image drawn at 320 - 27 = 293 with
            	// height 6 fits inside it.
            	g.fillRoundRect( indicatorX, indicatorY - 7, indicatorWidth, 9, 6, 6 );

        		g.setColor( 0x80, 60, 0 );
        		g.drawRoundRect(indicatorX + 2,  indicatorY + 2 - 7, indicatorWidth - 4, 7, 6, 6 );

                // draw the power-indicator background
        		g.drawRoundRect( indicatorX + 2,  indicatorY + 2, indicatorWidth - 4, indicatorHeight - 4, 6, 6 );

                // Centres the power number: x = 5 + (35 - textWidth) / 2, and y = 297 + 1 + (18 -
                // 11) / 2 = 301 on a 320-high screen. A textWidth of 12 gives x 16.
                TextRenderer.drawText(g, power + "", indicatorX + ( indicatorWidth - TextRenderer.textWidth( power + "" ) ) / 2, indicatorY + 1 + ( indicatorHeight - 11 ) / 2 );

            	// draw the wind gauge
            	windGaugeGraphics.setColor( 0, 0, 0 );
            	// The whole 30x6 gauge is cleared to black every frame before the arrows are drawn
            	// over it.
            	windGaugeGraphics.fillRect( 0, 0, windGauge.getWidth(), windGauge.getHeight() );

                // wind strength in pixels, clamped to 1..15
                int gaugeWidth = Math.abs( windSpeed ) >> 4;
                // windSpeed lies in -256..255, so abs >> 4 is 0..16. For example 200 gives 12 and
                // 250 gives 15, while -256 gives 16 and is clamped to 15; any magnitude below 16
                // gives 0, which is raised to 1.
                if( gaugeWidth > 15 )
                    gaugeWidth = 15;
                if( gaugeWidth < 1 )
                    gaugeWidth = 1;
                // Zero wind takes the left branch and shows a one-pixel bar just left of centre.
                if( windSpeed > 0 )
           	{
                    // Rightward wind fills from the gauge centre (x=15) to the right by gaugeWidth
                    // pixels; the sprite copies outside this clip are cut off.
                    windGaugeGraphics.setClip( 15, 0, gaugeWidth, windGauge.getHeight() );
                    // Five arrow copies at x 5..25, each shifted right by frameCounter / 2 % 5,
                    // move one pixel every two frames and repeat every five pixels, so the arrows
                    // appear to flow right through the clip.
                    for( int n = 5; n < 30; n += 5 ) {
                    	windRightSprite.setPosition( n + frameCounter / 2 % 5, 0 );
                    	windRightSprite.draw( windGaugeGraphics );
                    }
           	}
                else
           	{
                    // Leftward wind fills the gaugeWidth pixels ending at the centre x=15, so both
                    // directions grow out of the same midpoint.
                    windGaugeGraphics.setClip(15  - gaugeWidth, 0, gaugeWidth, windGauge.getHeight() );
                    // Four copies at x 0..15 are shifted left by the same offset, so the arrows
                    // flow left inside a clip that ends at x 14.
                    for( int n = 0; n < 20; n += 5 ){

                    	windLeftSprite.setPosition( n - frameCounter / 2 % 5, 0 );
                    	windLeftSprite.draw( windGaugeGraphics );

                    }
                }


            	// and now draw the gauge onto the screen
                g.drawImage( windGauge, 8, screenHeight - 27, Graphics.TOP | Graphics.LEFT );
          }

            // cursor frame: the team's own, 0 or 1, when two play; against the CPU 2 while it plays, else 0
            {
                int targetCursor = 0;
                if( teams[ 0 ].human && teams[ 1 ].human )
                {
                    if( teams[ activeTeam ].firstTeam )
                        targetCursor = 0;
                    else
                        targetCursor = 1;
                }
                else
                if( !teams[ activeTeam ].human )
                	targetCursor = 2;

                // blink the cursor
                if( Worms.now() % 512 > 256 )
                {
                    // Worms.now() % 512 > 256 holds for 255 of every 512 units, so the cursor
                    // shows a little under half the time, 2 pixels in from the bottom-right
                    // corner.
                    cursorSprite.setFrame( targetCursor );
                    cursorSprite.setPosition( screenWidth - cursorSprite.width - 2, screenHeight - cursorSprite.height - 2 );
                    cursorSprite.draw( g );
                }
            }

            // Pause overlay: the pulsing banner at y 30, then the two menu entries side by side at
            // y 70, with frame 1 left of centre as entry 0 and frame 0 right of centre as entry 1.
            if( paused )
            {
                roundBanner.setFrame( pulse );
                roundBanner.setPosition( ( screenWidth - roundBanner.width ) / 2, 30);
                roundBanner.draw( g );

                titleBanner.setFrame( 1 );

                // Example with screenWidth 240 and a 60-wide banner: the centred x is 90, so the
                // entries start at 90 - 56 = 34 and 90 + 56 = 146.
                titleBanner.setPosition((screenWidth - titleBanner.width) / 2 - (titleBanner.width - 4), 70);
                titleBanner.draw(g);

                SpriteStrip aimSprite = HudSprites.crosshairSprite;
                // The crosshair must take its position straight after the matching setPosition,
                // because titleBanner is moved again for the second entry; it lands 10 pixels up
                // and left of the chosen entry.
                if( menuIndex == 0 )
                    aimSprite.setPosition( titleBanner.x - 10, titleBanner.y - 10 );

                titleBanner.setFrame( 0 );

                titleBanner.setPosition((screenWidth - titleBanner.width) / 2 + (titleBanner.width - 4), 70);
                titleBanner.draw( g );

                if( menuIndex == 1 )
                    aimSprite.setPosition( titleBanner.x - 10, titleBanner.y - 10 );

                // Drawn after both entries so it stays on top.
                aimSprite.draw( g );
            }
        }
        // Reached only on frames drawn past the bufferReady check; the cloud positions in runLoop
        // and the water and gauge offsets here all read this counter.
        frameCounter++;
    }

    private void showMessage( String title, String text )
    {
    }

}

/*
 * Loads the game's images, sprite strips, theme and sounds one step per 25 ms tick, and shows
 * progress while it does. run() makes this canvas current and calls loadNextAsset until the last
 * step sets finished. loadNextAsset advances loadStep, and paint reads loadStep to choose what to
 * draw. The static paused flag stops both loading and painting.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;


/**
 * loadStep runs from 0 to 25 and is never pushed past 25, because the last step ends the loop.
 */
public class SplashScreen extends Canvas
    implements Runnable
{

    public SplashScreen()
    {
        // Three slots are filled by loader steps 0, 2 and 3.
        images = new Image[3];
        random = new Random();
        loadStep = 0;
        setFullScreenMode(true);
    }

    public void paint(Graphics g)
    {
        // At step 0 no image is loaded yet, so nothing is drawn.
        if(loadStep == 0 || paused)
            return;
        // Steps 1 to 11 show the first image on black, steps 12 to 15 the second on white, and
        // later steps the progress bar.
        if(loadStep > 15)
        {
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, GameCanvas2.bufferWidth, GameCanvas2.bufferHeight);
            if(loadStep > 25)
                loadStep = 25;
            // The background is read again on each paint; if it fails to load, the bar is drawn on
            // plain black.
            Image preBg = null;
            try
            {
                preBg = Image.createImage("/preloaderBg.png");
            }
            catch(Exception e) { }
            if(preBg != null)
                g.drawImage(preBg, 0, 0, Graphics.TOP | Graphics.LEFT);
            g.setColor(50, 0, 200);
            // With loadStep capped at 25, the filled width loadStep*4 reaches at most 100, the
            // same width as the outline drawn next; at step 20 the bar is 80 pixels wide.
            g.fillRoundRect((GameCanvas2.bufferWidth - 100) / 2, (GameCanvas2.bufferHeight / 4) * 3, loadStep * 4, 10, 10, 10);
            g.setColor(200, 200, 200);
            g.drawRoundRect((GameCanvas2.bufferWidth - 100) / 2, (GameCanvas2.bufferHeight / 4) * 3, 100, 10, 10, 10);
        } else
        if(loadStep > 11)
        {
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, GameCanvas2.bufferWidth, GameCanvas2.bufferHeight);
            // The image is centred on the screen midpoint.
            g.drawImage(images[1], GameCanvas2.bufferWidth >> 1, GameCanvas2.bufferHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
        } else
        {
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, GameCanvas2.bufferWidth, GameCanvas2.bufferHeight);
            g.drawImage(images[0], GameCanvas2.bufferWidth >> 1, GameCanvas2.bufferHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    public void run()
    {
		try{
			Display.getDisplay(Worms.instance).setCurrent(this);
			// Any exception from setCurrent or the loop ends run() without a message.
			do
			{
				if(finished)
					break;
				if(!paused)
					loadNextAsset();
				try
				{
					Thread.sleep(25L);
				}
				catch(Exception e) { }
			} while(true);
		}catch (Exception e){
		}
    }

    public void loadNextAsset()
    {
		try{
			// Every exception is caught outside the step increment, so a step that throws is not
			// counted and is tried again on the next tick.
			switch(loadStep)
			{
			case 0: // '\0'
				images[0] = Image.createImage("/team17.png");
				loadSounds();
				break;
			case 1: // '\001'
				// nextRandom(4) yields 0 to 3, which is the range the check below accepts.
				GameState.themeIndex = nextRandom(4);
				if(GameState.themeIndex < 0 || GameState.themeIndex > 3)
					GameState.themeIndex = 1;
				break;
			case 2: // '\002'
				images[1] = Image.createImage("/thqsplash.png");
				break;
			case 3: // '\003'
				images[2] = Image.createImage("/splash.png");
				break;
			case 4: // '\004'
				GameState.bgTiles[0] = new SpriteStrip("/texture_snow.png", 1);
				break;
			case 5: // '\005'
				GameState.tiles[0] = new SpriteStrip("/entity_snow.png", 1);
				break;
			case 6: // '\006'
				GameState.bgTiles[1] = new SpriteStrip("/texture_desert.png", 1);
				break;
			case 7: // '\007'
				GameState.tiles[1] = new SpriteStrip("/entity_desert.png", 1);
				break;
			case 8: // '\b'
				GameState.bgTiles[2] = new SpriteStrip("/texture_rock.png", 1);
				break;
			case 9: // '\t'
				GameState.tiles[2] = new SpriteStrip("/entity_rock.png", 1);
				break;
			case 10: // '\n'
				GameState.bgTiles[3] = new SpriteStrip("/texture_hill.png", 1);
				break;
			case 11: // '\013'
				GameState.tiles[3] = new SpriteStrip("/entity_hill.png", 1);
				break;
			case 12: // '\f'
				Hud.weaponIcons = Image.createImage("/WeaponIcons.png");
				try{
					stream = getClass().getResourceAsStream("/WormsTheme.mid");
					GameCanvas2.music = Manager.createPlayer(stream, "audio/midi");
					GameCanvas2.music.realize();
					GameCanvas2.music.prefetch();
					// A loop count of -1 makes the MIDI player repeat without end once started.
					GameCanvas2.music.setLoopCount(-1);
				}
				catch(IOException e){
				} catch (MediaException e){	
				}
				break;
			case 13: // '\r'
				Hud.rocketStrip = new SpriteStrip("/w_rocket_strip.png", 18);
				break;
			case 14: // '\016'
				Hud.mortarStrip = new SpriteStrip("/w_mortar_strip.png", 18);
				break;
			case 15: // '\017'
				Hud.clusterStrip = new SpriteStrip("/w_cluster_strip.png", 18);
				break;
			case 16: // '\020'
				Hud.grenadeStrip = new SpriteStrip("/w_grenade_strip.png", 9);
				break;
			case 17: // '\021'
				Hud.dynamiteStrip = new SpriteStrip("/w_dynamite_strip.png", 2);
				break;
			case 18: // '\022'
				Hud.clustletStrip = new SpriteStrip("/w_clustlet_strip.png", 3);
				break;
			case 19: // '\023'
				Hud.explosionStrip = new SpriteStrip("/expl1_strip.png", 3);
				HudSprites.bazookaStrip = new SpriteStrip("/wbaz_strip.png", 8);
				// A worm's box is the size of one frame of its art.
				HudSprites.box = Image.createImage(HudSprites.bazookaStrip.width, HudSprites.bazookaStrip.height);
				break;
			case 20: // '\024'
				HudSprites.crosshairSprite = new SpriteStrip("/crosshair_strip.png", 2);
				HudSprites.arrowStrip = new SpriteStrip("/arrow_strip.png", 2);
				break;
			case 21: // '\025'
				HudSprites.medicSprite = new SpriteStrip("/medic.png", 1);
				HudSprites.ripSprite = new SpriteStrip("/rip.png", 1);
				TextRenderer.fontStrip = new SpriteStrip("/font_strip.png", 10);
				break;
			case 22: // '\026'
				HudSprites.walkStrip = new SpriteStrip("/wleft_strip.png", 3);
				GameCanvas2.waterSprite = new SpriteStrip("/water.png", 1);
				break;
			case 23: // '\027'
				GameCanvas2.cloudSprite = new SpriteStrip("/cloud.png", 1);
				GameCanvas2.titleBanner = new SpriteStrip("/icon_strip.png", 2);
				break;
			case 24: // '\030'
				GameCanvas2.roundBanner = new SpriteStrip("/wwave_strip.png", 3);
				break;
			case 25: // '\031'
				GameCanvas2.windRightSprite = new SpriteStrip("/wind_icon_red_strip.png", 1);
				GameCanvas2.windLeftSprite = new SpriteStrip("/wind_icon_blue_strip.png", 1);
				try{
					// Music starts only after all assets are loaded, and only when sound is
					// enabled and the player was created in step 12.
					if(SetupCanvas.isSoundOn() && GameCanvas2.music != null)
						GameCanvas2.music.start();
				}
				catch(MediaException e){
				}
				// Setting finished ends run's loop; loadStep stays at 25.
				finished = true;
				break;
			}
			// The repaint comes before the increment, so each paint shows the step just loaded.
			repaint();
			if(loadStep < 25)
				loadStep++;
		}catch(Exception e){
		}
    }

    /**
     * Java's % keeps the sign of the dividend, so a negative remainder is shifted into range: -7 %
     * 4 is -3, which becomes 1; results are 0 to max-1.
     */
    int nextRandom(int max)
    {
        int n = random.nextInt() % max;
        if(n < 0)
            n += max;
        return n;
    }

    /**
     * Each sound is loaded in its own try block, so one failure leaves only that player field
     * unset and the others still load.
     */
    public void loadSounds()
    {
        try{
			// Without a leading slash the name resolves relative to this class's package, which
			// for this default-package class is the root.
			stream = getClass().getResourceAsStream("explosion.amr");
			GameCanvas2.explosionSound = Manager.createPlayer(stream, "audio/amr");
			GameCanvas2.explosionSound.realize();
		}
		catch(IOException e){
		}catch(MediaException e){			
		}
        try{
			stream = getClass().getResourceAsStream("victory.amr");
			GameCanvas2.victorySound = Manager.createPlayer(stream, "audio/amr");
			GameCanvas2.victorySound.realize();
		}
		catch(IOException e){			
		}catch(MediaException e){	
		}
        try{
			stream = getClass().getResourceAsStream("byebye.amr");
			GameCanvas2.gameOverSound = Manager.createPlayer(stream, "audio/amr");
			GameCanvas2.gameOverSound.realize();
		}
		catch(IOException e){		
		}catch(MediaException e){	
		}
    }

    private Image images[];
    Random random;
    private int loadStep;
    public static boolean finished = false;
    public static boolean paused;
    /**
     * Shared by the music and sound loaders; each load replaces it.
     */
    InputStream stream;
}

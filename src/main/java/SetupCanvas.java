/*
 * Runs the menu screens until a choice ends them: runLoop makes the canvas current and repeats
 * handleInput then repaint every 150 ms until finished is set. handleInput moves selectedIndex and
 * scrollOffset from the latched key states and acts on fire per state, while keyPressed, on the
 * event thread, only sets backPressed or jumps back to state 1. paint reads the same state,
 * selectedIndex and menuText to draw each screen. loadLanguage must run, through the state 0
 * choice, before rows 1 to 6 of menuText hold text. The static options array is read from
 * VariableStore in the constructor and written back on quit.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/**
 * Menu screen driven by a state number: 0 language pick, 1 main menu, 2 and 3 submenus, 4 and 5
 * scrolling text, 6 the round's result. menuText holds one row of strings per state.
 */
public class SetupCanvas extends GameCanvas{
	private MIDlet midlet;
	Random random = new Random();
	/**
	 * Screen number; both handleInput and paint switch on it, and it is also the row index into
	 * menuText, which has rows 0 to 7.
	 */
	int state = 0;
	/**
	 * Highlighted row on the current screen; on the language screen its value becomes languageId.
	 */
	int selectedIndex;
	String[][] menuText;
	Image backgroundImage = null;
	Image cursorImage = null;
	Image flagsImage = null;
	Image logoImage = null;
	Image crossImage = null;
	Image eyesImage = null;
	Image backArrowImage = null;
	Image selectArrowImage = null;
	/**
	 * Wrapped lines hidden above the pane in states 4 and 5; paint clamps it, and scrollMax holds
	 * the line count that drawWrappedText returned on the last paint.
	 */
	int scrollOffset = 0;
	int scrollMax = 1;
	/**
	 * 0 shows the result string stored in menuText[6][2], any other value the one in
	 * menuText[6][3].
	 */
	int winner;
	/**
	 * Set by keyPressed and handled like fire on the next handleInput, which always clears it at
	 * its end.
	 */
	boolean backPressed = false;
	/**
	 * Index 0 is sound and index 1 vibration; the constructor overwrites both from VariableStore.
	 */
	public static boolean[] options = {true, true};
	public static boolean twoPlayers;
	
	private boolean finished = false;
	private int languageId;
	/**
	 * Kept so drawWrappedText, which takes no Graphics argument, can draw.
	 */
	private Graphics graphics;
	public static String weaponLabel;
	public static String quitText;
	
	public static boolean isSoundOn() {
		return options[0];
	}
	
	public static boolean isVibrationOn() {
		return options[1];
	}
	
	/**
	 * Every branch clears to black first; paint returns early for states 0, 4, 5 and 6, and any
	 * other state draws a list of menuText rows.
	 */
	public void paint(Graphics graphics) {
		graphics.setClip(0,0, getWidth(), getHeight());
		Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
		graphics.setFont(font);
		graphics.setColor(0x000000);
		graphics.fillRect(0,0,getWidth(), getHeight());
		int x = 15;
		int y = 110;
		int textBoxIndentX = 120;
		int textBoxIndentY = y+3;
		int textBoxWidth = 17;
		int textBoxY = 29;		
		int linePitch = 24;
		int paneWidth  = getWidth()  - 14;
		int paneHeight = getHeight() - 115; 
		// Centres the text pane: on a 240 pixel wide screen paneWidth is 226 and paneX is
		// (240-226)>>1 = 7.
		int paneX = (getWidth()  -  paneWidth)>>1 ;
		int paneY = 88;
		int numItems = 0;
		if (state == 0 ) {
			// drawWrappedText draws through this stored Graphics; states 4 and 5 set it again.
			this.graphics = graphics;
			// placeholder entries so the language menu has five selectable items
			menuText[0][0] = "1";
			menuText[0][1] = "2";
			menuText[0][2] = "3";
			menuText[0][3] = "4";
			menuText[0][4] = "5";
			graphics.drawImage(backgroundImage, 0,0, Graphics.TOP | Graphics.LEFT);
			graphics.drawImage(flagsImage, 0,0, Graphics.TOP | Graphics.LEFT);
			// The cursor moves 40 pixels per language entry, so index 2 puts it at y 182.
			graphics.drawImage(cursorImage, 55,102+selectedIndex*40, Graphics.TOP | Graphics.LEFT);
			return;
		} else {
			graphics.drawImage(logoImage, 0,0, Graphics.TOP | Graphics.LEFT);
		}
		if (state == 4 || state == 5) {
			graphics.setColor(0x2211bb);
			graphics.fillRect((getWidth() - paneWidth)>>1, paneY, paneWidth, paneHeight);
			graphics.setColor(0xeeeeee);
			graphics.drawRect((getWidth() - paneWidth)>>1, paneY, paneWidth, paneHeight);
			// Keeps five lines visible: with scrollMax 12, the offset is held between 0 and 7. If
			// scrollMax is below 5 the upper clamp goes negative and the next check raises it to 0.
			if (scrollOffset > scrollMax -5) {
				scrollOffset = scrollMax -5;
			}
			if (scrollOffset < 0) {
				scrollOffset = 0;
			}
			graphics.setColor(0xFFFFFF);
			// The up triangle shows only while lines are hidden above the pane.
			if (scrollOffset > 0) {
				int SCROLL_ARROW_SIZE = 5;
				int arrowX = paneX + paneWidth - 10;
				int arrowY = paneY + 10;
				graphics.fillTriangle(arrowX, arrowY, arrowX-SCROLL_ARROW_SIZE, arrowY+SCROLL_ARROW_SIZE, arrowX+SCROLL_ARROW_SIZE, arrowY+SCROLL_ARROW_SIZE);
			} 
			// The down triangle shows while more than five lines remain below scrollOffset.
			if (scrollOffset < scrollMax -5) {
				int SCROLL_ARROW_SIZE = 5;
				int arrowX = paneX + paneWidth - 10;
				int arrowY = paneY + paneHeight - 10;
				graphics.fillTriangle(arrowX, arrowY, arrowX-SCROLL_ARROW_SIZE, arrowY-SCROLL_ARROW_SIZE, arrowX+SCROLL_ARROW_SIZE, arrowY-SCROLL_ARROW_SIZE);
			}
			
			// The clip keeps wrapped text off the logo and the bottom arrows, and it is reset to
			// the full screen after drawing.
			graphics.setClip(5,10+38, getWidth()-10, getHeight()-30-50);
			// drawWrappedText draws through that field rather than the parameter, so it takes the
			// Graphics of this paint.
			this.graphics = graphics;
			// The returned count includes the lines skipped by scrollOffset, so the next paint can
			// clamp against the full length.
			scrollMax = drawWrappedText(menuText[state][0], font,
					paneX+5,
					paneY+5,
					paneWidth-15,
					50,
					scrollOffset,
					linePitch, 
					0);
			graphics.setClip(0,0, getWidth(), getHeight());
			graphics.setColor(0xffffff);
			graphics.drawImage(backArrowImage, getWidth()-7,getHeight()-3, Graphics.BOTTOM | Graphics.RIGHT);
			
			return;
		} else if (state == 6) {
			// Forced on each paint of the result screen; handleInput also counts items in row 6,
			// so UP and DOWN still change it, but this resets it.
			selectedIndex = 1;
			// The result text is split at the first '&' into two lines; winner chooses which of the
			// two loaded result strings is shown.
			if (winner==0){
				String result = menuText[6][2];
				if (result.indexOf('&') != -1){
					int ptr = result.indexOf('&');
					menuText[6][0] = result.substring(0,ptr);
					menuText[6][1] = result.substring(ptr+1,result.length());
					numItems = 2;
				} else {
					menuText[6][0] = result;
					numItems = 1;
				}
			} else {
				String result = menuText[6][3];
				if (result.indexOf('&') != -1){
					int ptr = result.indexOf('&');
					menuText[6][0] = result.substring(0,ptr);
					menuText[6][1] = result.substring(ptr+1,result.length());
					numItems = 2;
				} else {
					menuText[6][0] = result;
					numItems = 1;
				}
			}
			// Drawing the string in black at one pixel left, up, right and down, then in colour on
			// top, gives every label a one pixel outline.
			graphics.setColor(0x000000);
			graphics.drawString(menuText[6][0], x-1, y+0*textBoxY, Graphics.TOP | Graphics.LEFT);
			graphics.drawString(menuText[6][0], x, y+0*textBoxY-1, Graphics.TOP | Graphics.LEFT);
			graphics.drawString(menuText[6][0], x+1, y+0*textBoxY, Graphics.TOP | Graphics.LEFT);
			graphics.drawString(menuText[6][0], x, y+0*textBoxY+1, Graphics.TOP | Graphics.LEFT);
			if (menuText[6][1] != null) {
				graphics.drawString(menuText[6][1], x-1, y+1*textBoxY, Graphics.TOP | Graphics.LEFT);
				graphics.drawString(menuText[6][1], x, y+1*textBoxY-1, Graphics.TOP | Graphics.LEFT);
				graphics.drawString(menuText[6][1], x+1, y+1*textBoxY, Graphics.TOP | Graphics.LEFT);
				graphics.drawString(menuText[6][1], x, y+1*textBoxY+1, Graphics.TOP | Graphics.LEFT);
			}
			graphics.setColor(0xffffff);	

			graphics.drawString(menuText[6][0], x, y+0*textBoxY, Graphics.TOP | Graphics.LEFT);
			if (menuText[6][1] != null) {
				graphics.drawString(menuText[6][1], x, y+1*textBoxY, Graphics.TOP | Graphics.LEFT);
			}
			graphics.drawImage(backArrowImage, getWidth()-7,getHeight()-3, Graphics.BOTTOM | Graphics.RIGHT);
			return;
		} else {
			// Counts the non-null, non-empty entries anywhere in the row but draws the first
			// numItems indexes, so text must sit at the front of the row.
			if (numItems == 0) {
				for (int i = 0; i<menuText[state].length ; i++) {
					if ((menuText[state][i] != null) && !menuText[state][i].equals("")) numItems++;
				}
			}
			for (int i = 0; i<numItems ; i++) {
				// The options screen draws a 17 pixel checkbox before each of its two labels and
				// puts the cross image in it when that option is on.
				if (state == 3) {
					graphics.setColor(0xffffff);
					graphics.fillRect(textBoxIndentX, textBoxIndentY+ i*textBoxY, textBoxWidth, textBoxWidth);
					graphics.setColor(0x000000);
					graphics.drawRect(textBoxIndentX, textBoxIndentY+ i*textBoxY, textBoxWidth, textBoxWidth);
					if (i==0) {
						if (isSoundOn()) graphics.drawImage(crossImage, textBoxIndentX, textBoxIndentY + i*textBoxY, Graphics.TOP | Graphics.LEFT);
					}
					if (i==1) {
						if (isVibrationOn()) graphics.drawImage(crossImage, textBoxIndentX, textBoxIndentY + i*textBoxY, Graphics.TOP | Graphics.LEFT);
					}
					graphics.setColor(0xffffff);
					
					graphics.drawImage(backArrowImage, getWidth()-8,getHeight()-5, Graphics.BOTTOM | Graphics.RIGHT);
				}
				graphics.setColor(0x000000);
				graphics.drawString(menuText[state][i], x-1, y+i*textBoxY, Graphics.TOP | Graphics.LEFT);
				graphics.drawString(menuText[state][i], x, y+i*textBoxY-1, Graphics.TOP | Graphics.LEFT);
				graphics.drawString(menuText[state][i], x+1, y+i*textBoxY, Graphics.TOP | Graphics.LEFT);
				graphics.drawString(menuText[state][i], x, y+i*textBoxY+1, Graphics.TOP | Graphics.LEFT);
				// The selected entry is drawn in yellow, the others in white.
				if (i==this.selectedIndex)
				{
					graphics.setColor(0xFFFF00);
				}else 				
				{
					graphics.setColor(0xffffff);
				}
				graphics.drawString(menuText[state][i], x, y+i*textBoxY, Graphics.TOP | Graphics.LEFT);
				if (state == 2) {
					graphics.setColor(0xffffff);
					graphics.drawImage(backArrowImage, getWidth()-8, getHeight()-5, Graphics.BOTTOM | Graphics.RIGHT);
				}
				if (state != 6) {
					graphics.setColor(0xffffff);
					graphics.drawImage(selectArrowImage, 8, getHeight()-5, Graphics.BOTTOM | Graphics.LEFT);
				}


			}
		}
	}
	/**
	 * Ignored on the language screen. Code -6 acts like fire except on the result screen, and code
	 * -7 returns to the main menu from any other screen with the first entry selected.
	 */
	public void keyPressed(int i)
	{
		if (state != 0) {
			if (state!=6 && i == -6 /* Left */) {
				backPressed = true;
			}
			if (i == -7 /* Right */ && state != 1) {
				state = 1;
				selectedIndex = 0;
			}
		}
	}

	/**
	 * Keeps the music player in step with the sound option, then applies at most one key action
	 * per tick: DOWN wins over UP, and UP over fire or back.
	 */
	public void handleInput()
	{
		// with no player there is no music to follow
		if (!isSoundOn()) {
			// The player is only stopped when STARTED and only started when PREFETCHED, so calling
			// this on every tick does not restart playback.
			if(GameCanvas2.music != null && GameCanvas2.music.getState() == Player.STARTED) {
				try {
					GameCanvas2.music.stop();
				} catch (Exception e) {} 
			}
		} else {
			if(GameCanvas2.music != null && GameCanvas2.music.getState() == Player.PREFETCHED) {
				try {
					GameCanvas2.music.start();
				} catch (Exception e) {} 
			}

		}
		int numItems = 0;
		for (int i = 0; i<menuText[state].length ; i++) {
			if ((menuText[state][i] != null) && !menuText[state][i].equals("")) numItems++;
		}
		// GameCanvas latches presses between calls, so a short press between two 150 ms ticks is
		// still seen.
		int keyStates = getKeyStates();
		if ((keyStates & GameCanvas.DOWN_PRESSED) != 0)
		{
			// scrollOffset moves on every screen, but paint clamps it only in states 4 and 5, and
			// leaving the main menu resets it to 0.
			scrollOffset++;
			if(selectedIndex < numItems - 1)
				selectedIndex++;
		}
		else if ((keyStates & GameCanvas.UP_PRESSED) != 0)
		{
			scrollOffset--;
			if(selectedIndex > 0)
				selectedIndex--;
		}
		else if ((keyStates & GameCanvas.FIRE_PRESSED) != 0 || backPressed)
		{
			switch (state)
			{
			// Choosing a language loads its strings and switches to the main menu.
			case 0:
				languageId = selectedIndex;
				loadLanguage();
				selectedIndex = 0;
				state = 1;
				break;
			case 1:
				// The entry before the last one in the row means quit. With six columns this is
				// index 4, which loadLanguage fills with quitText.
				if (selectedIndex == menuText[state].length - 2) {
					// quit: store the settings and leave
					try {
			    		// Settings are stored as 1 or 0; a failed write or save is swallowed and
			    		// the app is still destroyed.
			    		if (options[0]==true) {
				    		VariableStore.putValue("worms.setup.sound", 1);
			    		} else {
				    		VariableStore.putValue("worms.setup.sound", 0);			    			
			    		}
			    		if (options[1]==true) {
				    		VariableStore.putValue("worms.setup.vibration", 1);
			    		} else {
				    		VariableStore.putValue("worms.setup.vibration", 0);			    			
			    		}
			    		VariableStore.save();
					} catch (Exception e) {}
					finished = true;
					Worms.instance.destroyApp(true);

				} else {
					// Main menu entries map to screens by adding 2: entry 0 gives state 2, 1 gives
					// 3, 2 gives 4 and 3 gives 5.
					state = selectedIndex + 2;
					selectedIndex = 0;
					scrollOffset = 0;
				}
				break;
			case 2:
				if (selectedIndex == 0) {
					twoPlayers = true;
				} else  if (selectedIndex == 1) {
					twoPlayers = false;
				}
				// The remainder of an int divided by 4 lies between -3 and 3, so abs gives a theme
				// from 0 to 3.
				GameState.themeIndex = Math.abs(random.nextInt() % 4);
				// Ends runLoop so its caller can continue with the chosen mode.
				finished = true;
				break;
			case 3:
				if (selectedIndex == 0) {
					// Each fire toggles the option, and the next paint redraws its cross.
					options[0] = !options[0];
				} else if (selectedIndex == 1) {
					options[1] = !options[1];
				}
				break;
			case 4:
				break;
			case 5:
				break;
			// Fire or back on the result screen returns to the main menu.
			case 6:
				state = 1;
				selectedIndex = 0;
				break;
			case 7:
				break;

			}
		}
		backPressed = false;
	}
	/**
	 * Blocks the calling thread until a menu action sets finished.
	 */
	public void runLoop()
	{

		/* Set the current display to our canvas */
		Display.getDisplay(Worms.instance).setCurrent(this);
		// Reset so a later call shows the menu again rather than returning at once.
		finished = false;

		while(!finished)
		{			
			handleInput();

			repaint();
			try 
			{
				Thread.sleep(150);
			} 
			catch (Exception e) {}

		}
	}
	/**
	 * Language ids 1 to 4 pick their own text file, cursor strip and weapon label; any other id
	 * falls back to English.
	 */
	private void loadLanguage() {
		String locName = null;
		DataInputStream instream2 = null;
		try {
			switch(languageId) {
			case 1:
				locName = "fr_utf8.txt";
				GameCanvas2.cursorSprite = new SpriteStrip("/player_strip_fr.png", 3); 				
				weaponLabel = "Arme";
				break;
			case 2:
				locName = "es_utf8.txt";
				GameCanvas2.cursorSprite = new SpriteStrip("/player_strip_es.png", 3); 				
				weaponLabel = "Arma";
				break;
			case 3:
				locName = "de_utf8.txt";
				GameCanvas2.cursorSprite = new SpriteStrip("/player_strip_de.png", 3); 				
				weaponLabel = "Waffe";
				break;
			case 4:
				locName = "it_utf8.txt";
				GameCanvas2.cursorSprite = new SpriteStrip("/player_strip_it.png", 3); 				
				weaponLabel = "Arma";
				break;
			default:
				locName = "en_utf8.txt";
				GameCanvas2.cursorSprite = new SpriteStrip("/player_strip_en.png", 3); 
				weaponLabel = "Weapon";
				break;
				
			}
			InputStream instream = getClass().getResourceAsStream(locName);
			instream2 = new DataInputStream(instream);
			// The first five strings in the file are skipped here, then the title.
			instream2.readUTF();
			instream2.readUTF();
			instream2.readUTF();
			instream2.readUTF();
			instream2.readUTF();
			instream2.readUTF();
			// The strings are read in a fixed order, so the sequence below must match the layout
			// of the text file exactly.
			String newGameText =instream2.readUTF();
			String optionsText = instream2.readUTF();
			String helpText =  instream2.readUTF();
			String aboutText =     instream2.readUTF();
			quitText = instream2.readUTF();
			// Five entries fill the main menu, which leaves index 5 empty in the six-column row,
			// so the quit entry is at length - 2.
			menuText[1][0] = newGameText;
			menuText[1][1] = optionsText;
			menuText[1][2] = helpText;
			menuText[1][3] = aboutText;
			menuText[1][4] = quitText;

			menuText[2][0] = instream2.readUTF();
			menuText[2][1] = instream2.readUTF();

			menuText[3][0] = instream2.readUTF();
			menuText[3][1] = instream2.readUTF();

			// The two result strings are kept whole here; paint later splits the chosen one at '&'
			// into menuText[6][0] and [6][1].
			menuText[6][2] = instream2.readUTF();	
			
			menuText[6][3] = instream2.readUTF();	
			menuText[4][0] = instream2.readUTF();
			menuText[5][0] = instream2.readUTF();
		} catch (java.lang.Exception e) {

		} finally {
			// Any exception from close is swallowed, including when instream2 was never assigned,
			// so a failed load leaves the rest of menuText untouched.
			try {
				instream2.close();
			} catch (java.lang.Exception e) {}
		}
	}
	/**
	 * Builds an 8 by 6 table of menu strings and loads every image; a failed image load is
	 * swallowed and leaves the images after it null.
	 */
	public SetupCanvas() {
		super(false);
		this.midlet = Worms.instance;
		setFullScreenMode(true);
		menuText = new String[8][6];
		try {
			backgroundImage = Image.createImage("/preloaderBg.png");
			cursorImage = Image.createImage("/menucursor.png");
			flagsImage = Image.createImage("/flags.png");
			logoImage = Image.createImage("/logoworm.png");
			crossImage = Image.createImage("/cross.png");
			eyesImage = Image.createImage("/wormeyes.png");
			backArrowImage = Image.createImage("/backarrow.png");
			selectArrowImage = Image.createImage("/selectarrow.png");
		} catch (Exception e) {}
		{
			// Both options start off, and a stored value other than 0 turns them back on.
			options[0] = false; //SOUND OFF BY DEFAULT
			options[1] = false; //VIBRATION OFF BY DEFAULT
            if (VariableStore.getValue("worms.setup.sound") != 0) {
            	options[0] = true; //SOUND ON
            }
            if (VariableStore.getValue("worms.setup.vibration") != 0) {
            	options[1] = true; //VIBRATION ON
            }
        }

	}

	/**
	 * Word-wraps inText into lines that fit the width w. It skips the first scrollOffset lines,
	 * then draws up to depth more, lineDepth pixels apart. align 0 gives outlined left text, 1
	 * centred text and 2 right-aligned text. It returns the number of lines it stepped through.
	 */
	int drawWrappedText(String inText, Font font,  int x, int y, int w, int depth, int scrollOffset, int lineDepth, int align){
		String text = null;
		int testWidth;
		int lineCounter = 0;
		int lineY = y;
		int j = 0;
		int centerX =  x +  (w>>1)-8;
		graphics.setFont(font);
		text = inText;
		// Keeps a margin of three 'A' widths: with w 211 and an 'A' 10 pixels wide, a line may
		// grow to about 181 pixels.
		testWidth = w - font.charWidth('A')*3;
		// Stops once depth lines past the scrolled-off ones have been counted, so text below the
		// pane is not measured.
		while (text.length() > 0 &&  ( lineCounter - scrollOffset < depth)) {
			j=0;
			int textWidth = 0;
			int length = text.length();

			// Measures characters until the width is reached or a backslash or '&' forces a break.
			while((textWidth < testWidth) && j<length && text.charAt(j)!='\\' && text.charAt(j)!='&') {
				textWidth += font.charWidth(text.charAt(j));
				j++;
			}

			// The rest of the text fits on one line, so it ends the loop; it is drawn only if
			// scrollOffset has reached 0.
			if (j==length){
				//this is this last line
				if (scrollOffset != 0) {
					//not yet
				} else {
					switch (align) {
					case 0 :
						graphics.setColor(0x000000);
						graphics.drawString( text, x-1, lineY, Graphics.TOP | Graphics.LEFT);
						graphics.drawString( text, x, lineY-1, Graphics.TOP | Graphics.LEFT);
						graphics.drawString( text, x+1, lineY, Graphics.TOP | Graphics.LEFT);
						graphics.drawString( text, x, lineY+1, Graphics.TOP | Graphics.LEFT);
						graphics.setColor(0xFFFFFF);
						graphics.drawString( text, x, lineY, Graphics.TOP | Graphics.LEFT);
						break;
					case 1 :
						graphics.drawString( text, centerX, lineY, Graphics.TOP | Graphics.HCENTER);
						break;
					case 2:
						graphics.drawString( text, x+testWidth, lineY, Graphics.TOP | Graphics.RIGHT);
						break;
					}
				}
				lineCounter++;
				break;
			}
			// Steps back to the nearest space or backslash so words are not split; if none is
			// found, j ends at 0 and nothing is drawn for that step.
			while ((j>0) && (text.charAt(j)!=' ') && (text.charAt(j)!='\\')) {
				j = j-1;
			}			

			// A skipped line uses up one unit of scrollOffset without moving lineY. With
			// scrollOffset 2, the first two lines are consumed and the third is drawn at y.
			if (scrollOffset > 0) {
				scrollOffset--;
			} else {
				if (j!= 0) {
					switch (align) {
					case 0 :
						graphics.setColor(0x000000);
						graphics.drawString( text.substring(0,j), x-1, lineY, Graphics.TOP | Graphics.LEFT);
						graphics.drawString( text.substring(0,j), x, lineY-1, Graphics.TOP | Graphics.LEFT);
						graphics.drawString( text.substring(0,j), x+1, lineY, Graphics.TOP | Graphics.LEFT);
						graphics.drawString( text.substring(0,j), x, lineY+1, Graphics.TOP | Graphics.LEFT);
						graphics.setColor(0xFFFFFF);
						graphics.drawString( text.substring(0,j), x, lineY, Graphics.TOP | Graphics.LEFT);
						break;
					case 1 :
						graphics.drawString( text.substring(0,j), centerX, lineY, Graphics.TOP | Graphics.HCENTER);
						break;
					case 2:
						graphics.drawString( text.substring(0,j), x+testWidth, lineY, Graphics.TOP | Graphics.RIGHT);
						break;
					}
				}
				lineY = lineY + lineDepth;
			}
			// When an '&' follows the break, j jumps to it so the next line starts just after the
			// '&'.
			if (text.charAt(j+1) == '&') j = text.indexOf('&', j+1);
			// Drops the break character, so the next line does not start with the space or
			// backslash.
			text = text.substring((j+1));
			lineCounter++;
		}
		return lineCounter;
	}
}

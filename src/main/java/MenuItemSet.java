import javax.microedition.lcdui.Graphics;

	/**
	 * Holds two parallel sets of menu items and draws whichever set setup chose as active.
	 */
	public class MenuItemSet {
		public HudSprites normalItems[] ;
		public HudSprites altItems[] ;
		public HudSprites activeItems[] ;
		private int selectedIndex = 0; //index of the currently selected item
		private static int count = 0;
		public boolean enabled;
		public boolean showAlt;
		private int layout ;//0 - items start lower on screen
		
		public MenuItemSet(boolean enabled, int layout, int numItems) {
			this.layout = layout; //this controls the position of the menu items
			this.enabled = enabled;
			normalItems = new HudSprites[numItems];
			altItems = new HudSprites[numItems];
			for (int i = 0; i<numItems; i++) {
				normalItems[i] = new HudSprites(enabled, layout, false);
				// The alternate set is built from WormAi objects, stored in a HudSprites array.
				altItems[i] = new WormAi(enabled,layout, true);
			}
		}
		
		public void setup (GameCanvas2 canvas, GameState state, boolean showAlt) {
			this.showAlt = showAlt;
			int yIndent = 0;
			if (layout ==0 ) yIndent = 175; else yIndent = 0;
			// A true showAlt selects normalItems, and a false one selects altItems.
			if (showAlt) {activeItems = normalItems; } else {activeItems = altItems;}
			for (int i = 0; i<activeItems.length; i++) {
				// Items are placed 30 pixels apart, starting 30 below yIndent; yIndent is 175 for
				// layout 0 and 0 otherwise.
				activeItems[i].place(canvas, state,  yIndent + (i+1)*30);
			}
		}
		
		public void deselectAll() {
			for (int i = 0; i< activeItems.length; i++) {
				activeItems[i].pendingKey = -1;
			}
		}
		
		public void updateAll () {
			for (int i = 0; i< activeItems.length; i++) {
				activeItems[i].update();
			}
			
		}
	    public void activateCurrent(){
	        activeItems[selectedIndex].select();
	    }
	    


	    public boolean allDone () {
	    	boolean result = true;
			for (int i = 0; i< activeItems.length; i++) {
				if (!activeItems[i].isDead()) {
					result = false;
				}
			}
	    	return result;
	    }
	    
		/**
		 * Wraps around to skip finished items. If every item is done this loop never ends, so
		 * callers should check allDone first.
		 */
		public void nextItem() {
	        do{
	            selectedIndex ++;
	            selectedIndex %=  activeItems.length;
	        }while (activeItems[selectedIndex].isDead());
	        activeItems[selectedIndex].focus();
	    }
	    
		public HudSprites getCurrent() {
			return activeItems[selectedIndex];
		}
		public void setMode(int mode) {
			for (int i = 0; i<activeItems.length; i++)
			{
				activeItems[i].setMode(mode);
			}
		}
		
		
		
		public void tickAll (int delta) {
			for (int i = 0; i<activeItems.length; i++)
			{
				activeItems[i].tick(delta);
			}
		}
		/**
		 * The selected item is drawn last so it shows above any overlapping items.
		 */
		public void drawAll (Graphics g) {
			for (int i = 0; i<activeItems.length; i++)
			{
				if (i != selectedIndex) {
					activeItems[i].draw(g);
				}
			}
			activeItems[selectedIndex].draw(g);
		}
}

import javax.microedition.lcdui.Graphics;

	/**
	 * A team: two parallel sets of worms, played by a person or by the CPU, and the set setup chose
	 * as active.
	 */
	public class MenuItemSet {
		public HudSprites humanItems[] ;
		public HudSprites cpuItems[] ;
		public HudSprites activeItems[] ;
		private int selectedIndex = 0; //index of the currently selected item
		private static int count = 0;
		public boolean firstTeam;
		public boolean human;
		private int teamIndex ;//team 0 stands on the right of the map
		
		public MenuItemSet(boolean firstTeam, int teamIndex, int numItems) {
			this.teamIndex = teamIndex; //this controls where the team's worms stand
			this.firstTeam = firstTeam;
			humanItems = new HudSprites[numItems];
			cpuItems = new HudSprites[numItems];
			for (int i = 0; i<numItems; i++) {
				humanItems[i] = new HudSprites(firstTeam, teamIndex, false);
				// The CPU's set is built from WormAi objects, stored in a HudSprites array.
				cpuItems[i] = new WormAi(firstTeam,teamIndex, true);
			}
		}
		
		public void setup (GameCanvas2 canvas, GameState state, boolean human) {
			this.human = human;
			int xOffset = 0;
			if (teamIndex ==0 ) xOffset = 175; else xOffset = 0;
			if (human) {activeItems = humanItems; } else {activeItems = cpuItems;}
			for (int i = 0; i<activeItems.length; i++) {
				// Items are placed 30 pixels apart, starting 30 right of xOffset; xOffset is 175 for
				// teamIndex 0 and 0 otherwise.
				activeItems[i].place(canvas, state,  xOffset + (i+1)*30);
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
	    public void deactivateCurrent(){
	        activeItems[selectedIndex].deactivate();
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
	        activeItems[selectedIndex].activate();
	    }
	    
		public HudSprites getCurrent() {
			return activeItems[selectedIndex];
		}
		public void keyReleased(int keyCode) {
			for (int i = 0; i<activeItems.length; i++)
			{
				activeItems[i].keyReleased(keyCode);
			}
		}
		
		
		
		public void keyPressed (int keyCode) {
			for (int i = 0; i<activeItems.length; i++)
			{
				activeItems[i].keyPressed(keyCode);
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

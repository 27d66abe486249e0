/*
 * Abstract base for screens driven by GameCanvas; graphics is set only while the canvas paints.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

abstract class GameScene
{
	
	GameCanvas  canvas = null;
	Graphics  graphics = null;
	Vector	 items =  null;
	byte     stateCode;
	byte     subState;
	int    frameCount;
	
	public abstract void update();
	public abstract void  render();
	public abstract void handleKey(final int keyCode);
	public abstract void reset();
	
	
        
}

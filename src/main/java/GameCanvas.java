/*
 * A full-screen MIDP canvas that owns the shared image pool, fonts, sound and scene objects and
 * drives whichever GameScene is current. startGameLoop schedules a RepaintTask with this canvas
 * every 40 ms. requestRepaint sets shouldPaint and forces a repaint, and paint lends its Graphics
 * to the scene only for that call, so the draw helpers do nothing outside it. Key presses are
 * mapped to fixed codes and passed to the scene. hideNotify stops the loop and showNotify restarts
 * it; map rows are read from map.bin, and text is split into screen-width lines.
 */
import java.io.DataInputStream;
import java.util.Random;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

final class GameCanvas extends Canvas 
{
	public static MainMIDlet midlet = null;
    public static HelpText helpScreen;

    MahjongCanvas table = null;
    public  MenuScreen menuScreen = null;
    public  MidiPlayer sound;

    LoadingScreen loader=null;

    private boolean shouldPaint;
	public Graphics graphics=null;

	/**
	 * stackNum counts the slots filled by loadImage since the last resetPool; poolIndex is the
	 * cursor nextImage advances through them.
	 */
	private short   stackNum=0;
	private short   poolIndex=0;
	private Panel[] imgPool=null;

	public GameScene  currentScene=null;

	public Font    largeFont,mediumFont,smallFont;



 /**
  * Returns a value in [minValue, maxValue] inclusive; for 1 and 6 the range is 6, |n| % 6 gives
  * 0..5 and adding 1 gives 1..6. maxValue + 1 - minValue must not be zero, or the modulo throws.
  */
 public final int randomInt( int minValue, int maxValue )
 {
    int value;
    if ( (value = random.nextInt()) < 0 )
    {
    	value = -value;
    }
    return ( value % (maxValue+1-minValue) ) + minValue;
 }

private Random random = new Random();

	/**
	 * The fonts are assigned only after the scenes and the loader are built and loader.update()
	 * has run.
	 */
	protected GameCanvas(MainMIDlet midlet) 
	{
		setFullScreenMode(true);
		this.midlet = midlet;
		shouldPaint = true;
		// All 50 Panels are created up front, and loadImage refills them in place.
		imgPool=new Panel[50];


		sound= new MidiPlayer("/res/sound1.mid");
		
		for(int i=0;i<imgPool.length;i++)
		{
			imgPool[i]=new Panel();
		}
		table= new MahjongCanvas(this);

		menuScreen = new MenuScreen( this );

		loader=new LoadingScreen(this);

		loader.update();

		largeFont  = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_LARGE);
		mediumFont = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_MEDIUM);
		smallFont  = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL);
	}

    /**
     * After this, the next loadImage writes to slot 0 and nextImage starts over from slot 0.
     */
    protected final void resetPool()
	{
		for(int i=imgPool.length-1; i >= 0; i--)
			imgPool[i].image = null;

		stackNum = 0;
		poolIndex = 0;

	}

	/**
	 * Fills slot stackNum and advances even when loading fails, so the slots stay in call order.
	 * After a reset, three calls fill slots 0, 1 and 2 and leave stackNum at 3.
	 */
	protected final Panel loadImage(String filename)
    {
		System.out.println("m_iCurrStackNum  "+stackNum);
    	System.out.println("m_imgPool.length  "+imgPool.length);
    		try
    		{
    			imgPool[stackNum].load(filename);
			}
			catch(Exception e)
			{
				System.out.println("Image no found "+filename);

			}

		stackNum++;

		return imgPool[stackNum -1];
	}

	/**
	 * Hands out the loaded slots in order and goes back to slot 0 once poolIndex passes stackNum.
	 */
	protected final Panel nextImage()
    {
		// With stackNum 3, poolIndex runs 1, 2, 3 (slots 0 to 2), then 4 wraps to 1. With stackNum
		// 0 it keeps returning slot 0.
		if(++poolIndex > stackNum)
		{
			poolIndex = 1;
		}

		return imgPool[poolIndex - 1];
	}


	/**
	 * Eight border copies one pixel off in each direction, then the text on top. graphics must be
	 * set, so this works only during paint, and the font is left as smallFont.
	 */
	public final void drawOutlinedText(String txt, int x, int y, int color, int borderColor,int drawParam,Font font)
	{
		graphics.setFont( font );
		
		graphics.setColor(borderColor);
		graphics.drawString(txt, x-1, y-1, drawParam);
		graphics.drawString(txt, x+1, y+1, drawParam);
		graphics.drawString(txt, x-1, y+1, drawParam);
		graphics.drawString(txt, x+1, y-1, drawParam);
		graphics.drawString(txt, x-1, y, drawParam);
		graphics.drawString(txt, x+1, y, drawParam);
		graphics.drawString(txt, x, y+1, drawParam);
		graphics.drawString(txt, x, y-1, drawParam);
		graphics.setColor(color);
		graphics.drawString(txt, x, y,drawParam );
		graphics.setFont( smallFont );
	}

	private boolean pendingResume = false;

    /**
     * Clearing shouldPaint lets the next requestRepaint go through. The loop restarts only if
     * hideNotify stopped it while a scene was active.
     */
    protected final void showNotify()
	{
		shouldPaint = false;
		if(pendingResume)
        {
			pendingResume = false;
			startGameLoop();
		}
	}

	protected final void hideNotify()
	{
		if ( currentScene != null )
		{
			// The paused flag is set next to stop so the scene can tell the music was cut off by
			// hiding.
			if ( sound.playing )
			{
				sound.stop();
				sound.paused= true;
			}
			currentScene.stateCode = 'I';
			pendingResume = true;
			stopGameLoop();
		}
	}

	protected final void paint(Graphics g) 
	{
		// System-driven repaints are ignored; only a repaint requested through requestRepaint
		// reaches the scene.
		if ( !shouldPaint )
			return;
		graphics = g;
		// The scene draws during its reset() call, using this Graphics. Both references are then
		// cleared so nothing draws outside paint.
		currentScene.graphics = graphics;
		currentScene.reset();
		graphics = null;
		currentScene.graphics = null;
		shouldPaint = false;
	} 

    private Timer timer;
	public final void startGameLoop()
	{
		log( "***开始游戏线程的循环"+currentScene.stateCode );
		RepaintTask task = new RepaintTask( this );
		timer = new Timer();
		// The first run comes at once, then one every 40 ms, about 25 per second. A fresh Timer is
		// made on each start because a cancelled Timer cannot be reused.
		timer.schedule( task, 0L, 40 );
	}

    public final void stopGameLoop()
    {
	
		// Does nothing when no loop is running, so hideNotify can call it at any time.
		if ( timer == null )
			return;
		timer.cancel();

		timer = null;
	}

	public final void requestRepaint() 
	{
		// The flag stays set until paint clears it, so calls made before paint runs add no extra
		// repaints. serviceRepaints waits until the pending paint has been handled.
		if ( !shouldPaint && (currentScene != null) )
		{
			shouldPaint = true;
			repaint(0,0,240,320);
			serviceRepaints();
		}
	}

	public final void drawImageClipped(int x, int y, int width, int height, int offsetX, int offsetY, Image image)
    {
		if ( (image == null) || (graphics == null) )
			return;
		
		
		// The clip limits drawing to the target box. Shifting by the offset puts image point
		// (offsetX, offsetY) at (x, y). 20 is TOP | LEFT anchoring, and the clip is then restored
		// to the full 240 by 320 screen.
		graphics.setClip(x, y, width, height);
		graphics.drawImage(image, x - offsetX, y - offsetY, 20);
		graphics.setClip(0, 0, 240, 320);
	}

	public final void drawSprite( int x, int y, int width, int height, 
								  int offsetX, int offsetY, Panel sprite )
	{
		if((sprite == null) || (graphics == null) )
			return;
	
		graphics.setClip(x, y, width, height);
			graphics.drawImage( sprite.image,x-offsetX,y-offsetY,20);
		graphics.setClip(0, 0, 240, 320);
	}

	public final void drawSpriteFrame( int x, int y, int width, int height, 
										int xOffset, int yOffset, Panel image, int frame ) 
	{

		// Frame 0 draws the image offset by actualX and actualY. Any other frame draws the whole
		// image through drawRegion with its Sprite transform, offset the same way: 1 mirrors it
		// (TRANS_MIRROR), 2 flips it (TRANS_MIRROR_ROT180), 3 and 4 turn it half round
		// (TRANS_ROT180), 8 a quarter clockwise (TRANS_ROT90) and 16 anticlockwise (TRANS_ROT270).
		if ( (image == null) || (graphics == null) )
			return;
		int actualX= xOffset;
		int actualY= yOffset;
		int clipWidth = width;
		int clipHeight = height;
		int transform = Sprite.TRANS_NONE;


		switch ( frame )
		{
		case 1:
			// The window is measured from the far edge once the image is mirrored. With an image
			// 100 wide, xOffset 10 and width 20, actualX is 70, where source columns 10 to 29 land
			// after mirroring.
			actualX = ( image.width - xOffset ) - width;
			transform = Sprite.TRANS_MIRROR;
			break;
				
		case 2:
			actualY = image.height - yOffset - height;
			transform = Sprite.TRANS_MIRROR_ROT180;
			break;

		case 3:
		case 4:
		
			actualX = ( image.width - xOffset ) - width;
			actualY = image.height - yOffset - height;
			transform = Sprite.TRANS_ROT180;
			break;
		case 8:
			// A quarter turn swaps the image's width and height, so the clip box swaps too.
			clipWidth = height;
			clipHeight = width;
			actualX = ( image.height - yOffset ) - height;
			actualY = xOffset;
			transform = Sprite.TRANS_ROT90;
			break;
		case 16:
			clipWidth = height;
			clipHeight = width;
			actualX = yOffset;
			actualY = ( image.width - xOffset ) - width;
			transform = Sprite.TRANS_ROT270;
			break;

		default:
			break;
		}
		graphics.setClip(x, y, clipWidth, clipHeight);

		if ( frame == 0 )
			graphics.drawImage( image.image, x - actualX, y - actualY, 20);
		else
			graphics.drawRegion(image.image, 0, 0, image.width, image.height, transform, x - actualX, y - actualY, 20);

		graphics.setClip(0, 0, 240, 320);
	}


	protected final void keyPressed(int keyCode) 
	{
		if ( currentScene != null )
		{
             // Scenes receive the mapped code, not the raw device key code.
             currentScene.handleKey( mapKeyCode( keyCode ) );
        }    
	}

	

	protected final void keyReleased(int keyCode) 
	{
		if(currentScene != null)
		{
			mapKeyCode(keyCode);
		}
	}

	// map.bin: entry count, table of end offsets, then the entry data
	final byte[] loadMapRow( int index, int mapRow )
    {
		try
		{
			cellValues = null;
			mapData = null;
			if(mapData == null)
			{

				// Entry offsets are 4-byte big-endian end positions counted from the start of the
				// entry data. Entry i runs from the end of entry i-1 (or 0) to its own end: with
				// ends 100 and 250, index 1 skips 100 bytes and reads 150.
				DataInputStream is = new DataInputStream( "/res/map.bin".getClass().getResourceAsStream( "/res/map.bin" ) );
				mapEntryCount=is.readUnsignedShort();
				mapOffsets=new byte[mapEntryCount<<2];
				is.readFully(mapOffsets,0,mapEntryCount<<2);
				int skip=0;
				// An index of -1 selects the last entry.
				if(index==-1)
					index=mapEntryCount-1;
				if(index>0)
					skip=readInt(mapOffsets,(index-1)<<2);
				is.skip(skip);
				int start=0;
				if(index>0)
				{
					start=readInt(mapOffsets,(index-1)<<2);
				}
				mapData= new byte[readInt(mapOffsets,index<<2)-start];
				is.readFully(mapData);
				is.close();
				mapOffsets=null;

			}
			return decodeRow(mapData,mapRow);
		}
		catch ( Throwable t )
		{
			// Any failure leaves this method as an unchecked throwable, so callers need no throws
			// clause.
			throw sneakyThrow( t );
		}

	}

	private byte[] decodeRow( byte[] data, int row )
	{
		// Rows follow an 11-byte header, and each is 14 cells of two bytes, so row 2 starts at 11
		// + 56 = 67.
		int offset=11 + ( ( row * 14 ) << 1 );
		cellValues = new byte[14];

		for ( int index = 0; index < 14; offset++ )
		{
			// offset advances twice per cell, once inside the expression and once in the loop
			// update. The cast keeps only the low 8 bits, so the second byte of each pair gives
			// the cell value.
			cellValues[index++]=(byte)(((data[offset++] & 0xFF)<<8)+(data[offset] & 0xFF));
		}

		mapData = null;
		return cellValues;
	}

	private static int readInt( byte[] buffer, int offset )
	{
		// Big-endian: the first byte is the most significant.
		return ( ( buffer[offset] & 0xFF ) <<24 )
			+ ( ( buffer[offset + 1] & 0xFF ) <<16 )
			+ ( ( buffer[offset + 2] & 0xFF ) <<8 )
			+ ( buffer[offset + 3] & 0xFF );
	}
 
    private int mapEntryCount=0;
    private static byte[] mapOffsets;
	private byte[] mapData=null;
	public byte[] cellValues=null;

    /**
     * Soft keys -6 and -7 become 1024 and 2048. Directions become 1, 2, 4 and 8, and fire becomes
     * 16384, with keypad 2, 4, 5, 6 and 8 giving the same codes. Each is a distinct power of two,
     * and unknown codes pass through unchanged.
     */
    private int mapKeyCode( int code )
    {
		// soft keys
		if ( code == -6 )
			return 1024;
		if ( code == -7 )
			return 2048;
		int gameAction = 0;
		// getGameAction may throw for codes that are not valid keys; gameAction then stays 0, and
		// only the keypad switch applies.
		try { gameAction = getGameAction(code); } catch (Exception e) {}
		switch ( gameAction )
		{
		case Canvas.UP:
			return ( 4 );

		case Canvas.DOWN:
			return ( 8 );

		case Canvas.LEFT:
			return ( 1 );

		case Canvas.RIGHT:
			return ( 2 );

		case Canvas.FIRE:
			return ( 16384 );
		}
		switch ( code )
		{
		case Canvas.KEY_POUND:
			return 4096;
		case Canvas.KEY_STAR:
			return 8192;
		case Canvas.KEY_NUM0:
			return 32768;
		case Canvas.KEY_NUM2:
			return 4;
		case Canvas.KEY_NUM4:
			return 1;
		case Canvas.KEY_NUM5:
			return 16384;
		case Canvas.KEY_NUM6:
			return 2;
		case Canvas.KEY_NUM8:
			return 8;
		default:
			return code;
		}
	}

	public static void log( String message )
	{
		System.out.println(message);

    }
    /**
     * Lines break at '|' or '\n' and before any character that would push the width past 230
     * pixels. With 10-pixel characters, 23 fit and the 24th starts a new line. Empty segments
     * between consecutive separators are dropped.
     */
    public static String[] splitText(final String text,final int wrapAtIndex,final Font f)
    {
    	final Vector lines = new Vector( );
    	StringBuffer line = new StringBuffer();
    	
    	int h = 0;
    	{
    		for ( int k = 0; k< text.length(); k++)
    		{
    			char c;
    			if ( (c = text.charAt( k ) ) != '|' && c !='\n' )
    			{
    				int c0 = f.charWidth( c );
    				if ( 230 < h + c0 )
    				{
    					lines.addElement( line.toString() );
    					h = 0;
    					line = new StringBuffer();
    				}
    				
    				line.append( c );
    				h += c0;
    				
    			}
    			else
    			{
    				if(line.length() != 0)
    				{
    					lines.addElement( line.toString() );
    				}
    				h = 0;
    				line = new StringBuffer();
    			}
    		}
    	}
    	
    	if ( line.length() > 0 )
    	{
    		lines.addElement( line.toString() );
    	}
    	final String[] alines = new String[lines.size()];
    	for ( int k = 0; k < alines.length; k++)
    	{
    		alines[k] = (String)lines.elementAt( k );
    	}
    	return alines;
    }

	// rethrows a checked exception without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow( Throwable thrown ) throws T
	{
		// T is inferred as RuntimeException at the call, so no throws clause is needed, yet the
		// caught throwable itself is thrown unchanged.
		throw (T) thrown;
	}

}

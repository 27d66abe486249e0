/*
 * Builds the help lines once, wrapped to 20 pixels less than the given width, and pages through
 * them. setupPaging must run after construction, because linesPerPage stays 0 until it does. paint
 * fills the screen, draws the title and soft-key labels through the canvas helpers, then draws the
 * lines through canvas.graphics, so it works only during a canvas paint.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class HelpText
{


	public HelpText( final GameCanvas canvas, final int width, final Font font )
	{
		lines = wrapText("键位设定:\n"
				+ "导航键上（数字键2）:光标上移\n"
				+ "导航键下（数字键8）:光标下移\n"
				+ "导航键左（数字键4）:光标左移\n"
				+ "导航键右（数字键6）:光标右移\n"
				+ "导航键中键（数字键5）:确定键\n"
				+ "左软件:菜单\n"
				+ "右软键:返回\n"
				+ "游戏道具使用:\n"
				+ "翻倍:使当前牌局的胜负点数翻倍,游戏开始前使用.\n"
				+ "牌型:使用后可以在三副好牌中任意选择一副开始游戏.\n"
				+ "换牌:牌局开始时可以替换5张牌，方向键\"下\"选择需要替换的牌。\n"
				+ "无影手:牌局中方向键\"上\"使用无影手,可将选中的牌替换为任意一张暗牌.暗牌指除了对手、桌面和自己手中以外的牌.", 240, font);
		this.canvas = canvas;
	}


	//绘制文本框内文字
	public final void paint(final Graphics g)
	{
		g.setFont(canvas.mediumFont);
		g.setColor( 0xffffff );
		g.fillRect(0, 0, 240, 320);

		canvas.drawOutlinedText("帮  助", 120, 5, 0xfffec0, 0x743d01, Graphics.HCENTER | Graphics.TOP, canvas.largeFont);

		canvas.drawOutlinedText("上下换行",15 , 305, 0xefe5e4, 0x95581a,Graphics.LEFT | Graphics.BOTTOM , canvas.smallFont );
		canvas.drawOutlinedText("返回", 225, 305, 0xefe5e4, 0x95581a, Graphics.RIGHT | Graphics.BOTTOM, canvas.smallFont);
		g.setColor( 0 );

		String line;
		// Rows are 20 pixels apart, starting at y = 40 under the title.
		for ( int i = topLine; i<= linesPerPage; i++ )
		{
			line = lines[i];
			canvas.graphics.drawString(line, 15, (i-topLine)*20+40, 0);

		}

	}

	/**
	 * A line takes the font height plus 5 pixels, so a 15 pixel font gives 20 pixel rows and 16
	 * lines on a 320 pixel screen. A shorter text ends the window at its last line.
	 */
	public final void setupPaging( final Font font, final int width )
	{
		final int lineHeight = font.getHeight() + 5;
				topLine = 0;
				linesPerPage = Math.min(320 / lineHeight, lineCount - 1);

	}


	public  int lineCount;
	public  int topLine;
	public 	int	linesPerPage;
	private GameCanvas  canvas;
	private String[] lines;



	private String[] wrapText(final String text, final int widthPx, final Font font  )
	{
		int start=0,end=0;
		// For a 240-pixel width, lines are limited to 220 pixels.
		int lineWidth=0,maxWidth=widthPx-20;

		final int count = text.length();

		Vector lineCollection = new Vector();
		String current;
		char nextChar;


		while( end < count )
		{
			nextChar = text.charAt(end);
			if ( nextChar == '\n' )
			{
				// After a newline the same character still falls into the width check below, so
				// its width counts toward the next line.
				lineWidth =0;
				current = text.substring(start,end);
				lineCollection.addElement(current);
				start = end+1;
			}
			if (lineWidth < maxWidth)
			{
				final int charWidth = font.charWidth( text.charAt( end ) );
				lineWidth+=charWidth;
				end++;
			}
			else if(lineWidth == maxWidth)
			{
				lineWidth=0;
				current = text.substring( start, end );
				lineCollection.addElement(current);
				start = end;
			}
			else
			{
				// Width overshot: the last character is moved to the next line. With 15-pixel
				// characters, the 15th brings the width to 225, so the line keeps 14.
				end--;
				lineWidth=0;
				current = text.substring( start, end );
				lineCollection.addElement(current);
				start = end;
			}

		}
		// Text left over after the final break becomes the last line.
		if(start != end)
		{
			current = text.substring(start, end);

			lineCollection.addElement(current);
		}
		lineCount=lineCollection.size();
		String[] lines = new String[lineCount];
		for(int i =0; i < lines.length;i++)
		{
			lines[i]= (String) lineCollection.elementAt(i);

		}
		return lines;

	}
}

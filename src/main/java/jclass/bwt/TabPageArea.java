/*
 * Holds tab pages as cards in a CardLayout keyed by each page's hash code, showing one at a time;
 * showPage records the visible page so drawBorder can paint the frame in that page's background
 * and erase the border under the current tab.
 */
package jclass.bwt;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import jclass.base.Border;

public class TabPageArea extends JCContainer {

  CardLayout            card;

  JCTabManager          tab_manager;
  Component page;

  private static final String base = "tabpagearea";
  private static int nameCounter = 0;

  public TabPageArea(JCTabManager tab_manager) {
	super();
	// The shared counter gives each instance a distinct name.
	setName(base + nameCounter++);
	this.tab_manager = tab_manager;
	setLayout(card = new CardLayout());
	setInsets(new Insets(1,1,1,1));
  }

  protected void addPage(Component page) {
	// Re-adding a page that is already a child is skipped.
	if (page != null && page.getParent() != this)
	  add(""+page.hashCode(), page);
  }

  protected void showPage(Component page) {
	if (page != null)
	  ((CardLayout)getLayout()).show(this, ""+page.hashCode());
	// This is stored even when null, so the border falls back to this area's own background.
	this.page = page;
	// The border is redrawn in the new page's colour only while on screen.
	if (isShowing()) {
	  Graphics gc = getGraphics();
	  drawBorder(gc);
	  gc.dispose();
	}
  }

  public void paintInterior(Graphics gc) {
	drawBorder(gc);
  }

  protected void drawBorder(Graphics gc) {
	Color bg = null;
	synchronized (this) {
	  bg = (page != null ? page.getBackground() : getBackground());
	  if (bg == null)
		return;
	  Border.draw(gc,
				  4,
				  1,
				  0,
				  0,
				  size().width,
				  size().height,
				  bg,
				  null);
	}

	// Blend the current tab into the page area by overdrawing the border under it
	JCComponent btn = tab_manager.getTab(tab_manager.getCurrentTab());
	if (btn != null && btn.isShowing()) {
	  int offset = btn.getHighlightThickness() + btn.getBorderThickness();
	  // Worked example: offset 4, tab at x 10, width 50 gives x 13 and x2 56.
	  int x = btn.location().x + offset -1, h = 0;
	  int x2 = x + btn.size().width - (2 * offset) + 1;
	  switch(tab_manager.getTabSide()) {
	  // Side 1 uses the top row, side 5 the bottom row, and any other side keeps row 0.
	  case 1:
		h = 0;
		break;
	  case 5:
		h = size().height - 1;
		break;
	  default:
		break;
		}
	  gc.setColor(bg);
	  gc.drawLine(x,h,x2,h);
	  gc.setColor(Color.black);
	  gc.drawLine(x2+1,h,x2+1,h);
	}
  }
}

/*
 * Methods that a part which is not an SDK Component must offer to be shown, enabled, positioned,
 * given a font and repainted like one; create in UIPartsComponentListImpl positions such parts
 * through setBounds.
 */
package jp.co.velralio.xgp.common.uipartsforxg.component;

import jp.co.velralio.dsdk.panel.Font;
import jp.co.velralio.dsdk.panel.event.KeyListener;

public interface UIPartsDsdkComponent{
	

	public boolean isVisible();

	public void setVisible(boolean b);
	
	public boolean isEnabled();

	public void setEnabled(boolean b);

	public void repaint();

	public void addKeyListener(KeyListener l);

	public void removeKeyListener(KeyListener l);

	public KeyListener[] getKeyListeners();
	
	public void setBounds(int x, int y, int width, int height);
	
	public Font getFont();

	public void setFont(Font f);

	

}

package jp.co.velralio.xgp.common.uipartsforxg.component;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import jp.co.velralio.dsdk.panel.Component;
import jp.co.velralio.dsdk.panel.Container;
import jp.co.velralio.dsdk.panel.event.ActionEvent;
import jp.co.velralio.xgp.common.uipartsforxg.AttributesConstant;
import jp.co.velralio.xgp.common.uipartsforxg.UIParts;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsActionListener;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsException;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsImpl;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsState;

/**
 * View class of the radio button group for Cache.<br/>
 *
 */
public class UIPartsCacheRadioBtnGroup extends UIPartsComponentListImpl
		implements UIPartsActionListener ,UIPartsGroupControl {

	/**
	 * Definition of the key name of the callback event thrown just before
	 * a button per one is pressed.<br/>
	 */

	public static final String ACTION_MULTIBTN = AttributesConstant.ACTION_MULTIBTN;

	/**
	 * Same listener keys as the checkbox group; the selection here is a single id held in
	 * selectedId.
	 */
	private static final String actionMultiBtnOne = AttributesConstant.ACTION_MULTIBTN_ONE;

	/**
	 *Indicates that the watcher is not registered.<br/>
     */
	private UIPartsActionListener multiBtnListener = null;

	/**
	 * Event generator per each button.<br/>
	 */

	private UIPartsActionListener oneBtnListener = null;

	/**
	 * Key of the button in a pushed state.<br/>
	 */

	private String selectedId;

	/**
	 * Array of the parameter keys which are usable in a testing script and
	 * passed through the <font color="FFFF6F">setAttribute</font> method.<br/>
	 */

	 private static final String[] keyNames = {
			UIPartsImpl.ATTR_ID,
			UIPartsComponentListImpl.ATTR_ENABLE,
			UIPartsComponentListImpl.ATTR_RECT_X,
			UIPartsComponentListImpl.ATTR_RECT_Y,
			UIPartsComponentListImpl.ATTR_RECT_W,
			UIPartsComponentListImpl.ATTR_RECT_H,
			UIPartsComponentListImpl.ATTR_VISIBLE
	       };
	 /**
	  * Only stored and reported by isInternalUse().
	  */
	 private boolean internalUse;

	 /**
	  * Gets the parameter key array used in the testing script.<br/>
	  *
	  * @return List of the keys used for the testing.
	  */
	 public List getKeyList() {
		 return Arrays.asList(keyNames);
	 }

	 /**
		 * Contructor to store whether used as a button group or not.<br/>
		 *
		 * @param internalUse if it is used in the button group, true.
		 */
		public UIPartsCacheRadioBtnGroup(boolean internalUse) {
			this();
			this.internalUse = internalUse;
		}

		/**
		 * Constructs a default instance.<br/>
		 */
		public UIPartsCacheRadioBtnGroup(){
			super();
	}

	/**
	 * Determines whether used in the button group or not.<br/>
	 *
	 * @return true if used in the button group.
	 */
	public boolean isInternalUse(){
		return this.internalUse;
	}

	/**
	 * Changes the specified button state.<br/>
	 *
	 * @param id Key of the button.
	 * @param selected State of push: true is pushed. false is not pushed.
	 */
	public void changeSelected(String id, boolean selected){

		// A null id is ignored, so it can neither select nor clear.
		if (id == null) {
			return;
		}
		if(selected){

			setSelected(id);
		}else{
			// Deselecting clears the selection only when it is the current id; any other id leaves
			// it unchanged.
			if(id.equals(this.selectedId)){
			    this.selectedId = null;
			}
		}
	}
	
	/**
	 * Add the button in one.<br/>
	 *
	 * @param button Button to add.
	 */
	public void add(UIPartsButton button){
		if(button.isSelected()){
			 // Each selected button added replaces the previous id, so the last selected button
			 // added wins.
			 this.selectedId = button.getId();
		 }
		if (button.getToggleType() != 0) {
			button.setGroupListener(this);
		}
		super.add(button);
	}

	/**
	 * Cancels the push state.<br/>
	 */
	public void cancelSelected() {
	     UIPartsButton[] btns = getSelectedBtns();
		 for (int i=0; i < btns.length; i++){
			 btns[i].setReverse(false);
			 btns[i].repaint();
		 }
		 // Highlights are cleared and repainted, but no button is re-enabled here.
		 this.selectedId = null;
	}

	/**
	 * Gets all the buttons held by the UIParts group.<br/>
	 *
	 * @return Array of all buttons held by the UIParts group.
	 */
	public UIPartsButton[] getAllBtns(){
		UIPartsButton[] uiParts = new UIPartsButton[super.getContainer().size()];
		super.getContainer().copyInto(uiParts);
		return uiParts;
	}

	/**
	 * {@inheritDoc}<br/>
	 */
	@Override
	public void remove(UIPartsButton button) {
		super.remove(button);
		// The window may be null, and in that case the component is not removed from any window.
		Container popupWindow = getWindow();
		if (button instanceof Component) {
			if (popupWindow != null) {
			    popupWindow.remove((Component)button);
			}
		} else if (button instanceof UIPartsComponentList) {
			button.destroy();
		}
	}

	/**
	 * {@inheritDoc}<br/>
	 */
	@Override
	public void create() {
		update();
		super.create();
	}

	/**
	 * {@inheritDoc}<br/>
	 */
	@Override
	public void repaint() {
		update();
		UIPartsButton[] btns = getAllBtns();
		for (int i = 0 ; i < btns.length; i++){
			// Group repaint is switched off on every button before the superclass repaints them.
			btns[i].setGroupRepaint(false);
		}
		super.repaint();
	}

	/**
	 * Updates the UIParts button that makes up the group.<br/>
	 */
	public void update() {
		UIPartsButton[] btns = getAllBtns();
		// Exactly the button whose id equals selectedId is selected; a null selectedId clears all
		// of them.
		if (selectedId != null) {
			for (int i = 0; i < btns.length; i++){
				if(selectedId.equals(btns[i].getId())){
					btns[i].setSelected(true);
				} else {
					btns[i].setSelected(false);
				}
			}
		} else {
			for (int i = 0; i < btns.length; i++){
				btns[i].setSelected(false);
			}
		}
	}

	/**
	 * {@inheritDoc}<br/>
	 */
	public void sendEvent(String key) throws UIPartsException {
		 Vector v = super.getContainer();
		  for (int i=0; i < v.size(); i++){

			  if(v.get(i) instanceof UIPartsButton){
				  UIPartsButton b = (UIPartsButton)v.get(i);
				 String id =  b.getId();
				 // Buttons with a null id are skipped, and every match receives the event.
				 if(id != null && id.equals(key)){
					 b.sendEvent("");
				 }
			 }
		  }
	}

	/**
	  * Sets the button group state property.<br/>
	  * Deals with the button as a whole; it does not deal with the state of the button.<br/>
	  * It sets the event handler when the button is enabled and disabled and
	  * the event handler when the button is pressed for multiple buttons.<br/>
	  * Other UIPartss cannot use the same parameters.<br/>
	  * The event handler for multiple buttons is {@link #ACTION_MULTIBTN}
	  * and processing when the multibutton is pressed is defined.<br/>
	  * This event handler is independent to individual buttons of UIParts but
	  * the class acting as an event listener.<br/>
	  *
	  * @param key Name of the property to set.
	  * @param ap Handler per value set.
	  */
	 public void setActionListener(String key, UIPartsActionListener ap){
		   if (key.equals(ACTION_MULTIBTN)) {
			   multiBtnListener = ap;
		   }else if(key.equals(actionMultiBtnOne)){
			   oneBtnListener = ap;
		   }
	 }

	/**
	  * Gets the names of the event handlers of multiple buttons defined.<br/>
	  *
	  * @return Array of the name of the event handler in the button group
	  *          such as {@link #ACTION_MULTIBTN}.
	  */
	public String[] getActionKeys(){
		String[] actionKeys = {ACTION_MULTIBTN,actionMultiBtnOne};
			return actionKeys;
	}

	/**
	  * Removes the button group's state event handler.<br/>
	  * The specified event handler is reset to the defaut state.<br/>
	  *
	  * @param key Key of the handler to remove; {@link #ACTION_MULTIBTN}.
	  */
	public void removeActionListener(String key){
		   if(key.equals(ACTION_MULTIBTN)) {
			   multiBtnListener = null;
		   }else if(key.equals(actionMultiBtnOne)){
			   oneBtnListener = null;
		   }
	 }

	/**
	 * Gets the handler defined for each state related to the specified
	 * button group.<br/>
	 * It is the value set by {@link #setActionListener}.<br/>
	 * Returns null if the name is not one of the handler names.<br/>
	 *
	 * @param key Name of the handler for values set.
	 * @return Handler held by the component.
	 */
	public UIPartsActionListener getActionListener(String key){
		   if(key.equals(ACTION_MULTIBTN))
		   {
			   return multiBtnListener;
		   }else if(key.equals(actionMultiBtnOne)){
			   return oneBtnListener;
		   }
		   return null;
	}

	/**
	 * Processes when the body of the registered button is pressed.<br/>
	 * This method is defined by the {@link UIPartsActionListener} interface.<br/>
	 * But if it handles with {@link #setActionListener},
	 * there is also a sending event generation.<br/>
	 * Therefore, it needs to set the event handler with
	 * {@link #setActionListener}.<br/>
	 *
	 * @param event Event from the button.
	 * @exception UIPartsException Exception if a UIParts specific exception occurs.
	 */
	public void actionPerformed(ActionEvent event) throws UIPartsException{
		UIPartsButton b = (UIPartsButton)((EventObject)event).getSource();
		UIParts p = (UIParts) b.getSubObject();
		 // The id comes from the sub-object. It is cleared again if the pressed button ended up
		 // unselected.
		 this.selectedId = p.getId();
		 if(!b.isSelected()){
			 this.selectedId = null;
		 }

		  // Any other button still flagged selected is unselected and repainted, so at most one
		  // button stays on. The comparison uses equals against the sub-object.
		  Vector v = super.getContainer();
		  for (int i=0; v.size() > i; i++){
			  UIPartsButton temp = null;

			  if(v.get(i) instanceof UIPartsButton){
				  if(((UIPartsButton)v.get(i)).isSelected()){
					  temp = ((UIPartsButton)v.get(i));
				  }
			 }
			  if(temp != null && !temp.equals(p)) {

				  if (temp instanceof UIPartsButton) {
					temp.setSelected(false);
					temp.repaint();
				}
			}
		}
		// The listeners run only after the other buttons have been cleared.
		if(multiBtnListener != null){
			multiBtnListener.actionPerformed(new ActionEvent(this));
		}
		if(oneBtnListener != null){
			 oneBtnListener.actionPerformed(new ActionEvent(p));
		}
	}

	/**
	 * Gets the selected button.<br/>
	 *
	 * @return Button in a selected state.
	 */
	public UIPartsButton [] getSelectedBtns(){
		  ArrayList list = new ArrayList();
		  Vector v = super.getContainer();
		  for (int i=0; i < v.size(); i++){
			  if(v.get(i) instanceof UIPartsButton){
				  if(((UIPartsButton)v.get(i)).isSelected()){
					  list.add(((UIPartsButton)v.get(i)));
				  }
			 }
		  }
		  return (UIPartsButton [])list.toArray(new UIPartsButton[0]);
	}

	/**
	 * {@inheritDoc}<br/>
	 */
	public void setSelected(String key) {
		this.selectedId = key;
	}

	/**
	 * Adds all of the buttons.<br/>
	 * If it gets button null, adds nothing.<br/>
	 *
	 * @param buttons Array of the button to add.
	 */
	public void addBtns(UIPartsButton[] buttons) {
		if(buttons!=null){
			for (int i = 0 ;i < buttons.length;i++){
				add(buttons[i]);
			}
		}
	}

	/**
	 * Deletes all of the buttons.<br/>
	 */
	public void removeAllBtn() {
		// If there is UIParts that have a button as a child element...
		UIPartsButton[] btns = getAllBtns();
		for (int i = 0; i < btns.length; i++) {
			btns[i].destroy();
		}
		super.getContainer().removeAllElements();

	}

	/**
	 * Gets the key of all the selected buttons as an array.<br/>
	 *
	 * @return String of the selected button name/ID.
	 */
	public String[] getSelected() {
		// Always returns one element, which is null when nothing is selected. As a result, the
		// length check in getUIPartsState is always true.
		String[] keys = new String[1];
		keys[0] = this.selectedId;
		return keys;
	}

	/**
	 * {@inheritDoc}<br/>
	 */
	public void setSelected(String[] key) {
		 // Each id replaces the previous one, so the last element wins. An empty array leaves the
		 // selection unchanged.
		 for (int i=0; i < key.length; i++){
			 setSelected(key[i]);
		 }
	}

	/**
	 * Cleans up the class variables.<br/>
	 */
	public void postCleaning() {
		return;
	}
	
	/**
     * {@inheritDoc}<br/>
     */
    @Override
    public UIPartsState getUIPartsState() {
        // Get superclass's state.
        final UIPartsState state = super.getUIPartsState();
        String[] selecteds = this.getSelected();
        if (selecteds.length > 0) {
            // Stored as a single String, possibly null; setUIPartsState casts it back to String.
            state.put(AttributesConstant.ATTR_SP_INFO_1, selecteds[0]);
        }
        Map map = null;
        UIPartsButton[] selBtnIds = this.getSelectedBtns();
        if (selBtnIds.length > 0) {
            // The map is built only when some button's own flag is selected; otherwise null is
            // stored under the second key.
            map = new HashMap(3);
            map.put(AttributesConstant.ATTR_ID, selBtnIds[0].getId());
            map.put(AttributesConstant.ATTR_VALUE, selBtnIds[0].getValue());
        }

        state.put(AttributesConstant.ATTR_SP_INFO_2, map);
        // Marks the state as carrying a map; setUIPartsState drops this marker again.
        state.put(AttributesConstant.STATE_TYPE, "Map");
        return state;
    };

    /**
     * {@inheritDoc}<br/>
     */
    @Override
    public void setUIPartsState(UIPartsState parametar) {
        if (parametar.get(AttributesConstant.ATTR_SP_INFO_1) != null) {
            setSelected((String) parametar.get(AttributesConstant.ATTR_SP_INFO_1));
            parametar.remove(AttributesConstant.ATTR_SP_INFO_1);
        }
        // The map and the type marker are discarded on restore; the selection comes only from the
        // first key. Both are removed before the superclass sees the state.
        if (parametar.get(AttributesConstant.ATTR_SP_INFO_2) != null) {
            parametar.remove(AttributesConstant.ATTR_SP_INFO_2);
        }
        if (parametar.get(AttributesConstant.STATE_TYPE) != null) {
            parametar.remove(AttributesConstant.STATE_TYPE);
        }
        super.setUIPartsState(parametar);
    }

}

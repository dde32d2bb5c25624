package jp.co.velralio.xgp.common.uipartsforxg.component;

import java.util.Arrays;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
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
 * View class of the checkbox group for Cache.<br/>
 *
 */
public class UIPartsCacheCheckBoxGroup extends UIPartsComponentListImpl
		implements UIPartsActionListener, UIPartsGroupControl {

	/**
	 * Definition of the key name of the callback event thrown just before
	 * a button per one is pressed.<br/>
	 */

	public static final String ACTION_MULTIBTN = AttributesConstant.ACTION_MULTIBTN;
	private static final String actionMultiBtnOne = AttributesConstant.ACTION_MULTIBTN_ONE;

	/**
	 *Indicates that the watcher is not registered.<br/>.
	 */

	private UIPartsActionListener multiBtnListener = null;

	/**
	 * Event generator per one.<br/>
	 */

	private UIPartsActionListener oneBtnListener = null;
	/**
	 * Ids of the selected buttons. update() copies this set onto the buttons, so it, not each
	 * button's own flag, decides what is shown selected. Being a set, adding the same id twice
	 * keeps one entry.
	 */
	private HashSet selectedIds = new HashSet();

	/**
	 * Array of the parameter keys which are passed through the
	 * <font color="FFFF6F">setAttribute</font> method and are
	 * usable in a testing script.<br/>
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
	 * Only stored and reported by isInternalUse(); nothing in this class changes its behaviour
	 * because of it.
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
	 * Constructor to determine whether used in the button group or not.<br/>
	 *
	 * @param internalUse {@code true} if used in the button group.
	 */
	public UIPartsCacheCheckBoxGroup(boolean internalUse) {
		this();
		this.internalUse = internalUse;
	}

	/**
	 * Constructs a default instance.<br/>
	 */
	public UIPartsCacheCheckBoxGroup() {
		super();
	}

	/**
	 * @return {@code true} if used in the button group.
	 */
	public boolean isInternalUse(){
		return this.internalUse;
	}

	/**
	 * Changes the specified button state.<br/>
	 *
	 * @param id Key of the button.
	 * @param selected State of push: true is pushed. {@code false} is not pushed.
	 */
	public void changeSelected(String id, boolean selected) {
		// Only the id set changes here; the buttons show the new state after the next update(),
		// create() or repaint().
		if(selected){
			setSelected(id);
		}else{
			this.selectedIds.remove(id);
		}
	}

	/**
	 * Adds the button in one.<br/>
	 *
	 * @param button Button to add.
	 */
	public void add(UIPartsButton button) {
		 // Records a button that is already selected, so a later update() does not clear it.
		 if(button.isSelected()){
			 setSelected(button.getId());
		 }
		// Buttons with toggle type 0 get no group listener, so presses on them never reach
		// actionPerformed and never change the set.
		if(button.getToggleType() != 0 ){
			button.setGroupListener(this);
		}
		super.add(button);
	}

	/**
	 * Cancels a push state.<br/>
	 */
	public void cancelSelected() {
	     UIPartsButton[] btns = getSelectedBtns();
		 for (int i=0; i < btns.length; i++){
			 btns[i].setReverse(false);
				btns[i].repaint();
				// Besides clearing the highlight, every previously selected button is enabled
				// again.
				btns[i].setEnabled(true);
		 }
	     // Cleared after the loop because getSelectedBtns() reads the buttons' own flags, not this
	     // set.
	     this.selectedIds.clear();
	}

	/**
	 * Gets all buttons held by the UIParts group.<br/>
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
    public void remove(UIPartsButton button){
		super.remove(button);
		// A panel Component is also removed from the window; otherwise a component list is
		// destroyed instead.
		if (button instanceof Component) {
		
			((Container)getWindow()).remove((Component)button);
		} else if (button instanceof UIPartsComponentList) {
			button.destroy();
		}
	}

	/**
	 * {@inheritDoc}<br/>
	 */
	public String getAttribute(String key) {
		return super.getAttribute(key);
	}

	/**
	 * {@inheritDoc}<br/>
	 */
	public void sendEvent(String key) throws UIPartsException {
		// Every button whose id equals key gets the event, so duplicate ids fire several times. If
		// nothing matches, nothing happens.
		UIPartsButton[] btns = (UIPartsButton[])super.getContainer().toArray(new UIPartsButton[super.getContainer().size()]);
		for (int i=0;i<btns.length;i++){
			if(btns[i].getId().equals(key) ){
				btns[i].sendEvent("");
			}
		}
	}

	/**
	  * Sets the button group state property.<br/>
	  * Deals with the button as a whole; it does not deal with button state.<br/>
	  * It sets the event handler when the button is enabled and disabled and
	  * the event handler when the button is pressed for multiple buttons.<br/>
	  * Other UIParts cannot use the same parameter.<br/>
	  * The event handler for multiple buttons is {@link #ACTION_MULTIBTN}
	  * and processing when the multibutton is pressed is defined.<br/>
	  * This event handler is a class that acts as an event listener
	  * independent of individual buttons of UIParts.<br/>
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
	  * Gets the name of the multiple-button event handler defined.<br/>
	  *
	  * @return Array of the names of the button group event handlers such
	  *          as {@link #ACTION_MULTIBTN}.
	  */
	public String[] getActionKeys(){
		String[] actionKeys = {ACTION_MULTIBTN,actionMultiBtnOne};
			return actionKeys;
	}

	/**
	  * Removes the button group's state event handler.<br/>
	  * The specified event handler is reset to the default state.<br/>
	  *
	  * @param key Key of the handler to remove. {@link #ACTION_MULTIBTN}.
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
	 * It is the value set by {@link #setActionListener}
	 * in a method such as UIPartsCacheCheckBoxGroup.<br/>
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
	 * However, if it handled with {@link #setActionListener}, there is also
	 * a sending event generation. Therefore, it needs to be set 
	 * event handler with {@link #setActionListener}.<br/>
	 *
	 * @param event Event from button.
	 * @exception UIPartsException Exception if a UIParts specific exception occurs.
	 */
	public void actionPerformed(ActionEvent event) throws UIPartsException{
		// The id stored comes from the button's sub-object, not from the button itself.
		UIPartsButton b = (UIPartsButton)((EventObject)event).getSource();
		 Object o =b.getSubObject();
		 if(b.isSelected()){
			 this.selectedIds.add(((UIParts)o).getId());
		 }else{
			 this.selectedIds.remove(((UIParts)o).getId());
		 }
		 // The set is updated before the listeners run, so they see the new selection. The
		 // multi-button listener gets this group as the source, and the one-button listener gets
		 // the sub-object.
		 if(multiBtnListener != null){
			 multiBtnListener.actionPerformed(new ActionEvent(this));
		 }
		 if(oneBtnListener != null ){
			 oneBtnListener.actionPerformed(new ActionEvent(o));
		 }
	}

	/**
	 * Gets the selected button.<br/>
	 *
	 * @return Array of UIParts buttons.
	 */
	public UIPartsButton [] getSelectedBtns(){
		  Vector vector = new Vector();
		  Vector v = super.getContainer();
		  for (int i=0; i < v.size(); i++){
			  if(v.get(i) instanceof UIPartsButton){
				  if(((UIPartsButton)v.get(i)).isSelected()){
					    vector.add(((UIPartsButton)v.get(i)));
				  }
			 }
		  }
		  UIPartsButton [] uiParts = new UIPartsButton[vector.size()];
		  vector.copyInto(uiParts);
		  return uiParts;
	}

	/**
	 *
	 * Selects the specified button.<br/>
	 *
	 * @param key Key of the button to select.
	 */
	public void setSelected(String key ){

		this.selectedIds.add(key);
	}

	/**
	 * Adds all of the buttons.<br/>
	 * If got null, adds nothing.<br/>
	 *
	 * @param buttons Array of the buttons to add.
	 */
	public void addBtns(UIPartsButton[] buttons){
		if(buttons!=null){
			for (int i = 0;i < buttons.length;i++){
				add(buttons[i]);
			}
		}
	}

	/**
	 * Deletes all of the buttons.<br/>
	 */
	public void removeAllBtn() {
		// If there is a UIParts that has a button as a child element...
		UIPartsButton[] btns = getAllBtns();
		for (int i = 0; i < btns.length; i++) {
			btns[i].destroy();
		}
		super.getContainer().removeAllElements();
	}

	/**
	 *
	 * Gets keys for all the selected buttons as an array.<br/>
	 *
	 * @return String of the selected button name/ID.
	 */
	public String[] getSelected(){
		// The key order follows HashSet iteration, not the order of the buttons. An empty set
		// gives an empty array.
		String[] keys = new String[this.selectedIds.size()];
		Object[] os = selectedIds.toArray();

		for (int i = 0 ; i < this.selectedIds.size(); i++){
			keys[i] = (String)os[i];
		}
		return keys;
	}

	/**
	 * {@inheritDoc}<br/>
	 */
	public void create() {
		// Selection is pushed to the buttons before they are created, so they start in the right
		// state.
		update();
		super.create();
	}

	/**
	 * {@inheritDoc}<br/>
	 */
	public void repaint() {
		update();
		super.repaint();
	}

	/**
	 * Updates the UIParts button that constitutes the group.<br/>
	 */
	public void update() {
		String[] keys = getSelected();
		UIPartsButton[] buttons = getAllBtns();
		for (int  i = 0; i < buttons.length; i++) {
			// With no selected ids, every button is cleared.
			if(keys.length == 0){
				buttons[i].setSelected(false);
			} else {
				for (int j = 0; j < keys.length; j++) {
					// Null keys are skipped. A button is set true on the first matching key and
					// stops there; each key that does not match sets it false, so it ends false
					// only if no key matches.
					if (keys[j] != null) {
						if (keys[j].equals(buttons[i].getId())) {
							buttons[i].setSelected(true);
							break;
						} else {
							buttons[i].setSelected(false);
						}
					}
				}
			}
		}
	}

	/**
	 * {@inheritDoc}<br/>
	 */
	public void setSelected(String[] key){

		for (int i=0;i<key.length;i++){
			setSelected(key[i]);
		}
	}

	/**
	 * Cleans up the class variables.<br/>
	 */
	public void postCleaning() {
		// Intentionally does nothing; the selection set is kept.
		return;
	}

	/**
     * {@inheritDoc}<br/>
     */
    public UIPartsState getUIPartsState() {
        // Get superclass's state.
        final UIPartsState state = super.getUIPartsState();
        // Stored as a String[]; setUIPartsState casts it back to String[].
        state.put(AttributesConstant.ATTR_SP_INFO_1, getSelected());
        return state;
    };

    /**
     * {@inheritDoc}<br/>
     */
    @Override
    public void setUIPartsState(final UIPartsState parametar) {
        // The selection is restored through setSelected, so it is added to any ids already held
        // rather than replacing them. The key is removed before the superclass sees the state.
        if (parametar.get(AttributesConstant.ATTR_SP_INFO_1) != null) {
            setSelected((String[]) parametar.get(AttributesConstant.ATTR_SP_INFO_1));
            parametar.remove(AttributesConstant.ATTR_SP_INFO_1);
        }
        super.setUIPartsState(parametar);
    }

}

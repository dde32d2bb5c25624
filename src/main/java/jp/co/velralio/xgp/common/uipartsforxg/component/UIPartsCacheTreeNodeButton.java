/*
 * Builds a tree-node control from two child buttons held in a component list: an editable node
 * button that shows the label and a branch button for the "+" area. The constructor creates both
 * children and then runs init, which gives each its own shape, points both back at this composite
 * and adds them to the list. setRect lays them out side by side, with the branch area on the left
 * and the node area to its right after a margin gap. Most button methods go to the node button.
 * Icons, the branch listener, the branch title and the leaf state go to the branch button. Shape,
 * buzzer, key listeners and invariable shape go to both.
 */
package jp.co.velralio.xgp.common.uipartsforxg.component;

import java.util.Arrays;
import java.util.List;

import jp.co.velralio.dsdk.panel.Buzzer;
import jp.co.velralio.dsdk.panel.Font;
import jp.co.velralio.dsdk.panel.HorizontalAlignment;
import jp.co.velralio.dsdk.panel.Text;
import jp.co.velralio.dsdk.panel.event.ActionListener;
import jp.co.velralio.dsdk.panel.event.KeyListener;
import jp.co.velralio.xgp.common.uipartsforxg.AttributesConstant;
import jp.co.velralio.xgp.common.uipartsforxg.Rect;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsActionListener;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsAttributeColor;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsAttributeIcon;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsAttributeType;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsBMPIcon;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsColor;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsImpl;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsSystem;

/**
 * UIPartsCacheTreeNode button.<br>
 *<p>
 * Implements the function to open next branch with an button.<br>
 * Drawing this button separate from text field.<br>
 * {@link UIPartsEditableButton}and{@link UIPartsButtonImpl}assembled.<br>
 *
 *<p>
 * 次階層を開くボタン機能を、テキストフィールドから分けて実装しているボタン。
 * {@link UIPartsEditableButton}と{@link UIPartsButtonImpl}を合わせて構成する。
 *
 */
public class UIPartsCacheTreeNodeButton extends UIPartsComponentListImpl implements UIPartsButton{

	/** {@link UIPartsEditableButton} */
	private UIPartsEditableButton editableButton;

	/**
	 * Button for the "+" area.
	 *<p>
	 * "＋"エリアのボタン。
	 */
	private UIPartsButton branchButton;

	/** Key */
	private static final String[] attributeKeys3= {
		UIPartsImpl.ATTR_ID,
		UIPartsComponentListImpl.ATTR_ENABLE,
		UIPartsComponentListImpl.ATTR_RECT_X,
		UIPartsComponentListImpl.ATTR_RECT_Y,
		UIPartsComponentListImpl.ATTR_RECT_W,
		UIPartsComponentListImpl.ATTR_RECT_H,
		UIPartsComponentListImpl.ATTR_VISIBLE,
		UIPartsComponentListImpl.ATTR_FONT
	};

	/**
	 * "＋"area assembling margin.
	 *<p>
	 * "＋"エリアの組み立て余白。
	 */
	private int margin=4;

	/**
	 * Branch button rectangle information
	 *<p>
	 * ブランチボタン矩形情報
	 */
	private Rect branchRect;

	/**
	 * Blank (how much move from an upper portion) between text and rect upper portion.
	 *<p>
	 * テキストとレクトの上部の空白（どのくらい上部から離すか）。
	 */
	private static int labelSpaceY = UIPartsSystem.getInstance().getRectInfo("uiparts.treenodebutton.labelspace.y");

	/** Whether the shape is invariable */
	private boolean invariableShape;


	public int getMargin(){
		return margin;
	}


	/**
	 * The margin is read only by setRect, so a new value changes the layout only after setRect is
	 * called again.
	 */
	public void setMargin(int margin){
		this.margin=margin;
	}


	public Rect getBranchRect() {

		return branchRect;

	}


	public void setBranchRect(Rect branchRect){
		// The rect is stored and applied to the branch button at once, but the node button is not
		// moved here; the next setRect call lays it out against this rect.
		this.branchRect=branchRect;
		branchButton.setRect(branchRect);
	}


	public List getKeyList() {
		// Arrays.asList returns a fixed-size list backed by the shared static array, so callers
		// must not add or remove entries, and a set would change the keys for every instance.
		return Arrays.asList(attributeKeys3);
	}


	/**
	 * Constructor for UIPartsCacheTreeNodeButton.<br>
	 * </ br>
	 *
	 *
	 *<p>
	 * UIPartsCacheTreeNodeButtonのコンストラクタ。<br>
	 * </ br>
	 */
	public UIPartsCacheTreeNodeButton() {
		super();
		editableButton=new UIPartsEditableButton();
		branchButton=new UIPartsButtonImpl();
		// init configures both children, so it must run after both are assigned above.
		init();
	}


	protected void init() {

		// The node button and the branch button get distinct shapes here; a later setShapeString
		// call replaces both with one shape.
		editableButton.setShapeString("uiparts.treeimpl.shape.NODE");
		editableButton.setAlignment(AttributesConstant.ALIGNMENT_LEFT);

		branchButton.setShapeString("uiparts.treeimpl.shape.PLUSBUTTON");

		// Both children carry this composite as their sub-object, so a handler fired by either
		// child can reach the whole node.
		editableButton.setSubObject(this);
		branchButton.setSubObject(this);

		branchButton.setWink(true);

		UIPartsAttributeColor color=new UIPartsAttributeColor();
		// Only the inverse foreground depends on the panel model: black on a color panel, white
		// otherwise.
		if(UIPartsSystem.getInstance().isColorPanelModel()){
			color.setColor(UIPartsAttributeType.INVERSE, UIPartsAttributeColor.UIPartsAttribute.FG, UIPartsColor.BLACK);
		}
		else{
			color.setColor(UIPartsAttributeType.INVERSE, UIPartsAttributeColor.UIPartsAttribute.FG, UIPartsColor.WHITE);
		}

		// NONE and GRAY share one background, and INVERSE and INV_GRAY share another, so the
		// disabled look differs from the normal look only in foreground.
		color.setColor(UIPartsAttributeType.NONE, UIPartsAttributeColor.UIPartsAttribute.BG, new UIPartsColor(236,242,248 ));
		color.setColor(UIPartsAttributeType.INVERSE, UIPartsAttributeColor.UIPartsAttribute.BG, new UIPartsColor(255,200,0 ));
		color.setColor(UIPartsAttributeType.GRAY, UIPartsAttributeColor.UIPartsAttribute.BG, new UIPartsColor(236,242,248 ));
		color.setColor(UIPartsAttributeType.INV_GRAY, UIPartsAttributeColor.UIPartsAttribute.BG, new UIPartsColor(255,200, 0));

		// This goes through the overridden setter, so the color set is applied to the node button
		// only; the branch button keeps its own colors.
		setUIPartsAttributeColor(color);

		// The node button is added first and the branch button second, which sets their order in
		// the component list.
		add(editableButton);
		add(branchButton);
	}


	public void setRect(Rect rect) {
		super.setRect(rect);
		// On the first call with no branch rect, a default one is made at the origin, 70 wide and
		// as tall as this rect; later calls keep it, so its height does not follow a new rect
		// height.
		if(branchRect==null){
			branchRect=new Rect(0, 0, 70,rect.getHeight());
			branchButton.setRect(branchRect);
		}

		// Example: rect 300x40, margin 4 and default branch rect (0,0,70,40) give a node rect of
		// x=74, y=0, w=226 and h=40.
		int x=branchRect.getWidth()+margin;
		int y=branchRect.getY();
		int w=rect.getWidth()-branchRect.getWidth()-margin;
		int h=branchRect.getHeight();

		editableButton.setRect(new Rect(x, y, w, h));
		// The label inset is 2 on each side horizontally and labelSpaceY top and bottom; the shift
		// doubles it, so h=40 with labelSpaceY=5 gives a label height of 30.
		editableButton.setLabelRect(new Rect(2, labelSpaceY, w-4, h-(labelSpaceY<<1)));

	}


	public boolean isSelected() {
		return editableButton.isSelected();
	}


	public void setSelected(boolean isSelected) {
		editableButton.setSelected(isSelected);
	}


	public void setDispText(String text) {
		editableButton.setDispText(text);
	}


	public String getDispText() {
		return editableButton.getDispText();
	}


	public int getDispMode() {
		return editableButton.getDispMode();
	}


	public void setDispMode(int mode) {
		editableButton.setDispMode(mode);
	}


	public int getViewMode() {
		return editableButton.getViewMode();
	}


	public void setViewMode(int mode) {
		editableButton.setViewMode(mode);
	}


	public void setGroupListener(UIPartsActionListener listener) {
		editableButton.setGroupListener(listener);
	}


	public void setSubObject(Object subObj) {
		// Replaces the composite reference that init set on the node button; the branch button
		// keeps this composite.
		editableButton.setSubObject(subObj);
	}


	public Object getSubObject() {
		return editableButton.getSubObject();
	}


	public void setShapeString(String shapeString) {
		// Both children get the same shape string, which overrides the separate NODE and
		// PLUSBUTTON shapes chosen in init.
		editableButton.setShapeString(shapeString);
		branchButton.setShapeString(shapeString);
	}


	public String getShapeString() {
		return editableButton.getShapeString();
	}


	public UIPartsAttributeColor getUIPartsAttributeColor() {
		// Colors come from the node button, while the icon getters below read the branch button.
		return editableButton.getUIPartsAttributeColor();
	}


	public UIPartsAttributeIcon getUIPartsAttributeIcon() {
		return branchButton.getUIPartsAttributeIcon();
	}


	public UIPartsAttributeType getUIPartsAttributeType() {
		return null;
	}


	public UIPartsBMPIcon getUIPartsImageIcon() {
		return branchButton.getUIPartsImageIcon();
	}


	public void setUIPartsAttributeColor(UIPartsAttributeColor color) {
		editableButton.setUIPartsAttributeColor(color);
	}


	public void setUIPartsAttributeIcon(UIPartsAttributeIcon icon) {
		branchButton.setUIPartsAttributeIcon(icon);
	}


	public void setUIPartsAttributeType(UIPartsAttributeType attribute) {

	}


	public void setUIPartsImageIcon(UIPartsBMPIcon icon) {
		branchButton.setUIPartsImageIcon(icon);
	}


	public void changeToggle() {
		editableButton.changeToggle();
	}


	public String getTitle() {
		return editableButton.getTitle();
	}


	public void setTitle(String text) {
		editableButton.setTitle(text);
	}


	public String stringTrimer(String text) {
		return editableButton.stringTrimer(text);
	}


	public Object call(String receiverID, Object arg) {
		return null;
	}


	public void setBounds(int x, int y, int width, int height) {

	}


	public HorizontalAlignment getHorizontalAlignment() {
		return editableButton.getHorizontalAlignment();
	}


	public void setHorizontalAlignment(HorizontalAlignment halignment) {
		editableButton.setHorizontalAlignment(halignment);
	}


	public void setBuzzer(Buzzer buzzer) {
		// Both children share the buzzer, but the getter reads only the node button's.
		editableButton.setBuzzer(buzzer);
		branchButton.setBuzzer(buzzer);
	}


	public Buzzer getBuzzer() {
		return editableButton.getBuzzer();
	}


	public String getLabel() {
		return editableButton.getLabel();
	}


	public void setLabel(String text) {
		editableButton.setLabel(text);
	}

	public void setLabel(Text text) {
		editableButton.setLabel(text);
	}


	public boolean getWink() {
		return editableButton.getWink();
	}


	public void setWink(boolean wink) {
		editableButton.setWink(wink);
	}


	public void addActionListener(ActionListener listener) {

	}


	public void removeActionListener(ActionListener listener) {

	}


	public ActionListener[] getActionListeners() {
		return null;
	}


	public String getActionCommand() {
		return null;
	}


	public void setActionCommand(String command) {

	}


	public void setToggleType(int toggleType) {
		editableButton.setToggleType(toggleType);
	}


	public int getToggleType() {
		return editableButton.getToggleType();
	}


	public UIPartsActionListener getActionListener(String actionkey) {
		return editableButton.getActionListener(actionkey);
	}


	public void removeActionListener(String actionkey) {
		editableButton.removeActionListener(actionkey);
	}


	public void setActionListener(String actionkey, UIPartsActionListener listener) {
		// These keyed listeners live on the node button; the branch area's listener is managed
		// separately by the branch methods below.
		editableButton.setActionListener(actionkey, listener);
	}


	public String[] getActionKeys() {
		return editableButton.getActionKeys();
	}


	public void setBranchActionListener(UIPartsActionListener listener) {
		// The branch listener is stored under the ACTION_BTN key on the branch button, so setting
		// it again replaces the earlier one.
		branchButton.setActionListener(UIPartsButtonImpl.ACTION_BTN, listener);
	}


	public void removeBranchActionListener() {
		branchButton.removeActionListener(UIPartsButtonImpl.ACTION_BTN);
	}

	/*
	 * ＋ 部分の ActionListener を取得する.
	 */
	public UIPartsActionListener getBranchActionListener() {
		return branchButton.getActionListener(UIPartsButtonImpl.ACTION_BTN);
	}


	public void addKeyListener(KeyListener listener){
		// The same key listener is added to both children, so a key event handled by both may
		// reach it twice.
		editableButton.addKeyListener(listener);
		branchButton.addKeyListener(listener);
	}


	public void removeKeyListener(KeyListener listener){
		editableButton.removeKeyListener(listener);
		branchButton.removeKeyListener(listener);
	}


	public KeyListener[] getKeyListeners(){
		return null;
	}

	public Font getFont(){
		return editableButton.getFont();
	}


	/**
	 * Get button width excluded the + button.<br>
	 * <br>
	 *
	 *
	 *<p>
	 * ｢＋｣ボタンを除いたボタンの幅を取得します。<br><br>
	 *
	 *
	 */
	public int getNodeButtonWidth(){

		// This is the node button width from the last setRect layout, e.g. 226 for a 300-wide rect
		// with a 70-wide branch and margin 4.
		return editableButton.getRect().getWidth();

	}


	public void setInvariableShape(boolean invariable) {
		// The flag is kept here as well as pushed to both children, and isInvariableShape answers
		// from this copy.
		this.invariableShape=invariable;
		editableButton.setInvariableShape(invariable);
		branchButton.setInvariableShape(invariable);
	}


	public boolean isInvariableShape() {
		return invariableShape;
	}


	/**
	 * Constitute the button's validity.<br>
	 * <br>
	 *
	 *
	 * @param leaf
	 * onlyLeaf：true
	 * else：false
	 *<p>
	 * ボタンの有効性を構成します。<br><br>
	 *
	 *
	 * @param leaf
	 * 葉のみ（子供なし）ならtrue<BR>
	 * そうでなければfalse
	 */
	public void setLeaf(boolean leaf){
		// A leaf node has no children to open, so the "+" area is both disabled and drawn as
		// disabled; a non-leaf turns both back on.
		if (leaf) {
			branchButton.setEnabled(false);
			branchButton.setDisplayEnabled(false);
		}
		else{
			branchButton.setEnabled(true);
			branchButton.setDisplayEnabled(true);
		}
	}


	public void setBranchTitle(String text){
		// The branch title is separate from the node title set by setTitle, which goes to the node
		// button.
		branchButton.setTitle(text);
	}


	public String getBranchTitle(){
		return branchButton.getTitle();
	}


	public void setGroupRepaint(boolean repaint) {
		// Only the node button receives the group repaint flag.
		editableButton.setGroupRepaint(repaint);

	}

}

package jp.co.velralio.xgp.common.uiparts4llcd;

/**
 * 本クラスでは、アクションキーに関する定数を定義します。<br>
 */
public class ActionKeyConstant {

	/** ACTION_KEY(KeyEvent)None **/
	public final static int ACTION_KEY_NON					= -1;

	/** Action Key(KeyEvent)"0" **/
	public final static int ACTION_KEY_0					= 0; 
	/** Action Key(KeyEvent)"1" **/
	public final static int ACTION_KEY_1					= 1; 
	/** Action Key(KeyEvent)"2" **/
	public final static int ACTION_KEY_2					= 2; 
	/** Action Key(KeyEvent)"3" **/
	public final static int ACTION_KEY_3					= 3; 
	/** Action Key(KeyEvent)"4" **/
	public final static int ACTION_KEY_4					= 4; 
	/** Action Key(KeyEvent)"5" **/
	public final static int ACTION_KEY_5					= 5; 
	/** Action Key(KeyEvent)"6" **/
	public final static int ACTION_KEY_6					= 6; 
	/** Action Key(KeyEvent)"7" **/
	public final static int ACTION_KEY_7					= 7; 
	/** Action Key(KeyEvent)"8" **/
	public final static int ACTION_KEY_8					= 8; 
	/** Action Key(KeyEvent)"9" **/
	public final static int ACTION_KEY_9					= 9; 
	
	/** Action Key(KeyEvent)"*" **/
	public final static int ACTION_KEY_PERIOD				= 10;
	/** Action Key(KeyEvent)"#" **/
	public final static int ACTION_KEY_SHARP				= 11;
	/** Action Key(KeyEvent)Reset **/
	public final static int ACTION_KEY_RESET				= 12;
	/** Action Key(KeyEvent)Clr/Stop **/
	public final static int ACTION_KEY_CLR_STOP				= 13;
	/** Action Key(KeyEvent)Start **/
	public final static int ACTION_KEY_START				= 14;
	/** Action Key(KeyEvent)Check **/
	public final static int ACTION_KEY_CHECK				= 15;
	
	/** Action Key(KeyEvent)OK(Jog or joy stick) **/
	public final static int ACTION_KEY_OK					= 59; 
	/** Action Key(KeyEvent)Cancel(Jog or joy stick) **/
	public final static int ACTION_KEY_CANCEL				= 60; 
	/** Action Key(KeyEvent)Right(Jog or joy stick) **/
	public final static int ACTION_KEY_RIGHT				= 61; 
	/** Action Key(KeyEvent)Left(Jog or joy stick) **/
	public final static int ACTION_KEY_LEFT					= 62; 
	/** Action Key(KeyEvent)Up(Jog or joy stick) **/
	public final static int ACTION_KEY_UP					= 63;
	/** Action Key(KeyEvent)Down(Jog or joy stick) **/
	public final static int ACTION_KEY_DOWN					= 64; 
	
	/** Action Key(KeyEvent)Key1(Function key for menu) **/
	public final static int ACTION_KEY_MENU1				= 65;
	/** Action Key(KeyEvent)Key2(Function key for menu) **/
	public final static int ACTION_KEY_MENU2				= 66;
	/** Action Key(KeyEvent)Key3(Function key for menu) **/
	public final static int ACTION_KEY_MENU3				= 67;
	
	/** Action Key(KeyEvent)Clear **/
	public final static int ACTION_KEY_CLEAR				= 33;
	/** Action Key(KeyEvent)Stop **/
	public final static int ACTION_KEY_STOP					= 34; 

    /** Action Key(KeyEvent)Origimal Type **/
    public final static int ACTION_KEY_ORG_TYPE             = 71;
    /** Action Key(KeyEvent)Darker **/
    public final static int ACTION_KEY_DARKER               = 72;
    /** Action Key(KeyEvent)Lighter **/
    public final static int ACTION_KEY_LIGHTER              = 73;
    /** Action Key(KeyEvent)Duplex/Combine **/
    public final static int ACTION_KEY_DUPLEX               = 74;
    /** Action Key(KeyEvent)Combine/Series **/
    public final static int ACTION_KEY_COMBINE_SERIES       = 75;
    /** Action Key(KeyEvent)Sort/Stapel **/
    public final static int ACTION_KEY_SORT                 = 76;

	/** Action Key(KeyEvent)SoftKey(OK) **/
	public final static int ACTION_KEY_SOFT_OK				= 250;
	/** Action Key(KeyEvent)SoftKey(Cancel) **/
	public final static int ACTION_KEY_SOFT_CANCEL			= 251;
	/** Action Key(KeyEvent)SoftKey(Simple Settings) **/
	public final static int ACTION_KEY_SIMPLE_WIN			= 89;
}

/*
 * Shows a text message in a fixed 168x64 window, one page of up to four lines at a time. The
 * constructor or setMessage splits the text on newlines and wraps each line to the label width,
 * which also fixes pageSize. create then builds one label per page row, an optional page counter
 * and any buttons set earlier. dispatchAction matches key codes for F1 to F3 and for up/down
 * paging, moves topIndex by whole pages and refreshes the labels. Message text and buttons must be
 * set before create, which reads them once.
 */
package jp.co.velralio.xgp.common.uiparts4llcd;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class UIPartsMessageDialog extends UIPartsWindowImpl {
	
	/**
	 * 一度に表示するメッセージ数
	 */
	private int pageSize;

	/**
	 * 指定された一度に表示するメッセージ数
	 */
	private int maxPageSize;

	/**
	 * 表示メッセージ行数
	 */
	private int lineCount;

	/**
	 * ページ数
	 */
	private int pageCount;
	
	/**
	 * 全てのメッセージ
	 */
	private List messages = new ArrayList(0);
	
	/**
	 * 表示用のラベルリスト
	 */
	private List labels;
	
	/**
	 * ボタン配置
	 */
	private UIPartsButtonImpl menuButton1; // 1ボタン目のボタン
	private UIPartsButtonImpl menuButton2; // 2ボタン目のボタン
	private UIPartsButtonImpl menuButton3; // 3ボタン目のボタン
	
	/**
	 * ページ表記(1/2など)表示ラベル
	 */
	private UIPartsLabelImpl pageLabel;

	/**
	 * ページ表記(1/2など)表示ラベルの位置サイズ
	 */
	private Rect pageLabelRect = new Rect(13, 50, 30, 12);
	
	/**
	 * 表示上のトップインデックス
	 */
	private int topIndex = 0;

	/**
	 * メッセージラベルのレイアウト幅のデフォルト
	 */
	private static int labelWidth = 150;
	
	/**
	 * メッセージラベルの行の高さ
	 */
	private static int rowHeight = 12;
	
	/**
	 * メッセージラベルの行の間のスペースのデフォルト
	 */
	private static int rowGap = 2;

	/**
	 * メッセージラベルの上マージンのデフォルト
	 */
	private static int topMargin = 5;
	
	/**
	 * メッセージラベルの左マージンのデフォルト
	 */
	private static int leftMargin = 9;
	
	/**
	 * アップのデフォルトキー値
	 */
	public static final int onUpKey[] = {ActionKeyConstant.ACTION_KEY_UP};
	/**
	 * ダウンのデフォルトキー値
	 */
	public static final int onDownKey[] = {ActionKeyConstant.ACTION_KEY_DOWN};	
	/**
	 * F1のデフォルトキー値
	 */
	public static final int onF1Key[] = {ActionKeyConstant.ACTION_KEY_MENU1};
	
	/**
	 * F2のデフォルトキー値
	 */
	public static final int onF2Key[] = {ActionKeyConstant.ACTION_KEY_MENU2};
	
	/**
	 * F3のデフォルトキー値
	 */
	public static final int onF3Key[] = {ActionKeyConstant.ACTION_KEY_MENU3};
	
	/**
	 * アップキーのEventType
	 */
	public static final EventType ACTION_ON_UP = EventType.ON_ITEM_SCROLL_UP;
	
	/**
	 * ダウンキーのEventType
	 */
	public static final EventType ACTION_ON_DOWN = EventType.ON_ITEM_SCROLL_DOWN;	
	
	/**
	 * コンストラクタです.
	 * @param pageSize 1つのページに表示する最大の項目数
	 * @param message 表示するメッセージ
	 */
	public UIPartsMessageDialog(int pageSize, String message) {
		super(1);
		this.pageSize = pageSize;
		// pageSize is clamped to 1..4, so 0 becomes 1 and 6 becomes 4. maxPageSize keeps this
		// clamped value so a later split can shrink pageSize without losing it.
		if(pageSize < 1) {
			this.pageSize = 1;
		} else if(pageSize > 4) {
			this.pageSize = 4;
		}
		this.maxPageSize = this.pageSize;
		if (message != null) {
			this.messages = splitMessage(message);
		}
	}
	
	/**
	 * コンストラクタです.
	 * @param pageSize 1つのページに表示する最大の項目数
	 */
	public UIPartsMessageDialog(int pageSize) {
		this(pageSize, null);
	}
	
	public void setMessage(String message) {
		// A null message keeps the previous lines and page size.
		if (message != null) {
			this.messages = splitMessage(message);
		}
	}
	
	private List splitMessage(String message) {

		// StringUtils.split drops empty tokens, so blank lines in the message vanish rather than
		// becoming empty rows.
		String[] messageLine = StringUtils.split(message, "\n");

		List splitMessage = new ArrayList();
		for (int i = 0; i < messageLine.length; i++) {
			StringLengthAdjustor adj= StringLengthAdjustor.getInstance();

			// ラベル幅に収まるように改行を挿入する
			String line = adj.appendSeparatorStr(messageLine[i], labelWidth, "F12", "\n", true);
			// The adjustor returns the line with extra newline breaks so that each piece fits
			// labelWidth. Splitting again makes every piece its own message row.
			String[] lineStrings = StringUtils.split(line, "\n");
			for (int j = 0; j < lineStrings.length; j++) {
				splitMessage.add(lineStrings[j]);
			}
		}
		this.lineCount = splitMessage.size();
		// pageSize is reset from maxPageSize and then cut to the line count. Two lines with a
		// requested size of 4 give a pageSize of 2, and an empty message gives 0 rows.
		this.pageSize = this.maxPageSize;
		if (this.lineCount < this.pageSize) {
			this.pageSize = this.lineCount;
		}
		return splitMessage;
	}

	/**
	 * Outside code cannot add children; create calls super.add directly to place its own parts.
	 */
	public void add(UIPartsComponent component) {
		// 外部からの子要素の追加は受け付けない
	}
	
	/**
	 * キーイベントを処理し、上位クラスへ転送します.<br>
	 * 
	 * @param event UIPartsActionEvent
	 * @throws UIPartsException UIPartsException
	 */
	final void dispatchAction(UIPartsActionEvent event) throws UIPartsException {
		int key;
		UIPartsActionSet set;
		int[] expected;

		// F1キーイベントハンドリング
		key = event.getKeyCode();
		// Each of the five blocks takes key codes from the matching action set when it defines
		// some, and otherwise uses the class defaults. The blocks are independent, so a key listed
		// in several sets is handled by each of them.
		set = getActionSet(EventType.ON_F1);
		
		expected = UIPartsMessageDialog.onF1Key;
		if (set != null) {
			int[] tmp = set.getActionKey();
			if (tmp != null) {
				expected = tmp;
			}
		}
		for (int j = 0; j < expected.length; j++) {
			if (key != expected[j]) {
				continue;
			}
			// The event is retyped to ON_F1 before dispatch, and this changed event is what
			// super.dispatchAction receives at the end. When no action set exists, the event is
			// still retyped but not dispatched.
			event.setSource(this);
			event.setEventType(EventType.ON_F1);
			if (set != null) {
				set.dispatch(event);
			}
			break;
		}

		// F2キーイベントハンドリング
		key = event.getKeyCode();
		set = getActionSet(EventType.ON_F2);
		
		expected = UIPartsMessageDialog.onF2Key;
		if (set != null) {
			int[] tmp = set.getActionKey();
			if (tmp != null) {
				expected = tmp;
			}
		}
		for (int j = 0; j < expected.length; j++) {
			if (key != expected[j]) {
				continue;
			}
			event.setSource(this);
			event.setEventType(EventType.ON_F2);
			if (set != null) {
				set.dispatch(event);
			}
			break;
		}

		// F3キーイベントハンドリング
		key = event.getKeyCode();
		set = getActionSet(EventType.ON_F3);
		
		expected = UIPartsMessageDialog.onF3Key;
		if (set != null) {
			int[] tmp = set.getActionKey();
			if (tmp != null) {
				expected = tmp;
			}
		}
		for (int j = 0; j < expected.length; j++) {
			if (key != expected[j]) {
				continue;
			}
			event.setSource(this);
			event.setEventType(EventType.ON_F3);
			if (set != null) {
				set.dispatch(event);
			}
			break;
		}

		// 上カーソルキーイベントハンドリング(ページ送り)
		key = event.getKeyCode();
		// The page-scroll action set supplies only the key codes here. Paging is done locally and
		// nothing is dispatched to it.
		set = getActionSet(EventType.ON_PAGE_SCROLL_UP);
		
		expected = UIPartsMessageDialog.onUpKey;
		if (set != null) {
			int[] tmp = set.getActionKey();
			if (tmp != null) {
				expected = tmp;
			}
		}
		for (int j = 0; j < expected.length; j++) {
			if (key != expected[j]) {
				continue;
			}
			// Moves back one page unless that would go below zero. With pageSize 3, topIndex 3
			// goes to 0, and topIndex 0 stays.
			if (topIndex - pageSize >= 0) {
				topIndex -= pageSize;	
				updateLabels();
			}
			repaintLabels();
			break;
		}

		// 下カーソルキーイベントハンドリング(ページ送り)
		key = event.getKeyCode();
		set = getActionSet(EventType.ON_PAGE_SCROLL_DOWN);
		
		expected = UIPartsMessageDialog.onDownKey;
		if (set != null) {
			int[] tmp = set.getActionKey();
			if (tmp != null) {
				expected = tmp;
			}
		}
		for (int j = 0; j < expected.length; j++) {
			if (key != expected[j]) {
				continue;
			}
			
			// Advances only if the next page starts on an existing line. With 5 lines and pageSize
			// 4, topIndex 0 moves to 4, then stays at 4 because 8 is not below 5.
			if (topIndex + pageSize < messages.size()) {
				topIndex += pageSize;
				updateLabels();
			}
			repaintLabels();
			break;
		}

		// Every key, matched or not, is passed on to the window's own handling.
		super.dispatchAction(event);
	}
	
	private void repaintLabels() {
		// labels is built in create, so key handling assumes create has already run.
		for (int i = 0; i < labels.size(); i++) {
			UIPartsLabelImpl label = (UIPartsLabelImpl)labels.get(i);
			label.repaint();
		}
		if (pageLabel != null) {
			pageLabel.repaint();
		}
	}
	private void updateLabels() {
		for (int i = 0; i < labels.size(); i++) {
			UIPartsLabelImpl label = (UIPartsLabelImpl)labels.get(i);
			String message = "";
			// メッセージ数を超える行は空文字を表示する
			if (topIndex + i < messages.size()) {
				message = (String)messages.get(topIndex + i);
			}
			label.setTitle(message);
		}
		if (pageLabel != null) {
			// The page number comes from integer division. With five lines and pageSize 4,
			// topIndex 4 gives page 2, shown as "2/2".
			int currentPage = (topIndex / pageSize) + 1;
			pageLabel.setTitle(currentPage + "/" + pageCount);
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void create() {

		int buttonHeight = 16;	// 下部ボタン領域の高さ
		
		// window の大きさは固定
		setRect(new Rect(0, 0, 168, 64));
						
		// ユーザ指定のボタンが存在する場合、ボタンを生成
		if (menuButton1 != null) {
			super.add(menuButton1);
		}
		if (menuButton2 != null) {
			super.add(menuButton2);
		}
		if (menuButton3 != null) {
			super.add(menuButton3);
		}
		
		// １ページに表示する件数分のラベルをリストに保持しておく
		labels = new ArrayList(pageSize);

		// ラベル表示領域をラベル配置に応じて計算
		int labelCrop; // ラベル表示領域の高さ
	    // In the 64-pixel window, rows get 64-16-5 = 43 pixels above the button band, or 59 when
	    // four rows are shown and the band is used as well.
	    labelCrop = getRect().getHeight() -buttonHeight -topMargin;
	    if (pageSize == 4) {
	        labelCrop = getRect().getHeight() - topMargin; // ボタンの分を足す
        }

		// 最上行の表示開始位置を計算
		int labelYr = (labelCrop - (rowHeight + rowGap) * pageSize) / 2 + topMargin;

		// Rows are centred in that area using integer division. pageSize 3 gives (43-42)/2+5 = 5,
		// with rows at 5, 19 and 33. pageSize 4 gives (59-56)/2+5 = 6, with rows at 6, 20, 34 and
		// 48.
		for (int i = 0; i < pageSize; i++) {
			UIPartsLabelImpl label = new UIPartsLabelImpl();
			label.setRect(new Rect(leftMargin, labelYr + i * (rowHeight + rowGap),
					labelWidth, rowHeight));
			label.setHorizontalAlignment(UIPartsLabelImpl.HORIZONTAL_ALIGNMENT_LEFT);
			labels.add(label);
			super.add(label);
		}
		// 1ページの表示数だけでは表示しきれない数のメッセージが設定されていれば
		// ページラベルを表示状態にする。
			
		pageCount = (int)Math.ceil((double)this.messages.size() / (double)pageSize);
		// pageCount is the ceiling of lines over pageSize; 5 lines at 4 per page gives 2. The page
		// counter label is therefore created only when there is more than one page.
		if (pageCount > 1) {
			pageLabel = new UIPartsLabelImpl();
			if (pageLabelRect != null) {
				pageLabel.setRect(pageLabelRect);
			}
			super.add(pageLabel);
		}
		// Fills the first page and the page counter before super.create is called.
		updateLabels();
			
		super.create();		
	}	
	
	/**
	 * メニューボタン1のタイトルにテキストを設定します.<br>
	 *
	 * @param title タイトル
	 */
	public void setMenuButton1(String title) {
		// Each button takes one third of the 168-pixel width (x 0, 56, 112) in the band starting
		// at y 49. It is added only if this is called before create, and a later call replaces the
		// object.
		menuButton1 = new UIPartsButtonImpl();
		menuButton1.setRect(new Rect(0,49,56,15));
		menuButton1.setTitle(title);
	}
	
	/**
	 * メニューボタン2のタイトルにテキストを設定します.<br>
	 *
	 * @param title タイトル
	 */
	public void setMenuButton2(String title) {
		menuButton2 = new UIPartsButtonImpl();
		menuButton2.setRect(new Rect(56,49,56,15));
		menuButton2.setTitle(title);
	}
	
	/**
	 * メニューボタン3のタイトルにテキストを設定します.<br>
	 *
	 * @param title タイトル
	 */
	public void setMenuButton3(String title) {
		menuButton3 = new UIPartsButtonImpl();
		menuButton3.setRect(new Rect(112,49,56,15));
		menuButton3.setTitle(title);
	}

	/**
	 * ページラベルの配置位置を返します.
	 * 
	 * @return ページラベルの配置位置
	 */
	public Rect getPageLabelRect() {
		return pageLabelRect;
	}

	/**
	 * ページラベルの配置位置を設定します.<br>
	 * @param pageLabelRect ページラベルの配置位置
	 */
	public void setPageLabelRect(Rect pageLabelRect) {
		// Read only in create; a null value leaves the page counter without a rect of its own.
		this.pageLabelRect = pageLabelRect;
	}
}

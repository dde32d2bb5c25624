/*
 * Wraps a Simple Panel Label as a UI part. The setters turn string options (alignment, reverse
 * type, box type) into the Label's enum settings, and create places the Label at the part's
 * absolute position inside the window container. Reverse and enabled state are kept in fields and
 * merged by updateAttributeType into a single attribute type, so setEnabled and setReverse each
 * recompute it from both. create needs the part's rect and window to be set first, and destroy
 * detaches the Label from the window.
 */
package jp.co.velralio.xgp.common.uiparts4llcd;

import java.util.Map;

import jp.co.velralio.dsdk.simplepanel.AttributeType;
import jp.co.velralio.dsdk.simplepanel.Component;
import jp.co.velralio.dsdk.simplepanel.Container;
import jp.co.velralio.dsdk.simplepanel.Font;
import jp.co.velralio.dsdk.simplepanel.HorizontalAlignment;
import jp.co.velralio.dsdk.simplepanel.Label;
import jp.co.velralio.dsdk.simplepanel.VerticalAlignment;

/**
 * ラベルUIPartsの実装クラスです.<br>
 */
public class UIPartsLabelImpl extends UIPartsComponentImpl {

	// サポートするパラメタ<p>
	/** 垂直位置指定：上部揃え */
	public static final String VERTICAL_ALIGNMENT_TOP = "top";

	/** 垂直位置指定：中央揃え */
	public static final String VERTICAL_ALIGNMENT_MIDDLE = "middle";

	/** 水平位置指定：左揃え */
	public static final String HORIZONTAL_ALIGNMENT_LEFT = "left";

	/** 水平位置指定：中央揃え */
	public static final String HORIZONTAL_ALIGNMENT_CENTER = "center";

	/** 反転描画指定：反転無し */
	public static final String REVERSE_TYPE_NON = "non";

	/** 反転描画指定：反転有り */
	public static final String REVERSE_TYPE_REVERSE = "reverse";

	/** 反転描画指定：ReverseMessage属性 */
	public static final String REVERSE_TYPE_MESSAGE = "message";

	/** 囲み線描画指定：囲み線無し */
	public static final String BOX_TYPE_NON = "non";

	/** 囲み線描画指定：四角 */
	public static final String BOX_TYPE_SQUARE = "square";

	/** 囲み線描画指定：下線 */
	public static final String BOX_TYPE_UNDERLINED = "underlined";

	/** 垂直位置指定 */
	private String verticalAlignment = VERTICAL_ALIGNMENT_MIDDLE;

	/** 水平位置指定 */
	private String horizontalAlignment = HORIZONTAL_ALIGNMENT_CENTER;

	/** Simple Panelのラベルインスタンス */
	private Label label;

	/** ラベルに表示する文字列 */
	private String title = "";

	/** 反転状態 true:反転 false:通常描画 */
	private boolean reverse = false;

	/** ReverseMessage属性 */
	private boolean reverseMessage = false;

    /**
     * コンストラクタです.<br>
     */
    public UIPartsLabelImpl() {
        super();
        // The label is private and assigned only here, and most methods below call into it.
        label = new Label();
    }

    /**
     * コンストラクタです.<br>
     * ラベルインスタンスは生成しません.<br>
     * 
     * @param isInit 未使用
     */
    public UIPartsLabelImpl(boolean isInit) {
        super();
    }

    /**
     * {@inheritDoc}
     */
    public void setAttributes(Map map) throws UIPartsException {
    	super.setAttributes(map);
    }
    
    /**
     * {@inheritDoc}
     */
    public String getAttribute(String name) {
    	return super.getAttribute(name);
    }
    
    /************************************************************
     * public method
     ************************************************************/
	/**
	 * ラベルに表示する文字列の水平位置を設定します.<br>
	 * 
	 * @param horizontalAlignment 水平位置
	 * @see UIPartsLabelImpl#HORIZONTAL_ALIGNMENT_LEFT HORIZONTAL_ALIGNMENT_LEFT
	 * @see UIPartsLabelImpl#HORIZONTAL_ALIGNMENT_CENTER HORIZONTAL_ALIGNMENT_CENTER
	 */
    public void setHorizontalAlignment(String horizontalAlignment) {
		this.horizontalAlignment = horizontalAlignment;
		// Any value other than "left", null included, falls back to centering, and the raw string
		// is still stored.
		if (HORIZONTAL_ALIGNMENT_LEFT.equals(this.horizontalAlignment)) {
			label.setHorizontalAlignment(HorizontalAlignment.LEFT);
		} else {
			label.setHorizontalAlignment(HorizontalAlignment.CENTER);
		}
	}

	/**
	 * ラベルに表示する文字列の垂直位置を設定します.<br>
	 * 
	 * @param verticalAlignment 垂直位置
	 * @see UIPartsLabelImpl#VERTICAL_ALIGNMENT_TOP VERTICAL_ALIGNMENT_TOP
	 * @see UIPartsLabelImpl#VERTICAL_ALIGNMENT_MIDDLE VERTICAL_ALIGNMENT_MIDDLE
	 */
	public void setVerticalAlignmentt(String verticalAlignment) {
		this.verticalAlignment = verticalAlignment;
		// Any value other than "top", null included, gives middle alignment.
		if (VERTICAL_ALIGNMENT_TOP.equals(this.verticalAlignment)) {
			label.setVerticalAlignment(VerticalAlignment.TOP);
		} else {
			label.setVerticalAlignment(VerticalAlignment.MIDDLE);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void create() {
		// The Label is placed in absolute window coordinates from getAbsPoint, with width and
		// height from the part's rect. getWindow must return a Container for these casts to
		// succeed.
		Point abspt = getAbsPoint();
		((Component) label).setBounds(abspt.getX(), abspt.getY(), getRect().getWidth(), getRect().getHeight());
		((Container) getWindow()).add(label);
	}

	/**
	 * {@inheritDoc}
	 */
	public void setEnabled(boolean enable) {
		super.setEnabled(enable);
		label.setEnable(enable);
		// Passes the stored reverse flags so enabling or disabling keeps the current inverse look.
		// For example, a reversed label changes from INVERSE to INV_GRAY when disabled.
		updateAttributeType(enable, isReverse(), reverseMessage);
	}

	/**
	 * {@inheritDoc}
	 */
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		label.setVisible(visible);
	}

	/**
	 * {@inheritDoc}
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setTitle(String title) {
		// The full title is kept for getTitle even when the shown text is shortened. title must be
		// non-null because length() is called on it.
		this.title=title;
		String run_title = title;
		// 30文字を超える場合は省略表示
		if (title.length() > 30) {
			// Worked case: a 31-character title shows its first 29 characters, while a title of
			// exactly 30 characters is shown whole.
			run_title = title.substring(0, 29);
		}
		label.setText(run_title);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @category UIPartsLabelImpl Interface
	 */
	public void setFont(Font font) {
		label.setFont(font);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @category UIPartsLabelImpl Interface
	 */
	public Font getFont() {
		return label.getFont();
	}

	/**
	 * {@inheritDoc}
	 */
	public void repaint() {
		label.repaint();
	}

	/**
	 * 表示文字列を反転表示するかどうかを設定します.
	 * @param reverse 反転する場合はtrueを指定します.
	 */
	public void setReverse(boolean reverse) {
		// The one-argument form always clears reverseMessage.
		setReverse(reverse, false);
	}
	
	/**
	 * 表示文字列が反転表示かどうかを判定します.<br>
	 * 
	 * @return true:反転 false:通常描画
	 */
	public boolean isReverse() {
		return reverse;
	}

	/**
	 * 表示文字列を反転表示するかどうかを設定します.
	 * @param reverse 反転する場合はtrueを指定します.
	 * @param reverseMessage ReverseMessage属性を有効化したい場合にtrueを指定します.
	 */
	public void setReverse(boolean reverse, boolean reverseMessage) {
		this.reverse = reverse;
		this.reverseMessage = reverseMessage;
		// Uses the current enabled state from the superclass, so a reverse change does not undo
		// graying.
		updateAttributeType(isEnabled(), reverse, reverseMessage);
	}

	/**
	 * 状態に応じたラベルの描画属性を設定します.
	 * @param enable enableの状態
	 * @param reverse 反転する場合はtrueを指定します.
	 * @param reverseMessage ReverseMessage属性を有効化したい場合にtrueを指定します.
	 */
	private void updateAttributeType(boolean enable, boolean reverse, boolean reverseMessage) {
		// Maps the three flags to one attribute. Reverse with reverseMessage gives INV_MESSAGE
		// whatever the enable state. Reverse alone gives INVERSE, or INV_GRAY when disabled.
		// Without reverse the result is NONE or GRAY, and reverseMessage is ignored.
		if (reverse) {
			if (reverseMessage) {
				label.setAttributeType(AttributeType.INV_MESSAGE);
			} else {
				if (enable) {
					label.setAttributeType(AttributeType.INVERSE);
				} else {
				    label.setAttributeType(AttributeType.INV_GRAY);
                }
			}
		} else {
			if (enable) {
				label.setAttributeType(AttributeType.NONE);
			} else {
				label.setAttributeType(AttributeType.GRAY);
			}
		}
	}

	/**
	 * 反転描画状態を取得します.
	 * @return 反転描画状態
	 */
	public String getReverseType() {
		return reverseType;
	}

	/**
	 * 反転描画状態を設定します.
	 * @param reverseType 反転描画状態
	 * @see UIPartsLabelImpl#REVERSE_TYPE_NON REVERSE_TYPE_NON
	 * @see UIPartsLabelImpl#REVERSE_TYPE_REVERSE REVERSE_TYPE_REVERSE
	 * @see UIPartsLabelImpl#REVERSE_TYPE_MESSAGE REVERSE_TYPE_MESSAGE
	 */
	public void setReverseType(String reverseType) {
		// The string is stored before it is checked, so getReverseType returns even an
		// unrecognized value. In that case the label keeps its previous reverse state. Before any
		// call, the field's default "non" is returned without the label being touched.
		this.reverseType = reverseType;
		if (REVERSE_TYPE_NON.equals(reverseType)) {
			setReverse(false);
		} else if (REVERSE_TYPE_REVERSE.equals(reverseType)) {
			setReverse(true);
		} else if (REVERSE_TYPE_MESSAGE.equals(reverseType)) {
			// Within this method, only this branch turns reverseMessage on.
			setReverse(true, true);
		} else {
            System.out.println("Bad parameter. - setReverseType()");
		}
	}
	/**
	 * 囲み線描画指定を取得します.
	 * @return 囲み線描画指定
	 */
	public String getBoxType() {
		return boxType;
	}

	/**
	 * 囲み線描画指定を設定します.
	 * @param boxType 囲み線描画指定
	 * @see UIPartsLabelImpl#BOX_TYPE_NON BOX_TYPE_NON
	 * @see UIPartsLabelImpl#BOX_TYPE_SQUARE BOX_TYPE_SQUARE
	 * @see UIPartsLabelImpl#BOX_TYPE_UNDERLINED BOX_TYPE_UNDERLINED
	 */
	public void setBoxType(String boxType) {
		// As with reverseType, the raw string is stored even when it matches no constant. Each
		// call installs a new Box object on the label.
		this.boxType = boxType;
		if (BOX_TYPE_NON.equals(boxType)) {
			label.setBox(new Label.Box(Label.Box.Decoration.NONE));
		} else if (BOX_TYPE_SQUARE.equals(boxType)) {
			label.setBox(new Label.Box(Label.Box.Decoration.SQUARE));
		} else if (BOX_TYPE_UNDERLINED.equals(boxType)) {
			label.setBox(new Label.Box(Label.Box.Decoration.UNDERLINED));
		} else {
		    // デフォルトはボーダーなしにしておく
			label.setBox(new Label.Box(Label.Box.Decoration.NONE));
		}
	}

	/**
	 * 反転描画状態.
	 */
	private String reverseType = REVERSE_TYPE_NON;

	/**
	 * 囲み線描画指定.
	 */
	private String boxType = BOX_TYPE_NON;

	/*
	 * (非 Javadoc)
	 * @see jp.co.velralio.xgp.common.uiparts4llcd.UIPartsComponentImpl#destroy()
	 */
	public void destroy() {
		// The Label is detached and dropped only when a window is present. Without one, the
		// reference stays and only the superclass cleanup runs.
		Container cn = getWindow();
		if(cn != null) {
			cn.remove(label);
			label = null;
		}
		super.destroy();
	}

}

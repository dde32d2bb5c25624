/*
 * Looks up one of three font codes in a table of name and encoding pairs and stores a size on the
 * chosen entry. Each PdFont has its own table, so the size set by one instance never shows in
 * another.
 */
package jp.co.velralio.dsdk.document.pdf;

/**
 * フォントを表します。
 * <p>
 * 以下の3つのフォントが選択可能です(コンストラクタで選択します)。<br>
 * ＜フォント名,フォントコード,エンコード＞<br>
 * ・Helvetica(HELVETICA)=0,Cp1252<br>
 * ・MS-Gothic(MSGOTHIC)=1,MS932<br>
 * ・MS-Mincho(MSMINCHO)=2,MS932<br>
 * 
 */
public class PdFont {

	/**
	 * These values are the IDs held in the fontinfo table, and they are the only ones the
	 * constructor accepts.
	 */
	public static final int HELVETICA = 0;
	public static final int MSGOTHIC = 1;
	public static final int MSMINCHO = 2;

	/**
	 * PdFontのコンストラクタです。
	 * 
	 * @param fontID
	 *            フォント指定ID
	 * @param fontSize
	 *            フォントサイズ
	 */
	public PdFont(int fontID, int fontSize) {
		// Field initializers run before the constructor body, so fontinfo is already filled when
		// this linear search runs; an unknown ID leaves theFontInfo null and throws, and the size
		// is stored unchecked, so zero or negative values pass.
		for (int i = 0; i < fontinfo.length; i++) {
			if (fontID == fontinfo[i].getID()) {
				theFontInfo = fontinfo[i];
				break;
			}
		}
		if (theFontInfo != null) {
			theFontInfo.setFontSize(fontSize);
		} else {
			throw new IllegalArgumentException("PdFont Not Found.");
		}
	}

	/**
	 * このオブジェクトのフォントサイズを返します。
	 * 
	 * @return フォントサイズ
	 */
	public int getSize() {
		return theFontInfo.getFontSize();
	}

	/**
	 * このオブジェクトのフォント名を返します。
	 * 
	 * @return フォント名
	 */
	public String getFontName() {
		return theFontInfo.getFontName();
	}

	/**
	 * このオブジェクトのフォントエンコードを返します。
	 * 
	 * @return フォントエンコード
	 */
	public String getFontEncode() {
		return theFontInfo.getEncode();
	}

	/**
	 * An inner (non-static) class, so each PdFont builds its own three entries rather than sharing
	 * them.
	 */
	private class FontInfo {
		private int id = 0;
		private int size = 0;
		private String fontName = null;
		private String encode = null;

		FontInfo(int id, String fontName, String encode) {
			this.id = id;
			this.fontName = fontName;
			this.encode = encode;
		}

		public void setFontSize(int size) {
			this.size = size;
		}

		public int getFontSize() {
			return size;
		}

		public int getID() {
			return id;
		}

		public String getFontName() {
			return this.fontName;
		}

		public String getEncode() {
			return this.encode;
		}
	}

	// フォントデータ-----------------
	private final FontInfo[] fontinfo = {
			new FontInfo(HELVETICA, "Helvetica", "Cp1252"),
			new FontInfo(MSGOTHIC, "MS-Gothic", "MS932"),
			new FontInfo(MSMINCHO, "MS-Mincho", "MS932") };
	/**
	 * Points at one entry of this instance's own fontinfo array; it is null only while the
	 * constructor is running.
	 */
	private FontInfo theFontInfo = null;
	// -----------------------------------------------

}

/*
 * Shows a modal boot dialog centred on the xlet's parent frame, with a localized message split
 * into one label per line. initialize must run first: it finds the frame and picks the font. When
 * stretching is on, it also reads layout sizes from a properties file keyed by panel mode. showGUI
 * builds and shows the dialog. destroyGUI disposes it, may open the trial start dialog, and drops
 * the cached properties.
 */
package jp.co.velralio.xgp.sdip.apl;

import com.velralio.ris.xgp.sdip.apl.system.XGPSystem;

import java.io.FileInputStream;
import java.util.Properties;

import jp.co.velralio.dsdk.panel.Component;
import jp.co.velralio.dsdk.panel.Container;
import jp.co.velralio.dsdk.panel.Dialog;
import jp.co.velralio.dsdk.panel.Font;
import jp.co.velralio.dsdk.panel.Frame;
import jp.co.velralio.dsdk.panel.ImageIcon;
import jp.co.velralio.dsdk.panel.Label;
import jp.co.velralio.dsdk.panel.PanelMode;
import jp.co.velralio.dsdk.panel.Window;
import jp.co.velralio.dsdk.xlet.XletContext;
import jp.co.velralio.xgp.common.uc.TrialLicenceInfo;
import jp.co.velralio.xgp.common.uc.UCBootScreen;
import jp.co.velralio.xgp.common.util.ResourceMapper;
import jp.co.velralio.xgp.sdip.apl.util.DialogUtils;
import jp.co.velralio.xgp.sdip.apl.util.Language;
import jp.co.velralio.xgp.sdip.apl.util.StateLogUtil;
import jp.co.velralio.xgp.sdip.apl.util.XgAppUtil;

/**
 * BootScreenの共通処理デフォルト実装
 */
public class BootScreen implements UCBootScreen {
	private Dialog dialog;

	private Window window;
	private Font font = Font.RMF26;
	private String message;
	private Properties properties = null;
	private int frameWidth;
	private int frameHeight;
	/**
	 * Default layout in pixels. These values are used when stretching is off, or when a property
	 * is missing or not a number.
	 */
	private int dialogWidth = 616;
	private int dialogHeight = 336;
	private int iconX = 40;
	private int iconY = 28;
	private int messageX = 96;
	private int messageY = 32;
	private int messageWidth = 480;
	private int messageHeight = 26;

	public void initialize(XletContext context) {
		try {
			// 親ウィンドウを取得する。
			Component component = context.getContainer();
			// Walks up the parents to the first Frame; if none is found, window ends up null.
			while (!(component instanceof Frame)) {
				if ((component = component.getParent()) == null)
					break;
			}
			window = (Frame) component;

			// 親ウィンドウの幅と高さを取得する。
			Language lang = XGPSystem.getCurrentLanguage();
			frameWidth = window.getWidth();
			frameHeight = window.getHeight();
			if (XgAppUtil.isStretchOn()) {
				// 設定ファイルの値を読み込む。
				dialogWidth = getIntProperty("dialog.w", dialogWidth);
				dialogHeight = getIntProperty("dialog.h", dialogHeight);
				iconX = getIntProperty("icon.x", iconX);
				iconY = getIntProperty("icon.y", iconY);
				messageX = getIntProperty("message.x", messageX);
				messageY = getIntProperty("message.y", messageY);
				messageWidth = getIntProperty("message.w", messageWidth);
				messageHeight = getIntProperty("message.h", messageHeight);

				// Sizes are measured against an 800 by 444 frame. A 320 by 240 frame gives ratios
				// of 0.4 and about 0.54, both below 1, so the smaller font is chosen. The font
				// changes only when both ratios are below 1.
				float xratio = ((float) frameWidth / (float) 800);
				float yratio = ((float) frameHeight / (float) 444);
				if (xratio < 1 && yratio < 1) {
					// QVGAの場合
					// 小さい設定に変更
					font = Font.RMF17W;
					// ただし多言語の場合
					if (lang != null && lang.isMultibyte()) {
						// 多言語用のフォントでないとメッセージが切れてしまう
						font = Font.F16;
					}
				}
			} else {
				if (lang != null && lang.isMultibyte()) {
					// 多言語用のフォントでないとメッセージが切れてしまう
					font = Font.F24;
				}
			}

			// 装置言語でメッセージを取得する
			ResourceMapper rm = new ResourceMapper();
			// If lang is null or the lookup throws, the message is fetched again with a null
			// locale. Any failure there ends in an IllegalStateException from the outer catch.
			try {
				message = rm.getString("sdipesac", lang.getLocale(),
						"SDiP_LCD_B368");
			} catch (Exception e) {
				message = rm.getString("sdipesac", null, "SDiP_LCD_B368");
			}
		} catch (Exception ex2) {
			throw new IllegalStateException();
		}
	}

	/**
	 * 装置の正常起動中に表示する画面を構築するメソッド。 <br/>
	 */
	public void showGUI()

	{
		// ダイアログを生成する。
		dialog = new Dialog(window);
		// ダイアログの位置とサイズを設定する。
		int x = (frameWidth - dialogWidth) / 2;
		// With the defaults on an 800 by 444 frame, the dialog sits at x 92, y 54.
		int y = (frameHeight - dialogHeight) / 2;
		dialog.setLocation(x, y);
		dialog.setSize(dialogWidth, dialogHeight);
		// ダイアログの外観を設定する。
		dialog.setAppearance(Window.Appearance.COL_XW_D_01B);
		// ダイアログをモーダルにする。
		dialog.setModal(true);

		// アイコンを設定する。
		ImageIcon icon = new ImageIcon(ImageIcon.Builtin.C002DDIA);
		icon.paintIcon(dialog, iconX, iconY);

		// 改行を改行コードですべて区切る。
		String msg = this.message;
		int index = 0;
		int p = 1;
		// Each line before a newline gets its own label, and at most 6 labels are made this way.
		// The remainder, including any further newlines, goes into one final label. A message
		// ending in a newline leaves an empty remainder, so no extra label is added.
		while ((index = msg.indexOf("\n")) != -1) {
			// 指定回数を超えたらループをやめる。
			if (p >= 7)
				break;
			// ラベルを生成する。
			String s = msg.substring(0, index);
			Label label = createLabel(s, p);
			dialog.add(label);
			// 次の行へ進む。
			msg = msg.substring(index + "\n".length());
			p++;
		}
		// 残りの文字列をラベルに設定する。
		if (msg.length() != 0) {
			String s = "";
			if (index != -1) {
				s = msg.substring(0, index);
			}
			Label label = createLabel(msg, p);
			dialog.add(label);
		}

		// 表示する。
		dialog.show();

		// ログ書き込み
		StateLogUtil
				.getInstance()
				.writeLog("XG-SD", "BootScreen is displayed.", "BootScreen",
						"showGUI");
	}

	/**
	 * Labelを生成し、返すメソッド。<br/>
	 *
	 * @param s
	 *            設定文字列
	 * @param p
	 *            行位置
	 *            <br/>
	 */
	private Label createLabel(String s, int p) {
		// ラベルを生成する。
		Label label = new Label();

		// 設定ファイルの値でラベルのサイズと位置をセットする。
		label.setLocation(messageX, messageY * p);
		label.setSize(messageWidth, messageHeight);
		label.setFont(font);
		label.setText(s);

		return label;
	}

	/**
	 * プロパティファイルから数値を取得するメソッド。 プロパティ名は"[パネルモード].bootscreen.[key]"の形式を利用する。
	 * 値が数値にならなければ、既定値を返す。<br/>
	 *
	 * @param key
	 *            キー文字列
	 * @param defaultValue
	 *            既定値
	 * @return 整数値
	 *         <br/>
	 */
	private int getIntProperty(String key, int defaultValue) {
		// プロパティファイルがなければ読み込む。
		if (properties == null) {
			// The file is loaded once and cached until destroyGUI. If loading fails, the set stays
			// empty and every lookup returns its default.
			String path = System.getProperty("xgp.installPath")
					+ "etc/boot-screen.properties";
			properties = new Properties();
			try {
				properties.load(new FileInputStream(path));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// 読み込んだプロパティから値を取り出す。
		String name = PanelMode.getPanelMode().toLowerCase() + ".bootscreen."
				+ key;

		String value = properties.getProperty(name);
		try {
			// A missing property gives null, which parseInt rejects, so the default is returned.
			return Integer.parseInt(value);
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public void destroyGUI() {
		// ダイアログを閉じる。
		if (dialog != null) {
			dialog.dispose();

			// 試用版の場合は試用開始ダイアログを表示する。
			if(!XgAppUtil.isRIS() && TrialLicenceInfo.isTrial()){
				// The trial start dialog is offered only when a boot dialog was actually shown.
				DialogUtils.showStartingTrialDialog();
			}

			dialog = null;
		}

		// プロパティファイルを破棄する。
		if (properties != null) {
			properties.clear();
			properties = null;
		}
	}
}

/*
 * Immutable holder for one conversion step: the source and destination version and grade.
 * RouteSelector builds ordered lists of these.
 */
package jp.co.velralio.xgp.sdip.xgconverter.impl;

/**
 * 変換パスのための情報を格納するデータクラスです。
 * このクラスは、バックアップデータと変換目標の情報を管理しています。
 */
public class RouteInfo {
	public final String srcVersion;
	public final String srcGrade;
	public final String destVersion;
	public final String destGrade;
	
	public RouteInfo(String srcVersion, String srcGrade, String destVersion, String destGrade) {
		this.srcVersion = srcVersion;
		this.srcGrade = srcGrade;
		this.destVersion = destVersion;
		this.destGrade = destGrade;
	}

	/**
	 * Prints each field on its own line, and every line, including the last, ends with a newline;
	 * null fields print as "null".
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("srcVersion:");
		sb.append(srcVersion);
		sb.append("\n");
		sb.append("srcGrade:");
		sb.append(srcGrade);
		sb.append("\n");
		sb.append("destVersion:");
		sb.append(destVersion);
		sb.append("\n");
		sb.append("destGrade:");
		sb.append(destGrade);
		sb.append("\n");
			
		return sb.toString();
	}
}

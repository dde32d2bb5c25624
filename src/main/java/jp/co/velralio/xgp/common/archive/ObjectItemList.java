package jp.co.velralio.xgp.common.archive;

import java.util.ArrayList;
import java.util.List;

/**
 * The entries of an archive setting, by type: folders (FOL), files (FIL) and the methods
 * invoked before/after compress (IBC/IAC) and before/after uncompress (IBU/IAU).
 */
class ObjectItemList
{
	/**
	 * Each list keeps insertion order, which is the sorted key order of the setting. Hooks run in
	 * that order.
	 */
	private final List fol = new ArrayList();
	private final List fil = new ArrayList();
	private final List cbi = new ArrayList();
	private final List cai = new ArrayList();
	private final List ubi = new ArrayList();
	private final List uai = new ArrayList();

	/**
	 * The getters return the live lists, not copies.
	 */
	public List getFol() { return fol; }
	public List getFil() { return fil; }
	public List getCbi() { return cbi; }
	public List getCai() { return cai; }
	public List getUbi() { return ubi; }
	public List getUai() { return uai; }

	public void addFol(ObjectItem item) { fol.add(item); }
	public void addFil(ObjectItem item) { fil.add(item); }
	public void addCbi(ObjectItem item) { cbi.add(item); }
	public void addCai(ObjectItem item) { cai.add(item); }
	public void addUbi(ObjectItem item) { ubi.add(item); }
	public void addUai(ObjectItem item) { uai.add(item); }
}

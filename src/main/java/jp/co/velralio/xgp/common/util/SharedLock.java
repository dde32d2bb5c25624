package jp.co.velralio.xgp.common.util;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;

/**
 * 共有ロック制御クラス
 * <br>
 * 本インスタンスは、一つのプロセス内で、ロック制御が必要な業務では、
 * 必ず新しいインスタンスを作成して使用してください。
 * ロックの保持時間を、可能な限り短くしてください。
 * Reentrantロックになっています。
 *
 */

public class SharedLock
{
	private String _lockName = null;
	private long _interval = 100;		// [default] 0.1 sec
	private long _tryCount = 600;		// [default] 60 sec => 1 min.
	/**
	 * Lock names are held in one static set shared by every instance in this class loader. A name
	 * is locked for as long as it is in the set, and the lock covers only this process.
	 */
	private static HashSet _lockKeys = new HashSet();
	private int _haveLock = 0;
	/**
	 * 共有ロック
	 *
	 * @param dirPath	ディレクトリパス
  	 * @param lockName	ロックオブジェクト名
	 *
	 */
	public SharedLock(String dirPath, String lockName) {
		try
		{
			File f = new File(dirPath, lockName);
			// The canonical path makes different spellings of the same file map to a single lock
			// name.
			_lockName = f.getCanonicalPath();
		}
		catch (IOException ioe)
		{
			throw new IllegalStateException();
		}
	}
	/**
	 * 共有ロック
	 *
	 * @param dirPath	ディレクトリパス
  	 * @param lockName	ロックオブジェクト名
	 * @param interval	リトライ間隔(ミリ秒)
	 * @param tryCount	リトライ回数
	 *
	 */
	public SharedLock(String dirPath, String lockName, long interval, int tryCount) {
		this(dirPath, lockName);
		_interval = interval;
		_tryCount = tryCount;
	}
	/**
	 * 共有ロック
	 *
  	 * @param lockName	ロックオブジェクト名
	 *
	 */
	public SharedLock(String lockName) {
		_lockName = lockName;
	}
	/**
	 * 共有ロック
	 *
  	 * @param lockName	ロックオブジェクト名
	 * @param interval	リトライ間隔(ミリ秒)
	 * @param tryCount	リトライ回数
	 *
	 */
	public SharedLock(String lockName, long interval, int tryCount) {
		this(lockName);
		_interval = interval;
		_tryCount = tryCount;
	}
	/**
	 * ロック
	 *
	 */
	public synchronized void lock() {
		// Re-entry is counted per instance. Another instance with the same name does not share
		// this count and must wait.
		if (0 < _haveLock)
		{
			++_haveLock;
			return;
		}
		// The loop polls up to tryCount times, sleeping interval milliseconds between tries. The
		// defaults give 600 × 100 ms = 60 s before IllegalStateException is thrown.
		for (long i = 0; i < _tryCount; i++)
		{
			try
			{
				boolean added;
				synchronized (_lockKeys)
				{
					added = _lockKeys.add(_lockName);
				}
				if (added)
				{
					++_haveLock;
					return;
				}

				Thread.sleep(_interval);
			}
			catch (Exception ex)
			{
			}
		}

		throw new IllegalStateException();
	}
	/**
	 * アンロック
	 *
	 */
	public synchronized void unlock() {
		// Calling unlock without holding the lock does nothing.
		if (0 == _haveLock)
		{
			return;
		}
		--_haveLock;
		// The name is released only when the outermost unlock brings the count back to zero.
		if (0 == _haveLock)
		{
			try
			{
				synchronized (_lockKeys)
				{
					_lockKeys.remove(_lockName);
				}
			}
			catch (Exception ex)
			{
			}
		}
	}
}

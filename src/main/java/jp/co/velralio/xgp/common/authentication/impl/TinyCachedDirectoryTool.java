/*
 * Wraps another DirectoryTool and answers two lookups from a SimpleCache before asking it: the
 * principals a subject belongs to, and the groups of a user. Every other call is forwarded
 * unchanged. On a miss the delegate is called and its answer is stored. A null answer is stored as
 * the Cache.NULL sentinel, so a known null result is also served from the cache. Both lookups
 * share the one cache, and the "principals:" and "groups:" key prefixes keep their entries apart.
 * The cache size and validity limit given to the constructor go straight to SimpleCache once both
 * are checked to be positive.
 */
package jp.co.velralio.xgp.common.authentication.impl;

import java.security.Principal;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.authentication.DetailSearchResponse;
import jp.co.velralio.xgp.common.authentication.DirectorySearchResult;
import jp.co.velralio.xgp.common.authentication.DirectoryTool;
import jp.co.velralio.xgp.common.authentication.SearchResponse;
import jp.co.velralio.xgp.common.authentication.naming.Attributes;
import jp.co.velralio.xgp.common.authentication.naming.NamingException;
import jp.co.velralio.xgp.common.cache.Cache;
import jp.co.velralio.xgp.common.cache.SimpleCache;

/**
 * 所属情報とユーザーのグループ情報をキャッシュする単純なキャッシュ付きディレクトリ照合ツール。<br>
 * 
 */
public class TinyCachedDirectoryTool implements DirectoryTool {
    /** 所属情報とグループ所属情報がキャッシュされるキャッシュ。 */
    private final Cache cache;

    /** 委譲先の照合ツールのインスタンス。 */
    private final DirectoryTool tool;

    /**
     * コンストラクタ。
     * 
     * @param tool 照合ツールのインスタンス。
     * @exception NullPointerException {@code tool}が {@code null}の場合。
     * @exception IllegalArgumentException 引数 {@code cacheSize}や {@code validLimit}の値が不正の場合。
     */
    public TinyCachedDirectoryTool(final DirectoryTool tool, final int cacheSize, final long validLimit)
            throws NullPointerException, IllegalArgumentException {
        // 引数チェック
        if (null == tool) {
            // A null delegate is rejected up front, because every method of this class calls
            // through to it.
            throw new NullPointerException("tool is null.");
        }
        // Zero and negative values for either limit are rejected before any cache is built.
        if (0 >= cacheSize || 0 >= validLimit) {
            throw new IllegalArgumentException("Invalid cacheSize or validLimit.");
        }

        this.tool = tool;

        // This single cache instance is created per tool and shared by both cached lookups.
        this.cache = new SimpleCache(cacheSize, validLimit);
    }

    /**
     * {@inheritDoc}<br>
     * <br>
     * 検索結果はキャッシュされる。
     */
    public String[] getBelongingPrincipals(final Subject subject) throws NamingException {
        // 引数チェック
        if (null == subject) {
            throw new NullPointerException("subject is null.");
        }

        // subjectから名前を取得
        Iterator it = subject.getPrincipals().iterator();
        // Only the name of the first principal the subject's set returns forms the cache key,
        // while the delegate still receives the whole subject. An empty principal set makes next()
        // throw NoSuchElementException.
        String userPrincipal = ((Principal) it.next()).getName();

        // キャッシュにある場合はキャッシュ値を返却する
        String principalsKey = "principals:" + userPrincipal;
        // A null from the cache is treated as a miss and falls through to the delegate.
        Object cachedList = cache.get(principalsKey);
        if (null != cachedList) {
            // Cache.NULL records that the delegate returned null for this key earlier, so null is
            // returned again without calling the delegate.
            if (Cache.NULL != cachedList) {
                return (String[]) cachedList;
            }
            else {
                return null;
            }
        }

        // 委譲先から取得する
        String[] retList = this.tool.getBelongingPrincipals(subject);

        // 取得結果をキャッシュに格納
        cache.put(principalsKey, (null != retList ? (Object) retList : (Object) Cache.NULL));

        // If the delegate throws NamingException, nothing is stored, and the next call with the
        // same principal asks the delegate again.
        return retList;
    }

    /**
     * {@inheritDoc}<br>
     * <br>
     * 委譲先のライブラリのメソッドを実行した結果をそのまま返却する。
     */
    public Object getContext() {
        // Uncached: every call reaches the delegate.
        return this.tool.getContext();
    }

    /**
     * {@inheritDoc}<br>
     * <br>
     * 委譲先のライブラリのメソッドを実行した結果をそのまま返却する。
     */
    public Map getGroupList() throws NamingException {
        // The full group list bypasses the cache, so only the per-user group lookup below is
        // served from it.
        return this.tool.getGroupList();
    }

    /**
     * {@inheritDoc}<br>
     * <br>
     * 検索結果はキャッシュされる。
     */
    public Map getGroupsOfUser(final String userName) throws NamingException {
        // 引数チェック
        if (null == userName) {
            throw new NullPointerException("userName is null.");
        }

        // キャッシュにある場合はキャッシュ値を返却する
        String groupsKey = "groups:" + userName;
        // The "groups:" prefix keeps a user name from colliding with the same text cached under
        // "principals:" in the shared cache.
        Object retMap = cache.get(groupsKey);
        if (null != retMap) {
            // A Cache.NULL hit yields null, matching the delegate's earlier answer for this user.
            if (Cache.NULL != retMap) {
                return (SortedMap) retMap;
            }
            else {
                return null;
            }
        }

        // 委譲先から取得する
        Map groupsOfUser = this.tool.getGroupsOfUser(userName);

        // 取得結果をキャッシュに格納
        cache.put(groupsKey, (null != groupsOfUser ? (Object) groupsOfUser : (Object) Cache.NULL));

        // Any map the delegate returned, or Cache.NULL for null, is stored under the groups key
        // before being returned.
        return groupsOfUser;
    }

    /**
     * {@inheritDoc}<br>
     * <br>
     * 委譲先のライブラリのメソッドを実行した結果をそのまま返却する。
     */
    public String getPrincipalName(final String key) throws NamingException {
        return this.tool.getPrincipalName(key);
    }

    /**
     * {@inheritDoc}<br>
     * <br>
     * 委譲先のライブラリのメソッドを実行した結果をそのまま返却する。
     */
    public Attributes getUserInfo(final String userName) throws NamingException {
        // User attributes are not cached, so each lookup by name or by subject reaches the
        // delegate.
        return this.tool.getUserInfo(userName);
    }

    /**
     * {@inheritDoc}<br>
     * <br>
     * 委譲先のライブラリのメソッドを実行した結果をそのまま返却する。
     */
    public Attributes getUserInfo(final Subject subject) throws NamingException {
        return this.tool.getUserInfo(subject);
    }

    /**
     * {@inheritDoc}<br>
     * <br>
     * 委譲先のライブラリのメソッドを実行した結果をそのまま返却する。
     */
    public Map getUserList() throws NamingException {
        return this.tool.getUserList();
    }

    /**
     * {@inheritDoc}<br>
     * <br>
     * 委譲先のライブラリのメソッドを実行した結果をそのまま返却する。
     */
    public Map getUsersInGroup(final String groupName) throws NamingException {
        return this.tool.getUsersInGroup(groupName);
    }

    /**
     * {@inheritDoc}<br>
     * <br>
     * 委譲先のライブラリのメソッドを実行した結果をそのまま返却する。
     */
    public Map searchEntry(final String field, final String value, final String keyAttr,
            final String attributeNames, final int searchDepth, final int maxEntries) throws NamingException {
        // Searches forward all arguments unchanged, and their results are not cached.
        return this.tool.searchEntry(field, value, keyAttr, attributeNames, searchDepth, maxEntries);
    }

    /**
     * {@inheritDoc}<br>
     * <br>
     * 委譲先のライブラリのメソッドを実行した結果をそのまま返却する。
     */
    public DirectorySearchResult[] searchEntryByProfile(final String field, final String value, final String keyAttr,
            final String attributeNames, final int searchDepth, final int maxEntries) throws NamingException {
        return this.tool.searchEntryByProfile(field, value, keyAttr, attributeNames, searchDepth, maxEntries);
    }

    /**
     * {@inheritDoc}<br>
     * <br>
     * 委譲先のライブラリのメソッドを実行した結果をそのまま返却する。
     */
    public void terminate() throws NamingException {
        // Only the delegate is terminated; entries already in this tool's cache are left in place.
        this.tool.terminate();
    }

    /**
     * {@inheritDoc}<br>
     * <br>
     * 委譲先のライブラリのメソッドを実行した結果をそのまま返却する。
     */
    public SearchResponse getGroupList(final Object cookie, final int pagesize) throws NamingException {
        // Paged listings pass the cookie and page size through as given, so paging state stays
        // with the delegate.
        return this.tool.getGroupList(cookie, pagesize);
    }

    /**
     * {@inheritDoc}<br>
     * <br>
     * 委譲先のライブラリのメソッドを実行した結果をそのまま返却する。
     */
    public SearchResponse getUserList(final Object cookie, final int pagesize) throws NamingException {
        return this.tool.getUserList(cookie, pagesize);
    }

    /**
     * {@inheritDoc}<br>
     * <br>
     * 委譲先のライブラリのメソッドを実行した結果をそのまま返却する。
     */
    public SearchResponse searchEntry(final String filter, final String keyAttribute, final String groupStartAt,
            final String attributeNames, final int searchDepth, final Object cookie, final int pagesize)
            throws NamingException {
        return this.tool.searchEntry(filter, keyAttribute, groupStartAt, attributeNames, searchDepth, cookie, pagesize);
    }

    /**
     * {@inheritDoc}<br>
     * <br>
     * 委譲先のライブラリのメソッドを実行した結果をそのまま返却する。
     */
    public DetailSearchResponse searchEntryByProfile(final String filter, final String keyAttribute,
            final String groupStartAt, final String attributeNames, final int searchDepth, final Object cookie,
            final int pagesize) throws NamingException {
        return this.tool.searchEntryByProfile(filter, keyAttribute, groupStartAt, attributeNames, searchDepth, cookie,
                pagesize);
    }
}

/*
 * Runs directory lookups for authentication through the naming wrapper: it finds a subject's
 * principal and the groups it belongs to, lists users and groups, runs attribute searches with
 * either offset or cookie paging, and reads user attributes with copies under x-common-* names.
 * The constructor reads every setting once from the DirectoryDataAccessor and derives the context
 * name, the user and group base names relative to that context, and the object-class filters that
 * later methods share. The name helpers turn full DNs into base-relative names and back, and every
 * search goes through searchAllPages or searchPaged on the context cast to LdapContext. Group
 * membership is collected recursively, either by following a member-of attribute or by searching
 * for groups whose member attribute names the target, and a Set or contains check stops each walk
 * at groups already seen. The context stays open for the life of the instance until terminate
 * closes it.
 */
package jp.co.velralio.xgp.common.authentication;

import java.security.Principal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.authentication.naming.Attribute;
import jp.co.velralio.xgp.common.authentication.naming.Attributes;
import jp.co.velralio.xgp.common.authentication.naming.DirContext;
import jp.co.velralio.xgp.common.authentication.naming.JNDIWrapper;
import jp.co.velralio.xgp.common.authentication.naming.LdapContext;
import jp.co.velralio.xgp.common.authentication.naming.Name;
import jp.co.velralio.xgp.common.authentication.naming.NameParser;
import jp.co.velralio.xgp.common.authentication.naming.NamingEnumeration;
import jp.co.velralio.xgp.common.authentication.naming.NamingException;
import jp.co.velralio.xgp.common.authentication.naming.NamingFactory;
import jp.co.velralio.xgp.common.authentication.spi.PrincipalConverter;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;

import org.apache.log4j.Category;

/**
 * Directory アクセスのアクションを行うクラス。
 */
public class DefaultDirectoryTool implements DirectoryTool {

    /** Directory Contextオブジェクト */
    private final DirContext context;

    /** DirectoryDataAccessorオブジェクト。 */
    private final DirectoryDataAccessor dataAccessor;

    /** Contextの名前オブジェクト */
    private final Name contextName;

    /** Contextの名前オブジェクトのサイズ。 */
    private final int contextNameSize;

    /** DirNameParserオブジェクト。 */
    private final NameParser nameParser;

    /** 表示名属性。 */
    private String displayNameAttr = "";

    /** 電子メール・アドレス属性。 */
    private final String mailAttr;

    /** ユーザーホーム・ディレクトリ属性。 */
    private final String homeDirAttr;

    /** ファクシミリ電話番号属性。 */
    private final String faxAttr;

    /** ユーザー・アカウント名属性。 */
    private final String userNameAttr;

    /** グループ名属性。 */
    private final String groupNameAttr;

    /** グループ・ベースDN。 */
    private Name groupBaseName;

    /** グループのオブジェクト・クラス属性値 */
    private final String groupObjectClass;

    /** 検索条件 グループ */
    private final String groupObjectClassQuery;

    /** グループのメンバーDN属性。 */
    private final String groupMemberAttr;

    /** ユーザーが所属するグループ属性。 */
    private final String memberOfAttr;

    /** 認証に利用するユーザー属性。 */
    private final String principalKey;

    /** データ検索の範囲。 */
    private final int searchScope;

    /** ユーザーのベースDN。 */
    private Name userBaseName;

    /** ユーザーのオブジェクト・クラス属性値 */
    private final String userObjectClass;

    /** 検索条件 ユーザ */
    private final String userObjectClassQuery;

    /** PrincipalConverterオブジェクト。 */
    private final PrincipalConverter principalConverter;

    /** not_available_condition_include */
    private final boolean notAvailableConditionInclude;

    /**
     * インスタンスを生成します。
     * @param context DirContextオブジェクト
     * @param dataAccessor DirectoryDataAccessorオブジェクト
     * @param principalConverter PrincipalConverterオブジェクト
     */
    public DefaultDirectoryTool(final DirContext context,
        final DirectoryDataAccessor dataAccessor,
        final PrincipalConverter principalConverter) {
        // Assigns every field from the accessor exactly once. The context name, its size and the
        // parser are set before the base DNs are converted, because toRelativeName reads
        // contextName and parseName reads nameParser; changing that order would break the
        // base-name conversion.
        AuthenticationLog.debug("Creating DefaultDirectoryTool.");

        this.context = context;
        this.dataAccessor = dataAccessor;

        // 初期化します。
        // Contextの名前
        dataAccessor.getRootDN();
        // If the context cannot report its own DN, dn stays null and the failure is only logged,
        // so construction goes on with whatever the parser step below can produce.
        String dn = null;
        try {
            dn = context.getNameInNamespace();
        } catch (NamingException e) {
            AuthenticationLog.warn("Failed to get DN of the context.", e);
        }
        if (null != dn) {
            dn.toLowerCase();
        }
        // These defaults survive when getting the parser or parsing fails. A null nameParser later
        // makes parseName throw a NamingException instead of failing here, and contextNameSize
        // stays 0, so no prefix is stripped from names.
        NameParser nameParser = null;
        Name contextName = null;
        int contextNameSize = 0;
        try {
            // The empty name asks the context for the parser of its own namespace. This parser is
            // kept in the field and used for every DN and filter root that the class parses.
            nameParser = context.getNameParser("");
            contextName = nameParser.parse(dn);
            contextNameSize = contextName.size();
        } catch (NamingException e) {
            AuthenticationLog.warn("Failed to get NameParser.", e);
        }
        this.nameParser = nameParser;
        this.contextName = contextName;
        this.contextNameSize = contextNameSize;
        // ユーザのベースDN
        try {
            // The configured user base DN is kept relative to the context. When it starts with the
            // context's components, those are dropped: a base DN of three components under a
            // two-component context becomes a one-component name.
            this.userBaseName = toRelativeName(dataAccessor.getUserBaseDN());
        } catch (NamingException e) {
            AuthenticationLog.warn("Failed to cut DN of the context:"
                + dataAccessor.getUserBaseDN(), e);
            // Fallback when the base DN cannot be parsed: getSuffix(contextNameSize) skips every
            // component of the context name and leaves an empty name, so user searches start at
            // the context itself.
            this.userBaseName = contextName.getSuffix(contextNameSize);
        }
        // ユーザのオブジェクトクラス
        this.userObjectClass = (String) dataAccessor.getProperty("user_objclass");
        String userObjectClassQuery = (String) dataAccessor.getProperty("user_objclass_query");
        // When no explicit query is configured (null or empty), a filter is built from the object
        // class alone. For example, an object class of person gives "(objectClass=person)". A
        // configured query is used verbatim and must already be a complete filter, because it is
        // spliced into "(&...)" filters elsewhere.
        this.userObjectClassQuery = (null == userObjectClassQuery || "".equals(userObjectClassQuery)) ? "(objectClass="
            + this.userObjectClass + ")" : userObjectClassQuery;
        // グループのベースDN
        try {
            // Same conversion and fallback as for the user base, applied to the group base DN.
            this.groupBaseName = toRelativeName(dataAccessor.getGroupBaseDN());
        } catch (NamingException e) {
            AuthenticationLog.warn("Failed to cut DN of the context:"
                + dataAccessor.getGroupBaseDN(), e);
            this.groupBaseName = contextName.getSuffix(contextNameSize);
        }
        // グループのオブジェクトクラス
        this.groupObjectClass = (String) dataAccessor.getProperty("group_objclass");
        String groupObjectClassQuery = (String) dataAccessor.getProperty("group_objclass_query");
        // Same default as for users: an empty or missing group query becomes "(objectClass=<group
        // object class>)".
        this.groupObjectClassQuery = (null == groupObjectClassQuery || "".equals(groupObjectClassQuery)) ? "(objectClass="
            + this.groupObjectClass + ")" : groupObjectClassQuery;
        // 認証キー
        this.principalKey = dataAccessor.getPrincipalKey();
        // 検索範囲
        this.searchScope = dataAccessor.getSearchScope();
        // 各属性
        this.memberOfAttr = (String) dataAccessor.getProperty(
            "member_group_objclass");
        // memberOfAttr, set just above, names the attribute on a user or group that lists the
        // groups it belongs to. groupMemberAttr names the attribute on a group that lists its
        // members. Whether memberOfAttr is non-empty decides which membership walk is used.
        this.groupMemberAttr = (String) dataAccessor.getProperty(
            "group_member_objclass");
        this.displayNameAttr = (String) dataAccessor.getProperty(
            "display_name");
        // Null is turned into "" so that getUserAttributeNames, searchEntryByProfile and the ""
        // check in resolveAttributeName all treat a missing display attribute the same way as an
        // empty one.
        if (this.displayNameAttr == null) {
            this.displayNameAttr = "";
        }
        this.mailAttr = (String) dataAccessor.getProperty(
            "mail_address");
        this.homeDirAttr = (String) dataAccessor.getProperty(
            "homeDirectory");
        this.faxAttr = (String) dataAccessor.getProperty(
            "fax_number");
        this.userNameAttr = (String) dataAccessor.getProperty(
            "user_name");
        this.groupNameAttr = (String) dataAccessor.getProperty(
            "group_name");
        Object notAvailableConditionInclude = dataAccessor.
            getProperty("not_available_condition_include");
        // The property is expected to be a Boolean and is absent by default, which means false.
        // When it is true, searches with the "include" condition are rejected with
        // UnsupportedOperationException before any directory call.
        this.notAvailableConditionInclude = notAvailableConditionInclude != null ?
            ((Boolean)notAvailableConditionInclude).booleanValue() : false;
        // PrincipalConverter
        this.principalConverter = principalConverter;

        AuthenticationLog.debugParam("ContextDN:", dn);
        AuthenticationLog.debug("ContextDNName:", contextName,
            ", ContextDNName size = ", contextNameSize);
        AuthenticationLog.debug("UserBaseDN:", this.userBaseName, ", GroupBaseDN:", this.groupBaseName);
    }

    /**
     * {@inheritDoc}
     *
     * <ol>
     * <li>Subjectから認証済のPrincipalを取り出す
     * <li>認証済PrincipalからディレクトリーでのPrincipal名を求める
     * <li>ユーザーのメンバー属性を使うかどうかで、所属グループの収集方法が分かれる。
     * </ol>
     *
     * <p> ユーザのPrincipalリストを取得します。
     *
     * @param subject Subjectオブジェクト
     * @return {@link String}の配列
     * @throws NamingException サブジェクトの取得に失敗した場合。<br/>
     *         Principalを変換するに失敗した場合。<br/>
     *         ユーザの属性を取得するに失敗した場合。<br/>
     *         ユーザが所属するグループを取得するに失敗した場合に、例外をスローする。
     * @throws NullPointerException subjectはnullの場合。
     *
     * @see #getPrincipalName(String)
     * @see ConfigurationHolder#getBelongingPrincipals()
     * @see #getGroupsOfUser(String)
     */
    public String[] getBelongingPrincipals(final Subject subject)
        throws NamingException {
        // Rejects a null subject up front with an explicit message. Then it picks the
        // authenticated principal, resolves its real name and builds the array of the user
        // principal followed by group principals.
        if (null == subject) {
            throw new NullPointerException("subject is null.");
        }

        // The principal is chosen by the configured auth type. resolveRealUpn may replace its name
        // with one found through the sAMAccountName fallback, and that name is used for all later
        // lookups.
        AuthenticationLog.debugParam("DefaultDirTool#getBelongingPrincipals() - ", subject);

        // 認証済のPrincipalを取得する。
        Principal principal = findAuthenticatedPrincipal(subject,
            this.dataAccessor.getAuthType());

        // Principalを取得する。
        String realUPN = resolveRealUpn(principal.getName());
        AuthenticationLog.debugParam("realUPN: ", realUPN);

        // The flag behind ConfigurationHolder.getBelongingPrincipals() defaults to true. When it
        // is false, each branch below returns only the normalized user principal.
        GlobalConfiguration configuration = ConfigurationHolder.getConfig();

        List principalList = null;
        // Two strategies. Without a principal key or a member-of attribute, groups come from
        // getGroupsOfUser (a DN walk plus the primary group), and each group key is turned into a
        // principal. Otherwise collectGroups searches by the principal key and follows member-of
        // values, normalizing them through ConfigurationManager.
        if (null == this.principalKey || !hasMemberOfAttr()) {
            // The group lookup runs before the flag is checked, so it queries the directory even
            // when the group principals are not added afterwards.
            Map groupMap = getGroupsOfUser(this.principalConverter.convertToName(realUPN));

            // ユーザと所属するグループのPrincipalを収集するシーケンスに入る。
            principalList = new ArrayList();
            principalList.add(this.principalConverter.normalizePrincipal(realUPN));

            if (configuration.getBoolean(ConfigurationHolder.getBelongingPrincipals(),
                    true)) {
                String groupName = null;
                for (Iterator ite = groupMap.keySet().iterator();
                    ite.hasNext(); ) {
                    groupName = (String) ite.next();
                    // Keys of groupMap are group names relative to the group base, or full DNs for
                    // groups outside it. getPrincipalName turns each key into a normalized
                    // principal string. The TreeMap makes the groups appear in key order.
                    principalList.add(getPrincipalName(groupName));
                }

                AuthenticationLog.debug("Enter adding group of Principals sequence.");
            }
        } else {
            // ユーザと所属するグループのPrincipalを収集するシーケンスに入る。
            principalList = new ArrayList();
            principalList.add(this.principalConverter.normalizePrincipal(realUPN));

            if (configuration.getBoolean(ConfigurationHolder.getBelongingPrincipals(),
                    true)) {
                // collectGroups appends into principalList and uses it to skip values already
                // present. The user principal added above therefore also stops a group principal
                // equal to it from being added twice.
                collectGroups(principalList, realUPN, principal);
                AuthenticationLog.debug("Enter getBelongingPrincipals() method.");
            }
        }

        AuthenticationLog.debugParam("Belonging principals=", principalList);

        // The user principal is at index 0, followed by the group principals in the order they
        // were collected.
        return (String[]) principalList.toArray(new String[principalList.size()]);
    }

    /**
     * {@inheritDoc}
     *
     * @return Directory Contextを返す。
     */
    public Object getContext() {
        return this.context.get();
    }

    /**
     * {@inheritDoc}
     *
     * <ol>
     * <li>提供したグループベースDNから、グループのオブジェクトクラス定義文字列を作成する。
     * <li>作成したオブジェクトクラス定義文字列からデータを検索。
     * <li>取得した属性からグループ名、表示名を生成する。
     *     グループ名は、Key、表示名は、Valueの形でMapに纏める。
     * </ol>
     *
     * <p> すべてのグループの一覧を取得します。
     *
     * @return {@link Map}オブジェクト
     * @throws NamingException データの取得に失敗した。
     *         データの検索に失敗した。
     *         DirContextのnameがパースできなかった場合に、例外をスローする。
     */
    public Map getGroupList() throws NamingException {
        // Lists every group under the group base using the configured scope and no count limit.
        // Only the display-name attribute is requested. Each map value is that attribute's first
        // value, or the value part of the entry's last name component when the attribute is
        // missing.
        AuthenticationLog.debug("DefaultDirTool#getGroupList() - groupBaseDN=",
            this.groupBaseName,
            ", groupObjectClassQuery=", this.groupObjectClassQuery);

        // A limit of 0 sends searchAllPages into its unbounded loop, which keeps requesting pages
        // of 1000 until the server returns an empty cookie.
        Object controls = newSearchControls(0L);
        String[] returnAttributes = new String[] {this.displayNameAttr,};
        JNDIWrapper.setReturningAttributes(controls, returnAttributes);

        List entryList = searchAllPages(this.groupBaseName,
            this.groupObjectClassQuery, controls);

        Map result = new TreeMap();
        Iterator entryIte = entryList.iterator();
        while (entryIte.hasNext()) {
            Object entry = entryIte.next();
            String groupName = JNDIWrapper.getName(entry);
            // The entry name is joined onto the group base only to derive the fallback display
            // name from its last component. The map key stays the name as returned by the search.
            result.put(groupName,
                resolveDisplayName(toGroupName(groupName),
                    JNDIWrapper.getAttributes(entry)));

            AuthenticationLog.debugParam("groupName:", groupName);
        }

        AuthenticationLog.debugParam("Result=", result);

        return result;
    }

    /**
     * {@inheritDoc}
     *
     * <ol>
     * <li>提供したユーザのDNを使って、そのユーザおよびグループが所属するグループのDNに収集する。
     * <li>収集したグループのDNをKey、グループの表示名をValueとして{@link Map}に格納する。
     *     取得している名前の表示において、groupBaseDNが含まれている場合は処理する。
     * <li>{@link Map}インスタンスを返す。
     * </ol>
     *
     * <p>指定されたユーザを所属するすべてのグループの一覧を取得します。</p>
     *
     * @param userName ユーザ名
     * @return キーがグループ名、値が表示名である{@link Map}オブジェクト
     * @throws NamingException 指定されたユーザの属性を取得するに失敗した場合。<br/>
     *         指定されたグループの表示名を取得できなかった場合に、例外をスローする。
     *
     * @see #collectGroupsByFilter(Set, Name)
     * @see #collectGroupsByMembership(Set, Name)
     * @see #toRelativeName(String)
     */
    public Map getGroupsOfUser(final String userName) throws NamingException {
        // Gathers group names with one of two recursive walks, adds the primary group, then maps
        // each group's base-relative name to its display name.
        AuthenticationLog.debugParam("DefaultDirTool#getGroupsOfUser() - ", userName);

        // The Set removes duplicates, and its add result is what stops the recursive walks from
        // visiting a group twice, which also ends membership cycles.
        Set groupDnSet = new HashSet();
        Map groupMap = new TreeMap();

        // メンバー属性が設定されている場合は属性から、そうでない場合はグループ検索で収集する。
        if (hasMemberOfAttr()) {
            // The member-of walk starts from the user's full entry name, which is the user base
            // joined with userName, and follows the attribute upward.
            collectGroupsByFilter(groupDnSet, toUserName(userName));
        } else {
            // Without a member-of attribute, the walk searches for groups whose member attribute
            // names the user, then repeats the search for each group found.
            collectGroupsByMembership(groupDnSet, toUserName(userName));
        }

        // ユーザが参照するプライマリグループを取り出す
        String[] resultAttrs = new String[] {"primarygroupid"};
        // Reads the user's primarygroupid. A value is matched against the primaryGroupToken of
        // every group under the group base, and a match is added like any other group. The parents
        // of that primary group are not walked.
        Attributes result = this.context.getAttributes(toUserName(userName), resultAttrs);
        Attribute attr = result.get("primarygroupid");
        if (null != attr) {
            String primaryId = (String) attr.get();
            if (null != primaryId) {
                String dn = findGroupDnByPrimaryToken(primaryId);
                if (null != dn) {
                    groupDnSet.add(dn);
                }
            }
        }

        // Turns each collected name into a key relative to the group base. A name starting with
        // the context has the context stripped, then the group base if it follows. An already
        // relative name starting with the base has the base stripped. Any other name is kept as a
        // string. Example: with a two-component context and a one-component base, a four-component
        // DN under both gives its single remaining component.
        String[] groups = (String[]) groupDnSet.toArray(new String[groupDnSet.size()]);
        for (int i = 0; i < groups.length; i++) {
            AuthenticationLog.debug(groups[i]);

            // グループのベースDNからの相対名をキーにする。
            Name dirName = parseName(groups[i]);
            String key = null;

            if (dirName.startsWith(this.contextName)) {
                Name rdn = dirName.getSuffix(this.contextNameSize);
                if (rdn.startsWith(this.groupBaseName)) {
                    key = dirName.getSuffix(this.contextNameSize + this.groupBaseName.size()).
                        toString();
                } else {
                    key = groups[i];
                }
            } else if (dirName.startsWith(this.groupBaseName)) {
                key = dirName.getSuffix(this.groupBaseName.size()).toString();
            } else {
                key = groups[i];
            }

            // The display name is read from the group's context-relative name. When the entry is
            // not found, fetchDisplayName falls back to the value part of the name's last
            // component.
            groupMap.put(key, fetchDisplayName(toRelativeName(groups[i])));
            AuthenticationLog.debug("Group[", i, "]:", groups[i]);
        }

        AuthenticationLog.debugParam("Result=", groupMap);
        return groupMap;
    }

    /**
     * {@inheritDoc}
     *
     * <p> 指定されたユーザ名からプリンシパルを取得します。
     *
     * @param userName ユーザ名
     * @return ユーザのUID
     * @throws NamingException プロバイダがプリンシパルの取得ができない場合。<br/>
     *         ユーザの属性を取得するに失敗した場合。<br/>
     *         プリンシパルを正規化するに失敗した場合に、例外をスローする。
     * @throws NullPointerException userNameはnullの場合。
     *
     * @see PrincipalConverter#convertToPrincipal(String, Attributes)
     * @see PrincipalConverter#normalizePrincipal(String)
     */
    public String getPrincipalName(final String userName)
        throws NamingException {
        // Resolution order: the principal-key attribute's first value, then the converter applied
        // with the entry's attributes, then the converter with no attributes. Each result is
        // normalized, and only the last step lets its exception escape.
        if (null == userName) {
            throw new NullPointerException("userName is null.");
        }

        AuthenticationLog.debugParam("DefaultDirTool#getPrincipalName() - ", userName);

        // The directory read is attempted only when a non-empty principal key is configured.
        // Otherwise the method goes straight to the conversion at the end.
        if (null != this.principalKey && !"".equals(this.principalKey)) {

            Name dn = toUserName(userName);
            try {
                // ユーザーの属性を取得して、Principalを確認
                Attributes attrs = this.context.getAttributes(dn);
                Attribute attr = attrs.get(this.principalKey);
                if (null != attr) {
                    String value = (String) attr.get();

                    // Only the first value of the key attribute is used. A missing attribute or a
                    // null value falls through to the converter.
                    if (null != value) {
                        String principal = this.principalConverter.normalizePrincipal(value);
                        AuthenticationLog.debugParam("Principal in the directory:", principal);
                        return principal;
                    }
                }

                // ディレクトリーからPrincipalが取れなかったとき
                try {
                    // The converter gets the full attribute set, so it can derive a principal from
                    // other attributes of the entry.
                    String principal = this.principalConverter.normalizePrincipal(
                        this.principalConverter.convertToPrincipal(userName, attrs));
                    AuthenticationLog.debugParam("Converted principal:", principal);
                    return principal;
                } catch (NamingException e) {
                    // A conversion failure is logged as a warning and the method continues to the
                    // attribute-less conversion below, instead of failing.
                    AuthenticationLog.warn("Failed to convert userName:"
                        + userName, e);
                }
            } catch (NamingException e) {
                // A failed read, for example an entry that does not exist under the user base, is
                // logged at debug level only. The name-only conversion below still runs.
                if (AuthenticationLog.isDebugEnabled()) {
                    AuthenticationLog.debug("Failed to get userName:" + dn, e);
                }
            }
        }

        // Last resort: the converter works from the name alone. If this throws, the exception
        // reaches the caller.
        String principal = this.principalConverter.normalizePrincipal(
            this.principalConverter.convertToPrincipal(userName, (Attributes) null));
        AuthenticationLog.debugParam("Converted principal:", principal);
        return principal;
    }

    /**
     * {@inheritDoc}
     *
     * <p> ユーザーの属性情報を取得します。
     *
     * @param subject 認証済Subject
     * @return ユーザーの属性を含む{@link Attributes}オブジェクト
     * @throws NamingException ユーザの属性を取得するに失敗した。
     *         ユーザのProperty Pattern＝"USER"の属性を取得するに失敗した。
     * @throws NullPointerException subjectがnullの場合。
     */
    public Attributes getUserInfo(final Subject subject) throws NamingException {
        // Rejects a null subject with an explicit message before any lookup is made.
        if (null == subject) {
            throw new NullPointerException("The subject is null.");
        }
        AuthenticationLog.debugParam("DefaultDirTool#getUserInfo() - ", subject);

        // The attribute list holds only the display, mail, home-directory and user-name attributes
        // that are configured. The fax attribute is not in it.
        String[] attrIDs = this.getUserAttributeNames();
        AuthenticationLog.debug("user attributes: " + Arrays.asList(attrIDs));

        // The principal name comes from the Subject's principal for the configured auth type,
        // without the real-UPN resolution that getBelongingPrincipals applies.
        String userName = findAuthenticatedPrincipal(subject,
            this.dataAccessor.getAuthType()).getName();

        // With a principal key, the entry is searched by that attribute, with the sAMAccountName
        // fallback. Only the first entry is used, even if the search matched more.
        if (null != this.principalKey) {
            List entries = searchUserEntries(userName, attrIDs);

            if (0 < entries.size()) {
                // とりあえず、先頭のエントリを返す。
                Object entry = entries.get(0);
                if (AuthenticationLog.isDebugEnabled()) {
                    AuthenticationLog.debug("User info:"
                        + JNDIWrapper.getAttributes(entry));
                }
                String userName1 = JNDIWrapper.getName(entry);
                Attributes result = JNDIWrapper.getAttributes(entry);
                // The entry name is joined onto the user base for the display-name fallback.
                // fillCommonAttributes writes the x-common-* copies into the same Attributes
                // object that is returned.
                fillCommonAttributes(toUserName(userName1), result, "user");

                AuthenticationLog.debugParam("Attributes:", result);
                return result;
            } else {
                AuthenticationLog.debug("Result is empty.");
            }
        }

        // Used when no principal key is set or the search found nothing. The converter maps the
        // principal name to an entry name under the user base, and that entry is read directly.
        return fetchUserAttributes(this.principalConverter.convertToName(userName),
            attrIDs);
    }

    /**
     * {@inheritDoc}
     */
    public Attributes getUserInfo(final String userName) throws NamingException {
        // The name is taken as relative to the user base and read with the same attribute list as
        // the Subject overload.
        return fetchUserAttributes(userName, getUserAttributeNames());
    }

    /**
     * <p> ユーザーの属性情報を取得します。
     *
     * @param userName ユーザー名
     * @param attrIDs 属性IDの{@link String}の配列
     * @return ユーザーの属性を含む{@link Attributes}オブジェクト
     * @throws NamingException ユーザーの属性を取得するに失敗した。
     *         ユーザーのProperty Pattern＝"USER"の属性を取得するに失敗した。
     * @throws NullPointerException userNameがnullの場合。
     *
     * @see DirContext#getAttributes(Name, String[])
     */
    private Attributes fetchUserAttributes(final String userName,
        final String[] attrIDs) throws NamingException {
        // Throws on a null name before any directory access is made.
        if (null == userName) {
            throw new NullPointerException("userName is null.");
        }
        AuthenticationLog.debugParam("DefaultDirTool#getUserInfo() - ", userName);

        // Joins userName onto the user base, reads only the requested attributes, then adds the
        // x-common-* copies into the result before returning it.
        Name dn = toUserName(userName);
        Attributes result = this.context.getAttributes(dn, attrIDs);
        fillCommonAttributes(dn, result, "user");

        AuthenticationLog.debugParam("Attributes:", result);
        return result;
    }

    /**
     *
     * ユーザーの属性を取りします。
     *
     * @return 属性IDsの文字列配列
     */
    private String[] getUserAttributeNames() {
        // Null or empty configured names are skipped so that no blank attribute ID is requested.
        // The order is display, mail, home directory, then account name, and the array is empty
        // when none is configured.
        ArrayList list = new ArrayList();
        if (this.displayNameAttr != null && !"".equals(this.displayNameAttr)) {
            list.add(this.displayNameAttr);
        }
        if (this.mailAttr != null && !"".equals(this.mailAttr)) {
            list.add(this.mailAttr);
        }
        if (this.homeDirAttr != null && !"".equals(this.homeDirAttr)) {
            list.add(this.homeDirAttr);
        }
        if (this.userNameAttr != null && !"".equals(this.userNameAttr)) {
            list.add(this.userNameAttr);
        }
        return (String[]) list.toArray(new String[list.size()]);
    }

    /**
     * {@inheritDoc}
     *
     * <ol>
     * <li>提供したユーザのベースDNから、ユーザのオブジェクトクラス定義文字列を作成する。
     * <li>作成したユーザのオブジェクトクラス定義文字列からデータを検索。
     * <li>取得した属性からユーザ名、表示名を生成する。
     *     ユーザ名は、Key、表示名は、Valueの形でMapに纏める。
     * </ol>
     *
     * @return すべてのユーザの一覧を表す{@link Map}オブジェクト
     * @throws NamingException ユーザオブジェクトをプロバイダから取得できなかった場合。<br/>
     *         検索タイプに一致するデータを検索するができなかった場合。<br/>
     *         属性を取得するに失敗した場合に、例外をスローする。
     *
     */
    public Map getUserList() throws NamingException {
        // Lists every user under the user base, with the same flow as the unpaged group list:
        // display attribute only, no count limit, and the entry name as key.
        AuthenticationLog.debug("DefaultDirTool#getUserList() - userBaseDN=",
            this.userBaseName,
            ", userObjectClassQuery=", this.userObjectClassQuery);

        Object controls = newSearchControls(0L);
        String[] returnAttributes = new String[] {this.displayNameAttr,};
        JNDIWrapper.setReturningAttributes(controls, returnAttributes);

        List entryList = searchAllPages(this.userBaseName, this.userObjectClassQuery,
            controls);

        Map result = new TreeMap();
        Iterator entryIte = entryList.iterator();
        while (entryIte.hasNext()) {
            Object entry = entryIte.next();
            String name = JNDIWrapper.getName(entry);
            // The user base is joined onto the entry name only for the fallback display name. The
            // key is the name exactly as returned.
            result.put(name,
                resolveDisplayName(toUserName(name), JNDIWrapper.getAttributes(entry)));

            AuthenticationLog.debugParam("User:", name);
        }

        AuthenticationLog.debugParam("Result=", result);

        return result;
    }

    /**
     * {@inheritDoc}
     *
     * <p> 提供したグループのDNを使って、そのグループのメンバー属性を取得し、<br/>
     * 所属するユーザの名前と表示名を収集します。<br/><br/>
     *
     * @param groupName グループ名
     * @return キーがユーザ名、値が表示名である{@link Map}オブジェクト
     * @throws NamingException グループの属性を取得するに失敗した。<br/>
     *         指定されたグループを所属するユーザのDNをパースするに失敗した場合に、例外をスローする。
     *
     * @see DirContext#getAttributes(Name, String[])
     *
     */
    public Map getUsersInGroup(final String groupName) throws NamingException {
        // Reads the group's member attribute and maps each member to a key relative to the user
        // base and a display name. Each member costs one extra directory read.
        AuthenticationLog.debugParam("DefaultDirTool#getUsersInGroup() - ", groupName);

        Map userMap = new TreeMap();
        String[] resultAttributes = new String[] {this.groupMemberAttr,};
        // The group name is joined onto the group base, and only the member attribute is
        // requested.
        Attributes result = this.context.getAttributes(toGroupName(groupName),
            resultAttributes);
        Attribute attr = result.get(this.groupMemberAttr);

        ((Category) AuthenticationLog.logger).debug(attr);

        // A group without the member attribute yields an empty map, not null.
        if (null == attr) {
            AuthenticationLog.debug("Result is null");
            return userMap;
        }

        // Each value is a member DN. The key is computed with the same rules as in
        // getGroupsOfUser, but against the user base. A member outside the user base keeps its
        // full DN string as the key.
        for (int i = 0; i < attr.size(); i++) {
            String userName = (String) attr.get(i);
            AuthenticationLog.debug(userName);

            // ユーザのベースDNからの相対名をキーにする。
            Name dirName = parseName(userName);
            String key = null;

            if (dirName.startsWith(this.contextName)) {
                Name rdn = dirName.getSuffix(this.contextNameSize);
                if (rdn.startsWith(this.userBaseName)) {
                    key = dirName.getSuffix(this.contextNameSize + this.userBaseName.size()).
                        toString();
                } else {
                    key = userName;
                }
            } else if (dirName.startsWith(this.userBaseName)) {
                key = dirName.getSuffix(this.userBaseName.size()).toString();
            } else {
                key = userName;
            }

            // The display name is read from the member's context-relative name. A missing entry
            // falls back to the value of its last name component.
            userMap.put(key, fetchDisplayName(toRelativeName(userName)));

            if (AuthenticationLog.isDebugEnabled()) {
                ((Category) AuthenticationLog.logger).debug("User[" + i + "] in " + groupName
                    + ":" + userName);
            }
        }

        AuthenticationLog.debugParam("Result=", userMap);
        return userMap;
    }

    /**
     * {@inheritDoc}
     */
    public Map searchEntry(String type, String attrName, String condition,
        String value, int offset, int count) throws NamingException {
        // Builds the concatenated message only when debug logging is on, so normal calls skip the
        // string work.
        if (AuthenticationLog.isDebugEnabled()) {
            AuthenticationLog.debug("DefaultDirTool#searchEntry()"
                + " - type:" + type
                + ", attrName:" + attrName
                + ", condition:" + condition
                + ", value:" + value
                + ", offset:" + offset
                + ", count:" + count);
        }

        // searchByOffset returns null when offset + count is below 1. That case is turned into an
        // empty map below.
        List entryList = searchByOffset(type, attrName, condition, value,
            offset, count, new String[] {this.displayNameAttr,});

        Map result = new TreeMap();
        if (null == entryList) {
            AuthenticationLog.debug("Result is null");
        } else {
            for (int i = 0; i < entryList.size(); i++) {
                Object entry = entryList.get(i);
                String name = JNDIWrapper.getName(entry);
                String displayName = null;

                // Any type other than "user" takes the group base for the fallback display name.
                if (type.equals("user")) {
                    displayName = resolveDisplayName(
                        toUserName(name), JNDIWrapper.getAttributes(entry));
                } else {
                    displayName = resolveDisplayName(
                        toGroupName(name), JNDIWrapper.getAttributes(entry));
                }

                // The TreeMap sorts entries by name, so the result is in name order rather than
                // search order, and equal names overwrite each other.
                result.put(name, displayName);
                AuthenticationLog.debugParam("Entry name:", name);
            }

            AuthenticationLog.debugParam("Result=", result);
        }

        return result;
    }

    /**
     * {@inheritDoc}
     */
    public DirectorySearchResult[] searchEntryByProfile(String type, String attrName,
        String condition, String value, int offset, int count)
        throws NamingException {
        // Same flow as searchEntry, but it returns the profile attributes and the x-common-*
        // copies with each hit instead of just a display name.
        if (AuthenticationLog.isDebugEnabled()) {
            AuthenticationLog.debug("DefaultDirTool#searchEntryByProfile()"
                + " - type:" + type
                + ", attrName:" + attrName
                + ", condition:" + condition
                + ", value:" + value
                + ", offset:" + offset
                + ", count:" + count);
        }

        // 検索結果から必要な属性情報だけ取得
        // プロファイルから取得したい属性
        List attributeId = new ArrayList();
        // The "searchResult" property must be a String[] if present. Its entries are the extra
        // attributes returned with every hit.
        String[] resultAttrs = (String[]) this.dataAccessor.getProperty("searchResult");
        if (resultAttrs != null && resultAttrs.length > 0) {
            attributeId.addAll(Arrays.asList(resultAttrs));
        }
        // 表示名属性
        if (!attributeId.contains(this.displayNameAttr)) {
            // The display attribute is added only when the configured list does not already name
            // it.
            attributeId.add(this.displayNameAttr);
        }
        // アカウント名属性
        String lastName = getAccountNameAttr(type);
        // The account-name attribute for the type is appended without a duplicate check, and is
        // skipped when it is not configured.
        if (lastName != null) {
            attributeId.add(lastName);
        }

        AuthenticationLog.debugParam("Search result column:", attributeId);

        // The offset window is applied inside searchByOffset, so entryList holds only the entries
        // from the offset onward.
        List entryList = searchByOffset(type, attrName, condition, value,
            offset, count, (String[]) attributeId.toArray(new String[attributeId.size()]));

        List result = new ArrayList();
        if (null == entryList) {
            AuthenticationLog.debug("Result is null");
        } else {
            for (int i = 0; i < entryList.size(); i++) {
                Object entry = entryList.get(i);
                String entryName = JNDIWrapper.getName(entry);
                Attributes attrs = JNDIWrapper.getAttributes(entry);
                // ベースDNをDirNameに連結する
                Name dirName = null;
                // The entry name is joined onto the user or group base, so that the display-name
                // fallback and fillCommonAttributes work on a base-anchored name.
                if (type.equals("user")) {
                    dirName = toUserName(JNDIWrapper.getName(entry));
                } else {
                    dirName = toGroupName(JNDIWrapper.getName(entry));
                }
                // 表示名を取得
                String name = resolveDisplayName(dirName, attrs);
                // 共用属性を取得
                fillCommonAttributes(dirName, attrs, type);
                // 検索結果を作成
                DirectorySearchResult oneResult = new DirectorySearchResult(entryName, name, attrs);
                result.add(oneResult);
                AuthenticationLog.debugParam("Entry name:", oneResult.getName());
            }

            AuthenticationLog.debugParam("Result=", result);
        }

        // An empty search or a null entry list gives a zero-length array rather than null.
        return result.size() > 0
            ? (DirectorySearchResult[]) result.toArray(
                new DirectorySearchResult[result.size()]) : new DirectorySearchResult[0];
    }

    /**
     * {@inheritDoc}
     */
    public void terminate() throws NamingException {
        // Closes the shared context that every lookup in this class goes through.
        this.context.close();
    }

    /**
     * {@inheritDoc}
     */
    public SearchResponse getGroupList(final Object paramsOfRequest, final int searchSize)
        throws NamingException {
        // First page: pass null. Later pages: pass the cookie object from the previous
        // SearchResponse. The count limit is 0 here, so hasMore depends only on whether the server
        // returned a non-empty cookie.
        AuthenticationLog.debug("DefaultDirTool#getGroupList() - groupBaseDN=",
            this.groupBaseName,
            ", groupObjectClassQuery=", this.groupObjectClassQuery
            + ", pageSize=" + searchSize);

        PagedResult pagedResult = searchPaged(this.groupBaseName,
            this.groupObjectClassQuery, 0L, new String[] {this.displayNameAttr,},
            paramsOfRequest, searchSize);

        List entryList = pagedResult.getEntries();

        Map result = new TreeMap();
        Iterator entryIte = entryList.iterator();
        while (entryIte.hasNext()) {
            Object entry = entryIte.next();
            String name = JNDIWrapper.getName(entry);
            result.put(name,
                resolveDisplayName(toGroupName(name), JNDIWrapper.getAttributes(entry)));

            AuthenticationLog.debugParam("groupName:", name);
        }

        AuthenticationLog.debugParam("Result=", result);

        // The cookie object serves both as the token for the next call and as the source of the
        // response's hasMore flag.
        return new SearchResponse(result,
            pagedResult.getCookie(),
            pagedResult.getCookie().hasMore());
    }

    /**
     * {@inheritDoc}
     */
    public SearchResponse getUserList(final Object paramsOfRequest, final int searchSize)
        throws NamingException {
        // The paged counterpart of getUserList, with the same cookie protocol as the paged group
        // list.
        AuthenticationLog.debug("DefaultDirTool#getUserList() - userBaseDN=",
            this.userBaseName,
            ", userObjectClassQuery=", this.userObjectClassQuery
            + ", pageSize=" + searchSize);

        PagedResult pagedResult = searchPaged(this.userBaseName,
            this.userObjectClassQuery, 0L, new String[] {this.displayNameAttr,},
            paramsOfRequest, searchSize);

        List entryList = pagedResult.getEntries();

        Map result = new TreeMap();
        Iterator entryIte = entryList.iterator();
        while (entryIte.hasNext()) {
            Object entry = entryIte.next();
            String name = JNDIWrapper.getName(entry);
            result.put(name,
                resolveDisplayName(toUserName(name), JNDIWrapper.getAttributes(entry)));

            AuthenticationLog.debugParam("User:", name);
        }

        AuthenticationLog.debugParam("Result=", result);

        return new SearchResponse(result,
            pagedResult.getCookie(),
            pagedResult.getCookie().hasMore());
    }

    /**
     * {@inheritDoc}
     */
    public SearchResponse searchEntry(String type, String attrName, String condition,
        String value, int maxSize, final Object paramsOfRequest, final int searchSize)
        throws NamingException {
        // Builds the concatenated log message only when debug logging is on.
        if (AuthenticationLog.isDebugEnabled()) {
            AuthenticationLog.debug("DefaultDirTool#searchEntry()"
                + " - type:" + type
                + ", attrName:" + attrName
                + ", condition:" + condition
                + ", value:" + value
                + ", count:" + maxSize
                + ", pageSize:" + searchSize);
        }

        // A searchSize of 0 or less becomes a page of 1000. maxSize is passed on as the overall
        // count limit, where 0 means no limit.
        PagedResult pagedResult = searchPagedByType(type, attrName, condition, value,
            maxSize, new String[] {this.displayNameAttr,},
            paramsOfRequest, searchSize > 0 ? searchSize : 1000);

        List entryList = pagedResult.getEntries();

        Map result = new TreeMap();
        for (int i = 0; i < entryList.size(); i++) {
            Object entry = entryList.get(i);
            String name = JNDIWrapper.getName(entry);
            String displayName = null;

            if (type.equals("user")) {
                displayName = resolveDisplayName(
                    toUserName(name), JNDIWrapper.getAttributes(entry));
            } else {
                displayName = resolveDisplayName(
                    toGroupName(name), JNDIWrapper.getAttributes(entry));
            }

            result.put(name, displayName);
            AuthenticationLog.debugParam("Entry name:", name);
        }

        AuthenticationLog.debugParam("Result=", result);

        return new SearchResponse(result,
            pagedResult.getCookie(),
            pagedResult.getCookie().hasMore());
    }

    /**
     *
     * {@inheritDoc}
     */
    public DetailSearchResponse searchEntryByProfile(String type, String attrName, String condition,
        String value, int maxSize, final Object paramsOfRequest, final int searchSize)
        throws NamingException {
        // The paged counterpart of searchEntryByProfile. The attribute list is built the same way,
        // and the cookie protocol matches the other paged methods.
        if (AuthenticationLog.isDebugEnabled()) {
            AuthenticationLog.debug("DefaultDirTool#searchEntryByProfile()"
                + " - type:" + type
                + ", attrName:" + attrName
                + ", condition:" + condition
                + ", value:" + value
                + ", count:" + maxSize
                + ", pageSize:" + searchSize);
        }

        // 検索結果から必要な属性情報だけ取得
        // プロファイルから取得したい属性
        List attributeId = new ArrayList();
        String[] resultAttrs = (String[]) this.dataAccessor.getProperty("searchResult");
        if (resultAttrs != null && resultAttrs.length > 0) {
            attributeId.addAll(Arrays.asList(resultAttrs));
        }
        // 表示名属性
        if (!attributeId.contains(this.displayNameAttr)) {
            attributeId.add(this.displayNameAttr);
        }
        // アカウント名属性
        String lastName = getAccountNameAttr(type);
        if (lastName != null) {
            attributeId.add(lastName);
        }

        AuthenticationLog.debugParam("Search result column:", attributeId);

        // On a continued call, searchPaged reuses the search controls stored in the cookie, so the
        // attribute list built here only matters for the first page.
        PagedResult pagedResult = searchPagedByType(type, attrName, condition, value,
            maxSize, (String[]) attributeId.toArray(new String[attributeId.size()]),
            paramsOfRequest, searchSize > 0 ? searchSize : 1000);

        List entryList = pagedResult.getEntries();

        List result = new ArrayList();
        for (int i = 0; i < entryList.size(); i++) {
            Object entry = entryList.get(i);
            String entryName = JNDIWrapper.getName(entry);
            Attributes attrs = JNDIWrapper.getAttributes(entry);
            // ベースDNをDirNameに連結する
            Name dirName = null;
            if (type.equals("user")) {
                dirName = toUserName(JNDIWrapper.getName(entry));
            } else {
                dirName = toGroupName(JNDIWrapper.getName(entry));
            }
            // 表示名を取得
            String name = resolveDisplayName(dirName, attrs);
            // 共用属性を取得
            fillCommonAttributes(dirName, attrs, type);
            // 検索結果を作成
            DirectorySearchResult oneResult = new DirectorySearchResult(entryName, name, attrs);
            result.add(oneResult);
            AuthenticationLog.debugParam("Entry name:", oneResult.getName());
        }

        AuthenticationLog.debugParam("Result=", result);

        // The result array is never null, and the cookie and hasMore come from the same
        // PagedResponseCookie.
        return new DetailSearchResponse(result.size() > 0
            ? (DirectorySearchResult[]) result.toArray(
                new DirectorySearchResult[result.size()]) : new DirectorySearchResult[0],
            pagedResult.getCookie(),
            pagedResult.getCookie().hasMore());
    }

    /**
     *
     * 属性をコピーします。
     *
     * @param attributes コピーするの属性オブジェクト。
     * @param srcAttr コピー ソース
     * @param distAttr コピー 先
     * @throws NamingException
     */
    private static void copyAttribute(Attributes attributes,
        String srcAttr, String distAttr) throws NamingException {
        // A null source name or an absent source attribute leaves the attributes unchanged.
        if (null != srcAttr) {
            Attribute attr = attributes.get(srcAttr);
            NamingEnumeration attrValues;
            // getAll is called only when the attribute exists, and a source with no values is
            // skipped. put stores the first value and replaces any existing destination attribute.
            // The remaining values are then added, so a mail attribute with two values yields an
            // x-common-mail with the same two values. The source attribute is kept.
            if (null != attr && (attrValues = attr.getAll()).hasMore()) {
                attributes.put(distAttr, attrValues.next());
                Attribute targetAttr = attributes.get(distAttr);
                while (attrValues.hasMore()) {
                    targetAttr.add(attrValues.next());
                }
            }
        }
    }

    /**
     * 共用属性をセットします。
     *
     * @param dirName ディレクトリ名オブジェクト
     * @param attributes セットする属性
     * @param resultType "user" or "group"
     * @throws NamingException
     */
    private void fillCommonAttributes(Name dirName, Attributes attributes,
        String resultType)
        throws NamingException {
        // The display name is stored under x-common-user-name for both users and groups, and is
        // skipped only when it resolves to null.
        String cn = resolveDisplayName(dirName, attributes);
        if (null != cn) {
            attributes.put("x-common-user-name", cn);
        }

        copyAttribute(attributes, this.mailAttr, "x-common-mail");
        copyAttribute(attributes, this.homeDirAttr, "x-common-homeDirectory");
        copyAttribute(attributes, this.faxAttr, "x-common-facsimileTelephoneNumber");
        // The account-name copy takes the user-name attribute for "user" and the group-name
        // attribute for any other type.
        if ("user".equals(resultType)) {
            copyAttribute(attributes, this.userNameAttr, "x-common-account-name");
        } else {
            copyAttribute(attributes, this.groupNameAttr, "x-common-account-name");
        }
    }

    /**
     * DN文字列をパースし、ContextのDNで始まる場合はその部分を除去します。
     *
     * @param dntName DN文字列
     * @return 除去した後の{@link Name}オブジェクト
     * @throws NamingException dntNameはnullの場合。<br/>
     *         dntNameをパースに失敗した場合
     */
    private Name toRelativeName(final String dntName) throws NamingException {
        // Example: with a two-component context, a five-component DN that starts with those
        // components becomes a three-component name. A DN outside the context is returned as
        // parsed. A null DN throws through parseName.
        Name result = parseName(dntName);
        if (result.startsWith(this.contextName)) {
            result = result.getSuffix(this.contextNameSize);
        }
        return result;
    }

    /**
     * オフセットを指定して、Directoryを検索します。
     *
     * @param type "user" or "group"
     * @param attrName 属性名称
     * @param condition "equal" or "begin" or "include"
     * @param value 検索値
     * @param offset オフセット
     * @param count 件数
     * @param attrs 取得する属性のID配列
     * @return 検索結果のドメインオブジェクトをの{@link List}オブジェクト
     * @throws NamingException 指定したパラメータにより、データを検索。<br/>
     *     属性に対してフィルタリングを実行。
     *
     * @see #searchAllPages(Name, String, Object)
     */
    private List searchByOffset(final String type, final String attrName,
        final String condition, final String value,
        final int offset, final int count, final String[] attrs)
        throws NamingException {

        // Returns null when there is nothing to fetch. For example, offset 0 with count 0 gives
        // null, which callers turn into an empty result.
        if (offset + count < 1) {
            return null;
        }

        // The "include" condition is refused when the configuration disables it. This check runs
        // before the controls or the filter are built.
        if ("include".equals(condition) && notAvailableConditionInclude) {
        	throw new UnsupportedOperationException("Not supported!");
        }

        // The count limit is offset + count, because entries before the offset are fetched and
        // then dropped. Offset 10 with count 5 fetches up to 15 entries.
        Object controls = newSearchControls(offset + count);
        JNDIWrapper.setReturningAttributes(controls, attrs);

        // resolveAttributeName returns null only when attrName itself is null, so "cn" is the
        // attribute searched when the caller names none.
        String attr = resolveAttributeName(attrName, type);
        if (null == attr) {
            attr = "cn";
        }

        Name basedn = null;
        // Example: for type "user", attribute mail, condition "begin" and value ab, the filter
        // becomes "(&" + user query + "(mail=ab*))". The "include" condition gives "(mail=*ab*)"
        // and "equal" gives "(mail=ab)".
        StringBuffer filter = new StringBuffer();
        filter.append("(&");
        if (type.equals("user")) {
            filter.append(this.userObjectClassQuery);
            basedn = this.userBaseName;
        } else if (type.equals("group")) {
            filter.append(this.groupObjectClassQuery);
            basedn = this.groupBaseName;
        }

        filter.append("(" + attr + "=");

        // 「include」条件のときだけ、先頭にワイルドカードをつける。
        if (condition.equals("include")) {
            // The leading wildcard turns the match into a substring match. It is added only for
            // "include".
            filter.append("*");
        }

        // The value is escaped before the wildcards are added, so a '*' typed by the caller is
        // matched literally and cannot widen the search.
        filter.append(escapeFilterValue(value));

        // 「equal」以外の条件のときに、末尾にワイルドカードをつける。
        if (!condition.equals("equal")) {
            // Every condition except "equal" gets a trailing wildcard, so "begin" and "include"
            // both match prefixes of the remaining text.
            filter.append("*");
        }
        filter.append("))");

        AuthenticationLog.debugParam("Search filter:", filter);

        List result = searchAllPages(basedn, filter.toString(), controls);
        // Drops the first offset entries. With 12 results and offset 10 only two remain, and with
        // offset 20 the list is empty rather than an error.
        result = result.subList(Math.min(offset, result.size()), result.size());

        return result;
    }

    /**
     * ユーザーの所属グループを検索します。
     *
     * @param result 結果を格納する空の{@link List}オブジェクト。
     * @param userName ユーザー名
     * @param userPrincipal ユーザーのPrincipal
     * @throws NamingException エントリを取得するに失敗した。<br/>
     *         集結した属性を{@link List}オブジェクト格納するに失敗した場合に、例外をスローする。
     */
    private void collectGroups(final List result, final String userName, final Principal userPrincipal)
        throws NamingException {
        // Asks only for the member-of attribute and primarygroupid, because those are all that
        // collectGroupsFromAttributes reads.
        String[] resultAttrs = new String[] {this.memberOfAttr, "primarygroupid"};
        try {
            // Searches under the user base by the principal key, with the sAMAccountName fallback,
            // limited to one entry.
            List entries = searchUserEntries(userName, resultAttrs);

            if (0 < entries.size()) {
                // とりあえず、先頭のエントリを返す。
                Object entry = entries.get(0);
                Attributes attrs = JNDIWrapper.getAttributes(entry);
                if (AuthenticationLog.isDebugEnabled()) {
                    AuthenticationLog.debug("User info:" + attrs);
                }
                // The first entry's attributes feed the collection, and the method returns so that
                // the direct read below is skipped.
                collectGroupsFromAttributes(result, attrs, userPrincipal);
                return;

            } else {
                AuthenticationLog.debug("Result is empty.");
            }
        } catch (NamingException namingException) {
            // Only an exception whose detail is "PARTIAL_RESULT" is tolerated and leads to the
            // direct read. Any other naming failure propagates.
            if (!"PARTIAL_RESULT".equals(namingException.getDetail())) {
                throw namingException;
            }
            AuthenticationLog.debug("Entry is not found:" + userName, namingException);
        }

        // Fallback: the converter maps the name to an entry name, which is made context-relative
        // and read directly with all attributes. The user base is not joined here.
        Attributes attrs = context.getAttributes(
            toRelativeName(this.principalConverter.convertToName(userName)));

        collectGroupsFromAttributes(result, attrs, userPrincipal);
    }

    /**
     * 属性を取得してから、ユーザーの所属グループの一覧を取得します。
     *
     * @param result 結果を格納する空の{@link List}オブジェクト
     * @param attrs 属性を格納する{@link Attributes}オブジェクト
     * @param userPrincipal ユーザーのPrincipal
     * @throws NamingException グループでPrincipalに変換にするのに失敗した。
     *         結果のリストに格納するのに失敗した場合に、例外をスローする。
     */
    private void collectGroupsFromAttributes(final List result,
        final Attributes attrs, final Principal userPrincipal) throws NamingException {
        // nextGroupList holds only the principals newly added in this call. Those are the ones
        // walked next.
        Set nextGroupList = new HashSet();

        ConfigurationManager configurationManager = new ConfigurationManager();

        Attribute attr = attrs.get(this.memberOfAttr);
        if (null != attr) {
            int i = 0;
            int size = attr.size();

            for (i = 0; i < size; i++) {
                // Each member-of value is normalized against the user's principal before it is
                // compared with or added to the result.
                String principal = configurationManager.normalizePrincipal(userPrincipal,
                    (String) attr.get(i));
                // The contains check on the result list is what stops the recursion. A group
                // reached again through another path is neither re-added nor walked again.
                if (!result.contains(principal)) {
                    result.add(principal);
                    nextGroupList.add(principal);
                }
            }
        }

        attr = attrs.get("primarygroupid");
        // Only the first primarygroupid value is used. The group is found by scanning the
        // primaryGroupToken of every group under the group base.
        String primaryId = (null != attr) ? (String) attr.get(0) : null;
        if (null != primaryId) {
            String dn = findGroupDnByPrimaryToken(primaryId);
            if (null != dn) {
                String principal = configurationManager.normalizePrincipal(
                    userPrincipal, dn);
                if (!result.contains(principal)) {
                    result.add(principal);
                    nextGroupList.add(principal);
                }
            }
        }

        // グループの所属グループも調べる
        for (Iterator ite = nextGroupList.iterator(); ite.hasNext(); ) {
            String nextGroup = (String) ite.next();
            // Each new group principal is searched again as if it were a user, so that groups of
            // groups are collected until no new principal appears.
            collectGroups(result, nextGroup, userPrincipal);
        }
    }

    /**
     * ユーザー・オブジェクト・クラスから表示名を取得します。
     *
     * @param dirName dirName Directory Nameオブジェクト
     * @return ユーザーの表示名を取得した場合は、表現名。ユーザーの表示属性が見つからない場合は、ユーザーのDNのコンマで<cn=表示名>を返す。
     *
     * @see #resolveDisplayName(Name, Attributes)
     *
     */
    private String fetchDisplayName(final Name dirName) throws NamingException {
        // Reads only the display attribute. An entry that does not exist is not an error here: it
        // is resolved from the name itself.
        AuthenticationLog.debug(dirName);
        Attributes attrs;
        try {
            attrs = this.context.getAttributes(dirName,
                    new String[] {this.displayNameAttr});
        } catch (NamingException e) {
            // Only the "NAME_NOT_FOUND" detail is absorbed. With attrs set to null,
            // resolveDisplayName parses the name. Any other failure propagates.
            if (!"NAME_NOT_FOUND".equals(e.getDetail())) {
                throw e;
            }
            attrs = null;
        }
        return resolveDisplayName(dirName, attrs);
    }

    /**
     * ユーザー・ディレクトリ・オブジェクトから表示名を取得します。
     *
     * @param dirName ユーザーのDN
     * @param attrs 検索の結果に返却する属性。
     * @return ユーザーの表示名を取得した場合は、表現名。ユーザーの表示属性が見つからない場合は、ユーザーのDNのコンマで最後の項目を返す。
     *
     * @see #fetchDisplayName(Name)
     *
     */
    private String resolveDisplayName(final Name dirName,
        final Attributes attrs) throws NamingException {
        // Prefers the first value of the display attribute. Otherwise it takes the last name
        // component and returns the text after its first '='.
        AuthenticationLog.debug(dirName, ":", attrs, "");
        if (attrs != null
            && null != this.displayNameAttr
            && attrs.get(this.displayNameAttr) != null) {
            return (String) attrs.get(this.displayNameAttr).get();
        }

        // The last component is the one that is added last by toUserName and toGroupName, which is
        // the entry's own name within its base.
        String name = dirName.get(dirName.size() - 1);

        // Example: "cn=Sales" splits into cn and Sales and returns Sales. "cn=a=b" returns a,
        // because only the second token is used. A component without '=' is returned whole.
        StringTokenizer tokenizer = new StringTokenizer(name, "=");
        List tokenList = new ArrayList();
        while (tokenizer.hasMoreTokens()) {
            tokenList.add(tokenizer.nextToken());
        }
        String[] tokens = (String[]) tokenList.toArray(
            new String[tokenList.size()]);
        if (tokens.length > 1) {
            name = tokens[1];
        }

        return name;
    }

    /**
     * Subjectから認証済みのPrincipalを取得します。
     *
     * @param subject サブジェクト
     * @param authType 認証方法名称
     * @return 認証済みのプリンシパル
     * @throws NamingException 認証済みのプリンシパルをサブジェクトが取得できない場合に、例外をスローする。
     *         不明な認証方法を指定された場合に、例外をスローする。
     */
    private static Principal findAuthenticatedPrincipal(final Subject subject,
        final String authType) throws NamingException {
        // Maps the auth type to a Principal class, then returns the first principal in the Subject
        // that is an instance of that class.
        ConfigurationManager configurationManager = new ConfigurationManager();
        Class principalClass = configurationManager.getPrincipalClass(authType);

        if (principalClass == null) {
            // An unknown auth type raises IllegalArgumentException, not the declared
            // NamingException.
            throw new IllegalArgumentException("Auth type is not supported!");
        }

        Principal result = null;

        // The principal set is copied to an array, and the scan stops at the first match. If
        // several principals match, the one returned depends on the set's iteration order.
        Principal[] principals = (Principal[]) subject.getPrincipals().toArray(new Principal[0]);
        if (principals != null && principals.length > 0) {
            for (int i = 0; i < principals.length; i++) {
                if (principalClass.isInstance(principals[i])) {
                    result = principals[i];
                    break;
                }
            }
        }
        // A Subject with no principal of the required class is reported as a NamingException.
        if (result == null) {
            throw NamingFactory.newNamingException(
                "No principal in subject authenticated by specified authType!");
        }

        return result;
    }

    /**
     * 対象のユーザ/グループのメンバー属性(所属グループのDN)をたどって、<br/>
     * 所属するすべてのグループのDNを再帰的に収集します。<br/><br/>
     *
     * 対象のエントリが見つからない場合は、検索フィルター<br/>
     * 「(&amp;(グループのオブジェクトクラス条件)(グループのメンバー属性=対象のDN))」で<br/>
     * 対象をメンバーに含むグループを検索して収集します。
     *
     * @param resultSet 格納すべきリスト。
     * @param dn 対象ユーザ/グループのDN。
     * @throws NamingException 属性の取得または検索に失敗した場合に、例外をスローする。
     */
    private void collectGroupsByFilter(final Set resultSet, final Name dn)
        throws NamingException {
        // Depth-first walk. It reads the target's member-of values, adds each as a
        // context-relative name string, and recurses into names that are new to the set.
        AuthenticationLog.debug("groups:", resultSet, ", name:", dn);

        String[] memberProp = {this.memberOfAttr};

        Attribute memberAttr;
        try {
            // Only the member-of attribute is requested, so the read is cheap even for large
            // entries.
            Attributes attrs = this.context.getAttributes(dn, memberProp);
            memberAttr = attrs.get(this.memberOfAttr);
        } catch (NamingException e) {
            // Only "NAME_NOT_FOUND" switches to the search fallback. Other failures propagate to
            // the caller.
            if (!"NAME_NOT_FOUND".equals(e.getDetail())) {
                throw e;
            }

            // ユーザーのDNは取得できない場合は とりあえずmemberの属性をFilter
            // 2: サブツリー検索
            int scope = 2;
            // The fallback always searches the subtree (scope 2), whatever scope is configured,
            // because the groups may sit anywhere below the context.
            Object controls = JNDIWrapper.newSearchControls(0L, scope);

            StringBuffer filter = new StringBuffer();
            // Example filter: "(&" + group query + "(" + member attribute + "=" + escaped target
            // DN + "))". It finds the groups that list the target directly as a member.
            filter.append("(&").append(this.groupObjectClassQuery)
                .append("(").append(this.groupMemberAttr).append("=").append(escapeFilterValue(dn.toString())).append("))");
            AuthenticationLog.debugParam("search filter = ", filter.toString());
            // An empty attribute list is requested, because only the entry names are needed.
            JNDIWrapper.setReturningAttributes(controls, new String[0]);

            // The search starts at the context root, the empty name, so it also finds groups
            // outside the configured group base.
            List groupList = searchAllPages(
                this.nameParser.parse(""), filter.toString(), controls);

            for (Iterator ite = groupList.iterator(); ite.hasNext(); ) {
                Name nextTarget = toRelativeName(
                    JNDIWrapper.getName(ite.next()));

                AuthenticationLog.debugParam("nextTarget:", nextTarget);

                // Recursion runs only when add reports a new name. This ends cycles where groups
                // contain each other.
                if (resultSet.add(nextTarget.toString())) {
                    collectGroupsByFilter(resultSet, nextTarget);
                }
            }
            return;
        }

        // A target without the member-of attribute has no parents, and the walk stops there.
        if (null == memberAttr) {
            AuthenticationLog.debug("Result is null.");
            return;
        }

        // Each value is a group DN. It is made context-relative so that the next read resolves
        // against this context.
        for (int i = 0; i < memberAttr.size(); i++) {
            Name nextTarget = toRelativeName((String) memberAttr.get(i));
            AuthenticationLog.debugParam("nextTarget:", nextTarget);

            if (resultSet.add(nextTarget.toString())) {
                collectGroupsByFilter(resultSet, nextTarget);
            }

        }

        AuthenticationLog.debugParam("Groups:", resultSet);
    }

    /**
     * 指定されたユーザ/グループをメンバーに含むグループのDNを再帰的に収集します。
     *
     * @param groups 収集したグループのDNを格納する{@link Set}オブジェクト。
     * @param name ユーザ名のディレクトリ名。
     * @throws NamingException グループの検索に失敗した場合に、例外をスローする。
     */
    private void collectGroupsByMembership(final Set groups, final Name name)
        throws NamingException {
        // Depth-first walk that searches for groups listing the given name as a member. Each newly
        // found group is searched in turn.
        AuthenticationLog.debug("groups:", groups, ", name:", name);

        // 2: サブツリー検索
        int scope = 2;
        Object controls = JNDIWrapper.newSearchControls(0L, scope);

        StringBuffer filter = new StringBuffer();
        // Member attributes hold full DNs, so a non-empty context name is appended to the relative
        // target name. Example: a target of two components under a two-component context gives a
        // member value built from all four.
        if (this.contextNameSize > 0) {
            filter.append("(&").append(this.groupObjectClassQuery)
                .append("(").append(this.groupMemberAttr).append("=")
                .append(escapeFilterValue(name.toString())).append(",")
                .append(escapeFilterValue(this.contextName.toString())).append("))");
        } else {
            filter.append("(&").append(this.groupObjectClassQuery)
                .append("(").append(this.groupMemberAttr).append("=")
                .append(escapeFilterValue(name.toString())).append("))");
        }
        AuthenticationLog.debugParam("search filter = ", filter.toString());
        JNDIWrapper.setReturningAttributes(controls, new String[0]);

        // The search starts at the context root, regardless of the group base, and returns entry
        // names only.
        List groupList = searchAllPages(this.nameParser.parse(""), filter.toString(), controls);

        // 次のグループを続けて調べる
        for (Iterator ite = groupList.iterator(); ite.hasNext(); ) {
            Object entry = ite.next();
            if (AuthenticationLog.isDebugEnabled()) {
                AuthenticationLog.debug("Entry:"
                    + JNDIWrapper.getName(entry));
            }

            // The set stores the name exactly as the search returns it. Recursion continues with
            // its context-relative form, so the next filter appends the context again.
            if (groups.add(JNDIWrapper.getName(entry))) {
                collectGroupsByMembership(groups, toRelativeName(
                    JNDIWrapper.getName(entry)));
            }
        }

        AuthenticationLog.debugParam("Groups:", groups);
    }

    /**
     * グループのベースDNに指定された名前を連結した{@link Name}オブジェクトを作成します。
     *
     * @param groupName グループのDN
     * @return パースした後の{@link Name}オブジェクト
     * @throws NamingException 指定されたグループ名をNameクラスのオブジェクトにパースに失敗した場合
     */
    private Name toGroupName(final String groupName) throws NamingException {
        // Example: a one-component group base and a one-component name give a two-component name,
        // base first. With a null base the name is returned as parsed.
        Name name = parseName(groupName);

        if (null != this.groupBaseName) {
            // Cloned so that addAll does not grow the shared groupBaseName field, which every
            // other lookup reuses.
            Name result = (Name) this.groupBaseName.clone(); // グループのベースDN
            result.addAll(name);
            return result;
        }

        return name;
    }

    /**
     * ユーザーのベースDNに指定された名前を連結した{@link Name}オブジェクトを作成します。
     *
     * @param userName ユーザーのDN
     * @return パースした後の{@link Name}オブジェクト
     * @throws NamingException 指定されたユーザ名をNameクラスのオブジェクトにパースに失敗した場合
     */
    private Name toUserName(final String userName) throws NamingException {
        // Same joining as toGroupName, against the user base.
        Name name = parseName(userName);

        if (null != this.userBaseName) {
            // Cloned for the same reason: addAll on the field itself would change the base for
            // every later call.
            Name result = (Name) this.userBaseName.clone(); // ユーザーのベースDN
            result.addAll(name);
            return result;
        }

        return name;
    }

    /**
     * ユーザーメンバーの属性を含んでいるかどうかを取得します。
     *
     * @return ユーザーのMemberの属性を含んでいる場合は「true」、そうでない場合は「false」
     */
    private boolean hasMemberOfAttr() {
        // An empty string counts as not configured, exactly like null.
        return (null != this.memberOfAttr && 0 < this.memberOfAttr.length());
    }

    /**
     * 検索コントロールを作成します。
     *
     * @param countLimit 検索するデータの最大値
     * @return 検索コントロール
     */
    private Object newSearchControls(final long countLimit) {
        // The configured scope applies to every search that builds its controls here. A limit of 0
        // means no count limit.
        return JNDIWrapper.newSearchControls(countLimit, this.searchScope);
    }

    /**
     * ディレクトリからPrimary Token とDNを対応した情報を探して、DNを取得します。
     *
     * @param primaryToken グループのプライマリ・トークン
     * @return 指定したプライマリ・トークンのグループのDN
     * @throws NamingException データの検索に失敗した。<br>
     *             属性データの取得に失敗した。<br>
     *             属性からPrimary Token とDNの属性対応型に一致しているかとひとつひとつデータを確認。
     *
     * @see #searchAllPages(Name, String, Object)
     * @see Attribute#get()
     */
    private String findGroupDnByPrimaryToken(final String primaryToken)
        throws NamingException {
        // Scans every group under the group base and returns the first distinguishedName whose
        // primaryGroupToken equals the given token. Returns null when none matches. This costs a
        // full group listing on each call.
        Object controls = newSearchControls(0L);
        String[] attributes = new String[] {"distinguishedName", "primaryGroupToken"};
        JNDIWrapper.setReturningAttributes(controls, attributes);

        List entryList = searchAllPages(this.groupBaseName,
            this.groupObjectClassQuery, controls);

        for (int i = 0; i < entryList.size(); i++) {
            Object entry = entryList.get(i);
            Attributes attribute = JNDIWrapper.getAttributes(entry);

            Attribute token = attribute.get("primaryGroupToken");
            // The token is compared as the attribute's first value with equals, so a value of a
            // different type or format never matches.
            if (null != token && primaryToken.equals(token.get())) {
                return (String) JNDIWrapper.getAttributes(entry).get(
                    "distinguishedName").get();
            }
        }

        return null;
    }

    /**
     * Directoryから指定したユーザ名の情報を取得します。
     *
     * @param userName ユーザ名
     * @param attrIDs 属性IDsの配列
     * @return 取得した{@link List}オブジェクト
     * @throws NamingException ユーザデータの取得には失敗した場合<br/>
     *     {@link DefaultDirectoryTool#searchAllPages(Name, String, Object)}<br/>
     *     検索には失敗した場合に、例外をスローする。
     */
    private List searchUserEntries(final String userName,
        final String[] attrIDs)
        throws NamingException {
        // A limit of 1 means at most one entry is fetched. Callers read only the first entry
        // anyway.
        Object controls = newSearchControls(1L);
        if (null != attrIDs) {
            JNDIWrapper.setReturningAttributes(controls, attrIDs);
        }

        // An '@' at position 0 gives atSign 0, which counts as having no usable '@' both for the
        // escaping choice and for the fallback below.
        final int atSign = userName.indexOf('@');
        final int backSlash = userName.indexOf('\\');

        // Principalをフィルター
        StringBuffer buff = new StringBuffer("(");
        buff.append(this.principalKey);
        buff.append('=');

        // A name with an '@' after its first character and a backslash anywhere keeps its
        // backslashes as literal text. They are doubled only for ActiveDirectory, and only * ( )
        // are hex-escaped. Every other name goes through the full escape, which also escapes the
        // backslash.
        if (atSign > 0 && backSlash >= 0) {
            buff.append(escapeFilterWildcards(escapeBackslash(userName)));
        } else {
            buff.append(escapeFilterValue(userName));
        }

        buff.append(')');

        AuthenticationLog.debug("query=", buff,
            ", userBaseDN=", this.userBaseName);

        try {
            List result = searchAllPages(this.userBaseName,
                    buff.toString(), controls);
            // The result is returned when it is non-empty or when there is no '@' to fall back on,
            // so an empty result is final for such names.
            if (0 < result.size() || 0 >= atSign) {
                return result;
            }
        } catch (NamingException e) {
            AuthenticationLog.debugParam("Failed to search with ", buff);
            // Without a usable '@' a failed search is rethrown. With one, the failure is swallowed
            // and the sAMAccountName search is tried instead.
            if (0 >= atSign) {
                throw e;
            }
        }

        // ActiveDirectory対応
        // userNameがsAMAccountNameの可能性あり

        buff = new StringBuffer("(sAMAccountName=");

        // Example: user1@example, not found by the principal key, is retried as
        // "(sAMAccountName=user1)" under the user base.
        buff.append(escapeFilterValue(userName.substring(0, atSign)));
        buff.append(')');

        AuthenticationLog.debug("query=", buff,
            ", userBaseDN=", this.userBaseName);

        return searchAllPages(this.userBaseName, buff.toString(), controls);
    }

    /**
     *
     * 認証方式がActiveDirectoryの場合、「\」を「\\」に転換します。例：
     * 元の値：dir\abc@Local　⇒　ディレクトリ値：dir\\abc@Local
     *
     * @param principalName ディレクトリから取得したUserのPrincipal。
     * @return 転換後の値
     */
    private String escapeBackslash(final String principalName) {

        // Doubling applies only when the auth type is exactly "ActiveDirectory". Other types get
        // the name back unchanged.
        if (!"ActiveDirectory".equals(this.dataAccessor.getAuthType())) {
            return principalName;
        }

        AuthenticationLog.debug("[formatBackSlash] principalName original: " + principalName);

        // Each backslash becomes two, and all other characters are copied as they are. For
        // example, dir\abc@Local becomes dir\\abc@Local.
        StringBuffer lastName = new StringBuffer();
        for (int i = 0; i < principalName.length(); i++) {
            if (principalName.charAt(i) == '\\') {
                lastName.append("\\\\");
            } else {
                lastName.append(principalName.charAt(i));
            }
        }

        AuthenticationLog.debug("[formatBackSlash] principalName formatted: " + lastName.toString());

       return lastName.toString();
    }

    /**
     * 検索フィルターの「*」「(」「)」をエスケープします。
     *
     * @param value エスケープする前の値。
     * @return エスケープした後の文字列。
     */
    private static String escapeFilterWildcards(final String value) {
        // Unlike escapeFilterValue, this leaves backslashes alone, so the doubled backslashes from
        // escapeBackslash reach the filter unchanged.
        StringBuffer work = new StringBuffer();
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            if (ch == '*' || ch == '(' || ch == ')') {
                // The character's hex code follows a backslash: '*' becomes \2a, '(' becomes \28
                // and ')' becomes \29.
                work.append('\\').append(Integer.toHexString(ch));
            } else {
                work.append(ch);
            }
        }
        return work.toString();
    }

    /**
     * 指定された名前でPrincipalを検索し、見つかった場合はその名前を返します。<br/>
     * 見つからない場合は、@の前をActiveDirectoryの旧ユーザー名sAMAccountNameとして検索し、<br/>
     * 該当するユーザーのPrincipal名を返します。
     *
     * @param userName ユーザーのドメイン付きユーザー名。
     *
     * @return ディレクトリ上のPrincipal名
     *
     */
    private String resolveRealUpn(final String userName) {

        // Uses the same query and fallback as searchUserEntries but never throws. It returns the
        // given name unless the sAMAccountName path finds a better one.
        String[] userAttrs = new String[] {this.memberOfAttr, "primarygroupid"};

        Object controls = newSearchControls(1L);
        if (null != userAttrs) {
            JNDIWrapper.setReturningAttributes(controls, userAttrs);
        }

        final int atSign = userName.indexOf('@');
        final int backSlash = userName.indexOf('\\');

        // Principalをフィルター
        StringBuffer buff = new StringBuffer("(");
        buff.append(this.principalKey);
        buff.append('=');

        if (atSign > 0 && backSlash >= 0) {
            buff.append(escapeFilterWildcards(escapeBackslash(userName)));
        } else {
            buff.append(escapeFilterValue(userName));
        }

        buff.append(')');
        AuthenticationLog.debug("getRealUPN query=", buff,
                ", userBaseDN=", this.userBaseName);

        try {
            List result = searchAllPages(this.userBaseName,
                    buff.toString(), controls);
            // The given name is kept as-is when the principal-key search finds it, or when there
            // is no '@' after the first character.
            if (0 < result.size() || 0 >= atSign) {
                return userName;
            }
        } catch (NamingException e) {
            AuthenticationLog.debugParam("Not exists UserPrincipalName: ", userName);
            // A failed search is treated like an empty one: without a usable '@' the name is
            // returned unchanged.
            if (0 >= atSign) {
                return userName;
            }
        }

        // ActiveDirectory対応
        // userNameがsAMAccountNameの可能性あり

        buff = new StringBuffer("(sAMAccountName=");
        // atSign is at least 1 here, so the account name is the non-empty text before the first
        // '@'.
        String accountName = userName.substring(0, atSign);
        buff.append(escapeFilterValue(accountName));
        buff.append(')');

        AuthenticationLog.debug("getRealUPN query=", buff,
                ", userBaseDN=", this.userBaseName);

        try {
            List result = searchAllPages(this.userBaseName, buff.toString(), controls);
            // No account match means the original name stands.
            if (0 >= result.size()) {
                // 処理なし
                return userName;
            }

            // Returns the principal found for the account, which is null when no matching entry
            // yields one.
            return getRealUpnByAccountName(accountName);
        } catch (Throwable e) {
            AuthenticationLog.debug("Not exists sAMAccountName:" + accountName, e);
            // Any Throwable on this path, including runtime exceptions, falls back to the original
            // name.
            return userName;
        }
    }

    /**
     *
     * アカウント名で検索したユーザーのPrincipalを取得します。
     *
     * @param accountName ユーザーのActiveDirectoryのアカウント名。
     *
     * @return Directoryから取得した実UPN
     */
    private String getRealUpnByAccountName(final String accountName) throws NamingException {
        // Searches users whose account-name attribute equals the name, with up to 1000 entries. It
        // returns the principal of the first hit that getPrincipalName can resolve, or null.
        DirectorySearchResult[] searchResults = null;
        if (accountName != null && !accountName.equals("")) {
            // The "equal" condition gives an exact match on the configured user-name attribute,
            // through the x-common-account-name mapping.
            searchResults = searchEntryByProfile(
                "user", "x-common-account-name",
                "equal", accountName, 0, 1000);
        } else {
            // An empty account name turns into the "begin" condition with an empty value, a filter
            // of the form "(attr=*)" that matches every user who has the attribute.
            searchResults = searchEntryByProfile(
                "user", "x-common-account-name",
                "begin", "", 0, 1000);
        }

        if (searchResults == null || searchResults.length == 0) {
            return null;
        }

        // Entries whose principal cannot be resolved, either null or a NamingException, are
        // skipped, and the next hit is tried.
        for (int i = 0; i < searchResults.length; i++) {
            try {
                String principalName = getPrincipalName(searchResults[i].getName());
                if (principalName == null) {
                    continue;
                }

                return principalName;
            } catch (NamingException e) {
                // プリンシパルが取得できないエントリは飛ばす
                continue;
            }
        }
        return null;
    }

    /**
     * 指定された名前をNameクラスのオブジェクトにパースします。
     *
     * @param name パースするの{@link String}オブジェクト。
     * @return パースに生成の{@link Name}オブジェクト
     * @throws NamingException 指定されたnameはnullの場合<br/>
     *     または、nameParserはnullの場合に、例外をスローする。
     */
    private Name parseName(final String name) throws NamingException {
        // Both failures are reported as NamingException with a named exception class, so callers
        // handle a bad name like any other naming error.
        if (null == name) {
            throw NamingFactory.newNamingException(
                "javax.naming.InvalidNameException", "name is null.");
        }
        if (null != this.nameParser) {
            return this.nameParser.parse(name);
        } else {
            throw NamingFactory.newNamingException(
                "javax.naming.OperationNotSupportedException",
                "NameParser is null.");
        }
    }

    /**
     * 提供したbasedn,filter,controlから対応グループ、ユーザ及びその他の情報を取得します。
     * ページング検索に対応していない場合は、通常の検索で取得します。
     *
     * @param basedn ベースDN
     * @param filter フィルター
     * @param controls コントロール
     * @return 取得結果の{@link List}オブジェクト
     * @throws NamingException {@link LdapContext}での検索に失敗した場合に、例外をスローする。
     */
    private List searchAllPages(final Name basedn, final String filter,
        final Object controls)
        throws NamingException {
        // Collects every matching entry with paged requests of at most 1000. A count limit above
        // zero stops the loop once the limit is used up.
        List resultList = new ArrayList();
        byte[] cookie = new byte[0];

        try {
            // The count limit is read back from the controls, so the same controls object decides
            // both the paging mode and the limit.
            long countLimit = JNDIWrapper.getCountLimit(controls);

            // No limit: pages of 1000 are requested until the server returns an empty cookie.
            if (countLimit <= 0) {
                do {
                    List entries
                        = ((LdapContext) this.context).search(basedn.toString(),
                        filter, controls, 1000, cookie);
                    resultList.addAll(entries);
                    cookie = ((LdapContext) this.context).getResponseCookie();
                    AuthenticationLog.debug("get " + resultList.size()
                        + " entries");
                } while (cookie.length != 0);
            } else {
                // With a limit, each page asks for at most 1000. Example: a limit of 2500 asks for
                // 1000, 1000, then 500. A limit of 300 asks once for 300. The loop also ends early
                // when the cookie comes back empty.
                do {
                    List entries;
                    if (countLimit > 1000) {
                        entries = ((LdapContext) this.context).search(basedn.toString(),
                                filter, controls, 1000, cookie);
                    } else {
                        entries = ((LdapContext) this.context).search(basedn.toString(),
                                filter, controls, (int) countLimit, cookie);
                    }
                    resultList.addAll(entries);
                    cookie = ((LdapContext) this.context).getResponseCookie();
                    AuthenticationLog.debug("get " + resultList.size()
                        + " entries");
                    countLimit -= 1000;
                    if (cookie.length == 0) {
                        break;
                    }
                } while (countLimit > 0);
            }
        } catch (NamingException ex) {
            // Only the "OPERATION_NOT_SUPPORTED" detail switches to a plain, unpaged search. Its
            // entries are appended to whatever is already in resultList.
            if (!"OPERATION_NOT_SUPPORTED".equals(ex.getDetail())) {
                throw ex;
            }
            NamingEnumeration entries = ((LdapContext) this.context).search(
                basedn.toString(), filter, controls);
            while (entries.hasMoreElements()) {
                resultList.add(entries.next());
            }
        }

        return resultList;
    }

    /**
     * 提供したbasedn,filter,controlから対応グループ、ユーザ及びその他の情報を1ページ分取得します。
     *
     * @param basedn ベースDN
     * @param filter フィルター
     * @param countLimit 取得件数の上限(0は全件取得になります)
     * @param attrIDs 属性IDの配列
     * @param paramsOfRequest 前回の検索結果から取得したcookie(初回はnull)
     * @param searchSize 1回の検索件数(0以下の場合は1000件)
     * @return 検索結果と次回の検索に使うcookie
     * @throws NamingException すべての結果を取得済みの場合。<br/>
     *     または{@link LdapContext}での検索に失敗した場合に、例外をスローする。
     */
    private PagedResult searchPaged(final Name basedn, final String filter,
        final long countLimit, final String[] attrIDs, final Object paramsOfRequest,
        final int searchSize)
        throws NamingException {

        // Fetches one page. The first call passes null and builds new controls. Later calls pass
        // the previous PagedResponseCookie, which carries the controls, the server cookie and the
        // running count.
        long count = 0;
        Object controls = null;
        byte[] cookie = null;
        // A continued search reuses the stored controls, so the attribute IDs and the limit from
        // the first call stay in force.
        if (paramsOfRequest instanceof PagedResponseCookie) {
            PagedResponseCookie pagedCookie = (PagedResponseCookie) paramsOfRequest;

            count = pagedCookie.getCount();
            cookie = pagedCookie.getCookie();
            controls = pagedCookie.getSearchControls();

            // hasMore = false
            if (!pagedCookie.hasMore()) {
                // Asking for another page after hasMore was false throws
                // SizeLimitExceededException. The message says whether the whole result or the
                // count limit was exhausted.
                long limit = JNDIWrapper.getCountLimit(controls);
                throw NamingFactory.newNamingException(
                    "javax.naming.SizeLimitExceededException",
                    limit == 0
                        ? "All entries have been searched"
                        : "The Specified size[" + limit + "] was exceeded"
                );
            }

        } else if (paramsOfRequest == null) {
            // An empty cookie starts a new paged search, with a count of 0.
            cookie = new byte[0];

            // count = 0
            controls = newSearchControls(countLimit);
            JNDIWrapper.setReturningAttributes(controls, attrIDs);
        } else {
            // Any object other than null or a PagedResponseCookie is rejected.
            throw new IllegalArgumentException("Must be set cookie gotten by response");
        }

        // 今回の検索数
        int pageSize = searchSize > 0 ? searchSize : 1000;
        // The last page is cut to what remains of the limit. Example: a limit of 2500 with 2000
        // already fetched and a page size of 1000 asks for 500. A limit of 0 means no cut.
        if (countLimit != 0) {
            long less = countLimit - count;
            if (less < pageSize) {
                pageSize = (int) less;
            }
        }

        AuthenticationLog.debug("searchSize="
            + pageSize + ", count="
            + count + ", limit="
            + JNDIWrapper.getCountLimit(controls));

        // The page is requested with the cookie from the previous response, and the server's new
        // cookie is read right after.
        List resultList = ((LdapContext) this.context).search(basedn.toString(),
            filter, controls, pageSize, cookie);

        AuthenticationLog.debug("get "
            + resultList.size() + " entries");

        cookie = ((LdapContext) this.context).getResponseCookie();

        // The running count includes this page, and it is stored in the returned cookie for the
        // next call's remaining-limit calculation.
        count += resultList.size();

        // With a limit, more pages exist only while the count is below the limit and the server
        // sent a cookie. Without one, a non-empty cookie alone decides.
        return new PagedResult(resultList,
            new PagedResponseCookie(controls, cookie, count,
                (countLimit != 0) ? (countLimit > count && cookie.length > 0) : (cookie.length > 0)));
    }

    /**
     * @param type "user" or "group"
     * @param attrName 属性名称
     * @param condition "equal" or "begin" or "include"
     * @param value 検索値
     * @param offset 取得件数の上限
     * @param attrs 取得する属性のID配列
     * @param paramsOfRequest 前回の検索結果から取得したcookie(初回はnull)
     * @param searchSize 1回の検索件数
     * @return 検索結果と次回の検索に使うcookie
     * @throws NamingException 属性名をLDAP上のAtributeNameに変換するの<br/>
     *     basednからデータを取得するに失敗した場合に、例外をスローする。
     *
     * @see #searchPaged(Name, String, long, String[], Object, int)
     */
    private PagedResult searchPagedByType(final String type, final String attrName,
        final String condition, final String value, final int offset, final String[] attrs,
        final Object paramsOfRequest, final int searchSize) throws NamingException {
        // Builds the same filter as searchByOffset and passes the value named offset on to
        // searchPaged as the overall count limit, where 0 means no limit.
        Name basedn = null;

        // The disabled "include" condition is refused before the filter is built, just as in
        // searchByOffset.
        if ("include".equals(condition) && notAvailableConditionInclude) {
            throw new UnsupportedOperationException("Not supported!");
        }

        String attr = resolveAttributeName(attrName, type);
        if (null == attr) {
            attr = "cn";
        }

        // Example: a "group" search on cn with the "include" condition and value ab gives "(&" +
        // group query + "(cn=*ab*))".
        StringBuffer filter = new StringBuffer();
        filter.append("(&");
        if (type.equals("user")) {
            filter.append(this.userObjectClassQuery);
            basedn = this.userBaseName;
        } else if (type.equals("group")) {
            filter.append(this.groupObjectClassQuery);
            basedn = this.groupBaseName;
        }

        filter.append("(" + attr + "=");

        // 「include」条件のときだけ、先頭にワイルドカードをつける。
        if (condition.equals("include")) {
            filter.append("*");
        }

        filter.append(escapeFilterValue(value));

        // 「equal」以外の条件のときに、末尾にワイルドカードをつける。
        if (!condition.equals("equal")) {
            filter.append("*");
        }
        filter.append("))");

        AuthenticationLog.debugParam("Search filter:", filter);

        // On continued calls searchPaged ignores this filter's controls but still searches with
        // this filter and base, so callers must repeat the same arguments with each cookie.
        return searchPaged(basedn, filter.toString(), offset,
            attrs, paramsOfRequest, searchSize);
    }

    /**
     * @param attrName 属性
     * @param type "user" or "group"
     * @return DB上の属性名
     * @throws NamingException
     */
    private String resolveAttributeName(final String attrName, final String type)
        throws NamingException {
        // Maps the x-common-* names to the configured directory attributes. A mapping without a
        // configured target throws. Any other name is returned unchanged, so null comes back only
        // for a null input.
        String attr = attrName;
        AuthenticationLog.debug("parse attribute name is " + attr);

        if ("x-common-user-name".equals(attrName)) {
            // displayNameAttr is never null after construction, so "" is the only unconfigured
            // state to check.
            if ("".equals(this.displayNameAttr)) {
                throw NamingFactory.newNamingException(
                    "javax.naming.directory.InvalidSearchControlsException",
                    "can not find the property value bound for the key name of " + attrName);
            }
            attr = this.displayNameAttr;
        } else if ("x-common-mail".equals(attrName)) {
            if (this.mailAttr == null) {
                throw NamingFactory.newNamingException(
                    "javax.naming.directory.InvalidSearchControlsException",
                    "can not find the property value bound for the key name of " + attrName);
            }
            attr = this.mailAttr;
        } else if ("x-common-facsimileTelephoneNumber".equals(attrName)) {
            if (this.faxAttr == null) {
                throw NamingFactory.newNamingException(
                    "javax.naming.directory.InvalidSearchControlsException",
                    "can not find the property value bound for the key name of " + attrName);
            }
            attr = this.faxAttr;
        } else if ("x-common-homeDirectory".equals(attrName)) {
            if (this.homeDirAttr == null) {
                throw NamingFactory.newNamingException(
                    "javax.naming.directory.InvalidSearchControlsException",
                    "can not find the property value bound for the key name of " + attrName);
            }
            attr = this.homeDirAttr;
        } else if ("x-common-account-name".equals(attrName)) {

            // The account name depends on the type, so any type other than "user" or "group" is
            // rejected here.
            if (!"user".equals(type) && !"group".equals(type)) {
                throw NamingFactory.newNamingException(
                    "javax.naming.OperationNotSupportedException",
                    "type of " + type + " is not supported");
            }

            // Uses the user-name attribute for "user" and the group-name attribute for "group". A
            // null value means it is not configured.
            attr = getAccountNameAttr(type);
            if (attr == null) {
                throw NamingFactory.newNamingException(
                    "javax.naming.directory.InvalidSearchControlsException",
                    "can not find the property value bound for the key name of " + attrName);
            }
        }

        AuthenticationLog.debug("parsed attribute name is " + attr);

        return attr;
    }

    /**
     * Returns the user-name attribute for "user", the group-name attribute for "group", and null
     * for any other type or when the attribute is not configured.
     */
    private String getAccountNameAttr(String type) {
        if ("user".equals(type)) {
            return this.userNameAttr;
        } else if ("group".equals(type)) {
            return this.groupNameAttr;
        }
        return null;
    }

    /**
     * 検索フィルターの特殊文字をエスケープします。
     *
     * @param value エスケープする前の値。
     * @return エスケープした後の文字列。
     * @throws NullPointerException valueがnullの場合
     */
    private static String escapeFilterValue(final String value) {
        // A null value throws instead of producing the text null in a filter.
        if (null == value) {
            throw new NullPointerException("value is null");
        }

        // convert to string buffer
        StringBuffer work = new StringBuffer(value);

        char ch = ' ';
        // The loop reads work.length() on every pass, so the bound grows as replacements lengthen
        // the buffer.
        for (int i = 0; i < work.length(); i++) {
            ch = work.charAt(i);

            // Each special character becomes a backslash plus its hex code: * becomes \2a, (
            // becomes \28, ) becomes \29 and \ becomes \5c. Skipping by the escape length minus
            // one, plus the loop's own step, resumes after the inserted text, so a \5c is never
            // escaped again.
            if (ch == '*'
                || ch == '('
                || ch == ')'
                || ch == '\\') {
                // 特殊文字の場合
                String escape = "\\" + Integer.toHexString(ch);

                // replace with new escaped characters
                work.replace(i, i + 1, escape);

                // skip the processed substring
                i += escape.length() - 1;
            }
        }

        return work.toString();
    }

}

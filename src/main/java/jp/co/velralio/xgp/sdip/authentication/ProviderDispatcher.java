/*
 * Builds the kXML login screen for a profile. Each entry of the profile's auth sequence becomes an
 * AuthEntryUI through the UIProvider registered for its auth type, and their elements are
 * collected in sequence order. One shared username pair and one shared password pair go on top
 * when any entry asked for them. Each label and input pair is placed on its own row, and the list
 * is wrapped in PluginUI, Screen, Section and Set elements. The providers map is looked up by auth
 * type and never changed here.
 */
package jp.co.velralio.xgp.sdip.authentication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.security.auth.login.LoginException;

import jp.co.velralio.xgp.common.authentication.Profile;
import jp.co.velralio.xgp.common.authentication.utils.ProfileUtil;
import jp.co.velralio.xgp.sdip.authentication.spi.UIProvider;

import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

final class ProviderDispatcher
{

    /**
     * Keyed by auth type; an entry with no provider here is skipped.
     */
    private final Map/* <String, UIProvider> */providers;

    /**
     * Login type that turns on label marking and the required username check.
     */
    public static final String LOGIN_TYPE_PROJECT = "XG-ProjectLogin";

    public ProviderDispatcher(final Map providers)
    {
        this.providers = providers;
    }

    public final Document createLoginDocument(final String loginType, final AuthParameter param)
        throws LoginException
    {

        // ログイン
        final List compList = new ArrayList();

        // プロファイル毎にUIを生成する
        if (param.getProfileID() != null)
        {
            // Reached only with a profile ID; without one compList stays empty and the document
            // ends with an empty Set.
            final Profile profile = ProfileUtil.getLoginProfile(param.getProfileID());
            final Profile.AuthSequenceEntry[] entries = profile.getAuthSequence();

            for (int i = 0; i < entries.length; ++i)
            {

                // Group entries are flattened, each member added in order as if it were a single
                // entry.
                if (entries[i] instanceof Profile.SingleEntry)
                {
                    addEntryUI(compList, (Profile.SingleEntry) entries[i], profile, param);
                }
                else
                {
                    final Profile.GroupEntry ge = (Profile.GroupEntry) entries[i];

                    for (int j = 0; j < ge.size(); ++j)
                    {
                        addEntryUI(compList, ge.getEntry(j), profile, param);
                    }
                }
            }
        }

        // UIの最終処理
        final List layoutTarget = new ArrayList();

        // Stays false outside project login, so the username fields are then built as not
        // required.
        boolean require = false;

        if (LOGIN_TYPE_PROJECT.equals(loginType))
        {
            // プロジェクトログインの場合は、整形
            for (int i = 0; i < compList.size(); ++i)
            {
                final AuthEntryUI ui = (AuthEntryUI) compList.get(i);
                // Project login marks labels per entry and makes the username required if any
                // entry needs it.
                final Element[] uiElms = ui.applyLabels();

                layoutTarget.addAll(Arrays.asList(uiElms));

                require = ((require) | (ui.isUsernameRequired()));
            }

        }
        else
        {
            // ログイン
            for (int i = 0; i < compList.size(); ++i)
            {
                final AuthEntryUI ui = (AuthEntryUI) compList.get(i);

                layoutTarget.addAll(Arrays.asList(ui.getElements()));
            }
        }

        // One entry that carried a placeholder is enough to add the shared fields, once for all
        // entries.
        boolean eachHasUserName = false;
        boolean eachHasPassword = false;
        for (int i = 0; i < compList.size(); ++i)
        {
            final AuthEntryUI ui = (AuthEntryUI) compList.get(i);
            eachHasUserName = ((eachHasUserName) | (ui.hasUsername()));
            eachHasPassword = ((eachHasPassword) | (ui.hasPassword()));
        }

        if (eachHasPassword)
        {
            Element[] passwordUI = LoginDialog.createPasswordFields(loginType, param.getLanguage());
            // Password fields go to the front first; the username pair later inserted at 0 and 1
            // pushes them to 2 and 3, giving username, password, then the entry elements.
            layoutTarget.add(0, passwordUI[0]);
            layoutTarget.add(1, passwordUI[1]);
        }

        if (eachHasUserName)
        {
            Element[] usernameUI = LoginDialog.createUserNameFields(loginType, param.getLanguage(),
                require, eachHasPassword);
            layoutTarget.add(0, usernameUI[0]);
            layoutTarget.add(1, usernameUI[1]);
        }

        // layoutElements reads the list in pairs, so it needs an even count of alternating label
        // and input; an odd count ends in IndexOutOfBoundsException.
        layoutElements(layoutTarget);

        return buildDocument(layoutTarget);
    }

    private Document buildDocument(final List compList)
    {

        // Nesting is PluginUI, a Screen with a fixed ID and label, Section, Set, then the elements
        // in list order.
        final Element pluginUiElm = createElement("PluginUI");

        // <Screen>
        final Element screenElm = createElement("Screen");
        UIUtil.setID(screenElm, "Authentication01");
        UIUtil.setLabel(screenElm, "Authentication");
        pluginUiElm.addChild(Node.ELEMENT, screenElm);

        // - <Section>
        final Element sectionElm = createElement("Section");
        screenElm.addChild(Node.ELEMENT, sectionElm);

        // -- <Set>
        final Element setElm = createElement("Set");
        sectionElm.addChild(Node.ELEMENT, setElm);

        // --- <TextBox> , etc...
        for (Iterator itor = compList.iterator(); itor.hasNext();)
        {
            final Element comp = (Element) itor.next();
            setElm.addChild(Node.ELEMENT, comp);
        }

        final Document doc = new Document();
        doc.setEncoding("UTF-8");
        doc.addChild(Node.ELEMENT, pluginUiElm);

        return doc;
    }

    private static Element createElement(final String name)
    {
        final Element elm = new Element();
        elm.setName(name);

        return elm;
    }

    private void addEntryUI(
        final List compList,
        final Profile.SingleEntry entry,
        final Profile profile,
        final AuthParameter param)
    {
        final String authType = entry.getAuthType();
        // With no provider for the auth type, the entry adds nothing and raises no error; a null
        // element array from the provider makes the AuthEntryUI constructor throw.
        final UIProvider provider = (UIProvider) this.providers.get(authType);

        if (provider != null)
        {
            final AuthEntryUI ui =
                new AuthEntryUI(entry, provider.getLoginUI(profile, param.getLanguage()));
            compList.add(ui);
        }

    }

    private static void layoutElements(final List compList)
    {
        // TextBoxとLabelのセットを1行に配置する
        int y = 0;
        final int x = 0;

        final int labelPart = 6;
        final int textBoxPart = 10;
        final int size = 1;

        // Each pair takes one row: the label at column 0 with width 6, the input at column 6 with
        // width 10; e.g. list indexes 4 and 5 land on row 2.
        for (int i = 0; i < compList.size(); i += 2)
        {
            final Element labelElm = (Element) compList.get(i);
            final Element textBoxElm = (Element) compList.get(i + 1);

            UIUtil.setPosition(labelElm, y, x, size, labelPart);
            UIUtil.setPosition(textBoxElm, y, labelPart, size, textBoxPart);

            y++;
        }
    }

}

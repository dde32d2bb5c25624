/*
 * Wraps the login UI elements that one provider returned for a single profile entry. The shared
 * username and password placeholders are taken out and only flagged, and every other element's IDs
 * get the entry's auth type plus a colon as a prefix. The flags let the dispatcher add one shared
 * pair of fields for all entries, and applyLabels marks label and input pairs as required or
 * optional. Elements stay in provider order, and both the constructor and applyLabels change them
 * in place.
 */
package jp.co.velralio.xgp.sdip.authentication;

import java.util.ArrayList;
import java.util.List;

import jp.co.velralio.xgp.common.authentication.AuthenticationLog;
import jp.co.velralio.xgp.common.authentication.Profile;

import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

final class AuthEntryUI
{

    /**
     * Provider elements with the username and password placeholders removed, in their original
     * order, with IDs already prefixed.
     */
    private final Element[] elements;

    private final Profile.SingleEntry entry;

    private boolean hasUsernameField;

    private boolean hasPasswordField;

    AuthEntryUI(final Profile.SingleEntry entry, final Element[] elements)
    {
        if (entry == null || elements == null)
        {
            throw new NullPointerException("some parameter are null.");
        }

        this.entry = entry;

        final List list = new ArrayList(elements.length);
        this.hasUsernameField = false;
        this.hasPasswordField = false;

        // Placeholders are matched with equals against the LoginDialog constants, then dropped
        // from the list and only flagged; e.g. for auth type A, an element with ID host becomes
        // A:host.
        for (int i = 0; i < elements.length; ++i)
        {
            if (LoginDialog.USERNAME_ID.equals(elements[i]))
            {
                this.hasUsernameField = true;
            }
            else if (LoginDialog.PASSWORD_ID.equals(elements[i]))
            {
                this.hasPasswordField = true;
            }
            else
            {
                prefixElementIds(elements[i], entry.getAuthType() + ":");
                list.add(elements[i]);
            }
        }

        this.elements = ((Element[]) list.toArray(new Element[list.size()]));
    }

    public final Element[] getElements()
    {
        // Only the array is copied; the Element objects are shared, so changes made to them show
        // up here too.
        return this.elements.clone();
    }

    public final boolean isUsernameRequired()
    {
        // True only when the provider gave the username placeholder and the entry is required; the
        // cast relies on the entry also being an AuthSequenceEntry, as the auth sequence entries
        // it comes from are.
        return (this.hasUsernameField) & (((Profile.AuthSequenceEntry) this.entry).isRequired());
    }

    public final boolean hasUsername()
    {
        return this.hasUsernameField;
    }

    public final boolean hasPassword()
    {
        return this.hasPasswordField;
    }

    public final Element[] applyLabels()
    {
        // Only the array is copied, so label changes are written into the shared Element objects,
        // and a second call adds the prefix again.
        final Element[] uiElms = this.elements.clone();

        for (int i = 0; i < uiElms.length; ++i)
        {
            final Element target = uiElms[i];

            // A Label pairs with the element right after it; a Label at the very end is left as it
            // is.
            if ("Label".equals(target.getName()) && i + 1 < uiElms.length)
            {
                final Element nextTarget = uiElms[(++i)];

                if ("Label".equals(nextTarget.getName()))
                {
                    // Step back so that the second Label starts the next pair on the next pass.
                    i--;
                }
                else
                {

                    final String currentName = target.getAttributeValue(null, "label");

                    if (currentName == null)
                    {
                        AuthenticationLog.debug(target.getName() + "[" + target.getAttributeValue(null, "id") + "] label is null."
                            );
                    }
                    else
                    {

                        final String currentRequired = nextTarget.getAttributeValue(null, "required");

                        // Example: entry required and input with required=true gives the label "*
                        // Name" in red; otherwise the label becomes "  Name" and the input's
                        // required flag is forced to false.
                        if ((((Profile.AuthSequenceEntry) this.entry).isRequired()) && ("true".equals(currentRequired)))
                        {
                            target.setAttribute(null, "label", "* " + currentName);
                            target.setAttribute(null, "foregroundColor", "#FF0000");
                        }
                        else
                        {
                            target.setAttribute(null, "label", "  " + currentName);

                            nextTarget.setAttribute(null, "required", "false");

                        }
                    }
                }
            }
        }
        return uiElms.clone();
    }

    private static void prefixElementIds(final Element root, final String prefix)
    {
        if (root != null && prefix != null)
        {

            // Placeholders keep their IDs unchanged.
            if ((LoginDialog.USERNAME_ID.equals(root)) || (LoginDialog.PASSWORD_ID.equals(root)))
            {
                return;
            }

            for (int i = 0; i < root.getChildCount(); ++i)
            {

                final Object obj = root.getChild(i);

                if (obj instanceof Element)
                {

                    final Element elm = (Element) obj;
                    // Only the first ParameterID child is rewritten: it is removed, added again
                    // through UIUtil with the prefixed text, and the loop stops because the child
                    // indexes have shifted.
                    if (("ParameterID".equalsIgnoreCase(elm.getName())))
                    {

                        String paramId = UIUtil.getText(elm);
                        root.removeChild(i);
                        UIUtil.addParameterID(root, prefix + paramId);
                        break;
                    }
                }
            }

            // The element's own ID gets the same prefix, e.g. prefix A: turns host into A:host.
            String id = UIUtil.getID(root);
            UIUtil.setID(root, prefix + id);
        }
    }
}

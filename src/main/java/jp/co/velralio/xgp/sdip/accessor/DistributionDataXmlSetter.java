package jp.co.velralio.xgp.sdip.accessor;

import java.util.Iterator;
import java.util.Map;

import jp.co.velralio.xgp.common.accessor.AbstractXmlAccessor;

import org.kxml2.kdom.Element;

/**
 * DistributionDataXmlAccessor implementation [writer].
 */
public class DistributionDataXmlSetter extends AbstractXmlAccessor {
    
    /**
     * Adds a profile element carrying the given ID under the destination data node; it does not
     * check for an existing profile, so a second call appends another one.
     */
    public void setProfileId(String id) {
        Element root = getRoot();
        KDomUtil.addElement(KDomUtil.findChildElement(root,
                DistributionDataXmlConsts.DESTINATION_DATA),
                DistributionDataXmlConsts.PROFILE,
                DistributionDataXmlConsts.ID,
                id);
    }
    
    /**
     * The group goes under the profile when setProfileId ran first, otherwise directly under the
     * destination data node; later lookups follow the same rule, so this order of calls must be
     * kept.
     */
    public void setGroupId(String id) {
        Element root = getRoot();
        Element exinfo = KDomUtil.findChildElement(root,
                DistributionDataXmlConsts.DESTINATION_DATA);
        Element profile = KDomUtil.findChildElement(exinfo,
                DistributionDataXmlConsts.PROFILE);
        
        if (profile != null) {
            KDomUtil.addElement(profile,
                                DistributionDataXmlConsts.GROUP,
                                DistributionDataXmlConsts.ID,
                                id);
        } else {
            KDomUtil.addElement(exinfo, DistributionDataXmlConsts.GROUP,
                    DistributionDataXmlConsts.ID, id);
        }
    }

    /**
     * Requires setGroupId to have been called first, since the project is nested inside the group
     * element.
     */
    public void setProjectId(String id) {
        Element root = getRoot();
        Element exinfo = KDomUtil.findChildElement(root,
                DistributionDataXmlConsts.DESTINATION_DATA);
        Element profile = KDomUtil.findChildElement(exinfo,
                DistributionDataXmlConsts.PROFILE);

        Element group = null;
        if (profile != null) {
            group = KDomUtil.findChildElement(profile,
                    DistributionDataXmlConsts.GROUP);
        } else {
            group = KDomUtil.findChildElement(exinfo,
                    DistributionDataXmlConsts.GROUP);
        }
        
        // Fails loudly rather than adding a project to a missing group, because the group is where
        // every later project lookup searches.
        if (group == null) {
            throw new RuntimeException("Group ID is not set");
        }

        KDomUtil.addElement(group, DistributionDataXmlConsts.PROJECT,
                            DistributionDataXmlConsts.ID,
                            id);
    }
    
    /**
     * Adds plugin informations to the destination data node of the document.
     * @param projectId project ID string.
     * @param plugins plugins element,
     * which will be added to the project element of the destination data node.
     */
    public void addDestinationDataPlugins(String projectId, Element plugins) {
        Element root = getRoot();
        Element exinfo = KDomUtil.findChildElement(root,
                DistributionDataXmlConsts.DESTINATION_DATA);
        Element profile = KDomUtil.findChildElement(exinfo,
                DistributionDataXmlConsts.PROFILE);

        Element group = null;
        if (profile != null) {
            group = KDomUtil.findChildElement(profile,
                    DistributionDataXmlConsts.GROUP);
        } else {
            group = KDomUtil.findChildElement(exinfo,
                    DistributionDataXmlConsts.GROUP);
        }
        
        // Project element
        Element project = KDomUtil.findChildElement(group,
                DistributionDataXmlConsts.PROJECT,
                DistributionDataXmlConsts.ID,
                projectId);
        // Reuses the project with this ID when one exists, so repeated calls for one project
        // collect all plugins under a single project element.
        if (project == null) {
            project = KDomUtil.addElement(group,
                    DistributionDataXmlConsts.PROJECT,
                    DistributionDataXmlConsts.ID,
                    projectId);
        }
        
        PluginSettinsXmlUtil.addPlugins(project, plugins);
    }
    
    /**
     * Adds plugin properties to the destination data node of the document.
     *
     * If a plugin element matching pluginAttributes already exists,<br/>
     * the properties are added to it,<br/>
     * otherwise a new plugin element (specified by pluginAttributes) is appended.<br/>
     *
     * @param projectId (required)
     * @param pluginAttributes attributes of the plugin element,
     * needs ID and INDEX attributes (unless plugins has ID and TYPE).
     * @param plugins plugin properties in map format.
     */
    public void addDestinationDataPluginProperties(String projectId,
            Map pluginAttributes, Map plugins) {
        // Either the plugin element attributes carry ID and INDEX, or the property map carries ID
        // and TYPE; with neither, nothing is written and the call throws.
        if (!hasIdAndIndex(pluginAttributes) && !hasIdAndType(plugins)) {
            throw new RuntimeException("Invalid attributes parameter.");
        }
        
        Element root = getRoot();
        Element exinfo = KDomUtil.findChildElement(root,
                DistributionDataXmlConsts.DESTINATION_DATA);
        Element profile = KDomUtil.findChildElement(exinfo,
                DistributionDataXmlConsts.PROFILE);
        Element group = null;
        if (profile != null) {
            group = KDomUtil.findChildElement(profile,
                    DistributionDataXmlConsts.GROUP);
        } else {
            group = KDomUtil.findChildElement(exinfo,
                    DistributionDataXmlConsts.GROUP);
        }
        
        Element project = KDomUtil.findChildElement(group,
                DistributionDataXmlConsts.PROJECT,
                DistributionDataXmlConsts.ID,
                projectId);
        // A plugin is only searched for when the project already existed; a freshly created
        // project has no children, so plugin stays null and a new one is appended below.
        Element plugin = null;
        if (project != null) {
            plugin = KDomUtil.findChildElement(project,
                    DistributionDataXmlConsts.PLUGIN,
                    pluginAttributes);
        } else {
            project = KDomUtil.addElement(group,
                    DistributionDataXmlConsts.PROJECT,
                    DistributionDataXmlConsts.ID,
                    projectId);
        }

        if (plugin == null) {
            plugin = KDomUtil.addElement(project,
                    DistributionDataXmlConsts.PLUGIN, pluginAttributes);
        }

        PluginSettinsXmlUtil.addPluginProperties(plugin, plugins);
    }

    /**
     * Adds plugin properties to the destination data node of the document.
     *
     * If a plugin element matching pluginAttributes already exists,<br/>
     * the properties are added to it,<br/>
     * otherwise a new plugin element (specified by pluginAttributes) is appended.<br/>
     *
     * @param projectId (required)
     * @param pluginAttributes attributes of the plugin element,
     * needs ID and INDEX attributes (unless plugins has ID and TYPE).
     * @param plugins plugin properties in map format.
     * @param attributesValue additional attribute values in map format.
     */
    public void addDestinationDataPluginProperties(String projectId,
            Map pluginAttributes, Map plugins, Map attributesValue) {
        // Same checks and lookups as the three-argument form; only the final call differs by
        // passing the extra attribute values.
        if (!hasIdAndIndex(pluginAttributes) && !hasIdAndType(plugins)) {
            throw new RuntimeException("Invalid attributes parameter.");
        }
        
        Element root = getRoot();
        Element exinfo = KDomUtil.findChildElement(root,
                DistributionDataXmlConsts.DESTINATION_DATA);
        Element profile = KDomUtil.findChildElement(exinfo,
                DistributionDataXmlConsts.PROFILE);
        Element group = null;
        if (profile != null) {
            group = KDomUtil.findChildElement(profile,
                    DistributionDataXmlConsts.GROUP);
        } else {
            group = KDomUtil.findChildElement(exinfo,
                    DistributionDataXmlConsts.GROUP);
        }

        Element project = KDomUtil.findChildElement(group,
                DistributionDataXmlConsts.PROJECT,
                DistributionDataXmlConsts.ID,
                projectId);
        Element plugin = null;
        if (project != null) {
            plugin = KDomUtil.findChildElement(project,
                    DistributionDataXmlConsts.PLUGIN,
                    pluginAttributes);
        } else {
            project = KDomUtil.addElement(group,
                    DistributionDataXmlConsts.PROJECT,
                    DistributionDataXmlConsts.ID,
                    projectId);
        }

        if (plugin == null) {
            plugin = KDomUtil.addElement(project,
                    DistributionDataXmlConsts.PLUGIN, pluginAttributes);
        }

        PluginSettinsXmlUtil.addPluginProperties(plugin, plugins,
                attributesValue);
    }

    /**
     * Deletes plugin informations specified by attributes from the document.
     * @param projectId (required)
     * @param pluginAttributes attributes of the plugin element,
     * needs ID and INDEX attributes (unless plugins has ID and TYPE).
     * @param plugins plugin properties in map format,
     * the property elements whose ID equals a map key are removed.
     */
    public void delDestinationDataPluginProperties(String projectId,
            Map pluginAttributes, Map plugins) {
        // Validated before any lookup, so invalid input throws even when the document has no
        // matching project.
        if (!hasIdAndIndex(pluginAttributes) && !hasIdAndType(plugins)) {
            throw new RuntimeException("Invalid attributes parameter.");
        }
        
        Element root = this.getRoot();
        Element exinfo = KDomUtil.findChildElement(root,
                DistributionDataXmlConsts.DESTINATION_DATA);
        Element profile = KDomUtil.findChildElement(exinfo,
                DistributionDataXmlConsts.PROFILE);
        
        Element group = null;
        if (profile != null) {
            group = KDomUtil.findChildElement(profile,
                    DistributionDataXmlConsts.GROUP);
        } else {
            group = KDomUtil.findChildElement(exinfo,
                    DistributionDataXmlConsts.GROUP);
        }

        Element project = KDomUtil.findChildElement(group,
                DistributionDataXmlConsts.PROJECT,
                DistributionDataXmlConsts.ID,
                projectId);
        // A missing project or plugin means nothing to delete, so the method returns quietly
        // instead of creating them.
        if (project == null) {
            return;
        }

        Element plugin = null;
        plugin = KDomUtil.findChildElement(project,
                DistributionDataXmlConsts.PLUGIN,
                pluginAttributes);
        if (plugin == null) {
            return;
        }
        // Only the map keys are used; each key removes at most one property element with that ID,
        // and absent IDs are ignored.
        for (Iterator ite = plugins.keySet().iterator(); ite.hasNext();) {
            removeChildById(plugin, (String) ite.next());
        }
    }

    /**
     * Removes the first child element whose ID attribute matches.
     * @param parent Parent element of the child elements.
     * @param idValue ID to find.
     */
    private static void removeChildById(Element parent, String idValue) {
        String id;
        Element child;
        // Only element children are inspected, so text or whitespace nodes between elements are
        // skipped. The loop breaks right after removeChild, so the shifted indices never matter
        // and duplicates beyond the first stay.
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (parent.getType(i) == Element.ELEMENT) {
                child = (Element) parent.getChild(i);
                id = child.getAttributeValue(null,
                        DistributionDataXmlConsts.ID);
                if (id != null && id.equals(idValue)) {
                    parent.removeChild(i);
                    break;
                }
            }
        }
    }

    /**
     *
     * @param projectId
     * @param pluginAttributes
     * @param plugins
     * @param attributesValue
     *
     * Del and Add PluginSettings element.
     */
    public void rewriteDestinationDataPluginProperties(String projectId,
            Map pluginAttributes, Map plugins, Map attributesValue) {
        // Deleting first means properties whose IDs are in the map are replaced rather than
        // duplicated; properties not named in the map are kept.
        delDestinationDataPluginProperties(projectId, pluginAttributes, plugins);
        addDestinationDataPluginProperties(projectId,pluginAttributes,
                plugins, attributesValue);
    }
    
    /**
     * Checks if Map object keys contain "id" and "index".
     * @param attributes A map to be checked.
     * @return true if Map object keys contain "id" and "index".
     */
    private static boolean hasIdAndIndex(Map attributes) {
        // Only key presence is checked; a key mapped to null still counts.
        if (attributes.containsKey(DistributionDataXmlConsts.ID)
                && attributes.containsKey(DistributionDataXmlConsts.INDEX)) {
            return true;
        }
        return false;
    }

    /**
     * Checks if Map object keys contain "id" and "type".
     * @param attributes A map to be checked.
     * @return true if Map object keys contain "id" and "type".
     */
    private static boolean hasIdAndType(Map attributes) {
        if (attributes.containsKey(DistributionDataXmlConsts.ID)
                        && attributes.containsKey(DistributionDataXmlConsts.TYPE)) {
                return true;
            }
        return false;
    }
    
    /**
     * Creates the login info element on demand, so this works even if the skeleton was built
     * without it.
     */
    public void addLoginInfo(Map loginInfo) {
        Element root = getRoot();
        Element loginInfoElement = KDomUtil.findChildElement(root,
                DistributionDataXmlConsts.LOGIN_INFO);
        
        if (loginInfoElement == null) {
            loginInfoElement = KDomUtil.addElement(root,
                    DistributionDataXmlConsts.LOGIN_INFO);
        }
        
        PropertiesXmlUtil.addProperties(loginInfoElement, loginInfo);
    }
    
    public void addFlowSkipInfo(Map flowSkipInfo) {
        Element root = getRoot();
        Element flowSkipInfoElement = KDomUtil.findChildElement(root,
                DistributionDataXmlConsts.FLOW_SKIP_INFO);
        
        if (flowSkipInfoElement == null) {
            flowSkipInfoElement = KDomUtil.addElement(root,
                    DistributionDataXmlConsts.FLOW_SKIP_INFO);
        }
        
        // Existing entries whose ID matches a key are removed before adding, so each key replaces
        // its previous entry instead of stacking a duplicate.
        for (Iterator it = flowSkipInfo.keySet().iterator(); it.hasNext(); ) {
            String pluginId = (String) it.next();
            removeChildById(flowSkipInfoElement, pluginId);
        }
        
        PropertiesXmlUtil.addProperties(flowSkipInfoElement, flowSkipInfo);
    }
    
    /**
     * Expects the user input data node from createDocumentStructure; it is not created here when
     * absent.
     */
    public void addUserInputDataPlugins(Element plugins) {
        Element root = getRoot();
        Element userInputDataPluginSettings = KDomUtil.findChildElement(root,
                DistributionDataXmlConsts.USER_INPUT_DATA);
        
        PluginSettinsXmlUtil.addPlugins(userInputDataPluginSettings, plugins);
    }
    
    public void addUserInputDataPluginProperties(Map pluginAttributes,
            Map plugins) {
        if (!hasIdAndIndex(pluginAttributes) && !hasIdAndType(plugins)) {
            throw new RuntimeException("Invalid attributes parameter.");
        }
        
        Element root = getRoot();
        Element parent = KDomUtil.findChildElement(root,
                DistributionDataXmlConsts.USER_INPUT_DATA);
        Element plugin = null;
        plugin = KDomUtil.findChildElement(parent,
                DistributionDataXmlConsts.PLUGIN, pluginAttributes);

        // Reuses the plugin element matching the attributes, otherwise appends one, so repeated
        // calls merge into a single plugin element.
        if (plugin == null) {
            plugin = KDomUtil.addElement(parent,
                    DistributionDataXmlConsts.PLUGIN, pluginAttributes);
        }

        PluginSettinsXmlUtil.addPluginProperties(plugin, plugins);
    }
    
    /**
     * Same as the two-map form, except the extra attribute value is a single string instead of a
     * map.
     */
    public void addUserInputDataPluginProperties(Map pluginAttributes,
            Map plugins, String attributesValue) {
        if (!hasIdAndIndex(pluginAttributes) && !hasIdAndType(plugins)) {
            throw new RuntimeException("Invalid attributes parameter.");
        }
        
        Element root = getRoot();
        Element parent = KDomUtil.findChildElement(root,
                DistributionDataXmlConsts.USER_INPUT_DATA);
        Element plugin = null;
        plugin = KDomUtil.findChildElement(parent,
                DistributionDataXmlConsts.PLUGIN, pluginAttributes);

        if (plugin == null) {
            plugin = KDomUtil.addElement(parent,
                    DistributionDataXmlConsts.PLUGIN, pluginAttributes);
        }

        PluginSettinsXmlUtil.addPluginProperties(plugin, plugins,
                attributesValue);
    }
    
    /**
     * Deletes plugin informations specified by attributes from the document.
     * @param pluginAttributes attributes of the plugin element,
     * needs ID and INDEX attributes (unless plugins has ID and TYPE).
     * @param plugins plugin properties in map format,
     * the property elements whose ID equals a map key are removed.
     */
    public void delUserInputDataPluginProperties(Map pluginAttributes,
            Map plugins) {
        if (!hasIdAndIndex(pluginAttributes) && !hasIdAndType(plugins)) {
            throw new RuntimeException("Invalid attributes parameter.");
        }
        
        Element root = getRoot();
        Element parent = KDomUtil.findChildElement(root,
                DistributionDataXmlConsts.USER_INPUT_DATA);
        
        Element plugin = null;
        plugin = KDomUtil.findChildElement(parent,
                DistributionDataXmlConsts.PLUGIN,
                pluginAttributes);
        if (plugin == null) {
            return;
        }
        // Each key removes at most the first property element with that ID.
        for (Iterator ite = plugins.keySet().iterator(); ite.hasNext();) {
            removeChildById(plugin, (String) ite.next());
        }
    }

    /**
     * Rewrite PluginSettings element.
     *
     * @param pluginAttributes
     * @param plugins
     *
     * Del and Add PluginSettings element.
     */
    public void rewriteUserInputDataPluginProperties(Map pluginAttributes,
            Map plugins) {
        // Deleting first makes the listed properties replace their old values rather than being
        // appended beside them.
        delUserInputDataPluginProperties(pluginAttributes, plugins);
        addUserInputDataPluginProperties(pluginAttributes, plugins);
    }
    
    /**
     * Rewrite PluginSettings element.
     *
     * @param pluginAttributes
     * @param plugins
     *
     * Del and Add PluginSettings element.
     */
    public void rewriteUserInputDataPluginProperties(Map pluginAttributes,
            Map plugins, String attributesValue) {
        delUserInputDataPluginProperties(pluginAttributes, plugins);
        addUserInputDataPluginProperties(pluginAttributes, plugins,
                attributesValue);
    }
    
    /**
     * Creates the skeleton of the document.
     */
    protected void createDocumentStructure() {
        // Builds the four top-level sections in a fixed order; the setters above locate these
        // sections by name and assume they exist.
        setDocumentEncoding(DEFAULT_ENCODING);
        Element root = setRootElement(DistributionDataXmlConsts
                .DISTRIBUTION_DATA);
        KDomUtil.addElement(root,
                DistributionDataXmlConsts.DESTINATION_DATA);
        KDomUtil.addElement(root, DistributionDataXmlConsts.LOGIN_INFO);
        KDomUtil.addElement(root, DistributionDataXmlConsts.FLOW_SKIP_INFO);
        KDomUtil.addElement(root, DistributionDataXmlConsts.USER_INPUT_DATA);
    }
}

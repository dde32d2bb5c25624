/*
 * Keeps one shared, ordered list of idMapping entries read from screen data and translates between
 * id attributes, pluginPartId values and property ids. setScreenDataElement appends the entries
 * from the authentication and metadata sections and from one selected plugin, and each lookup then
 * scans the list from the start and returns the first match. Loading never removes earlier
 * entries, so clearAll must run before screen data is loaded again, or stale entries will keep
 * winning lookups.
 */
package jp.co.velralio.xgp.sdip.apl.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.sdip.accessor.KDomUtil;
import jp.co.velralio.xgp.sdip.apl.screen.PluginData;

import org.apache.commons.lang.StringUtils;
import org.kxml2.kdom.Element;

/**
 * IDMapping class.<br>
 * This class loads idMapping in ScreenData 
 * and provides interface to translate the pluginPartId
 * and id attribute.
 */
public class IDMapping
{

    private static IDMapping instance = null;
    /**
     * Entries in load order, with authentication first, then metadata, then the plugin; an earlier
     * entry shadows any later one that has the same key.
     */
    private List mappings = new ArrayList();

    /**
     * Hidden constructor
     */
    private IDMapping() {};

    /**
     * Get singleton instance of IDMapping
     * @return This instance
     */
    public static IDMapping getInstance(){
        // Created lazily on the first call; later calls return the same object and the same list.
        if(instance == null){
            instance = new IDMapping();
        }
        return instance;
    }

    /**
     * Get pluginPartId which follows the given id.
     * @param id id attribute
     * @return pluginPartId
     */
    public String getPluginPartIdByUUID(String id){
        IdMappingEntry imEntry;
        for(int i=0; i< mappings.size(); i++){
            imEntry = (IdMappingEntry)mappings.get(i);
            if(imEntry.getId() != null &&
                imEntry.getId().equals(id)){
                return imEntry.getPluginPartId();
            }
        }
        // On a miss the id is recorded as mapping to itself and returned, so an unknown id passes
        // through unchanged and a later getUUIDByPluginPartId(id) finds it.
        mappings.add(new IdMappingEntry(id, id, null));
        return id;
    }

    /**
     * Get id attribute which follows the given pluginPartId
     * @param pluginPartId pluginPartId
     * @return id attribute
     */
    public String getUUIDByPluginPartId(String pluginPartId){
        IdMappingEntry imEntry;
        for(int i=0; i< mappings.size(); i++){
            imEntry = (IdMappingEntry)mappings.get(i);
            if(imEntry.getPluginPartId() != null &&
                imEntry.getPluginPartId().equals(pluginPartId)){
                return imEntry.getId();
            }
        }
        // Unlike the reverse lookup, a miss adds nothing to the list.
        return null;
    }

    /**
     * Get property id which follows the given id.
     * @param  id id attribute
     * @return property id, or null if not found
     */
    public String getPropertyIdByUUID( String id )
    {
        IdMappingEntry imEntry;
        // Null, empty or whitespace-only ids return null without scanning.
        if( StringUtils.isBlank( id ) )
        {
            return null;
        }
        for( int i = 0; i < mappings.size(); i++ )
        {
            imEntry = (IdMappingEntry)mappings.get( i );
            // Entries without a propertyId are skipped, so a later entry with the same id can
            // still supply one.
            if( imEntry.getId() != null &&
                imEntry.getId().equals( id ) &&
                imEntry.getPropertyId() != null )
            {
                // propertyが見つかり
                return imEntry.getPropertyId();
            }
        }
        return null;
    }

    /**
     * Clear all property
     */
    public void clearAll()
    {
    	mappings.clear();
    }
    
    /**
     * Get IDMapping
     * @return IDMapping
     */
    public Map getIDMapping()
    {
        Map mapping = new HashMap();
        if( mappings != null )
        {
            for( int i=0; i< mappings.size(); i++ )
            {
                IdMappingEntry self = (IdMappingEntry)mappings.get(i);
                // Keyed by pluginPartId; if two entries share a key, the later one overwrites the
                // earlier. A null key or value from a missing attribute is stored as is.
                mapping.put( self.getPluginPartId(), self.getId() );
            }
        }
        return mapping;
    }

    /**
     * IDMappingEntry class.<br>
     * This class represents a line of idMapping element.<br>
     */
    private final class IdMappingEntry
    {
        private String pluginPartId;
        private String id;
        private String propertyId;
        /**
         * The first argument is stored in the field pluginPartId and read back by getId, and the
         * second is stored in id and read back by getPluginPartId. loadMappings passes (id
         * attribute, pluginPartId attribute), so getId yields the id attribute and getPluginPartId
         * yields the pluginPartId attribute.
         */
        public IdMappingEntry(String pluginPartId, String id, String propertyId){
            this.pluginPartId = pluginPartId;
            this.id = id;
            this.propertyId = propertyId;
        }
        public final String getPluginPartId(){return this.id;}
        public final String getId(){return this.pluginPartId;}
        public final String getPropertyId(){return this.propertyId;}
    }

    /**
    * Scan the KDom element and set the idMapping
    * @param pluginIndex unique identifier of the plugin whose mappings are loaded
    * @param screenData screen data element
    */
   public void setScreenDataElement(String pluginIndex, Element screenData){
       Element authentication,
               metadata,
               pluginSettings,
               plugin;
       Element pluginCache;
       Element[] pluginElms;

       if(screenData != null){
           authentication = KDomUtil.findChildElement(screenData, "authentication");
           metadata = KDomUtil.findChildElement(screenData, "metadata");
           pluginSettings = KDomUtil.findChildElement(screenData, "plugin_settings");
           // Sections are loaded in this order, which fixes their precedence in the first-match
           // lookups.
           if(authentication != null){
               this.loadMappings(authentication);
           }
           if(metadata != null){
               this.loadMappings(metadata);
           }
           if(pluginSettings != null){
               pluginCache = pluginSettings;
               pluginElms = null;
               Element testElm, current;
               String pluginName1,
                      pluginIndex1;
               String testPluginIndex =
                   pluginIndex;

               current = null;
               if (pluginCache != null)
               {
                   pluginElms = KDomUtil.getChildElements(pluginCache, "plugin");
                   if (pluginElms != null)
                   {
                       for (int i = 0; i < pluginElms.length; i++)
                       {
                           testElm = pluginElms[i];
                           pluginName1 = KDomUtil.getAttrValue(testElm, "id");
                           pluginIndex1 = KDomUtil.getAttrValue(testElm, "index");
                           if ( pluginName1 != null &&
                                pluginIndex1 != null)
                           {
                               // The plugin is matched by comparing its combined id-and-index
                               // identifier with pluginIndex; the first match ends the search.
                               String index = PluginData.getUniqueIdentifier(pluginName1, pluginIndex1);
                               if(index.equals(testPluginIndex))
                               {
                                   current = testElm;
                                   break;
                               }
                           }
                       }
                   }
               }
               plugin = current;
               // If no plugin matched, current is null and loadMappings adds nothing.
               this.loadMappings(plugin);
           }
       }
   }

   /**
    * loads mappings from idMapping element
    * @param elm
    */
   private void loadMappings(Element elm){
       Element[] idMappings;
       String id;
       String pluginPartId;
       String propertyId;

       if (elm != null){
           idMappings = KDomUtil.getChildElements(elm, "idMapping");
           if(idMappings != null){
               for(int i=0; i< idMappings.length; i++){
                   id =  KDomUtil.getAttrValue(idMappings[i], "id");
                   pluginPartId =  KDomUtil.getAttrValue(idMappings[i], "pluginPartId");
                   propertyId =  KDomUtil.getAttrValue(idMappings[i], "propertyId");
                   // Missing attributes give null fields; the lookups skip entries whose compared
                   // value is null.
                   mappings.add(new IdMappingEntry(id, pluginPartId, propertyId));
               }
           }
       }
   }

}

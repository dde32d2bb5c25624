/*
 * Declares the operations on distribution-setting items, which are addressed by UUID strings,
 * selected by item type and linked as parents and children. Calls cover adding an item under a
 * parent, copying and moving it between parents, deleting, updating, reading and searching by type
 * and condition maps, and counting and listing parents and children. They also cover exporting to
 * a zip file and updating from one. Every operation may throw DistSettingException, whose
 * DistSettingExceptionType names the cause.
 */
package jp.co.velralio.xgp.sdip.distsetting;

import java.util.List;
import java.util.Map;

public interface DistSetting {

    void addItem(Item pItemInfo, String pParentItemUUID)
            throws DistSettingException;

    /**
     * Lists and maps here are raw types, so the compiler does not check their element types.
     */
    public List searchItemsProps(String pItemType, Map pConditions,
            List includeProps, String pLang) throws DistSettingException;

    boolean checkDuplicateItem(String pItemType, Map pItemProps, String pLang)
            throws DistSettingException;

    /**
     * CopyMode in DistSettingConsts defines the strings deep, shallow and link.
     */
    public String copyItem(String pItemUUID, String pDstParentItemUUID,
            String pCopyMode) throws DistSettingException;

    public void deleteItems(List pItemsUUID) throws DistSettingException;

    public List getChildrenItemUUIDList(String pItemUUID, String pItemType)
            throws DistSettingException;

    public Item getItem(String pItemUUID) throws DistSettingException;

    public List getItemList(String pItemType) throws DistSettingException;

    public List getItemsProps(String pItemType, List pItemsUUID, String pLang)
            throws DistSettingException;

    public List getItemUUIDList(String pItemType) throws DistSettingException;

    public List searchItemList(String pItemType, Map pConditions)
            throws DistSettingException;

    public List searchItemUUIDList(String pItemType, Map pConditions)
            throws DistSettingException;

    public void updateItem(Item pItems) throws DistSettingException;

    /**
     * Both the current and the target parent are named, since getParentItemUUIDList shows that an
     * item can have a list of parents.
     */
    void moveItem(String pItemUUID, String pSrcParentItemUUID,
            String pDstParentItemUUID) throws DistSettingException;
    int getChildrenItemCount(String pParentItemUUID, String pItemType)
            throws DistSettingException;
    List getParentItemUUIDList(final String pItemUUID, final String pItemType)
            throws DistSettingException;
    int getParentItemCount(String pItemUUID, String pItemType)
            throws DistSettingException;

    public String getItemPath(String pItemUUID, String pItemType) throws DistSettingException;

    public Map getPosterityOfItem(String pItemUUID) throws DistSettingException;

    /**
     * 指定された親を持つアイテムをリカバーする
     * @param parentUUID 親UUID
     * @throws DistSettingException
     */
    public void recover(String parentUUID) throws DistSettingException;

    String createZip(String locale, String extractDirPath) throws DistSettingException;

    boolean updateWithZip(String zipFilePath) throws DistSettingException;
}

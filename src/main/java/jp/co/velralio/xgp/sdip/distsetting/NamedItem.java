package jp.co.velralio.xgp.sdip.distsetting;

/**
 * <p>
 * 名前付きアイテムを定義します。
 * </p>
 */
class NamedItem extends Item {
    /**
     * This is separate from the localized names in LocalizedItem; the two are not linked.
     */
    private String name = null;

    /**
     * 指定した uuid のアイテムを新規生成します。
     * @param uuid UUID
     */
    protected NamedItem(String uuid) {
        super(uuid);
    }

    /**
     * itemType と uuid とからなるキーを持つアイテムを新規生成します。
     * @param itemType ItemType
     * @param uuid UUID
     */
    protected NamedItem(String itemType, String uuid) {
        super(itemType, uuid);
    }

    /**
     * @param name 名前を設定します。
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return 名前　を返します。
     */
    public String getName() {
        return name;
    }
}

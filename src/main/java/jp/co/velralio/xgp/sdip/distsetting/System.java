/*
 * Holds the system item, which has only the common item properties. New instances start at version
 * 1, and restored ones take their saved version.
 */
package jp.co.velralio.xgp.sdip.distsetting;

/**
 * システムアイテムを格納するためのクラスです。
 */
public class System extends Item {

    /**
     * システムアイテムのインスタンスを生成します。
     */
    public System() {
        super(DistSettingConsts.ItemType.SYSTEM);
        super._version = "1";
    }

    /**
     * システムアイテムのインスタンスを生成します。
     * @param uuid UUID
     */
    System(String uuid) {
        super(DistSettingConsts.ItemType.SYSTEM, uuid);
    }
}

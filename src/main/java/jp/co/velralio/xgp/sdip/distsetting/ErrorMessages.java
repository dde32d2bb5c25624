/*
 * Builds the English error texts used across the distribution-setting package and holds the item
 * type hierarchy. Every builder is a static method that joins its arguments into a fixed sentence
 * with StringBuffer, so a null argument appears as the text null. getDownstreamItemTypes and
 * getUpstreamItemTypes encode the same parent-child graph from opposite sides: SYSTEM over PROFILE
 * and PLUGIN, PROFILE over GROUP and PLUGIN, GROUP over PROJECT, PROJECT over AUTH and PLUGIN,
 * with DEVICE outside it. A change to one table needs the mirror change in the other.
 */
package jp.co.velralio.xgp.sdip.distsetting;

import java.util.ArrayList;
import java.util.List;

/**
 * エラーメッセージを生成するユーティリティです。
 */
final class ErrorMessages {

    /**
     * 値nullエラーメッセージを生成します。
     * @param propName プロパティ名
     * @return 引数のエラーメッセージ
     */
    public static String buildNullValueMessage(String propName) {
        // Example: propName language gives The value of 'language' can't be null.
        StringBuffer message = new StringBuffer();
        message.append("The value of '").append(propName)
                .append("' can't be null.");
        return message.toString();
    }

    /**
     * プロパティ消失エラーメッセージを生成します。
     * @param uuid    UUID
     * @param propName プロパティ名
     * @return 引数のエラーメッセージ
     */
    public static String buildMissingPropertyMessage(String uuid,
            String propName) {
        // Example: uuid u1 and propName name give The item of 'u1' dosen't have prop of 'name' .
        StringBuffer message = new StringBuffer();
        message.append("The item of '").append(uuid).append(
                "' dosen't have prop of '").append(propName).append("' .");
        return message.toString();
    }

    /**
     * アイテム存在エラーメッセージを生成します。(type, uuid)
     * @param type アイテムのタイプ
     * @param uuid アイテムのUUID
     * @return アイテム存在エラーメッセージ
     */
    public static String buildItemByUuidNotFoundMessage(String type, String uuid) {
        StringBuffer message = new StringBuffer();
        // The gap before the UUID bracket is a full-width space (U+3000), not an ASCII space.
        message.append("The Item that whose type is [").append(type).append(
                "] and UUID is\u3000[").append(uuid).append(
                "] dosen't exist or has been destroyed.");
        return message.toString();
    }

    /**
     * アイテム存在エラーメッセージを生成します。
     * @param uuid アイテムのUUID
     * @return アイテム存在エラーメッセージ
     */
    public static String buildItemNotFoundMessage(String uuid) {
        StringBuffer message = new StringBuffer();
        message.append("The Item [").append(uuid).append(
                "] dosen't exist or has been destroyed.");
        return message.toString();
    }

    /**
     * アイテム存在エラーメッセージを生成します。
     * @param uuids アイテムのUUIDリスト
     * @return アイテム存在エラーメッセージ
     */
    public static String buildItemListNotFoundMessage(List uuids) {
        StringBuffer message = new StringBuffer();
        // The list is appended through its toString. A standard list of a and b yields The Items
        // [[a, b]], with the list's own brackets inside the literal ones.
        message.append("The Items [").append(uuids).append(
                "] dosen't exist or has been destroyed.");
        return message.toString();
    }

    /**
     * アイテムタイプ不正エラーメッセージを生成します。
     * @param itemType アイテムタイプ
     * @return アイテムタイプ不正エラーメッセージ
     */
    public static String buildWrongItemTypeMessage(String itemType) {
        StringBuffer message = new StringBuffer();
        // The message spans two lines and names seven valid types in a fixed order from DEVICE to
        // AUTH. A new item type has to be added here as well as in both hierarchy methods.
        message.append("'").append(itemType).append(
                "' is a wrong type of  itemType\n");
        message.append("The right type should be one of '").append(
                DistSettingConsts.ItemType.DEVICE);
        message.append("' or '").append(DistSettingConsts.ItemType.PROFILE);
        message.append("' or '").append(DistSettingConsts.ItemType.GROUP);
        message.append("' or '").append(DistSettingConsts.ItemType.PROJECT);
        message.append("' or '").append(DistSettingConsts.ItemType.PLUGIN);
        message.append("' or '").append(DistSettingConsts.ItemType.SYSTEM);
        message.append("' or '").append(DistSettingConsts.ItemType.AUTH);
        message.append("' .");

        return message.toString();
    }

    /**
     * 添付ファイルの読み込みに失敗したエラーメッセージを返します。
     * @param descriptionPart エラーメッセージの冒頭文字列
     * @param id アイテムのUUIDまたはデバイスID
     * @param fileName ファイル名
     * @return エラーメッセージ
     */
    public static String buildFileNotFoundMessage(String descriptionPart,
            String id, String fileName) {
        // descriptionPart is joined with no separator, so Load failed plus a trailing space, d1
        // and a.txt give Load failed [d1] : File not found - a.txt.
        StringBuffer sb = new StringBuffer();
        sb.append(descriptionPart);
        sb.append("[");
        sb.append(id);
        sb.append("] : File not found - ");
        sb.append(fileName);
        return sb.toString();
    }

    /**
     * 添付ファイルの所有者が正しくないエラーメッセージを返します。
     * @param descriptionPart エラーメッセージの冒頭文字列
     * @param id アイテムのUUIDまたはデバイスID
     * @param fileName ファイル名
     * @return エラーメッセージ
     */
    public static String buildFileNotOwnedMessage(String descriptionPart,
            String id, String fileName) {
        // Same layout as buildFileNotFoundMessage, with a different phrase after the bracketed id.
        StringBuffer sb = new StringBuffer();
        sb.append(descriptionPart);
        sb.append("[");
        sb.append(id);
        sb.append("] : Doesn't own the file - ");
        sb.append(fileName);
        return sb.toString();
    }

    /**
     * ファイルのリネームに失敗したエラーメッセージを返します。
     * @param descriptionPart エラーメッセージの冒頭文字列
     * @param id アイテムのUUIDまたはデバイスID
     * @param oldName 元のファイル名
     * @param newName 新しいファイル名
     * @return エラーメッセージ
     */
    public static String buildRenameFailedMessage(String descriptionPart,
            String id, String oldName, String newName) {
        // Example: Rename plus a trailing space, d1, a and b give Rename [d1] : Failed to rename
        // file - a to file - b.
        StringBuffer sb = new StringBuffer();
        sb.append(descriptionPart);
        sb.append("[");
        sb.append(id);
        sb.append("] : Failed to rename file - ");
        sb.append(oldName);
        sb.append(" to file - ");
        sb.append(newName);
        return sb.toString();
    }

    /**
     * Returns a new mutable list of the types that may sit directly below itemType. The list is
     * empty for DEVICE, PLUGIN and AUTH. A null itemType throws NullPointerException at the first
     * equals, and an unknown type throws RuntimeException.
     */
    public static List getDownstreamItemTypes(String itemType) {
        List childTypes = new ArrayList();
        // DEVICE is tested outside the chain but behaves like the other leaf types.
        if (itemType.equals(DistSettingConsts.ItemType.DEVICE)) {
            // 子タイプなし
        } else {
            if (itemType.equals(DistSettingConsts.ItemType.PROFILE)) {
                childTypes.add(DistSettingConsts.ItemType.GROUP);
                childTypes.add(DistSettingConsts.ItemType.PLUGIN);
            } else if (itemType.equals(DistSettingConsts.ItemType.GROUP)) {
                childTypes.add(DistSettingConsts.ItemType.PROJECT);
            } else if (itemType.equals(DistSettingConsts.ItemType.PROJECT)) {
                childTypes.add(DistSettingConsts.ItemType.AUTH);
                childTypes.add(DistSettingConsts.ItemType.PLUGIN);
            } else if (itemType.equals(DistSettingConsts.ItemType.PLUGIN)) {
                // 子タイプなし
            } else if (itemType.equals(DistSettingConsts.ItemType.SYSTEM)) {
                childTypes.add(DistSettingConsts.ItemType.PLUGIN);
                childTypes.add(DistSettingConsts.ItemType.PROFILE);
            } else if (itemType.equals(DistSettingConsts.ItemType.AUTH)) {
                // 子タイプなし
            } else {
                throw new RuntimeException("ItemType is wrong : " + itemType);
            }
        }
        return childTypes;
    }

    /**
     * Inverse of getDownstreamItemTypes: returns a new list of the types that may sit directly
     * above itemType, empty for DEVICE and SYSTEM. It fails the same way on a null or unknown
     * type. PLUGIN is the only type with more than one parent.
     */
    public static List getUpstreamItemTypes(String itemType) {
        List parentTypes = new ArrayList();

        if (itemType.equals(DistSettingConsts.ItemType.DEVICE)) {
            // 親タイプなし
        } else {
            if (itemType.equals(DistSettingConsts.ItemType.PROFILE)) {
                parentTypes.add(DistSettingConsts.ItemType.SYSTEM);
            } else if (itemType.equals(DistSettingConsts.ItemType.GROUP)) {
                parentTypes.add(DistSettingConsts.ItemType.PROFILE);
            } else if (itemType.equals(DistSettingConsts.ItemType.PROJECT)) {
                parentTypes.add(DistSettingConsts.ItemType.GROUP);
            } else if (itemType.equals(DistSettingConsts.ItemType.PLUGIN)) {
                // Parents are listed in the order PROJECT, PROFILE, SYSTEM.
                parentTypes.add(DistSettingConsts.ItemType.PROJECT);
                parentTypes.add(DistSettingConsts.ItemType.PROFILE);
                parentTypes.add(DistSettingConsts.ItemType.SYSTEM);
            } else if (itemType.equals(DistSettingConsts.ItemType.SYSTEM)) {
                // 親タイプなし
            } else if (itemType.equals(DistSettingConsts.ItemType.AUTH)) {
                parentTypes.add(DistSettingConsts.ItemType.PROJECT);
            } else {
                throw new RuntimeException("ItemType is wrong : " + itemType);
            }
        }
        return parentTypes;
    }
}

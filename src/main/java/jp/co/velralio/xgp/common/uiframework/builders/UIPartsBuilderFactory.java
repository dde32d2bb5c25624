/*
 * Gives one access point to the builder singletons. Each create method returns the shared instance
 * of one builder class rather than a new object, so callers across screens use the same builders.
 */
package jp.co.velralio.xgp.common.uiframework.builders;

/**
 * UIPartsBuilderFactory
 *
 */
public final class UIPartsBuilderFactory {

    /**
     * Created eagerly at class load.
     */
    private static UIPartsBuilderFactory INSTANCE = new UIPartsBuilderFactory();

    private UIPartsBuilderFactory() {
    }

    public static synchronized UIPartsBuilderFactory getInstance() {
        return INSTANCE;
    }

    /**
     * TreeBuilder calls this and createPartBuilder to build tree items and scroll buttons.
     */
    public final ItemBuilder createItemBuilder() {
        return ItemBuilder.getInstance();
    }

    public final NavigatorBuilder createNavigatorBuilder() {
        return NavigatorBuilder.getInstance();
    }

    public final PageBuilder createPageBuilder() {
        return PageBuilder.getInstance();
    }

    public final PartBuilder createPartBuilder() {
        return PartBuilder.getInstance();
    }

    public final TreeBuilder createTreeBuilder() {
        return TreeBuilder.getInstance();
    }

    public final WindowBuilder createWindowBuilder() {
        return WindowBuilder.getInstance();
    }

    public final GroupBuilder createGroupBuilder() {
        return GroupBuilder.getInstance();
    }

    public final CustomizeBuilder createCustomizeBuilder() {
        return CustomizeBuilder.getInstance();
    }
}

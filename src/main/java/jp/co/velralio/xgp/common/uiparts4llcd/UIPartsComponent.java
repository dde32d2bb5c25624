package jp.co.velralio.xgp.common.uiparts4llcd;

import java.util.Map;

/**
 * Common contract of the UI parts: identity, attributes, geometry, visibility and enabled state, a
 * string value, lifecycle and action sets keyed by event type.
 */
public abstract interface UIPartsComponent
{

    /**
     * Sets the attributes.
     *
     * @param attributes the attributes
     * @throws UIPartsException the UI parts exception
     */
    public abstract void setAttributes(Map attributes) throws UIPartsException;

    /**
     * Gets the attribute.
     *
     * @param key the key
     * @return the attribute
     */
    public abstract String getAttribute(String key);

    /**
     * Sets the id.
     *
     * @param id the new id
     */
    public abstract void setId(String id);

    /**
     * Gets the id.
     *
     * @return the id
     */
    public abstract String getId();

    /**
     * Sets the user data.
     *
     * @param userData the new user data
     */
    public abstract void setUserData(Object userData);

    /**
     * Gets the user data.
     *
     * @return the user data
     */
    public abstract Object getUserData();

    /**
     * Sets the rect.
     *
     * @param rect the new rect
     */
    public abstract void setRect(Rect rect);

    /**
     * Gets the rect.
     *
     * @return the rect
     */
    public abstract Rect getRect();

    /**
     * Checks if is visible.
     *
     * @return true, if is visible
     */
    public abstract boolean isVisible();

    /**
     * Sets the visible.
     *
     * @param visible the new visible
     */
    public abstract void setVisible(boolean visible);

    /**
     * Checks if is enabled.
     *
     * @return true, if is enabled
     */
    public abstract boolean isEnabled();

    /**
     * Sets the enabled.
     *
     * @param enable the new enabled
     */
    public abstract void setEnabled(boolean enable);

    /**
     * Repaint.
     */
    public abstract void repaint();

    /**
     * Sets the value.
     *
     * @param value the new value
     */
    public abstract void setValue(String value);

    /**
     * Gets the value.
     *
     * @return the value
     */
    public abstract String getValue();

    /**
     * Destroy.
     */
    public abstract void destroy();

    /**
     * Creates the component.
     */
    public abstract void create();

    /**
     * Send event.
     *
     * @param eventType the event type
     * @throws UIPartsException the UI parts exception
     */
    public abstract void sendEvent(EventType eventType) throws UIPartsException;

    /**
     * Adds the action set.
     *
     * @param set the set
     */
    public abstract void addActionSet(UIPartsActionSet set);

    /**
     * Removes the action set.
     *
     * @param set the set
     */
    public abstract void removeActionSet(UIPartsActionSet set);

    /**
     * Gets the action set.
     *
     * @return the action set
     */
    public abstract UIPartsActionSet[] getActionSet();

    /**
     * Gets the action set.
     *
     * @param type the type
     * @return the action set
     */
    public abstract UIPartsActionSet getActionSet(EventType type);

    /**
     * Removes the all action set.
     */
    public abstract void removeAllActionSet();
}

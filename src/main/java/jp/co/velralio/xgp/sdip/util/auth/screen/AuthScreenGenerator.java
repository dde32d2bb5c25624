package jp.co.velralio.xgp.sdip.util.auth.screen;

import java.io.IOException;
import java.io.InputStream;

import jp.co.velralio.xgp.common.util.ResourceMapper;
import jp.co.velralio.xgp.sdip.accessor.KDomUtil;
import jp.co.velralio.xgp.sdip.util.convert.ui.UiSchemaConverter;

import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

/**
 * Generates the device's authentication screen from the log-in PluginUI XML of the
 * authentication manager.
 * <p>
 * The screen has the id "Authentication". Its fields are the PluginUI Screen laid out as
 * {@link UiSchemaConverter} does; below them stands the log-in button
 * {@value #LOGIN_BUTTON_ID}, the target of the fields' Enter actions. A click on it hands the
 * entered values to the device application's log-in and then changes to the project top screen,
 * the same two steps the application runs for an external log-in.
 */
public class AuthScreenGenerator {

    /** Id of the authentication screen, as the device application names it. */
    public static final String SCREEN_ID = "Authentication";

    /** Id of the log-in button. */
    public static final String LOGIN_BUTTON_ID = "__LOGIN_BUTTON_ID__";

    /** Handler of the device application's UI events. */
    private static final String EVENT_DISPATCHER = "jp.co.velralio.xgp.sdip.apl.UIEventDispatcher";

    /** Height of the log-in button row. */
    private static final int BUTTON_HEIGHT = 60;

    /** Width of the log-in button. */
    private static final int BUTTON_WIDTH = 200;

    /** Resource of the button label. */
    private static final String LABEL_RESOURCE = "esapltfm";

    /** Key of the button label ("OK"). */
    private static final String LABEL_KEY = "SDiP_LCD_B16";

    /**
     * Created eagerly; the generator holds no state, so one shared instance serves every caller.
     */
    private static final AuthScreenGenerator instance = new AuthScreenGenerator();

    private AuthScreenGenerator() {
    }

    public static AuthScreenGenerator getInstance() {
        return instance;
    }

    /**
     * Writes the authentication screen to a file.
     *
     * @param authProfileId id of the authentication profile the UI comes from
     * @param xml log-in PluginUI XML (UTF-8)
     * @param path path of the screen XML file to write
     * @param locale language of the button label
     * @throws IOException when the XML cannot be parsed or holds no Screen, or the file cannot
     *             be written
     */
    public void generateScreen(String authProfileId, InputStream xml, String path, String locale)
            throws IOException {
        Element root = UiSchemaConverter.parse(xml).getRootElement();
        Element pluginScreen = KDomUtil.findChildElement(root, "Screen");
        if (pluginScreen == null) {
            throw new IOException("No Screen in the log-in UI of profile " + authProfileId);
        }

        // The fields window gets the panel height less the BUTTON_HEIGHT rows that the button row
        // takes at the bottom.
        int fieldsHeight = UiSchemaConverter.PANEL_HEIGHT - BUTTON_HEIGHT;
        Element screen = UiSchemaConverter.createScreen(SCREEN_ID);
        screen.addChild(Node.ELEMENT, UiSchemaConverter.buildWindow(pluginScreen, SCREEN_ID + "_fields",
                0, 0, UiSchemaConverter.PANEL_WIDTH, fieldsHeight));
        // x = PANEL_WIDTH - BUTTON_WIDTH puts the button's right edge on the panel's right edge,
        // and y = fieldsHeight puts it directly below the fields window.
        screen.addChild(Node.ELEMENT, createLoginButton(locale, UiSchemaConverter.PANEL_WIDTH - BUTTON_WIDTH,
                fieldsHeight));
        UiSchemaConverter.write(screen, path);
    }

    private static Element createLoginButton(String locale, int x, int y) {
        Element button = KDomUtil.createElement("part");
        button.setAttribute(null, "type", "Button");
        button.setAttribute(null, "id", LOGIN_BUTTON_ID);
        button.setAttribute(null, "x", String.valueOf(x));
        button.setAttribute(null, "y", String.valueOf(y));
        button.setAttribute(null, "width", String.valueOf(BUTTON_WIDTH));
        button.setAttribute(null, "height", String.valueOf(BUTTON_HEIGHT));
        // The label is looked up for the given locale on every call.
        button.setAttribute(null, "label", new ResourceMapper().getString(LABEL_RESOURCE, locale, LABEL_KEY));

        Element action = KDomUtil.createElement("action");
        action.setAttribute(null, "id", "onClick");
        // The log-in invoke must come before the screen change, matching the two steps described
        // for this screen.
        action.addChild(Node.ELEMENT, createInvoke("'uiEvent', 'login'"));
        action.addChild(Node.ELEMENT, createInvoke("'changeScreen', 'ProjectScreen', 'ProjectTop'"));
        button.addChild(Node.ELEMENT, action);
        return button;
    }

    /**
     * The parameters text goes into the attribute as given: a comma-separated list of
     * single-quoted values.
     */
    private static Element createInvoke(String parameters) {
        Element invoke = KDomUtil.createElement("invokeMethod");
        invoke.setAttribute(null, "className", EVENT_DISPATCHER);
        invoke.setAttribute(null, "methodName", "doAction");
        invoke.setAttribute(null, "parameters", parameters);
        return invoke;
    }
}

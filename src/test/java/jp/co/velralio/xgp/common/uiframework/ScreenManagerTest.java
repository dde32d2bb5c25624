/*
 * Tests the UI framework on the device environment that is installed once for the class into a
 * shared temporary folder. Most tests write a screens XML file with writeScreen and load it into
 * the ScreenManager singleton with changeScreen, so each test replaces the shared manager's
 * current screen. Others build parts, dialogs or executors directly. Handler is reached by
 * reflection from an invokeMethod action and reports through the static calls list and latch.
 * Tests that change shared state, such as the screen event detector or UIPartsSystem's property
 * table, put it back in a finally block.
 */
package jp.co.velralio.xgp.common.uiframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jp.co.velralio.dsdk.panel.Font;
import jp.co.velralio.dsdk.panel.Frame;
import jp.co.velralio.dsdk.panel.Window;
import jp.co.velralio.xgp.common.uiframework.builders.PageRequestListener;
import jp.co.velralio.xgp.common.uiframework.executors.ActionExecutor;
import jp.co.velralio.xgp.common.uipartsforxg.FontManager;
import jp.co.velralio.xgp.common.uipartsforxg.Rect;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsCachePageImpl;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsSystem;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsSystemEvent;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsCacheButtonPageScrollImpl;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsLabelAreaImpl;
import jp.co.velralio.xgp.common.uipartsforxg.dialog.UIPartsNumCountUpDownEditDialog;
import jp.co.velralio.xgp.common.uipartsforxg.navigator.UIPartsCacheNavigator;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.kxml2.kdom.Document;

/**
 * A screen built from screen XML on the panel stand-in: tapping its button runs the
 * invokeMethod handler named in the XML.
 */
public class ScreenManagerTest {

    /**
     * Shared by all tests, so each writeScreen call needs its own file name: newFile fails on a
     * name that already exists.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    /** Calls seen by Handler: screenId, partId, event. */
    static final List calls = new ArrayList();

    /**
     * A count of one is released by the first handler call only; a second tap in this class would
     * not wait.
     */
    static final CountDownLatch called = new CountDownLatch(1);

    /** Application handler, called by reflection as the 001/003 doAction handlers are. */
    public static class Handler {
        /**
         * Joins screenId, partId and event into one string so a single assert checks all three,
         * then releases the latch.
         */
        public ActionResult doAction(String screenId, String partId, String event, Document data, List params) {
            calls.add(screenId + "/" + partId + "/" + event);
            called.countDown();
            return new UIActionResult();
        }
    }

    @BeforeClass
    public static void setUpDevice() throws Exception {
        // Runs once before any test, as every screen and part needs the device environment.
        TestDeviceEnvironment.install(tmp.getRoot());
    }

    @Test
    public void tapOnButtonCallsInvokeMethodHandler() throws Exception {
        ScreenManager manager = ScreenManager.getInstance();
        Screen screen = manager.changeScreen(writeScreen("screens.xml", "main",
                " <part type=\"Button\" id=\"okButton\" x=\"10\" y=\"10\" width=\"200\" height=\"60\" label=\"OK\">\n"
                + "  <action id=\"onClick\">\n"
                + "   <invokeMethod className=\"" + Handler.class.getName() + "\" methodName=\"doAction\"/>\n"
                + "  </action>\n"
                + " </part>\n"), "main");
        assertNotNull(screen.findUIParts("okButton"));
        manager.showGUI();

        // Taps by the label "OK" and returns whether a part with that label was found.
        assertTrue(Window.tap("OK"));
        // the button dispatches a tap on its own thread, as on the device
        assertTrue(called.await(10, TimeUnit.SECONDS));
        assertEquals(1, calls.size());
        // Screen id main, part id okButton and action id onClick give "main/okButton/onClick".
        assertEquals("main/okButton/onClick", calls.get(0));
    }

    @Test
    public void emptyRequiredPartIsNotFinishedWhenALaterWindowIsFilled() throws Exception {
        ScreenManager manager = ScreenManager.getInstance();
        manager.changeScreen(writeScreen("required.xml", "form",
                " <part type=\"EditBox\" id=\"name\" x=\"10\" y=\"10\" width=\"300\" height=\"40\" text=\"\" required=\"true\"/>\n"
                + " <window type=\"Window\" id=\"more\" x=\"0\" y=\"200\" width=\"400\" height=\"100\">\n"
                + "  <part type=\"EditBox\" id=\"mail\" x=\"10\" y=\"10\" width=\"300\" height=\"40\" text=\"a@example.com\" required=\"true\"/>\n"
                + " </window>\n"), "form");
        // The window element gives the screen a second window, so the required check has to walk
        // more than one.
        assertEquals(2, manager.getCurrentScreen().getWindows().size());
        // The empty required name in the first window keeps the result false, though the later
        // window's mail is filled.
        assertFalse(manager.isRequiredParamFinished());
    }

    /**
     * The timeout fails the test instead of hanging it if line splitting stops advancing.
     */
    @Test(timeout = 10000)
    public void lineSeparatorsGoAfterEachCharacterWiderThanTheLine() {
        ScreenManager manager = ScreenManager.getInstance();
        // A width of 5 is narrower than each character, so a separator follows every character but
        // the last: "Error" becomes "E\nr\nr\no\nr", in both fonts.
        assertEquals("E\nr\nr\no\nr", manager.appendLineSperator("Error", 5, "F16", false));
        assertEquals("E\nr\nr\no\nr", manager.appendLineSperator("Error", 5, "RMF17W", false));
    }

    @Test
    public void fontsWithoutAWidthTableAreMeasuredByTheirCellSize() {
        FontManager fonts = FontManager.getInstance();
        fonts.getStringWidth("ab", Font.RMF17W);
        // Two characters at one cell each: 12 means 6 per character in RMF17S, and 24 means 12 per
        // character in HCSL12.
        assertEquals(12, fonts.getStringWidth("ab", Font.RMF17S));
        assertEquals(24, fonts.getStringWidth("ab", Font.HCSL12));
    }

    @Test
    public void ipAddressBoxKeepsAnIpv6Address() throws Exception {
        ScreenManager manager = ScreenManager.getInstance();
        manager.changeScreen(writeScreen("ipScreens.xml", "ip",
                " <part type=\"IPAddressEditBox\" id=\"ipBox\" x=\"10\" y=\"10\" width=\"300\" height=\"40\" text=\"fe80::1\"/>\n"), "ip");
        // The box's text attribute holds the IPv6 address with its colons intact.
        assertEquals("fe80::1", manager.getComponentInfo("ipBox", "text"));
    }

    @Test
    public void switchingToAnUnbuiltTabEndsWithSwitchTabAfter() throws Exception {
        ScreenManager manager = ScreenManager.getInstance();
        manager.changeScreen(writeScreen("tabs.xml", "tabs",
                " <navigator type=\"TabNavigator\" id=\"tabs\" x=\"0\" y=\"0\" width=\"600\" height=\"300\" currentPage=\"0\" itemCountPerPage=\"2\" tabBtnW=\"150\" tabBtnH=\"40\">\n"
                + "  <page pageNumber=\"0\">\n"
                + "   <item windowId=\"one\" label=\"One\" selected=\"true\"><window type=\"Window\" id=\"one\" x=\"0\" y=\"0\" width=\"600\" height=\"200\"/></item>\n"
                + "   <item windowId=\"two\" label=\"Two\"><window type=\"Window\" id=\"two\" x=\"0\" y=\"0\" width=\"600\" height=\"200\"/></item>\n"
                + "  </page>\n"
                + " </navigator>\n"), "tabs");
        UIPartsCacheNavigator tabs = (UIPartsCacheNavigator) manager.getCurrentScreen().findUIParts("tabs");
        final List events = new ArrayList();
        // Records event ids in the order they are raised; the detector is cleared in the finally
        // block so later tests on the shared manager don't feed this list.
        manager.setScreenEventDetector(new ScreenEventDetector() {
            public void detectEvent(ScreenEvent event) {
                events.add(Integer.valueOf(event.getEventId()));
            }
        });
        // what tapping the "Two" tab asks for: its window, which is not built yet
        UIPartsSystemEvent request = new UIPartsSystemEvent();
        request.setSource(tabs);
        try {
            // Calls the navigator's listener with an event whose source is the navigator, as
            // tapping the "Two" tab does.
            tabs.getWindowRequestListener().windowRequestAction("two", request);
        } finally {
            manager.setScreenEventDetector(null);
        }
        // The request builds window "two" on the current screen.
        assertNotNull(manager.getCurrentScreen().findUIParts("two"));
        // the switch opens with SWITCH_TAB_BEFORE (the new window's init events come between)
        assertEquals(Integer.valueOf(ScreenEvent.SWITCH_TAB_BEFORE.getEventId()), events.get(0));
        assertEquals(Integer.valueOf(ScreenEvent.SWITCH_TAB_AFTER.getEventId()), events.get(events.size() - 1));
    }

    /** A screen that takes its screenAction actions itself, as the PIN dialogs do. */
    static class ActionScreen extends Screen implements ScreenActionDetector {
        final List actions = new ArrayList();

        ActionScreen(String screenPath, String screenId) throws UIFrameworkException {
            super(screenPath, screenId);
        }

        public ActionResult doAction(String action, String event, Map params) {
            actions.add(action + "/" + event);
            return null;
        }
    }

    @Test
    public void screenActionWithAFalseIfConditionDoesNotRun() throws Exception {
        ActionScreen screen = new ActionScreen(writeScreen("act.xml", "act", ""), "act");
        // The screen must be constructed before its context is handed to the executor.
        screen.construct(Frame.getRootFrame());
        // The executor is created by the action name "screenAction".
        ActionExecutor executor = ReflectionExecutorFactory.getInstance().createActionExecutor("screenAction");
        executor.setScreenContext(screen.getScreenContext());
        Map fields = new HashMap();
        fields.put("action", "cancel");
        // The if expression compares 'on' with 'off', which is false.
        fields.put("if", "'on'=='off'");
        executor.setFields(fields);
        executor.executeAction(null);
        // With the condition false, doAction is never called, so no action is recorded.
        assertEquals(0, screen.actions.size());
    }

    @Test
    public void pageScrollKeepsItsPagesWhenTheRequestedPageIsNotDefined() throws Exception {
        ScreenManager manager = ScreenManager.getInstance();
        manager.changeScreen(writeScreen("pages.xml", "pages",
                " <part type=\"Label\" id=\"title\" x=\"10\" y=\"10\" width=\"200\" height=\"40\" label=\"Pages\"/>\n"), "pages");
        // Two pages, numbered 0 and 1, built directly instead of from screen XML.
        UIPartsCacheButtonPageScrollImpl pages = new UIPartsCacheButtonPageScrollImpl();
        pages.setId("pages");
        for (int i = 0; i < 2; i++) {
            UIPartsCachePageImpl page = new UIPartsCachePageImpl();
            page.setPageNumber(i);
            pages.addPage(page);
        }
        UIPartsSystemEvent request = new UIPartsSystemEvent();
        request.setSource(pages);
        // the screen defines no page 2 for it
        new PageRequestListener().pageRequestAction(2, request);
        assertEquals(2, pages.getAllPage().length);
    }

    @Test
    public void labelAreaTextReplacesRowsAfterAnAddedLineDidNotFit() {
        UIPartsLabelAreaImpl area = new UIPartsLabelAreaImpl();
        // A height of 1 leaves no room for a row, so the added lines do not fit.
        area.setRect(new Rect(0, 0, 300, 1));
        area.addDispText(new String[] {"one", "two"});
        area.setDispText("three");
        // setDispText replaces all rows, so the attribute holds only "three".
        assertEquals("three", area.getAttribute(UIPartsLabelAreaImpl.ATTR_DISPLAY_TEXT));
    }

    @Test
    public void numberDialogTitleAttributeLeavesTheNumberAlone() throws Exception {
        UIPartsNumCountUpDownEditDialog dialog = new UIPartsNumCountUpDownEditDialog(Frame.getRootFrame());
        // The initial value is set before create().
        dialog.setIniValue("3");
        dialog.create();
        Map attributes = new HashMap();
        attributes.put(UIPartsNumCountUpDownEditDialog.ATTR_DLG_TITLE, "Copies");
        dialog.setAttributes(attributes);
        // Setting the title attribute leaves getTitle showing the value "3"; the attribute itself
        // reads back as "Copies".
        assertEquals("3", dialog.getTitle());
        assertEquals("Copies", dialog.getAttribute(UIPartsNumCountUpDownEditDialog.ATTR_DLG_TITLE));
    }

    @Test
    public void imagePartIsNotCreatedWhenItsImplementationCannotBeFound() throws Exception {
        UIPartsSystem system = UIPartsSystem.getInstance();
        system.get("UIPartsImageImpl");
        // Reaches UIPartsSystem's private Properties table to remap the image implementation.
        Field table = UIPartsSystem.class.getDeclaredField("stringProperties");
        table.setAccessible(true);
        Properties registered = (Properties) table.get(system);
        // setProperty returns the previous mapping, kept in impl to restore it.
        Object impl = registered.setProperty("UIPartsImageImpl", "jp.co.velralio.xgp.common.uipartsforxg.component.NoSuchImage");
        try {
            // The factory is expected to throw UIFrameworkException for a class it cannot find,
            // rather than create a part.
            ReflectionUIPartsFactory.getInstance().createComponentList(UIFrameworkConstants.UIPARTS_TYPE_IMAGE);
            fail("an image part without an implementation was created");
        } catch (UIFrameworkException expected) {
        } finally {
            // Puts the original mapping back, so later tests can create image parts.
            registered.put("UIPartsImageImpl", impl);
        }
    }

    /** Writes a screens file holding one WVGA screen with the given parts, and returns its path. */
    private static String writeScreen(String fileName, String screenId, String parts) throws Exception {
        File xml = tmp.newFile(fileName);
        // The file is written as UTF-8.
        Writer w = new OutputStreamWriter(new FileOutputStream(xml), "UTF-8");
        // A WVGA screen with stretch OFF and font RMF17W; parts are inserted verbatim, and an
        // empty string gives a screen with no parts.
        w.write("<screens>\n"
                + "<screen id=\"" + screenId + "\" displaySize=\"WVGA\" stretch=\"OFF\" fontSize=\"RMF17W\">\n"
                + parts
                + "</screen>\n"
                + "</screens>\n");
        w.close();
        // The path is what changeScreen and the Screen constructor take.
        return xml.getPath();
    }
}

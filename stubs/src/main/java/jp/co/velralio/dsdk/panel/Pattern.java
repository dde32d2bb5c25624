/*
 * Stand-in for the scanner's device SDK (jp.co.velralio.dsdk.panel.Pattern): not the device's code.
 * A plain replacement with only the members the project calls, so that it runs on a PC.
 */
package jp.co.velralio.dsdk.panel;

import jp.co.velralio.dsdk.util.Enum;

/** A filled pattern (a line or a block). */
public class Pattern extends Component {

    public Pattern(int x, int y, int width, int height, Type type) {
        setBounds(x, y, width, height);
    }

    public static class Type extends Enum {

        public static final Type ALL1 = new Type("ALL1");

        protected Type(String name) {
            super(name);
        }
    }
}

/*
 * Stand-in for the scanner's device SDK (jp.co.velralio.dsdk.simplepanel.Pattern): not the device's code.
 * A plain replacement with only the members the project calls, so that it runs on a PC.
 */
package jp.co.velralio.dsdk.simplepanel;

import jp.co.velralio.dsdk.util.Enum;

/** A filled pattern (cursor or line). */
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

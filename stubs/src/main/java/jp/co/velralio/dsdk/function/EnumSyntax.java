/*
 * Stand-in for the device SDK's enumerated attribute base (javax.print pattern). Each constant is
 * a public static final field of its class; toString gives the field name.
 */
package jp.co.velralio.dsdk.function;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public abstract class EnumSyntax implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    private final int value;

    protected EnumSyntax(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public Object clone() {
        return this;
    }

    public int hashCode() {
        return value;
    }

    public String toString() {
        Field f = constantField(false);
        return f != null ? f.getName() : Integer.toString(value);
    }

    /** A deserialized constant is replaced by the constant of the same class and value. */
    protected Object readResolve() throws ObjectStreamException {
        Field f = constantField(true);
        try {
            return f != null ? f.get(null) : this;
        } catch (IllegalAccessException e) {
            return this;
        }
    }

    private Field constantField(boolean byValue) {
        Field[] fields = getClass().getFields();
        for (int i = 0; i < fields.length; i++) {
            Field f = fields[i];
            if (Modifier.isStatic(f.getModifiers()) && f.getType() == getClass()) {
                try {
                    Object o = f.get(null);
                    if (o == this || (byValue && o != null && ((EnumSyntax) o).value == value)) {
                        return f;
                    }
                } catch (IllegalAccessException e) {
                }
            }
        }
        return null;
    }
}

/*
 * Gives the library's checked exceptions a mandatory reason, a category and code pair that
 * compares by value. All constructors go through the full one, which uses the cause's toString or
 * else the reason's text when no message is given. As a result, getMessage is never null.
 */
package jp.co.velralio.xgp.common.authentication;

import java.io.Serializable;

/**
 * Base of the library's checked exceptions; each carries a reason.
 */
public abstract class AbstractException extends Exception {

    private static final long serialVersionUID = -1873470470932618232L;

    private final AbstractReason reason;

    protected AbstractException(AbstractReason reason) {
        this(reason, null, null);
    }

    protected AbstractException(AbstractReason reason, String message) {
        this(reason, message, null);
    }

    protected AbstractException(AbstractReason reason, Throwable cause) {
        this(reason, null == cause ? null : cause.toString(), cause);
    }

    protected AbstractException(AbstractReason reason, String message, Throwable cause) {
        // The super call must come first, so the null check on reason follows it; with category 3,
        // code 12 and no message or cause, the message is "3-12".
        super(null != message ? message : String.valueOf(reason), cause);
        if (null == reason) {
            throw new NullPointerException("reason is null.");
        }
        this.reason = reason;
    }

    public AbstractReason getReason() {
        return this.reason;
    }

    /**
     * The reason of an exception: a category (one per exception class) and a code within it.
     */
    public abstract static class AbstractReason implements Serializable {

        private static final long serialVersionUID = 2712396385101436117L;

        private final int category;

        private final int code;

        protected AbstractReason(int category, int code) {
            this.category = category;
            this.code = code;
        }

        public final int getCategory() {
            return this.category;
        }

        public final int getCode() {
            return this.code;
        }

        public boolean equals(Object o) {
            // Only the numbers count, so two different reason subclasses with the same category
            // and code are equal.
            if (!(o instanceof AbstractReason)) {
                return false;
            }
            AbstractReason r = (AbstractReason) o;
            return r.category == this.category && r.code == this.code;
        }

        public int hashCode() {
            // Consistent with equals: category 3, code 12 hashes to 3*31+12 = 105.
            return this.category * 31 + this.code;
        }

        public String toString() {
            return this.category + "-" + this.code;
        }
    }
}

/*
 * Builds event IDs from an event type's code plus a random alphanumeric suffix and keeps the
 * current ID in the log4j MDC under "eventId", so log output on the same thread can carry it.
 * generateEventId and setEventId store a value, getEventId reads it back, and release removes it.
 * Calling release once the event ends keeps the ID from lingering in the MDC for later work on
 * that thread.
 */
package jp.co.velralio.xgp.sdip.log.eventId;

import org.apache.commons.lang.RandomStringUtils;
import org.apache.log4j.MDC;

/**
 * 種別ごとのイベントIDの生成、取得処理をする。
 */
public final class EventIdGenerator {
    /** 処理番号の長さ。 */
    private static int randomLength = 5;

    /**
     * 種別ごとにイベントIDを生成する。
     * @param eventType イベント種別
     * @return イベントID
     */
    public static String generateEventId(EventType eventType) {
        if (eventType == null) {
            throw new IllegalArgumentException("EventType is null");
        }
        StringBuilder sb = new StringBuilder();
        sb.append(eventType.toString());
        sb.append("-");
        // A five-character letter-and-digit suffix follows the type code, so a SCAN event yields
        // an ID such as "002-a7K3q".
        sb.append(RandomStringUtils.randomAlphanumeric(randomLength));

        String eventId = sb.toString();
        // Storing the ID under the same key that getEventId reads lets later code on this thread
        // fetch it without passing it around.
        MDC.put("eventId", eventId);
        return eventId;
    }

    /**
     * eventIdを解放する。
     */
    public static void release() {
        MDC.remove("eventId");
    }

    /**
     * eventIdを取得する。
     * @return eventId
     */
    public static String getEventId() {
        // Returns null when nothing was stored on this thread or after release.
        return (String) MDC.get("eventId");
    }

    /**
     * イベント種別を数値によりコントロールする為のクラス<br>
     * 定義済みの定数以外でしようとしても、外部からインスタンスは生成できない。
     */
    public static final class EventType {
        /** FAX */
        public static final EventType FAX = new EventType("001");
        /** スキャン系ジョブ */
        public static final EventType SCAN = new EventType("002");
        /** 操作パネル操作系*/
        public static final EventType PANEL = new EventType("003");
        /** システムエラー */
        public static final EventType SYSTEM = new EventType("004");

        /** コード値 */
        private final String code;

        /**
         * イベントの種別コードを返却する。
         * @return 種別コード
         */
        @Override
        public String toString() {
            return this.code;
        }

        /**
         * コンストラクタ
         * @param code イベント種別コード
         */
        private EventType(String code) {
            // The constructor is private, so the four constants above are the only instances and
            // each type code is fixed.
            this.code = code;
        }
    };

    /**
     * setEventIdメソッド.
     * @param eventId イベントID
     */
    public static void setEventId(String eventId) {
        MDC.put("eventId", eventId);
    }

}

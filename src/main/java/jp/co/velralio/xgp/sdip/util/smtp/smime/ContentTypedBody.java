package jp.co.velralio.xgp.sdip.util.smtp.smime;

/**
 * Base of the S/MIME bodies: holds the Content-Type given when the body is made.
 */
abstract class ContentTypedBody {

    /** the Content-Type String */
    private final String contentType;

    /**
     * @param ct the Content-Type String
     */
    ContentTypedBody(final String ct) {
        // Stored as given with no null check; the value is fixed for the life of the body.
        this.contentType = ct;
    }

    /**
     * @return the Content-Type String
     */
    public String getContentType() {
        return this.contentType;
    }
}

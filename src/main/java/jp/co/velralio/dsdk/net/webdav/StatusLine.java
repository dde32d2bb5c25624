/*
 * HTTP version, numeric status code and reason phrase of one response.
 */
package jp.co.velralio.dsdk.net.webdav;

public interface StatusLine {

    HttpVersion getHttpVersion();

    int getStatusCode();

    String getReasonPhrase();
}

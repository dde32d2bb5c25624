/*
 * Request body for a PUT. The file-backed version in WebResource supplies size and write.
 */
package jp.co.velralio.dsdk.net.webdav;

import jp.co.velralio.dsdk.net.webdav.methods.RequestBody;

public interface PutData extends RequestBody {}

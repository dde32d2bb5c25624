package jp.co.velralio.dsdk.document.common.print.attribute;

import jp.co.velralio.dsdk.document.common.Attribute;

/**
 * <p>
 * PrintRequestAttribute is printing request attribute information.
 * <p>
 * 
 *         </p>
 */
public interface PrintRequestAttribute extends Attribute {
}

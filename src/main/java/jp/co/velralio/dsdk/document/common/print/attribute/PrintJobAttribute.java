package jp.co.velralio.dsdk.document.common.print.attribute;

import jp.co.velralio.dsdk.document.common.Attribute;

/**
 * <p>
 * PrintJobAttribute is printing job attribute information.
 * <p>
 * <p>
 */
public interface PrintJobAttribute extends Attribute {
}

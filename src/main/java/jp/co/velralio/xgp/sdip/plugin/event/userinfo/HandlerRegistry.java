package jp.co.velralio.xgp.sdip.plugin.event.userinfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Lists ControlHandlers that provided at pre-built.<br>
 * 
 */
final class HandlerRegistry {

	/**
	 * Registered handlers, created on first use.<br>
	 * 
	 */
	private static List handlers = null;

	/**
	 * Find corresponding handler.<br>
	 * 
	 * @param name
	 *            element name the handler processes.
	 * @return corresponding handler. If failure to find, null is returned.
	 */
	static ControlHandler findHandler(String name) {
		// The list is built lazily and without locking, so two first calls at once may each build
		// one; the lookup still works.
		if (handlers == null) {
			handlers = new ArrayList();
			// Registers the subclasses of ControlHandler.
			handlers.add(new EditBoxHandler());
			handlers.add(new NumberCounterHandler());
			handlers.add(new CheckBoxHandler());
		}

		for (Iterator ite = handlers.iterator(); ite.hasNext();) {
			ControlHandler hdr = (ControlHandler) ite.next();
			// Only the first handler whose type name exactly matches, case-sensitively, is used.
			if (hdr.getTypeName().equals(name)) {
				return hdr;
			}
		}

		return null;
	}
}

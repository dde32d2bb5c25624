package jp.co.velralio.xgp.sdip.plugin.event.userinfo;

/**
 * Handler for processing the EditBox element of the screen.<br>
 * Uses the default processing of {@link ControlHandler}.
 * 
 */
final class EditBoxHandler extends ControlHandler {

	/**
	 * {@inheritDoc}.<br>
	 * 
	 */
	final String getTypeName() {
		// This name must match the element name exactly for HandlerRegistry to pick this handler.
		return "EditBox";
	}
}

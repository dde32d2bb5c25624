package jp.co.velralio.xgp.sdip.plugin.event.userinfo;

/**
 * Handler for processing the NumberCounter element of the screen.<br>
 * 
 */
final class NumberCounterHandler extends ControlHandler {

	/**
	 * {@inheritDoc}.
	 */
	final String getTypeName() {
		// This handler adds no special handling; the base class sets the text of the Value
		// element.
		return "NumberCounter";
	}
}
